/*
 * Holds the title, fragment and unread-label settings of one page, all fixed at construction; the
 * two-argument form leaves the label off with a count of zero.
 */
package com.fenrizo.ui;

import androidx.fragment.app.Fragment;

/**
 * One page of a fragment host: its title, its fragment and its unread label.
 */
public class FragItem {
	private String title;
	private Fragment fragment;
	private boolean displayUnreadLabel;
	private int unreadCount;

	public FragItem(String title, Fragment fragment) {
		this.title = title;
		this.fragment = fragment;
	}

	/**
	 * Reuses the shorter constructor for title and fragment, then sets the label fields.
	 */
	public FragItem(String title, Fragment fragment, boolean displayUnreadLabel, int unreadCount) {
		this(title, fragment);
		this.displayUnreadLabel = displayUnreadLabel;
		this.unreadCount = unreadCount;
	}

	public String getTitle() {
		return title;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public boolean isDisplayUnreadLabel() {
		return displayUnreadLabel;
	}

	public int getUnreadCount() {
		return unreadCount;
	}
}

/*
 * Pairs an id with a title; PopupMenu2 hands the chosen one back to its listener.
 */
package com.fenrizo.ui;

/**
 * One entry of a PopupMenu2.
 */
public class MenuItem {
	private int itemId;
	private String title;

	public MenuItem(int itemId, String title) {
		this.itemId = itemId;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}
}

/*
 * Bottom-sheet dialog that builds one row per given name plus a final cancel row in onCreate, then
 * pins its window to the bottom at full width. A tap on a name row dismisses the dialog before
 * calling the listener with that name; cancel only dismisses. The list is read when the dialog is
 * created, so it must be complete before the dialog is first shown.
 */
package com.fenrizo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miderex.bx.R;
import com.tellelin.framework.utils.DensityUtil;

import java.util.List;

/**
 * A bottom menu of named buttons and a cancel button; a tap closes it and reports the name.
 */
public class MenuDialog extends Dialog {
	private Activity activity;
	private List<String> menus;
	private MenuDialogOnButtonClickListener listener;

	public interface MenuDialogOnButtonClickListener {
		void onButtonClick(String name);
	}

	public MenuDialog(Activity activity, List<String> menus, MenuDialogOnButtonClickListener listener) {
		super(activity, R.style.Translucent_NoTitle);
		this.activity = activity;
		this.menus = menus;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey));
		// An empty list yields a dialog with only the cancel row.
		for (final String name : menus) {
			addButton(ll, name, R.color.text_dark).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					// The listener must be non-null, since it is called without a check.
					listener.onButtonClick(name);
				}
			});
		}
		addButton(ll, activity.getString(R.string.cancel), R.color.text_grey).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(ll);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView addButton(LinearLayout ll, String text, int color) {
		TextView tv = new TextView(activity);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(activity.getResources().getColor(color));
		tv.setBackgroundResource(R.drawable.app_list_item_bg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(activity, 48));
		// A 1 px top margin lets the grey layout background show as a divider between rows.
		lp.topMargin = 1;
		ll.addView(tv, lp);
		return tv;
	}
}

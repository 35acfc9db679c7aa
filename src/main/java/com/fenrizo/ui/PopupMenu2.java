/*
 * Collects MenuItems through add; showDropDown then builds a vertical list of 44 dp rows and shows
 * it in a focusable PopupWindow below the anchor. Tapping a row closes the window and then reports
 * the item. The window's dismiss callback forwards to the optional dismiss listener. Both
 * listeners are read at tap or dismiss time, so they can be set or replaced after add.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.miderex.bx.R;
import com.tellelin.framework.utils.DensityUtil;

import java.util.ArrayList;

/**
 * A drop-down list of titled items under an anchor view; a tap reports the chosen MenuItem and
 * closes the list.
 */
public class PopupMenu2 {
	private Context context;
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	private PopupWindow window;
	private OnItemSelectedListener onItemSelectedListener;
	private DismissListener dismissListener;

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	public interface DismissListener {
		void onDismiss();
	}

	public PopupMenu2(Context context) {
		this.context = context;
	}

	public void add(int itemId, String title) {
		items.add(new MenuItem(itemId, title));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public void setDismissListener(DismissListener listener) {
		dismissListener = listener;
	}

	public void showDropDown(View anchor) {
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(context.getResources().getColor(R.color.white));
		// The rows are rebuilt on every call, so items added after one showDropDown appear at the
		// next.
		for (final MenuItem item : items) {
			TextView tv = new TextView(context);
			tv.setText(item.getTitle());
			tv.setTextColor(context.getResources().getColor(R.color.text_dark));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundResource(R.drawable.app_list_item_bg);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The window closes on any row tap, whether or not a selection listener is
					// set.
					window.dismiss();
					if (onItemSelectedListener != null) {
						onItemSelectedListener.onItemSelected(item);
					}
				}
			});
			ll.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dip2px(context, 44)));
		}
		// Passing true makes the window focusable, so it takes input away from the screen beneath
		// until it closes.
		window = new PopupWindow(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background is needed for outside touches to dismiss the window on older
		// platform versions.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
		window.showAsDropDown(anchor);
	}
}

/*
 * Wraps a content view in a title-less dialog that closes on an outside touch by default. init
 * detaches the view from any current parent. show styles a white panel, optionally with 8 dp
 * rounded corners, and places it either at the bottom at full width or centered at four fifths of
 * the screen width.
 */
package com.fenrizo.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.tellelin.framework.utils.DensityUtil;

/**
 * Shows a content view as a modal panel at the bottom or in the middle of the screen.
 */
public class PopupLayout {
	public static final int POSITION_BOTTOM = 0;
	public static final int POSITION_CENTER = 1;

	private Dialog dialog;
	private FrameLayout frame;
	private boolean useRadius;

	private PopupLayout(Context context, View content) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		frame = new FrameLayout(context);
		// A view can have only one parent, so adding one that already sits in a layout would
		// throw.
		if (content.getParent() != null) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		frame.addView(content);
		dialog.setContentView(frame);
		dialog.setCanceledOnTouchOutside(true);
	}

	public static PopupLayout init(Context context, View content) {
		return new PopupLayout(context, content);
	}

	/**
	 * Read only by show, so it must be set before show to take effect.
	 */
	public void setUseRadius(boolean useRadius) {
		this.useRadius = useRadius;
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
	}

	public void show(int position) {
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		if (useRadius) {
			bg.setCornerRadius(DensityUtil.dip2px(dialog.getContext(), 8));
		}
		frame.setBackground(bg);
		Window w = dialog.getWindow();
		// A transparent window background lets the frame's rounded corners show through.
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		if (position == POSITION_CENTER) {
			w.setGravity(Gravity.CENTER);
			w.setLayout(dialog.getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}

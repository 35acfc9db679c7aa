/*
 * Shows a delete icon as the right compound drawable whenever the field holds text, and clears the
 * field when a touch is released over the right-hand drawable. setDeleteImage must be called
 * first: until then deleteImage is null and onTextChanged skips the icon update.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a delete icon at its right end while it holds text; tapping the icon clears
 * the text.
 */
public class ClearableEditTextWithIcon extends EditText {
	private Drawable deleteImage;

	public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDeleteImage(int resId) {
		deleteImage = getResources().getDrawable(resId);
		// Compound drawables are drawn only with bounds set; this intrinsic width is also the
		// width onTouchEvent measures the tap area by.
		deleteImage.setBounds(0, 0, deleteImage.getIntrinsicWidth(), deleteImage.getIntrinsicHeight());
		showDeleteImage();
	}

	private void showDeleteImage() {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], length() > 0 ? deleteImage : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		if (deleteImage != null) {
			showDeleteImage();
		}
	}
}

/*
 * A variant of the icon-or-text title button that inflates its own layout and reads the same
 * ImageTextView styleable. The default text color is white. In init an icon takes precedence over
 * text. setText and setImageResource each show one view, hide the other, and apply the button
 * background.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miderex.bx.R;

public class ImageTextViewLeft extends FrameLayout {
	private ImageView iv;
	private TextView tv;
	private int iconResId;
	private String text;
	private float textSize;
	private int textColor;

	/**
	 * Styleable index 0 is the icon, 1 the text, 3 the size in pixels (default 20) and 2 the color
	 * (default white).
	 */
	public ImageTextViewLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
		iconResId = typedArray.getResourceId(0, 0);
		text = typedArray.getString(1);
		textSize = typedArray.getDimension(3, 20);
		textColor = typedArray.getColor(2, Color.WHITE);
		typedArray.recycle();
		init();
	}

	public ImageTextViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
		iconResId = typedArray.getResourceId(0, 0);
		text = typedArray.getString(1);
		textSize = typedArray.getDimension(3, 20);
		textColor = typedArray.getColor(2, Color.WHITE);
		typedArray.recycle();
		init();
	}

	/**
	 * Leaves text null, and textSize and textColor at 0, so init takes only the icon branch.
	 */
	public ImageTextViewLeft(Context context, int iconResId) {
		super(context);
		this.iconResId = iconResId;
		init();
	}

	/**
	 * The size is given in pixels and applied with COMPLEX_UNIT_PX.
	 */
	public ImageTextViewLeft(Context context, String text, float textSize,
			int textColor) {
		super(context);
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_imagetextviewleft, this);
		iv = (ImageView) findViewById(R.id.iv);
		tv = (TextView) findViewById(R.id.tv);
		// The color and size are set before the branch, even when the text view will stay hidden.
		tv.setTextColor(textColor);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// An icon overrides any text. Only the text branch applies the button background here.
		if (iconResId != 0) {
			iv.setImageResource(iconResId);
			iv.setVisibility(View.VISIBLE);
			setClickable(true);
		} else if (text != null) {
			tv.setText(text);
			tv.setVisibility(View.VISIBLE);
			setClickable(true);
			setBackgroundResource(R.drawable.title_button_bg);
			invalidate();
		}
	}

	public void setText(String text) {
		// A null text is ignored and leaves the current display unchanged.
		if (text == null) {
			return;
		}
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
		// The icon is made INVISIBLE, not GONE, so it still keeps its space in the layout.
		iv.setVisibility(View.INVISIBLE);
		setClickable(true);
		setBackgroundResource(R.drawable.title_button_bg);
	}

	public void setImageResource(int resId) {
		// Resource id 0 means "no icon" and is ignored.
		if (resId == 0){
			return;
		}
		iv.setImageResource(resId);
		iv.setVisibility(View.VISIBLE);
		tv.setVisibility(View.INVISIBLE);
		setClickable(true);
		setBackgroundResource(R.drawable.title_button_bg);
	}

}

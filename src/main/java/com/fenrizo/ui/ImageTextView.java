/*
 * A title-bar button that shows either an icon or a text label, both taken from one inflated
 * layout. The values come from XML attributes or from the icon or text constructors. In init an
 * icon wins over text. setText and setImageResource each show their own view, hide the other, and
 * apply the button background.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miderex.bx.R;

public class ImageTextView extends FrameLayout {
	private ImageView iv;
	private TextView tv;
	private int iconResId;
	private String text;
	private float textSize;
	private int textColor;

	/**
	 * Styleable index 0 is the icon, 1 the text, 3 the size in pixels (default 20) and 2 the color
	 * (default 0xFF5B6268).
	 */
	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
		iconResId = typedArray.getResourceId(0, 0);
		text = typedArray.getString(1);
		textSize = typedArray.getDimension(3, 20);
		textColor = typedArray.getColor(2, 0xFF5B6268);
		typedArray.recycle();
		init();
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ImageTextView);
		iconResId = typedArray.getResourceId(0, 0);
		text = typedArray.getString(1);
		textSize = typedArray.getDimension(3, 20);
		textColor = typedArray.getColor(2, 0xFF5B6268);
		typedArray.recycle();
		init();
	}

	/**
	 * Leaves text null, and textSize and textColor at 0, so only the icon branch of init applies.
	 */
	public ImageTextView(Context context, int iconResId) {
		super(context);
		this.iconResId = iconResId;
		init();
	}

	/**
	 * The size is applied in pixels, not sp.
	 */
	public ImageTextView(Context context, String text, float textSize,
			int textColor) {
		super(context);
		this.text = text;
		this.textSize = textSize;
		this.textColor = textColor;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_imagetextview, this);
		iv = (ImageView) findViewById(R.id.iv);
		tv = (TextView) findViewById(R.id.tv);
		tv.setTextColor(textColor);
		// The size and color are applied before the branch, so they hold even when the text stays
		// hidden.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// If both an icon and text are given, only the icon is shown. The button background is set
		// only in the text branch.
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
		// INVISIBLE rather than GONE, so the hidden icon still takes up its layout space.
		iv.setVisibility(View.INVISIBLE);
		setClickable(true);
		setBackgroundResource(R.drawable.title_button_bg);
	}

	public void setImageResource(int resId) {
		// Resource id 0 is treated as "no icon" and ignored.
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

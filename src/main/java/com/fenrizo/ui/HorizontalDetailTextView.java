/*
 * A white row of two text views: the first holds a title from styled attributes and the second a
 * value set later through setText. Both constructors read styleable index 3 as the title, 1 as the
 * first text color, 0 as the second text color and 2 as the text size. initView then applies these
 * values.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miderex.bx.R;

public class HorizontalDetailTextView extends LinearLayout {
    private TextView tv1;
    private TextView tv2;
    private String title = "";
    private int color;
	private int color2;
	private int defaultSize = 15;
	private float textSize;

	public HorizontalDetailTextView(Context context) {
        super(context);
        // With no AttributeSet the values come from the theme only, so the title may be null.
        TypedArray a = context.obtainStyledAttributes(R.styleable.HorizontalDetailTextView);
        title = a.getString(3);
        color = a.getColor(1, Color.BLACK);
		color2 = a.getColor(0, Color.BLACK);
		textSize = a.getDimension(2, 0);
		a.recycle();
    	this.initView();
    }

    public HorizontalDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.HorizontalDetailTextView);
        title = a.getString(3);
        color = a.getColor(1, Color.BLACK);
        color2 = a.getColor(0, Color.BLACK);
        textSize = a.getDimension(2, 0);
        a.recycle();
        initView();
    }
	
	private void initView() {
        // With attachToRoot true, inflate returns the root, so mLayout is this view itself.
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_estate,this,true);
        Log.d("framework", String.valueOf(mLayout.getLayoutParams() == null));
        tv1 = (TextView)mLayout.findViewById(R.id.t1);
        tv2 = (TextView)mLayout.findViewById(R.id.t2);
        tv1.setText(title);
        tv1.setTextColor(color);
        tv2.setTextColor(color2);
        // A size of 0 means the attribute was absent, so 15 sp is used. Otherwise getDimension has
        // already resolved the value to pixels, so it is applied in px.
        if(textSize == 0){
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSize);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultSize);
		}else{
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
        setBackgroundColor(Color.WHITE);
	}
	
    /**
     * Replaces both texts, including the title read from attributes.
     */
    public void setText(String t1, String t2){
    	tv1.setText(t1);
    	tv2.setText(t2);
    }

    /**
     * Changes only the value text and leaves the title as it is.
     */
    public void setText(String t2){
    	tv2.setText(t2);
    }
}

/*
 * ImageView that shows a bitmap and, once one is set, opens ImageDetailActivity with a fade when
 * tapped, handing the bitmap over through MBitmap. The bitmap comes from the constructor or is
 * loaded from a URL with Glide; either way clicked shows the view and installs the tap handler, or
 * hides the view for a null or zero-width bitmap. Until then the photo_default placeholder is
 * shown.
 */
package com.fenrizo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class Click4DetailImageView extends ImageView {
	
	/**
	 * Holds the bitmap that was shown when the handler was installed; it is stored in MBitmap
	 * before the activity starts so the detail screen can read it.
	 */
	class MOnClickListener implements OnClickListener{
		Bitmap bitmap;
		public MOnClickListener(Bitmap bitmap) {
              this.bitmap=bitmap;
		}

		@Override
		public void onClick(View v) {
			MBitmap.setBitmap(bitmap);
			Intent intent = new Intent(getContext(),
					ImageDetailActivity.class);
			getContext().startActivity(intent);
			((Activity)getContext()).overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		
	}

	public Click4DetailImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		defaultImage();
	}

	public Click4DetailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public Click4DetailImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
		clicked(bitmap);
	}

	public Click4DetailImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}

	public Click4DetailImageView(Context context) {
		super(context);
		defaultImage();
	}

	private void defaultImage() {
		setScaleType(ScaleType.FIT_XY);
		setImageResource(com.miderex.bx.R.mipmap.photo_default);
	}

	public void setImageUrl(String url) {
		setScaleType(ScaleType.FIT_XY);
		// Glide hands the bitmap to this callback instead of setting it on the view, so clicked
		// can show it and install the tap handler; if the load fails the callback never runs and
		// the placeholder stays.
		Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>(){

			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> glideAnimation) {
				clicked(resource);
			}
		  });
	}

	public void setImageUrl(String url, ScaleType scale_type) {
		setImageUrl(url);
		// Set after the load call, and since setImageUrl sets FIT_XY at once while the bitmap
		// arrives later, the requested type is the one in effect.
		setScaleType(scale_type);
	}
	
	private void clicked(Bitmap bitmap){
		if (bitmap != null && bitmap.getWidth() >= 1) {
			setVisibility(View.VISIBLE);
			setImageBitmap(bitmap);
			setOnClickListener(new MOnClickListener(bitmap));
		}else{
			// INVISIBLE, not GONE, so the view keeps its space in the layout.
			setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Removes the tap handler so the view no longer opens the detail screen.
	 */
	private void clicked2(){
		setOnClickListener(null);
	}
	
}

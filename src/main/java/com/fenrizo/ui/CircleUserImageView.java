/*
 * ImageView for user avatars that loads a URL with Glide, caching all versions on disk and
 * cropping to a circle or rounding the corners. Each constructor sets FIT_XY; the Bitmap
 * constructor does not use its bitmap, and the String constructor starts a load right away.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miderex.bx.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 圆形头像
 *
 */
public class CircleUserImageView extends ImageView {

	public CircleUserImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		defaultImage();
	}

	public CircleUserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public CircleUserImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}

	public CircleUserImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public CircleUserImageView(Context context) {
		super(context);
		defaultImage();
	}

	private void defaultImage() {
		setScaleType(ScaleType.FIT_XY);
	}

	public void setImageUrl(String url) {
		
		// Circle crop with no placeholder, so the view keeps its current drawable until the load
		// finishes.
		Glide.with(getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext()))
				.into(this);
	}

	/**
	 * dontAnimate skips the fade-in, and user_default is shown while loading.
	 */
	public void setImageUrl2(String url) {
		/*能不显示动画就不显示。。。*/
		Glide.with(getContext()).load(url).dontAnimate().placeholder(R.mipmap.user_default).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext()))
				.into(this);
	}
	
	/**
	 * Same load chain as setImageUrl2.
	 */
	public void setImageUrl3(String url) {
		/*能不显示动画就不显示。。。*/
		Glide.with(getContext()).load(url).dontAnimate().placeholder(R.mipmap.user_default)
		.diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(getContext()))
				.into(this);
	}
	
	/**
	 * Rounded corners instead of a circle, with 5 passed as the radius.
	 */
	public void setImageUrl4(String url) {
		setScaleType(ScaleType.FIT_XY);
		Glide.with(getContext()).load(url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).bitmapTransform(new GlideRoundTransform(getContext(),5))
		.placeholder(R.mipmap.user_default).into(this);
	}
	
	/**
	 * Sets the scale type before the load starts, then loads with the circle crop.
	 */
	public void setImageUrl(String url, ScaleType scale_type) {
		setScaleType(scale_type);
		setImageUrl(url);
	}
}

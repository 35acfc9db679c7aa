/*
 * A swipeable gallery of zoomable images loaded with Glide from the URL list in the "imageUrls"
 * extra, opening at the "imagePosition" extra. A caption shows the page number out of the total.
 * Each page is a freshly inflated view: a tap closes the activity, and once its bitmap has loaded,
 * a long press offers to save it through FileUtils.
 */
package com.fenrizo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miderex.bx.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener{

	private TextView pageText;
	
	private ViewPager viewPager;
	
	private ArrayList<String> imageUrls;
	
	private int imagePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		// If the extra is missing this is null, and the size() calls below throw.
		imageUrls = getIntent().getStringArrayListExtra("imageUrls");
		imagePosition = getIntent().getIntExtra("imagePosition", 0);
		pageText = (TextView)findViewById(R.id.page_text);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		// The adapter is set first so that the starting position falls within the adapter's count.
		viewPager.setCurrentItem(imagePosition);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
		// Position is 0-based, so position 0 of 5 images displays "1/5".
		pageText.setText(imagePosition+1 + "/" + imageUrls.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Uses the same 1-based "n/total" format as onCreate.
		pageText.setText(position + 1 + "/" + imageUrls.size());
	}
	
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each instantiation inflates a new view and returns it as the page key. destroyItem
			// removes that same view.
			String imageUrl = imageUrls.get(position);
			View view = LayoutInflater.from(ImageDetailsActivity.this).inflate(R.layout.zoom_image_layout, null);
			final TouchImageView zoomImageView = (TouchImageView)view.findViewById(R.id.zoom_image_view);
			// The load is asynchronous, so the long-press save menu exists only after
			// onResourceReady. A page that is still loading or failed to load has no menu.
			Glide.with(getBaseContext()).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {

				@Override
				public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					zoomImageView.setImageBitmap(resource);
					zoomImageView.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							List<String> menus = new ArrayList<String>();
							menus.add("保存到相册");
							new MenuDialog(ImageDetailsActivity.this, menus, new MenuDialog.MenuDialogOnButtonClickListener() {
								
								@Override
								public void onButtonClick(String name) {
									// Saves the bitmap captured from this page's load, not a
									// shared one.
									FileUtils.saveImageToGallery(ImageDetailsActivity.this, resource);
								}
							}).show();
							return false;
						}
					});
				}
			});
			zoomImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

}

/*
 * A pager adapter that pages through a fixed list of ready-made image views. It adds the view for
 * a position when that page is instantiated and removes the same view when it is destroyed.
 * getCount equals the list size, so the modulo in both methods leaves every valid position
 * unchanged.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class GoodPicPagerAdapter extends PagerAdapter {
	Context context;
	private ArrayList<Click4DetailImageView> list;

	public GoodPicPagerAdapter(Context context, ArrayList<Click4DetailImageView> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity because each page key is the view itself.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(list.get(position % getCount()));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(list.get(position % getCount()));
		// Returns the same view that was just added, so isViewFromObject matches it.
		return list.get(position % getCount());
	}
}

/*
 * Serves a fixed list of prepared ImageViews as ViewPager pages. The view for a position is added
 * to the container when the page is created and removed when it is destroyed.
 */
package com.lantalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * The pages of the first-run guide, one ImageView each.
 */
public class NewbieAdapter extends PagerAdapter {
    private ArrayList<ImageView> views;

    /**
     * The context is not kept. The views list must not be null, and each view can sit in only one
     * container at a time.
     */
    public NewbieAdapter(Context context, ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView iv = views.get(position);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

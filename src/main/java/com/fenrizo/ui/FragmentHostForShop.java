/*
 * Builds a tabbed shop screen: a row of title tabs over a fragment pager, where the row scrolls
 * sideways once there are more than four items and a cursor bar slides under the selected tab.
 * After items are added with addItem, commit reads the screen width and sizes the cursor, the tab
 * row and each tab from it, then builds the tabs and the pager and highlights the tab at
 * currentIndex. A tab tap only moves the pager. onPageSelected then animates the cursor, scrolls
 * the row, re-highlights the tabs and notifies the OnTitleClickListener. The context must be a
 * BaseFragmentActivity, as commit casts it.
 */
package com.fenrizo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miderex.bx.R;
import com.tellelin.framework.BaseFragmentActivity;
import com.tellelin.framework.utils.DensityUtil;

import java.util.ArrayList;

public class FragmentHostForShop extends FrameLayout {
	private MViewPager mvp;
	private LayoutInflater li;
	private RelativeLayout rl;
	private LinearLayout llTitleContainer;
	private ImageView ivCursor;
	/**
	 * Items in display order; an item's index is its tab index, its pager position and its cursor
	 * slot.
	 */
	private ArrayList<FragItem> itemStack = new ArrayList<FragItem>();
	private ArrayList<RelativeLayout> rlTitleList = new ArrayList<RelativeLayout>();
	private ArrayList<TextView> tvTitleList = new ArrayList<TextView>();
	private ArrayList<TextView> tvUnreadList = new ArrayList<TextView>();
	private OnTitleClickListener onTitleClickListener;
	private int currentIndex;
	private static final int TITLE_CURSOR_HEIGHT = 3;
	private static final String TITLE_TEXT_NORMAL_COLOR = "#000000";
	private static final String TITLE_TEXT_PRESSED_COLOR = "#1F83D2";
	private static final String TITLE_BACKGROUND_NORMAL_COLOR = "#00000000";
	private static final String TITLE_BACKGROUND_PRESSED_COLOR = "#00000000";
	private static final String TITLE_CURSOR_BGCOLOR = "#ffffff";
	private static final String TITLE_CURSOR_COLOR = "#1F83D2";
	/**
	 * At most this many tabs share the screen width; with more, each tab keeps a quarter of the
	 * width and the row scrolls.
	 */
	private static final int MAX_TITLE_NUM = 4;
	private Fragment parentFragment;
	/**
	 * screenW is the display width in pixels, read in commit; offset is the pixel width of one tab
	 * slot and the cursor's step per tab, set in initCursor.
	 */
	private int screenW, offset = 0;
	private HorizontalScrollView hs;

	public FragmentHostForShop(Context context) {
		super(context);
		init();
	}

	public FragmentHostForShop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FragmentHostForShop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Reads itemStack at currentIndex, so it throws if no item has been added.
	 */
	public FragItem getCurrentSelectedItem() {
		return itemStack.get(currentIndex);
	}

	private void cleanTitle() {
		llTitleContainer.removeAllViews();
		rlTitleList.clear();
		tvTitleList.clear();
		tvUnreadList.clear();
	}

	/**
	 * Needs one title view per item from createTitle; records pos as currentIndex, which the
	 * posted scroll in onPageSelected reads.
	 */
	private void highLightTitle(int pos) {
		// 把全部的改成“正常”状态
		for (int i = 0; i < itemStack.size(); i++) {
			rlTitleList.get(i).setBackgroundColor(Color.parseColor(TITLE_BACKGROUND_NORMAL_COLOR));
			tvTitleList.get(i).setTextColor(Color.parseColor(TITLE_TEXT_NORMAL_COLOR));
		}
		// 然后把指定的改成“高亮”状态
		rlTitleList.get(pos).setBackgroundColor(Color.parseColor(TITLE_BACKGROUND_PRESSED_COLOR));
		tvTitleList.get(pos).setTextColor(Color.parseColor(TITLE_TEXT_PRESSED_COLOR));

		currentIndex = pos;
	}

	/**
	 * Slides the cursor sideways from the slot of previousItem to that of currentItem over 300 ms;
	 * with offset 270, moving from tab 1 to tab 3 animates x from 270 to 810 px.
	 */
	private void performAnimation(int previousItem, int currentItem) {
		Animation animation = new TranslateAnimation(offset * previousItem, offset * currentItem,
				0, 0);
		animation.setFillAfter(true); // True:图片停在动画结束位置
		animation.setDuration(300);
		ivCursor.startAnimation(animation);
	}

	public void bindParentFragment(Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		onTitleClickListener = listener;
	}

	private void init() {
		li = LayoutInflater.from(getContext());
		rl = (RelativeLayout) li.inflate(R.layout.view_fragmenthost_plus, null);
		llTitleContainer = (LinearLayout) rl.findViewById(R.id.ll_titlecontainer);
		hs = (HorizontalScrollView) rl.findViewById(R.id.hs);
		removeAllViews();

		addView(rl);
	}

	public void addItem(FragItem item) {
		itemStack.add(item);
	}

	/**
	 * screenW must be read first, because initCursor and createTitle size views from it.
	 */
	public void commit() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		initCursor();
		if (itemStack.size() > MAX_TITLE_NUM) {
			// Widens the row beyond the screen so the scroll view can scroll it: for a 1080 px
			// screen and 6 items the width is 1080 / 4 * 6 = 1620 px, with the division truncating
			// before the multiply.
			llTitleContainer.setLayoutParams(new RelativeLayout.LayoutParams(screenW / MAX_TITLE_NUM * itemStack.size(),
					DensityUtil.dip2px(getContext(), 30)));
			llTitleContainer.setWeightSum(MAX_TITLE_NUM);
		}
		createTitle();
		createBody();
		highLightTitle(currentIndex);
	}

	private void createTitle() {
		cleanTitle();
		for (int i = 0; i < itemStack.size(); i++) {
			final FragItem item = itemStack.get(i);
			// This local rl is the single tab view and hides the host-layout field of the same
			// name inside this loop.
			RelativeLayout rl = (RelativeLayout) li.inflate(R.layout.item_fragmenttitle, null);
			// Each tab asks for a quarter of the screen width, so in the 1620 px row of the
			// example six 270 px tabs fill it exactly, matching offset.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenW / MAX_TITLE_NUM,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			TextView tvTitle = (TextView) rl.findViewById(R.id.tv_title);
			tvTitle.setText(item.getTitle());

			// The unread badge is only made visible when the item asks for it, but its count text
			// is set either way.
			if (item.isDisplayUnreadLabel()) {
				FrameLayout flUnreadCount = (FrameLayout) rl.findViewById(R.id.fl_unreadcount);
				flUnreadCount.setVisibility(View.VISIBLE);
			}
			TextView tvUnreadCount = (TextView) rl.findViewById(R.id.tv_unreadcount);
			tvUnreadCount.setText(item.getUnreadCount() + "");

			rlTitleList.add(rl);
			tvTitleList.add(tvTitle);
			tvUnreadList.add(tvUnreadCount);

			// The view id is the tab index, which the click handler reads back to pick the pager
			// page.
			rl.setId(i);
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println(v.getId() + "");
					if (currentIndex == v.getId())
						return;
					// onPageSelected notifies the listener.
					mvp.setCurrentItem(v.getId(), false);
				}
			});
			llTitleContainer.addView(rl, lp);
		}
	}

	private void createBody() {
		mvp = (MViewPager) rl.findViewById(R.id.pager);
		FragmentManager fm = ((BaseFragmentActivity) getContext()).getSupportFragmentManager();
		mvp.setAdapter(new SectionsPagerAdapter(fm));
		// A limit equal to the item count keeps every page alive once created.
		mvp.setOffscreenPageLimit(itemStack.size());
		mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Runs before highLightTitle so currentIndex still holds the previous tab as the
				// animation start.
				performAnimation(currentIndex, position);
				// Posted so it runs after this callback returns, when highLightTitle has already
				// set currentIndex to the new tab; the row then scrolls to x = offset *
				// currentIndex, e.g. 810 px for tab 3 with offset 270.
				post(new Runnable() {
					@Override
					public void run() {
						hs.smoothScrollTo(offset * currentIndex, 0);
					}
				});
				highLightTitle(position);
				if (onTitleClickListener == null)
					return;
				onTitleClickListener.onTitleClick(rlTitleList.get(position), itemStack.get(position), position);
			}
		});
	}

	/**
	 * The cursor is a solid bitmap one slot wide on a white background. offset is the screen width
	 * over the item count, capped at four slots: on 1080 px, 3 items give 360 px and 6 items give
	 * 270 px. With no items the integer division by zero throws, so items must be added before
	 * commit.
	 */
	private void initCursor() {
		ivCursor = (ImageView) rl.findViewById(R.id.cursor);
		ivCursor.setBackgroundColor(Color.parseColor(TITLE_CURSOR_BGCOLOR));
		if (itemStack.size() > MAX_TITLE_NUM) {
			offset = screenW / MAX_TITLE_NUM;
		} else {
			offset = screenW / itemStack.size();
		}
		Bitmap b = Bitmap.createBitmap(offset, DensityUtil.dip2px(getContext(), TITLE_CURSOR_HEIGHT),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.parseColor(TITLE_CURSOR_COLOR));
		canvas.save();
		ivCursor.setImageBitmap(b);
	}

	/**
	 * Serves fragments straight from itemStack, so pager positions and tab indices refer to the
	 * same item.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return itemStack.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return itemStack.size();
		}
	}
}

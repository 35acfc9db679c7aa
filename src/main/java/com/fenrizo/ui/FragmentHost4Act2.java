/*
 * Builds a tabbed screen: a row of title tabs above a swipeable pager of fragments, kept in step
 * with each other. Callers add FragItem entries with addItem and then call commit. Commit draws
 * the cursor bar, inflates one title view per item, attaches a FragmentPagerAdapter that reads the
 * same list, and highlights the tab at currentIndex. A title tap only moves the pager, and the
 * pager's onPageSelected callback then re-highlights the tabs and forwards the change to the
 * OnTitleClickListener, so taps and swipes take one path. The context must be a
 * BaseFragmentActivity, since commit casts it to reach the window and the fragment manager.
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
import android.widget.FrameLayout;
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
import java.util.LinkedList;

public class FragmentHost4Act2 extends FrameLayout {
	private MViewPager mvp;
	private LayoutInflater li;
	private RelativeLayout rl;
	private LinearLayout llTitleContainer;
	private ImageView ivCursor;
	/**
	 * Items in display order; an item's index here is both its tab index and its pager position.
	 */
	private LinkedList<FragItem> itemStack = new LinkedList<FragItem>();
	/**
	 * Filled by createTitle in step with itemStack, so entry i of each title list holds the views
	 * for item i, which highLightTitle relies on.
	 */
	private ArrayList<RelativeLayout> rlTitleList = new ArrayList<RelativeLayout>();
	private ArrayList<TextView> tvTitleList = new ArrayList<TextView>();
	private ArrayList<TextView> tvUnreadList = new ArrayList<TextView>();
	private OnTitleClickListener onTitleClickListener;
	/**
	 * Changed only by highLightTitle and starts at 0, so commit highlights the first tab.
	 */
	private int currentIndex;
	private static final float TITLE_TEXT_SIZE = 18.0f;
	private static final String TITLE_TEXT_NORMAL_COLOR = "#000000";
	private static final String TITLE_TEXT_PRESSED_COLOR = "#199271";
	private static final String TITLE_BACKGROUND_NORMAL_COLOR = "#00000000";
	private static final String TITLE_BACKGROUND_PRESSED_COLOR = "#00000000";
	private static final String TITLE_CURSOR_COLOR = "#199271";
	private static final int TITLE_CURSOR_HEIGHT = 3;

	public FragmentHost4Act2(Context context) {
		super(context);
		init();
	}

	public FragmentHost4Act2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FragmentHost4Act2(Context context, AttributeSet attrs) {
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
	 * Indexes the title lists for every item, so it may only run after createTitle has built one
	 * view per item; it also records pos as the new currentIndex.
	 */
	private void highLightTitle(int pos) {
		// 把全部的改成“正常”状态
		for (int i = 0; i < itemStack.size(); i++) {
			rlTitleList.get(i).setBackgroundColor(
					Color.parseColor(TITLE_BACKGROUND_NORMAL_COLOR));
			tvTitleList.get(i).setTextColor(Color.parseColor(TITLE_TEXT_NORMAL_COLOR));
		}
		// 然后把指定的改成“高亮”状态
		rlTitleList.get(pos).setBackgroundColor(Color.parseColor(TITLE_BACKGROUND_PRESSED_COLOR));
		tvTitleList.get(pos).setTextColor(Color.parseColor(TITLE_TEXT_PRESSED_COLOR));

		currentIndex = pos;
	}

	public void setOnTitleClickListener(OnTitleClickListener listener) {
		onTitleClickListener = listener;
	}

	private void init() {
		li = LayoutInflater.from(getContext());
		rl = (RelativeLayout) li.inflate(R.layout.view_fragmenthost,
				null);
		llTitleContainer = (LinearLayout) rl.findViewById(R.id.ll_titlecontainer);

		removeAllViews();

		addView(rl);
	}

	public void addItem(FragItem item) {
		itemStack.addLast(item);
	}

	/**
	 * Call after all items are added; highLightTitle comes last because it needs the title views
	 * that createTitle builds.
	 */
	public void commit() {
		initCursor();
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
			RelativeLayout rl = (RelativeLayout) li.inflate(
					R.layout.item_fragmenttitle, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			TextView tvTitle = (TextView) rl.findViewById(R.id.tv_title);
			tvTitle.setText(item.getTitle());
			tvTitle.setTextSize(TITLE_TEXT_SIZE);

			// The unread badge is only made visible when the item asks for it, but its count text
			// is set either way.
			if (item.isDisplayUnreadLabel()) {
				FrameLayout flUnreadCount = (FrameLayout) rl
						.findViewById(R.id.fl_unreadcount);
				flUnreadCount.setVisibility(View.VISIBLE);
			}
			TextView tvUnreadCount = (TextView) rl
					.findViewById(R.id.tv_unreadcount);
			tvUnreadCount.setText(item.getUnreadCount() + "");

			rlTitleList.add(rl);
			tvTitleList.add(tvTitle);
			tvUnreadList.add(tvUnreadCount);

			// The view id is the tab index, which the click handler reads back to pick the pager
			// page; the third tab gets id 2.
			rl.setId(i);
			rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println(v.getId() + "");
					// A tap on the already selected tab leaves the page unchanged and makes no
					// listener call.
					if (currentIndex == v.getId())
						return;
					// Jumps without animation. The pager's onPageSelected runs for this change
					// and notifies the listener.
					mvp.setCurrentItem(v.getId(), false);
				}
			});
			llTitleContainer.addView(rl, lp);
		}
	}

	private void createBody() {
		// Here rl is the host layout field, not a tab view.
		mvp = (MViewPager) rl.findViewById(R.id.pager);
		// Keeps up to four pages on each side of the current one alive, so with five or fewer
		// items no page is dropped while swiping.
		mvp.setOffscreenPageLimit(4);
		FragmentManager fm = ((BaseFragmentActivity) getContext())
				.getSupportFragmentManager();
		mvp.setAdapter(new SectionsPagerAdapter(fm));
		mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Highlights first so currentIndex already holds the new position when the
				// listener runs.
				highLightTitle(position);
				if (onTitleClickListener == null)
					return;
				onTitleClickListener.onTitleClick(rlTitleList.get(position),
						itemStack.get(position), position);
			}
		});
	}

	/**
	 * The cursor bar is a solid bitmap as wide as the screen and TITLE_CURSOR_HEIGHT dp tall,
	 * converted by DensityUtil.dip2px; this class never moves it.
	 */
	private void initCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenW = dm.widthPixels;
		ivCursor = (ImageView) rl.findViewById(R.id.cursor);
		Bitmap b = Bitmap.createBitmap(screenW,
				DensityUtil.dip2px(getContext(), TITLE_CURSOR_HEIGHT),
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

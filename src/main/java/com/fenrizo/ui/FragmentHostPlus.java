/*
 * A tab host that shows a row of titles in a horizontal scroller above a fragment pager, with a
 * colored cursor bar under the selected title. Callers add items with addItem, call
 * bindParentFragment, and then call commit. commit reads the screen width, sizes the cursor and
 * title row, builds the titles and the pager, and highlights the current index. A title click
 * moves the pager without smooth scrolling, and the pager's page-selected callback then animates
 * the cursor, scrolls the title row and moves the highlight. The title click and the page change
 * both read and update currentIndex.
 */
package com.fenrizo.ui;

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
import com.tellelin.framework.utils.DensityUtil;

import java.util.ArrayList;

public class FragmentHostPlus extends FrameLayout {
	private final static String TITLE_TEXT_NORMAL_COLOR = "#000000";
	private final static String TITLE_TEXT_PRESSED_COLOR = "#199271";
	/** 指示线条的颜色 */
	private final static String TITLE_CURSOR_COLOR = "#199271";
	/** 指示线条的背景色 */
	private final static String TITLE_CURSOR_BGCOLOR = "#ffffff";
	/** 标题背景普通状态下的颜色 */
	private final static String TITLE_BACKGROUND_NORMAL_COLOR = "#00000000";
	/** 标题背景按下状态下的颜色 */
	private final static String TITLE_BACKGROUND_PRESSED_COLOR = "#00000000";
	/** cursor的高度 */
	private final static int TITLE_CURSOR_HEIGHT = 3;
	/** 一屏最多显示 3 个标题 */
	private final static int MAX_TITLE_NUM = 3;
	/**
	 * Found and given its adapter in createBody, so it stays null until commit has run.
	 */
	private MViewPager mvp;
	/**
	 * Index of the highlighted title, starting at 0. Only highLightTitle changes it.
	 */
	private int currentIndex;
	private ImageView ivCursor;
	/**
	 * Pixel width of one title slot, which is also the cursor width and the step of each cursor
	 * move. It is set in initCursor.
	 */
	private int offset = 0;

	private OnTitleClickListener onTitleClickListener;
	/**
	 * Items in the order they were added. An item's index is also its title view id and its pager
	 * position.
	 */
	private ArrayList<FragItem> itemStack = new ArrayList<FragItem>();
	private LinearLayout llTitleContainer;
	private LayoutInflater li;
	private RelativeLayout rl;
	/**
	 * These three lists are parallel to itemStack and are rebuilt together by createTitle, so the
	 * same index points at the same title in each.
	 */
	private ArrayList<RelativeLayout> rlTitleList = new ArrayList<RelativeLayout>();
	private ArrayList<TextView> tvTitleList = new ArrayList<TextView>();
	private ArrayList<TextView> tvUnreadList = new ArrayList<TextView>();
	private HorizontalScrollView hs;
	private Fragment parentFragment;
	private int screenW;

	/**
	 * ArrayList.get throws if no item has been added.
	 */
	public FragItem getCurrentSelectedItem() {
		return itemStack.get(currentIndex);
	}

	/**
	 * Reads itemStack live. getItem is only asked for a position the fragment manager does not
	 * already hold.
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

	public FragmentHostPlus(Context context) {
		super(context);
		init();
	}

	public FragmentHostPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FragmentHostPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The lists are cleared along with the views so that their indexes stay aligned with the new
	 * titles.
	 */
	private void cleanTitle() {
		llTitleContainer.removeAllViews();
		rlTitleList.clear();
		tvTitleList.clear();
		tvUnreadList.clear();
	}

	/**
	 * 高光处理头标
	 * 
	 * @param newCurrentIndex
	 */
	private void highLightTitle(int newCurrentIndex) {
		// Resets every title to normal and then marks only the new one. The two background
		// constants are the same transparent value, so the text color is what shows the selection.
		for (int i = 0; i < itemStack.size(); i++) {
			rlTitleList.get(i).setBackgroundColor(
					Color.parseColor(TITLE_BACKGROUND_NORMAL_COLOR));
			tvTitleList.get(i).setTextColor(
					Color.parseColor(TITLE_TEXT_NORMAL_COLOR));
		}

		rlTitleList.get(newCurrentIndex).setBackgroundColor(
				Color.parseColor(TITLE_BACKGROUND_PRESSED_COLOR));
		tvTitleList.get(newCurrentIndex).setTextColor(
				Color.parseColor(TITLE_TEXT_PRESSED_COLOR));
		// onPageSelected saves the old value before calling this, because this line overwrites it.
		currentIndex = newCurrentIndex;
	}

	private void performAnimation(int lastIndex, int newIndex) {
		// Slides the cursor from lastIndex*offset to newIndex*offset. For example, with offset
		// 360, going from 0 to 2 moves it from 0 to 720 px. setFillAfter holds the cursor at the
		// end position.
		Animation animation = new TranslateAnimation(lastIndex * offset, offset
				* newIndex, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		ivCursor.startAnimation(animation);
	}

	public void bindParentFragment(Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public void setOnTitleClickListener(
			OnTitleClickListener onTitleClickListener) {
		this.onTitleClickListener = onTitleClickListener;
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
	
	public void commit(){
		// Dereferences parentFragment, so bindParentFragment must be called before commit.
		DisplayMetrics dm = new DisplayMetrics();  
        parentFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		screenW = dm.widthPixels;

        // Runs after screenW is set, because the cursor width is derived from it.
        initCursor();
		// With more than three items the row grows past the screen so that it can scroll. For
		// example, width 1080 and 5 items gives 360*5 = 1800 px at 50dp high.
		if(itemStack.size() > MAX_TITLE_NUM){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenW / MAX_TITLE_NUM * itemStack.size(), DensityUtil.dip2px(getContext(), 50));
			llTitleContainer.setLayoutParams(params);
			llTitleContainer.setWeightSum(MAX_TITLE_NUM);
		}
		createTitle();
		createBody();
		// The title lists are filled by createTitle, so this has to come after it.
		highLightTitle(currentIndex);
	}

	/**
	 * 创建头标
	 */
	private void createTitle() {
		cleanTitle();
		for (int i = 0; i < itemStack.size(); i++) {
			final FragItem item = itemStack.get(i);
			RelativeLayout rlTitle = (RelativeLayout) li.inflate(
					R.layout.item_fragmenttitle, null);
			// Each title is a third of the screen wide with weight 1. With three or fewer items
			// the weights share the container between them.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					screenW / MAX_TITLE_NUM,
					LinearLayout.LayoutParams.MATCH_PARENT, 1f);
			TextView tvTitle = (TextView) rlTitle.findViewById(R.id.tv_title);
			tvTitle.setText(item.getTitle());
			if (item.isDisplayUnreadLabel()) {
				FrameLayout fl = (FrameLayout) rlTitle
						.findViewById(R.id.fl_unreadcount);
				fl.setVisibility(View.VISIBLE);
			}
			TextView tvUnread = (TextView) rlTitle
					.findViewById(R.id.tv_unreadcount);
			// The count is written even when the unread frame stays hidden.
			tvUnread.setText("" + item.getUnreadCount());
			rlTitleList.add(rlTitle);
			tvTitleList.add(tvTitle);
			tvUnreadList.add(tvUnread);
			// The click handler reads the title's position back from this id.
			rlTitle.setId(i);
			rlTitle.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					System.out.println(""+v.getId());
					// Clicking the current title does nothing. Otherwise the pager jumps first,
					// which leads to onPageSelected, and only then is the listener told.
					if (currentIndex == v.getId()) {
						// 如果点击的是当前标题，则不进行任何的处理
						return;
					} else {
						mvp.setCurrentItem(v.getId(), false);
						if (onTitleClickListener == null) {
							return;
						} else {
							onTitleClickListener.onTitleClick(v, item,
									v.getId());
						}
					}
				}

			});
			llTitleContainer.addView(rlTitle, lp);
		}
	}

	/**
	 * 创建内容区
	 */
	private void createBody() {
		if (parentFragment == null) {
			throw new RuntimeException("you should call \"bindParentFragment\" first!");
		}
		mvp = (MViewPager) rl.findViewById(R.id.pager);
		// The child manager nests the pages inside the bound parent fragment.
		FragmentManager fm = parentFragment.getChildFragmentManager();
		mvp.setAdapter(new SectionsPagerAdapter(fm));
		// A limit equal to the item count keeps every page alive.
		mvp.setOffscreenPageLimit(itemStack.size());
		mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The previous index is saved here because highLightTitle below overwrites
				// currentIndex.
				int lastIndex = currentIndex;
				performAnimation(lastIndex, position);
				// Posted so that it runs after highLightTitle has stored the new index. The scroll
				// x is position*offset, so position 3 with offset 360 scrolls to 1080.
				post(new Runnable() {
					@Override
					public void run() {
						hs.smoothScrollTo(currentIndex*offset, 0);
					}
				});
				highLightTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 初始化动画游标
	 */
	private void initCursor() {
		ivCursor = (ImageView) rl.findViewById(R.id.cursor);
		ivCursor.setBackgroundColor(Color.parseColor(TITLE_CURSOR_BGCOLOR));
		
		// More than three items gives a third of the screen each; otherwise the screen is split
		// evenly, so 1080 px with 2 items gives 540. An empty itemStack divides by zero here and
		// throws ArithmeticException.
		if(itemStack.size() > MAX_TITLE_NUM){
			offset = screenW / MAX_TITLE_NUM;
		}else{
			offset = screenW / itemStack.size();
		}

		// The cursor bitmap is offset wide and 3dp high, filled with the cursor color.
		Bitmap cursor = Bitmap.createBitmap(offset, DensityUtil.dip2px(getContext(), TITLE_CURSOR_HEIGHT), Bitmap.Config.ARGB_8888);
		
		Canvas cursorCanvas = new Canvas(cursor);
		cursorCanvas.drawColor(Color.parseColor(TITLE_CURSOR_COLOR));
		cursorCanvas.save();
		ivCursor.setImageBitmap(cursor);
	}
}

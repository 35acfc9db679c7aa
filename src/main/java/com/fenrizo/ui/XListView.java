/*
 * The header holder sits at zero height and grows with the drag while the list is at its top; on
 * release it either opens to 60 dp and refreshes or collapses. refreshing and loading are set by
 * startRefresh and startLoadMore and cleared only by the stop methods. A load-more is refused
 * while either flag is set, and a new pull is ignored while refreshing.
 */
package com.fenrizo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miderex.bx.R;

/**
 * A ListView with a pull-down header (refresh) and a footer (load more). The header is row 0, so
 * the adapter's items sit at position - 1. Pulling the header down past its height and letting go
 * calls onRefresh; tapping the footer, or pulling up at the end of the list, calls onLoadMore.
 * The owner calls stopRefresh / stopLoadMore when its request returns.
 */
public class XListView extends ListView {
	private static final float OFFSET_RADIO = 1.8f;
	private LinearLayout header;
	private TextView headerHint, headerTime;
	private TextView footer;
	private int readyHeight;
	private float lastY = -1;
	private boolean pullRefreshEnable = true, pullLoadEnable, refreshing, loading, footerAdded, pulling;
	private IXListViewListener listener;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 60 dp in pixels: the header height past which a release triggers a refresh, and the
		// height the header rests at while refreshing.
		readyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerHint = text(context, R.string.xlistview_header_hint_normal);
		headerTime = text(context, 0);
		header.addView(headerHint);
		header.addView(headerTime);
		LinearLayout holder = new LinearLayout(context);
		// The header lives in a holder so its own height can start at 0 and change; false keeps
		// the header row unselectable.
		holder.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(holder, null, false);
		footer = text(context, R.string.xlistview_footer_hint_normal);
		footer.setMinHeight(readyHeight * 3 / 4);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private TextView text(Context context, int resId) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.text_grey));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		if (resId != 0) {
			tv.setText(resId);
		}
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, on the first setAdapter and before super.setAdapter, since
		// older platform versions reject footers added after an adapter. Its visibility follows
		// pullLoadEnable at that moment.
		if (!footerAdded) {
			footerAdded = true;
			LinearLayout holder = new LinearLayout(getContext());
			holder.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			addFooterView(holder, null, false);
			footer.setVisibility(pullLoadEnable ? VISIBLE : GONE);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Also drops any running load, so a later stopLoadMore does nothing.
		loading = false;
		footer.setText(R.string.xlistview_footer_hint_normal);
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getResources().getString(R.string.xlistview_header_last_time) + time);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = Math.max(0, height);
		header.setLayoutParams(lp);
		if (!refreshing) {
			// Outside a refresh, the hint tells whether releasing now would refresh: ready above
			// 60 dp, otherwise normal.
			headerHint.setText(lp.height > readyHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(readyHeight);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footer.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls only when the first row is visible and either the header is already open or
			// the finger moves down; the distance is divided by OFFSET_RADIO, so a 90 px drag
			// opens the header by 50 px.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (header.getLayoutParams().height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (header.getLayoutParams().height + deltaY / OFFSET_RADIO));
				setSelection(0);
				pulling = true;
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			// Loads more when the finger moves up while the last row, the footer, is fully on
			// screen.
			if (deltaY < 0 && getAdapter() != null && getLastVisiblePosition() == getCount() - 1
					&& footer.isShown() && ((View) footer.getParent()).getBottom() <= getHeight()) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// Releasing past 60 dp starts a refresh; a shorter pull collapses the header.
			if (!refreshing && header.getLayoutParams().height > 0) {
				if (pullRefreshEnable && header.getLayoutParams().height > readyHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (pulling) {
				pulling = false;
				// A pull ends as a cancel, so the superclass does not treat the release as a tap
				// on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}

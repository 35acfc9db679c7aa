package com.fenrizo.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import com.miderex.bx.R;

/**
 * An XListView whose rows can be swiped: swiping a row to the left shows the row's action view
 * (the view with id swipe_action, hidden until then, e.g. a delete button); swiping it to the
 * right, tapping anywhere else in the list, or a change of the adapter's data hides it again
 * (the adapter hides swipe_action when it binds a row). While a row shows its action,
 * canClick() is false and a tap on the list only closes that row.
 */
public class XSwipeListView extends XListView {
	private int touchSlop;
	private float downX, downY;
	private View downRow;
	private View swipedRow;
	private boolean swiping, closing;

	public XSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * False while a row shows its action or is being swiped.
	 */
	public boolean canClick() {
		return swipedRow == null && !swiping && !closing;
	}

	/**
	 * Hides the action of the swiped row, if any.
	 */
	private void closeSwipedRow() {
		if (swipedRow != null) {
			View action = swipedRow.findViewById(R.id.swipe_action);
			if (action != null) {
				action.setVisibility(GONE);
			}
			swipedRow = null;
		}
	}

	private View rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row != null && row.findViewById(R.id.swipe_action) != null ? row : null;
	}

	private boolean onAction(float x, float y) {
		View action = swipedRow.findViewById(R.id.swipe_action);
		if (action == null || !action.isShown()) {
			return false;
		}
		Rect r = new Rect();
		action.getDrawingRect(r);
		offsetDescendantRectToMyCoords(action, r);
		return r.contains((int) x, (int) y);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			closing = swipedRow != null && !onAction(downX, downY);
			downRow = closing ? null : rowAt(downX, downY);
			if (closing) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (downRow != null && Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (closing) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				closeSwipedRow();
				closing = false;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			downRow = rowAt(downX, downY);
		}
		if (!swiping && action == MotionEvent.ACTION_MOVE && downRow != null
				&& Math.abs(ev.getX() - downX) > touchSlop
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			swiping = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (swiping) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swiping = false;
				if (ev.getX() < downX) {
					closeSwipedRow();
					swipedRow = downRow;
					swipedRow.findViewById(R.id.swipe_action).setVisibility(VISIBLE);
				} else if (downRow == swipedRow) {
					closeSwipedRow();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					closeSwipedRow();
				}
			});
		}
	}
}

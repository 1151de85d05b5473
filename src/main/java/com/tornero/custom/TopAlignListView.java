package com.tornero.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tornero.base.AppInfo;

/**
 * This extension of the ListView includes a Scroll listener that slides
 * an attached top view and bottom view along with the scroll while the user
 * touches the list, and reports the item position the list settles on.
 * 
 * 
 */
public class TopAlignListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * This is the full height of the top view, and its top margin is clamped to [-headerHeight,
	 * 0].
	 */
	private int headerHeight = AppInfo.dpToPx(50.0F);
	private int lastTop = 0;
	private int lastFirstVisible = 0;
	private View topView = null;
	private View bottomView = null;
	private PositionListener positionListener = null;
	private boolean touching = false;
	private ScrollSettleHandler settleHandler = new ScrollSettleHandler();
	private boolean snapping = false;

	/**
	 * Receives the item position the list settled on after scrolling.
	 * 
	 * 
	 */
	public interface PositionListener {
		public void onPositionChanged(int id);
	}

	/**
	 * Runs one second after a snap is scheduled. It clears snapping and reports the settled
	 * position.
	 */
	private Handler snapHandler = new Handler() {
		public void handleMessage(Message msg) {
			snapping = false;
			if (positionListener != null)
				positionListener.onPositionChanged(msg.arg1);
			super.handleMessage(msg);
		}
	};

	public TopAlignListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerScrollListener();
	}

	public TopAlignListView(Context context) {
		super(context);
		registerScrollListener();
	}

	/**
	 * 
	 * @param listener
	 *            receives the position the list settles on
	 */
	public void setPositionListener(PositionListener listener) {
		positionListener = listener;
	}

	/**
	 * attaches a view whose top margin follows the scroll
	 * 
	 * @param view
	 *            view to place onto the top
	 */
	public void setTopView(View view) {
		topView = view;
	}

	/**
	 * attaches a view whose bottom margin follows the scroll
	 * 
	 * @param view
	 *            view to place onto the bottom
	 */
	public void setBottomView(View view) {
		bottomView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Lifting the finger, or a cancelled gesture, arms the settle check. The list only counts as
		// settled after release and once two 100ms polls see the same position.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// touch ended
			settleHandler.setSettled(true);
			touching = false;
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touching = true;
		}
		return super.dispatchTouchEvent(event);
	}

	private void registerScrollListener() {
		this.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Function run whenever scrolling occurs on the ListView
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View child = getChildAt(0);
		if (child != null) {
			// Margins follow the scroll only while touching, and only when the first visible item
			// did not change. A change of first item makes child.getTop() jump, which would give a
			// false delta.
			if (lastFirstVisible == firstVisibleItem && touching) {
				shiftMargins(child.getTop() - lastTop);
			}
			lastTop = child.getTop();
			lastFirstVisible = firstVisibleItem;
			settleHandler.beginSettle();
		}
	}

	private void scheduleSnap(int itemPosition) {
		final Message message = snapHandler.obtainMessage();
		message.what = 0;
		message.arg1 = itemPosition;
		snapHandler.sendMessageDelayed(message, 1 * 1000);
	}

	/**
	 * Gets the visible height of the top view: header height plus its top margin
	 * @return offset in pixels
	 */
	public int getTopOffset() {
		int offsetHeight = 0;
		if (topView != null) {
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topView
					.getLayoutParams();
			offsetHeight = headerHeight + params.topMargin;
		}
		return offsetHeight;
	}

	private void shiftMargins(int offset) {
		if (topView != null) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topView
					.getLayoutParams();
			params.topMargin += offset;
			if (params.topMargin > 0) {
				params.topMargin = 0;
			} else if (params.topMargin < -headerHeight) {
				params.topMargin = -headerHeight;
			}
			topView.setLayoutParams(params);
		}
		if (bottomView != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView
					.getLayoutParams();
			// The bottom view moves three times as fast as the scroll and is clamped to [-210dp,
			// 0].
			params.bottomMargin += offset * 3;
			if (params.bottomMargin > 0) {
				params.bottomMargin = 0;
			} else if (params.bottomMargin < -AppInfo.dpToPx(210.0F)) {
				params.bottomMargin = -AppInfo.dpToPx(210.0F);
			}
			bottomView.setLayoutParams(params);
		}
	}

	// handler for settling the list view
	private class ScrollSettleHandler extends Handler {

		boolean pending = false;
		boolean active = false;
		boolean settled = false;
		int lastPosition = 0;
		int lastOffset = 0;

		public void setSettled(boolean s) {
			settled = s;
		}

		public boolean isSettled() {
			return settled;
		}

		@Override
		public void handleMessage(Message msg) {
			View currentFirstChild = getChildAt(0);
			if (currentFirstChild == null) {
				// no first child
				active = false;
				settled = false;
				return;
			}
			int currentFirstVisibleItem = getFirstVisiblePosition();
			int currentFirstChildTop = getChildAt(0).getTop();
			// While active, further onScroll calls do not restart polling.
			active = true;

			// The first sample after beginSettle only records a baseline, so a comparison always
			// needs a later sample.
			if (pending) {
				pending = false;
				lastPosition = currentFirstVisibleItem;
				lastOffset = currentFirstChildTop;
				settleHandler.sendEmptyMessageDelayed(0, 100);
			} else {
				if (lastPosition == currentFirstVisibleItem
						&& lastOffset == currentFirstChildTop && settled) {
					active = false;
					settled = false;
					snapToNearest();
				} else {
					lastPosition = currentFirstVisibleItem;
					lastOffset = currentFirstChildTop;
					settleHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		}

		/**
		 * It only starts polling when no poll is already active, so repeated scroll callbacks do
		 * not flood the queue.
		 */
		public void beginSettle() {
			if (active == false) {
				pending = true;
				settleHandler.removeMessages(0);
				settleHandler.sendEmptyMessage(0);
			}
		}

		/**
		 * It clears the pending and active state so the next beginSettle starts fresh.
		 */
		public void cancelSettle() {
			settleHandler.removeMessages(0);
			active = false;
			settled = false;
		}

		/**
		 * Assumes a first child exists, which handleMessage checks just before calling.
		 */
		public void snapToNearest() {
			View currentFirstChild = getChildAt(0);
			int top = currentFirstChild.getTop();
			int height = currentFirstChild.getHeight();
			int currentScroll = getFirstVisiblePosition();

			snapping = true;
			if (currentScroll == 0) {
				scheduleSnap(0);
			} else {
				// The position is counted without header views, so it indexes the wrapped adapter.
				int localizedScroll = currentScroll - getHeaderViewsCount();
				ListAdapter adapter = getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
					adapter = headerAdapter.getWrappedAdapter();
				}
				// It rounds to the next item once the first child is scrolled at least half its
				// height off the top. For example, with height 100 and top -50, it goes from 3 to
				// 4. Both branches of the count test give the same value.
				int position = Math.abs(top) >= height / 2 ? ((adapter.getCount() > localizedScroll) ? localizedScroll + 1
						: localizedScroll + 1)
						: localizedScroll;
				scheduleSnap(position);
			}
		}
	}


}

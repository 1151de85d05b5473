/*
 * A ListView with a pull-to-refresh header row that stays hidden above the list through a negative
 * top padding equal to its measured height. Touch events drive a four-state machine. Dragging down
 * from the top of the list brings the header into view, passing the header height arms a refresh,
 * and lifting the finger then notifies the OnRefreshListener. The view registers itself as the
 * scroll listener to track the first visible item, and forwards scroll events to any listener the
 * caller sets. The caller must call onRefreshComplete or resetState to leave the refreshing state.
 */
package com.solmevia.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornero.pai.R;

import java.util.Date;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{

	private static final String TAG = "PullToRefreshListView";

	/**
	 * 下拉距离已超过头部高度，松开即可刷新
	 */
	private static final int STATE_RELEASE = 0;

	/**
	 * 正在下拉，距离未达到头部高度
	 */
	private static final int STATE_PULL = 1;

	/**
	 * 正在刷新
	 */
	private static final int STATE_REFRESHING = 2;

	/**
	 * 刷新完成，头部隐藏
	 */
	private static final int STATE_DONE = 3;

	/**
	 * 拉动刷新的View
	 */
	private LinearLayout headerView;

	private TextView textView;

	private ImageView arrowImage;

	private ProgressBar progressBar;

	/**
	 * Touch Y that drag distances are measured from; it only has meaning while hasRecordedStart is
	 * true.
	 */
	private int startY;

	private int state = STATE_DONE;

	private boolean hasRecordedStart;

	private int headerWidth;

	private int headerHeight;

	/**
	 * 向上转变
	 */
	private RotateAnimation rotateUp;

	/**
	 * 向下转变
	 */
	private RotateAnimation rotateDown;

	/**
	 * Kept current by onScroll; a drag only starts being tracked when this is 0, that is, when the
	 * header row is at the top.
	 */
	private int firstVisibleItem;

	/**
	 * Set on entering STATE_RELEASE so that a later return to STATE_PULL plays rotateDown once;
	 * cleared when the finger lifts.
	 */
	private boolean needsFlip;

	public OnRefreshListener listener;

	private LayoutInflater inflater;

	private TextView lastUpdatedView;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * 做一些初始化工作
	 */
	private void init(Context context)
	{
		inflater = LayoutInflater.from(context);

		// Inflated without a parent, so the view may have no layout params yet; measureView
		// supplies a default in that case.
		headerView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, null);

		arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		arrowImage.setMinimumWidth(50);
		arrowImage.setMinimumHeight(50);

		progressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		textView = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		lastUpdatedView = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);

		// The header is not laid out yet, so it is measured here to get the height that the hiding
		// padding needs.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();
		
		// Example: an 80-pixel header gets top padding -80, which moves its content fully above
		// its top edge.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		Log.v("size", "width:" + headerWidth + " height:" + headerHeight);

		addHeaderView(headerView);
		// Calls the superclass directly because this class's setOnScrollListener override only
		// stores the caller's listener.
		super.setOnScrollListener(this);

		// Turns the arrow half a turn about its center in 250 ms; fillAfter keeps the final angle
		// after the animation ends.
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	private AbsListView.OnScrollListener scrollListener;

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l)
	{
		// The caller's listener is kept here and fed by onScroll and onScrollStateChanged, since
		// this view stays the registered listener.
		scrollListener = l;
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Recorded before forwarding so that onTouchEvent can tell whether the list is at its top.
		this.firstVisibleItem = firstVisibleItem;
		if (scrollListener != null)
		{
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (scrollListener != null)
		{
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			// 当手指按下的时候
			case MotionEvent.ACTION_DOWN:
				// 第一个item面前是否可见
				if (firstVisibleItem == 0 && !hasRecordedStart)
				{
					startY = (int) ev.getY();
					hasRecordedStart = true;
					Log.v(TAG, "在down时候记录当前位置‘");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting before reaching the header height cancels the pull; lifting after
				// passing it starts a refresh and notifies the listener.
				if (state != STATE_REFRESHING && state != STATE_DONE)
				{
					if (state == STATE_PULL)
					{
						state = STATE_DONE;
						updateHeaderByState();
						Log.v(TAG, "由下拉刷新状态，到done状态");
					}
					else if (state == STATE_RELEASE)
					{
						state = STATE_REFRESHING;
						updateHeaderByState();
						notifyRefresh();
						Log.v(TAG, "由松开刷新状态，到done状态");
					}
				}
				// Cleared on every up, so the next gesture records a fresh start point.
				hasRecordedStart = false;
				needsFlip = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// Tracking can also begin in the middle of a gesture, once the list has scrolled
				// back to its top during a move.
				if (!hasRecordedStart && firstVisibleItem == 0)
				{
					Log.v(TAG, "在move时候记录下位置");
					hasRecordedStart = true;
					startY = tempY;
				}

				// While refreshing, moves change neither the state nor the padding until
				// onRefreshComplete or resetState is called.
				if (state != STATE_REFRESHING && hasRecordedStart)
				{
					// These checks are separate ifs, not else-ifs, so a state set by one block is
					// checked again by the next block in the same event.
					if (state == STATE_RELEASE)
					{
						if (tempY - startY < headerHeight && tempY - startY > 0)
						{
							state = STATE_PULL;
							updateHeaderByState();
							Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
						}
						else if (tempY - startY <= 0)
						{
							state = STATE_DONE;
							updateHeaderByState();
							Log.v(TAG, "由松开刷新状态转变到done状态");
						}
					}
					// Example with headerHeight 80 and startY 100: a move to 150 turns DONE into
					// PULL; a move to 190 gives distance 90 and turns PULL into RELEASE; a move
					// back to 170 turns RELEASE into PULL again.
					if (state == STATE_PULL)
					{
						if (tempY - startY >= headerHeight)
						{
							state = STATE_RELEASE;
							needsFlip = true;
							updateHeaderByState();
							Log.v(TAG, "由done或者下拉刷新状态转变到松开刷新");
						}
						else if (tempY - startY <= 0)
						{
							state = STATE_DONE;
							updateHeaderByState();
							Log.v(TAG, "由DOne或者下拉刷新状态转变到done状态");
						}
					}
					if (state == STATE_DONE)
					{
						if (tempY - startY > 0)
						{
							state = STATE_PULL;
							updateHeaderByState();
						}
					}
					
					if(state == STATE_PULL)
					{
						// Both branches set the padding to the distance minus the header height,
						// so the header follows the finger: distance 50 gives -30 and distance 90
						// gives 10.
						int paddingTop = -1 * headerHeight;
						
						paddingTop += (tempY - startY);
						headerView.setPadding(0, paddingTop, 0, 0);
						headerView.invalidate();
					}
					else if(state == STATE_RELEASE) {
						 int paddingTop = tempY - startY - headerHeight;
						 headerView.setPadding(0, paddingTop, 0, 0);
						 headerView.invalidate();
					}
				}
				break;
		}
		// The event always goes on to ListView, so normal scrolling still works.
		return super.onTouchEvent(ev);
	}

	/**
	 * 当状态改变时候，调用该方法，以更新界面
	 */
	private void updateHeaderByState()
	{
		switch (state)
		{
			case STATE_RELEASE:
				arrowImage.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				lastUpdatedView.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUp);
				textView.setText(R.string.pull_to_refresh_release_label);
				Log.v(TAG, "当前状态，松开刷新");
				break;
			case STATE_PULL:
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				lastUpdatedView.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.VISIBLE);
				// 是由RELEASE_To_PULL状态转变来的
				if (needsFlip)
				{
					// Cleared here so that later updates in STATE_PULL do not replay the turn.
					needsFlip = false;
					arrowImage.clearAnimation();
					arrowImage.startAnimation(rotateDown);
					textView.setText(R.string.pull_to_refresh_pull_label);
				}
				else
				{ // 上一次状态是DONE
					textView.setText(R.string.pull_to_refresh_pull_label);
				}
				Log.v(TAG, "当前状态，下拉刷新");
				break;
			case STATE_REFRESHING:
				// Zero padding shows the whole header while the refresh runs.
				headerView.setPadding(0, 0, 0, 0);
				headerView.invalidate();
				progressBar.setVisibility(View.VISIBLE);
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
				textView.setText(R.string.pull_to_refresh_refreshing_label);
				lastUpdatedView.setVisibility(View.VISIBLE);
				Log.v(TAG, "当前状态,正在刷新...");
				break;
			case STATE_DONE:
				// Restores the hiding padding and the arrow image, ready for the next pull.
				headerView.setPadding(0, -1 * headerHeight, 0, 0);
				headerView.invalidate();
				progressBar.setVisibility(View.GONE);
				arrowImage.clearAnimation();
				arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
				textView.setText(R.string.pull_to_refresh_pull_label);
				lastUpdatedView.setVisibility(View.VISIBLE);
				Log.v(TAG, "");
				break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener)
	{
		listener = refreshListener;
	}

	public interface OnRefreshListener
	{
		public void onRefresh();
	}

	/**
	 * 调用这个方法来通知该View，刷新已经完毕了
	 */
	public void onRefreshComplete()
	{
		state = STATE_DONE;
		// Stamps the last-updated text with the current local time before the header is hidden.
		lastUpdatedView.setText("" + new Date().toLocaleString());
		updateHeaderByState();
	}

	public void resetState()
	{
		// Returns to the hidden header without changing the last-updated text.
		state = STATE_DONE;
		updateHeaderByState();
	}

	/**
	 * 通知调用者该View已经被拉动到刷新状态了
	 */
	private void notifyRefresh()
	{
		// Without a listener the header still shows the refreshing state, and it stays there until
		// onRefreshComplete or resetState is called.
		if (listener != null)
		{
			listener.onRefresh();
		}
	}

	/**
	 * 自动去测量headerView的大小 View.MeasureSpec.makeMeasureSpec() 这个值得注意 View.MeasureSpec
	 * .UNSPECIFIED 父容器没有对当前view有任何限制
	 * View.MeasureSpec.makeMeasureSpec(size, mode)
	 * 该size为最大可以到达的size，mode为parent给的建议mode
	 */
	private void measureView(View v)
	{
		// Measures with the layout params the view already has, or with full width and wrapped
		// height when it has none.
		ViewGroup.LayoutParams p = v.getLayoutParams();
		if (p == null)
		{
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 means size 0 with no limit, so the width is measured without any real
		// parent constraint.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		int tempHeight = p.height;
		// A fixed positive height is measured exactly; wrap and fill values are negative
		// constants, so those leave the height to the content.
		if (tempHeight > 0)
		{
			height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		}
		else
		{
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		v.measure(width, height);
	}

	public void setHeaderTextColor(int color)
	{
		// Only the two text views change color; the arrow and the progress bar keep their look.
		textView.setTextColor(color);
		lastUpdatedView.setTextColor(color);
	}
}

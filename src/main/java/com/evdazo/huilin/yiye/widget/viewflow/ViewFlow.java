/*
 * Pages through adapter items one screen-width at a time inside a horizontally scrolling group.
 * setSelection rebuilds the children around a position. Swipes and the auto-flow Handler call
 * snapToScreen, which runs a Scroller. When computeScroll sees the Scroller finish,
 * postViewSwitched shifts the loaded views one page per step, keeping the current page near the
 * middle of the buffer. mLoadedViews, the child list and the two current indices must change
 * together, because layout places children left to right in child order and each scroll position
 * is a buffer index times the width. An attached FlowIndicator is told of every scroll and every
 * settled page.
 */
package com.evdazo.huilin.yiye.widget.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.evdazo.huilin.yiye.R;

import java.util.LinkedList;

/**
 * Horizontal row of adapter views, one page wide each, turned by swiping or by the auto-flow
 * timer. Only the current page and up to sideBuffer pages on each side are kept as children.
 * The side buffer is also the number of distinct items the indicator counts: an adapter that
 * repeats its N items (position % N over a very large count) is given N with setmSideBuffer, and
 * a start position that is a multiple of N with setSelection.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling speed in px per second, since velocity is computed per 1000 ms on release. Above it a
	 * swipe turns one page however far it was dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	/**
	 * In this state onInterceptTouchEvent returns true, so the children stop getting the gesture.
	 */
	private static final int TOUCH_STATE_SCROLLING = 1;
	private static final int MSG_AUTO_FLOW = 1;

	private Adapter mAdapter;
	/**
	 * Kept in the same order as the children, so index i here is the i-th child from the left.
	 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	/** 当前页在 mLoadedViews 里的位置 */
	private int mCurrentBufferIndex;
	/** 当前页在 adapter 里的位置 */
	private int mCurrentAdapterIndex;
	/**
	 * setSelection loads at most 2 * mSideBuffer + 1 views around the current one.
	 */
	private int mSideBuffer = 2;
	/**
	 * Buffer index a running snap is heading to. computeScroll turns it into a page switch when
	 * the Scroller finishes, then resets it to INVALID_SCREEN.
	 */
	private int mNextScreen = INVALID_SCREEN;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	private int mMaximumVelocity;

	private FlowIndicator mIndicator;
	private DataSetObserver mDataSetObserver;

	private long mTimeSpan = 3000;
	private boolean mAutoFlow = false;
	/**
	 * Each message turns one page and schedules the next, so the timer keeps ticking while
	 * mAutoFlow is set.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 手指按着时不自动翻页
			if (mTouchState == TOUCH_STATE_REST && mCurrentBufferIndex + 1 < getChildCount()) {
				// A loaded page must exist to the right. On the last adapter item nothing moves,
				// but the timer is still rescheduled below.
				snapToScreen(mCurrentBufferIndex + 1);
			}
			scheduleAutoFlow();
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// Touch slop is how far a finger must move before a drag starts. The maximum fling
		// velocity caps what VelocityTracker reports on release.
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
	}

	/**
	 * Sets how many pages are kept on each side of the current one, which is also the count the
	 * indicator shows. Takes effect at the next setSelection or setAdapter.
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/**
	 * The number of circles an indicator shows: the side buffer.
	 */
	public int getViewsCount() {
		return mSideBuffer;
	}

	/**
	 * Time in ms each page stays before the auto-flow timer turns to the next.
	 */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		scheduleAutoFlow();
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeMessages(MSG_AUTO_FLOW);
	}

	private void scheduleAutoFlow() {
		// Any pending message is removed first, so each call leaves at most one message queued and
		// restarts the full delay.
		mHandler.removeMessages(MSG_AUTO_FLOW);
		if (mAutoFlow) {
			mHandler.sendEmptyMessageDelayed(MSG_AUTO_FLOW, mTimeSpan);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer removed in onDetachedFromWindow. It only posts once
		// startAutoFlowTimer has set mAutoFlow.
		scheduleAutoFlow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 不在窗口上时不翻页, 也不让 Handler 一直引用着这个 view
		mHandler.removeMessages(MSG_AUTO_FLOW);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			// The old adapter's observer is dropped so its data changes no longer reload this
			// view.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					// Rebuilds all pages around the current item, so views for the changed data
					// replace the loaded ones. setSelection clamps the index if the count shrank.
					setSelection(mCurrentAdapterIndex);
				}

				@Override
				public void onInvalidated() {
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// A new adapter always starts at its first item.
		setSelection(0);
	}

	@Override
	public View getSelectedView() {
		// Covers the empty case, where mLoadedViews is empty and the index is 0.
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex)
				: null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * Shows the page at position at once, without scrolling, and loads the pages around it.
	 */
	@Override
	public void setSelection(int position) {
		// Drops any pending snap so computeScroll does not apply a page switch to the rebuilt
		// buffer.
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		for (View view : mLoadedViews) {
			removeViewInLayout(view);
		}
		mLoadedViews.clear();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mCurrentAdapterIndex = 0;
			mCurrentBufferIndex = 0;
			requestLayout();
			return;
		}
		// Example: count 10, side buffer 2, position 12 clamps to 9, giving first = 7, last = 9
		// and current buffer index 2.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		int first = Math.max(0, position - mSideBuffer);
		int last = Math.min(mAdapter.getCount() - 1, position + mSideBuffer);
		for (int i = first; i <= last; i++) {
			mLoadedViews.addLast(makeAndAddView(i, true, null));
		}
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - first;
		requestLayout();
		// Before the first layout getWidth is 0 and this scrolls to 0. onLayout repeats the scroll
		// once the width is known.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	private View makeAndAddView(int position, boolean addToEnd, View convertView) {
		// convertView is a page that just left the buffer, or null, and the adapter may reuse it.
		View child = mAdapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 inserts at the left, matching addLast and addFirst on
		// mLoadedViews. Adding in layout skips a layout request per view, so callers request one
		// afterwards.
		addViewInLayout(child, addToEnd ? -1 : 0, params, true);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Every page is exactly as wide as this view, which is what makes page i start at i *
		// width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		// 高度不固定时取最高的一页
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth();
				// Children sit side by side from x = 0. The visible page is chosen by scrolling,
				// not by moving children.
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// 没在拖动或滚动时, 停在当前页
		if (mTouchState == TOUCH_STATE_REST && mScroller.isFinished()) {
			// Re-applies the scroll after a rebuild or resize. For example, width 100 and buffer
			// index 2 give scrollX 200.
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			// A touch that lands while a snap is still running is intercepted at once, so the page
			// can be caught mid-flight.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			int xDiff = (int) Math.abs(x - mLastMotionX);
			int yDiff = (int) Math.abs(y - mLastMotionY);
			// 横向滑动才拦截, 并不让外面的列表抢走
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// Every event feeds the tracker, so the release velocity covers the whole drag.
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				// mNextScreen is left set, so the next computeScroll still runs the pending page
				// switch.
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = ev.getY();
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING
					&& Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Moving the finger left gives a positive delta and scrolls toward later pages.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// 不滑出第一页和最后一页之外
				int maxScroll = (getChildCount() - 1) * getWidth();
				// Example: 5 loaded pages of width 100 allow scrollX from 0 to 400.
				int target = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
				scrollTo(target, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// Velocity is in px per second, capped at the system maximum. A positive value
				// means the finger moved right, so the previous page is chosen.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY
						&& mCurrentBufferIndex < getChildCount() - 1) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					// A slow release goes to whichever page covers more than half the view.
					snapToDestination();
				}
			}
			releaseTouch();
			break;

		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still settles on a whole page rather than stopping between two.
			snapToDestination();
			releaseTouch();
			break;
		}
		return true;
	}

	private void releaseTouch() {
		// Ends a gesture: the state goes back to rest and the tracker is returned for reuse.
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		// 松手后重新计时
		scheduleAutoFlow();
	}

	private void snapToDestination() {
		int width = getWidth();
		// Before layout there is no width to divide by.
		if (width == 0) {
			return;
		}
		// Rounds to the nearest page. With width 100, scrollX 160 gives 210 / 100 = 2 and scrollX
		// 140 gives 190 / 100 = 1.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		// The target is clamped to the loaded pages. The scroll takes 2 ms per pixel, so 300 px
		// takes 600 ms.
		mNextScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = mNextScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		// Redrawing calls computeScroll each frame, which drives the animation.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Moves one animation step and asks for another frame until the Scroller is done.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			int direction = mNextScreen - mCurrentBufferIndex;
			// Cleared before the switch so a later computeScroll does not shift the buffer again.
			mNextScreen = INVALID_SCREEN;
			postViewSwitched(direction);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 换算成所有页排成一行时的位置
			int offset = (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			mIndicator.onScrolled(h + offset, v, oldh + offset, oldv);
		}
	}

	/**
	 * After a scroll of direction pages (negative: back): moves the current index and shifts the
	 * buffer page by page, reusing the view that drops out at one end for the page loaded at the
	 * other.
	 */
	private void postViewSwitched(int direction) {
		// A snap back to the same page changes nothing and does not notify the indicator.
		if (direction == 0) {
			return;
		}
		for (; direction > 0; direction--) {
			shiftForward();
		}
		for (; direction < 0; direction++) {
			shiftBack();
		}
		requestLayout();
		// After shifting, the current page has a new buffer index, and scrolling to it keeps the
		// same page on screen.
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentAdapterIndex);
		}
	}

	private void shiftForward() {
		mCurrentAdapterIndex++;
		mCurrentBufferIndex++;
		View recycled = null;
		// Once the current page is more than mSideBuffer from the left end, the leftmost view
		// leaves and is reused below. Example: side buffer 2, pages 3..7 with 5 at index 2. Moving
		// forward puts 6 at index 3, so page 3 is dropped, the index returns to 2, and page 8 is
		// loaded into its view, giving 4..8.
		if (mCurrentBufferIndex > mSideBuffer) {
			recycled = mLoadedViews.removeFirst();
			removeViewInLayout(recycled);
			mCurrentBufferIndex--;
		}
		int newPosition = mCurrentAdapterIndex + mSideBuffer;
		// Near the end of the adapter no page is added, so the buffer is shorter on the right.
		if (newPosition < mAdapter.getCount()) {
			mLoadedViews.addLast(makeAndAddView(newPosition, true, recycled));
		}
	}

	private void shiftBack() {
		mCurrentAdapterIndex--;
		mCurrentBufferIndex--;
		View recycled = null;
		// Drops the rightmost view when more than mSideBuffer pages follow the current one.
		// Example: side buffer 2, pages 4..8 with 6 at index 2. Going back puts 5 at index 1 with
		// 3 pages after it, so 8 is dropped, page 3 is inserted at the left and the index returns
		// to 2.
		if (mLoadedViews.size() - 1 - mCurrentBufferIndex > mSideBuffer) {
			recycled = mLoadedViews.removeLast();
			removeViewInLayout(recycled);
		}
		int newPosition = mCurrentAdapterIndex - mSideBuffer;
		// Near the start nothing is inserted, so the index is not moved back up.
		if (newPosition >= 0) {
			mLoadedViews.addFirst(makeAndAddView(newPosition, false, recycled));
			mCurrentBufferIndex++;
		}
	}
}

/*
 * Lets the user pull a scrollable child down to start a refresh, with a RefreshDrawable drawn in
 * the gap that opens above it. Touch handling takes over only when the child is at its top and the
 * finger moves down past the touch slop. The child is then moved by setTargetOffsetTop, which also
 * tells the drawable how much is visible. A release at a full pull enters refreshing through
 * setRefreshing; any other release lets animateOffsetTo slide the child back to 0.
 * mCurrentOffsetTop is the shared record of how far the child is moved, used by layout, dragging
 * and animation.
 */
package com.evdazo.huilin.yiye.widget.waterdrawable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.DensityUtil;

/**
 * Wraps one scrollable child (e.g. a ScrollView). Pulling the child down while it is at its top
 * shows a RefreshDrawable above it; releasing after a full pull starts a refresh and calls
 * OnRefreshListener.onRefresh. The child stays pulled down with the drawable turning until
 * setRefreshing(false). The drawable is chosen with the type attribute or setRefreshStyle, its
 * colours with the colors attribute (an integer array, default list_colors).
 */
public class PullRefreshLayout extends ViewGroup {

	public static final int STYLE_CIRCLES = 0;
	public static final int STYLE_WATER_DROP = 1;

	/** 手指移动距离与内容移动距离的比例 */
	private static final float DRAG_RATE = 0.5f;
	/**
	 * Length in ms of every slide, back to 0 or up to the refresh position, whatever the distance.
	 */
	private static final int ANIMATE_DURATION = 300;

	/**
	 * The content child, found lazily as the first child that is not mRefreshView.
	 */
	private View mTarget;
	private final ImageView mRefreshView;
	private RefreshDrawable mRefreshDrawable;
	private int[] mColors;
	/** 拉到这个距离松开就刷新, 刷新时内容也停在这里 */
	private final int mTotalDragDistance;
	private final int mTouchSlop;

	/**
	 * How far the content is shifted down in px, from 0 to mTotalDragDistance. onLayout and each
	 * animation start from it.
	 */
	private int mCurrentOffsetTop;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mInitialMotionY;
	/**
	 * Pointer that began the gesture. Its index is looked up again on each move, because indices
	 * can change as other fingers go down or up.
	 */
	private int mActivePointerId;
	private ValueAnimator mAnimator;
	private OnRefreshListener mListener;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullRefreshLayout);
		int type = a.getInteger(R.styleable.PullRefreshLayout_type, STYLE_CIRCLES);
		int colorsId = a.getResourceId(R.styleable.PullRefreshLayout_colors, R.array.list_colors);
		a.recycle();
		mColors = context.getResources().getIntArray(colorsId);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTotalDragDistance = DensityUtil.dipToPX(context, 64);

		mRefreshView = new ImageView(context);
		// Added in the constructor, so it is child 0 before any content child is added.
		addView(mRefreshView);
		setRefreshStyle(type);
		setWillNotDraw(false);
	}

	/**
	 * STYLE_CIRCLES or STYLE_WATER_DROP.
	 */
	public void setRefreshStyle(int type) {
		// This only acts while refreshing. In the constructor mRefreshing is false, so the
		// still-null drawable is not touched.
		setRefreshing(false);
		switch (type) {
		case STYLE_WATER_DROP:
			mRefreshDrawable = new WaterDropDrawable(getContext());
			break;
		case STYLE_CIRCLES:
		default:
			mRefreshDrawable = new CirclesDrawable(getContext());
			break;
		}
		// The new drawable gets the same colours and replaces the old one in the image view.
		mRefreshDrawable.setColors(mColors);
		mRefreshView.setImageDrawable(mRefreshDrawable);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Shows or ends the refreshing state without calling the listener.
	 */
	public void setRefreshing(boolean refreshing) {
		// Calls that don't change the state are ignored, so a repeated setRefreshing(true) does
		// not restart the drawable or the animation.
		if (mRefreshing != refreshing) {
			setRefreshing(refreshing, false);
		}
	}

	private void setRefreshing(boolean refreshing, boolean notify) {
		mRefreshing = refreshing;
		if (refreshing) {
			// A full percent lets the drawable show its fully opened form while refreshing.
			mRefreshDrawable.setPercent(1f);
			mRefreshDrawable.start();
			// The content is held at the pull distance for as long as the refresh lasts.
			animateOffsetTo(mTotalDragDistance);
			if (notify && mListener != null) {
				// Only a refresh started by the user's pull reaches the listener.
				mListener.onRefresh();
			}
		} else {
			mRefreshDrawable.stop();
			animateOffsetTo(0);
		}
	}

	private void ensureTarget() {
		if (mTarget != null) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mRefreshView) {
				mTarget = child;
				return;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default pass sets this view's own size from the specs. The children are measured
		// below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ensureTarget();
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		if (mTarget != null) {
			// The content fills the padded area. Pulling moves it but does not resize it.
			mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(mTotalDragDistance, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ensureTarget();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// 刷新图形在内容后面, 内容往下移时露出来
		mRefreshView.layout(left, top, left + width, top + mTotalDragDistance);
		if (mTarget != null) {
			// Using mCurrentOffsetTop here means a relayout during a pull or refresh does not snap
			// the content back to the top.
			mTarget.layout(left, top + mCurrentOffsetTop, left + width,
					top + mCurrentOffsetTop + height);
		}
	}

	private boolean canChildScrollUp() {
		// True when the content can still scroll toward its top. In that case a downward drag
		// belongs to the content.
		return mTarget.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ensureTarget();
		// While refreshing, or when the content is not at its top, every event is left to the
		// content.
		if (!isEnabled() || mTarget == null || mRefreshing || canChildScrollUp()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			mInitialMotionY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(mActivePointerId);
			if (index < 0) {
				return false;
			}
			// Only downward movement past the slop counts. Upward moves leave the gesture with the
			// child.
			if (ev.getY(index) - mInitialMotionY > mTouchSlop) {
				mIsBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Once this is true, the rest of the gesture comes to onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ensureTarget();
		if (!isEnabled() || mTarget == null || mRefreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 内容没有接下按下事件时, 拖动由这里接着判断
			mActivePointerId = ev.getPointerId(0);
			mInitialMotionY = ev.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mActivePointerId);
			if (index < 0) {
				return false;
			}
			float dy = ev.getY(index) - mInitialMotionY;
			if (!mIsBeingDragged) {
				// Below the slop, or while the content can still scroll up, the event is consumed
				// but nothing moves.
				if (dy <= mTouchSlop || canChildScrollUp()) {
					return true;
				}
				mIsBeingDragged = true;
			}
			// A new drag takes over from a running slide animation.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Example: with mTotalDragDistance 128 px, a 100 px finger move gives overscroll 50,
			// percent about 0.39 and offset 50. The content stops at 128 once the finger passes
			// 256 px.
			float overscroll = dy * DRAG_RATE;
			mRefreshDrawable.setPercent(Math.min(1f, Math.max(0f, overscroll / mTotalDragDistance)));
			setTargetOffsetTop((int) Math.min(mTotalDragDistance, Math.max(0, overscroll)));
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (!mIsBeingDragged) {
				// A touch that never became a drag is not consumed.
				return false;
			}
			mIsBeingDragged = false;
			int index = ev.findPointerIndex(mActivePointerId);
			// 拉满了才刷新, 否则弹回
			if (index >= 0 && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& (ev.getY(index) - mInitialMotionY) * DRAG_RATE >= mTotalDragDistance) {
				setRefreshing(true, true);
			} else {
				animateOffsetTo(0);
			}
			return true;
		}
		}
		return true;
	}

	private void animateOffsetTo(int offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Starts from the current offset, so an interrupted drag or slide continues without a
		// jump.
		mAnimator = ValueAnimator.ofInt(mCurrentOffsetTop, offset);
		mAnimator.setDuration(ANIMATE_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setTargetOffsetTop((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setTargetOffsetTop(int offset) {
		if (mTarget == null) {
			return;
		}
		// offsetTopAndBottom takes a change, not a position: going from 20 to 50 moves the content
		// by 30.
		mTarget.offsetTopAndBottom(offset - mCurrentOffsetTop);
		mCurrentOffsetTop = offset;
		// The drawable draws only as much as this offset reveals.
		mRefreshDrawable.setOffset(offset);
		invalidate();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}

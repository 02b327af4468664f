package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Watches a view inside a ScrollView (the "stay view", e.g. a buy bar) and reports when it
 * scrolls out past the top of the ScrollView and when it comes back, so the caller can show a
 * copy of it docked at the top. Replaces LinearLayoutWithFloatView, which checked in
 * computeScroll; this one listens to the window's scroll changes.
 */
public class LinearLayoutFlowCoverView extends LinearLayout implements
		ViewTreeObserver.OnScrollChangedListener {

	private View mStayView;
	private ScrollView mScrollView;
	private StayViewListener mStayViewListener;
	/** 停靠的副本当前是否显示 */
	private boolean mShowing = false;
	private final int[] mStayViewLocation = new int[2];
	private final int[] mScrollViewLocation = new int[2];

	public LinearLayoutFlowCoverView(Context context) {
		super(context);
	}

	public LinearLayoutFlowCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * stayView must lie inside scrollView. The listener is told only of changes: onStayViewShow
	 * once the stay view's top passes the ScrollView's top, onStayViewGone once it is back.
	 */
	public void setStayView(View stayView, ScrollView scrollView, StayViewListener listener) {
		mStayView = stayView;
		mScrollView = scrollView;
		mStayViewListener = listener;
		getViewTreeObserver().addOnScrollChangedListener(this);
	}

	@Override
	public void onScrollChanged() {
		mStayView.getLocationInWindow(mStayViewLocation);
		mScrollView.getLocationInWindow(mScrollViewLocation);
		// 停靠 view 的顶部滚出 ScrollView 顶部时显示副本
		boolean show = mStayViewLocation[1] < mScrollViewLocation[1];
		if (show == mShowing) {
			return;
		}
		mShowing = show;
		if (show) {
			mStayViewListener.onStayViewShow();
		} else {
			mStayViewListener.onStayViewGone();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mStayView != null) {
			getViewTreeObserver().removeOnScrollChangedListener(this);
		}
	}

	public interface StayViewListener {
		/** 停靠 view 滚出顶部 */
		public void onStayViewShow();

		/** 停靠 view 回到可见区域 */
		public void onStayViewGone();
	}
}

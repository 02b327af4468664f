package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages of photoview.PhotoView. A zoomed photo asks its parent not to intercept
 * while it can still pan, so the pager turns the page only at the photo's edge. Multi-touch
 * events that ViewPager cannot follow (IllegalArgumentException on a lost pointer index) are
 * dropped.
 */
public class TouchViewPager extends ViewPager {

	public TouchViewPager(Context context) {
		super(context);
	}

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}

package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager for pages of photoview.PhotoView. A zoomed photo asks its parent not to intercept
 * while it can still pan, so the pager turns the page only at the photo's edge. Multi-touch
 * events that ViewPager cannot follow are dropped, as in MyViewPager.
 */
public class TouchViewPager extends MyViewPager {

	public TouchViewPager(Context context) {
		super(context);
	}

	public TouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

/*
 * Shows a cover view while a floating view has scrolled above the top of its parent view, and
 * hides it otherwise, re-checking on every computeScroll. The cover, float and parent views must
 * all be set through the setters before the layout draws, because checkFloatView dereferences each
 * of them.
 */
package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

@Deprecated
public class LinearLayoutWithFloatView extends LinearLayout {

	private final String TAG = LinearLayoutWithFloatView.class.getSimpleName();
	private int[] mFloatViewLocation = new int[2];
	private int[] mFloatParentViewLocation = new int[2];
	private View mFloatView;
	private View mCoverView;
	private View mFloatParentView;

	public LinearLayoutWithFloatView(Context context) {
		super(context);
	}

	public LinearLayoutWithFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCoverView(View coverView) {
		this.mCoverView = coverView;
	}

	public void setFloatView(View floatView) {
		this.mFloatView = floatView;
	}

	public void setFloatParentView(View parentView) {
		this.mFloatParentView = parentView;
	}

	public void checkFloatView() {
		mFloatParentView.getLocationInWindow(mFloatParentViewLocation);
		mFloatView.getLocationInWindow(mFloatViewLocation);
		// Difference of the window y positions: a parent at 200 and a float view at 150 give -50,
		// so the cover becomes visible.
		int desHei = mFloatViewLocation[1] - mFloatParentViewLocation[1];
		// 浮动视图滚出父视图顶部时显示覆盖视图
		if(desHei < 0)
			mCoverView.setVisibility(VISIBLE);
		else if(desHei >= 0){
			mCoverView.setVisibility(GONE);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		checkFloatView();
	}

}

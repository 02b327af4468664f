package com.evdazo.huilin.yiye.widget.viewflow;

import android.view.View;

/**
 * An indicator of the current position of a ViewFlow. ViewFlow.setFlowIndicator connects the
 * two.
 */
public interface FlowIndicator {

	public void setViewFlow(ViewFlow view);

	/**
	 * Called while the flow scrolls. h is the horizontal scroll position as if every adapter
	 * item were laid out in a row: page i starts at i * width.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

	/**
	 * Called when a page has settled as the current one.
	 */
	public void onSwitched(View view, int position);
}

/*
 * Darkens the image while the view is pressed by multiplying it with light grey.
 */
package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is darkened while it is pressed.
 */
public class HighlightImageView extends ImageView {

	public HighlightImageView(Context context) {
		super(context);
	}

	public HighlightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Runs on every drawable state change. Setting the filter replaces any color filter
		// already on the view, and clearing removes it.
		if (isPressed()) {
			setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}

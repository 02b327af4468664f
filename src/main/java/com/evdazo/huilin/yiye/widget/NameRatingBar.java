package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * RatingBar that carries the name of the score it rates and the value chosen for it, so a list
 * of bars can be read back as name/value pairs.
 */
public class NameRatingBar extends RatingBar {

	private String mName;
	private int mValue;

	public NameRatingBar(Context context) {
		super(context);
	}

	public NameRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * The value set by the caller, 0 until set; not the bar's own rating.
	 */
	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		mValue = value;
	}
}

package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

/**
 * Row with an icon on the left and a line of text after it. Both can come from the layout
 * (attributes resoureId and showway) or be set from code.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private ImageView mImageView;
	private TextView mTextView;

	public CustomRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customrelativelayout);
		int resId = a.getResourceId(R.styleable.customrelativelayout_resoureId, 0);
		if (resId != 0) {
			setShowImage(resId);
		}
		String text = a.getString(R.styleable.customrelativelayout_showway);
		if (text != null) {
			setShowContent(text);
		}
		a.recycle();
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.custom_relativelayout, this, true);
		mImageView = (ImageView) findViewById(R.id.iv_more_icon);
		mTextView = (TextView) findViewById(R.id.tv_way);
	}

	public void setShowImage(int resId) {
		mImageView.setImageResource(resId);
	}

	public void setShowContent(String text) {
		mTextView.setText(text);
	}
}

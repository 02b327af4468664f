package com.evdazo.huilin.yiye.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background is darkened while it is pressed, so a plain background image needs no
 * pressed state of its own.
 */
public class HightLightButton extends Button {

	public HightLightButton(Context context) {
		super(context);
	}

	public HightLightButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// 背景可能被 setBackgroundResource 换掉, 所以每次都取当前背景. mutate 使滤镜不影响
		// 用同一图片的其他按钮
		Drawable background = getBackground();
		if (background == null) {
			return;
		}
		background = background.mutate();
		if (isPressed()) {
			background.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			background.clearColorFilter();
		}
	}
}

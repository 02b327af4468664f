package com.evdazo.huilin.yiye.widget.waterdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One dot per colour on a ring in the middle of the pulled-down area. The ring opens as the
 * content is pulled and turns while refreshing.
 */
public class CirclesDrawable extends RefreshDrawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDotRadius;
	private final float mRingRadius;

	public CirclesDrawable(Context context) {
		super(context);
		mDotRadius = dp(4);
		mRingRadius = dp(12);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int visible = Math.min(mOffset, bounds.height());
		if (visible <= 0 || mColors == null || mColors.length == 0) {
			return;
		}
		float cx = bounds.exactCenterX();
		float cy = bounds.top + visible / 2f;
		float ringRadius = mRingRadius * (isRunning() ? 1f : mPercent);
		// 一圈 1.2 秒
		float rotation = isRunning() ? (elapsed() % 1200) * 360f / 1200 : mPercent * 180;
		int n = mColors.length;
		for (int i = 0; i < n; i++) {
			double angle = Math.toRadians(rotation + i * 360f / n);
			mPaint.setColor(mColors[i]);
			canvas.drawCircle(cx + (float) (ringRadius * Math.cos(angle)),
					cy + (float) (ringRadius * Math.sin(angle)), mDotRadius, mPaint);
		}
	}
}

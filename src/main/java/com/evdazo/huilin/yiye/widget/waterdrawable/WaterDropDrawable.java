package com.evdazo.huilin.yiye.widget.waterdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A drop that hangs from the top and stretches as the content is pulled: a round head with a
 * smaller tail below it, joined by curves. While refreshing it becomes a turning arc whose colour
 * steps through the colours.
 */
public class WaterDropDrawable extends RefreshDrawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mArcRect = new RectF();
	private final float mRadius;
	private final float mStrokeWidth;
	private final float mPadding;

	public WaterDropDrawable(Context context) {
		super(context);
		mRadius = dp(12);
		mStrokeWidth = dp(3);
		mPadding = dp(6);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int visible = Math.min(mOffset, bounds.height());
		if (visible <= 0 || mColors == null || mColors.length == 0) {
			return;
		}
		float cx = bounds.exactCenterX();
		if (isRunning()) {
			long time = elapsed();
			float cy = bounds.top + visible / 2f;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(mStrokeWidth);
			// 每转一圈换一种颜色
			mPaint.setColor(mColors[(int) (time / 1000) % mColors.length]);
			mArcRect.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
			canvas.drawArc(mArcRect, (time % 1000) * 360f / 1000, 270, false, mPaint);
			return;
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColors[0]);
		float headY = bounds.top + mPadding + mRadius;
		// 拉得越长尾巴越小, 越往下
		float tailRadius = mRadius * (1 - 0.6f * mPercent);
		float tailY = Math.max(headY, bounds.top + visible - mPadding - tailRadius);
		canvas.drawCircle(cx, headY, mRadius, mPaint);
		if (tailY > headY) {
			canvas.drawCircle(cx, tailY, tailRadius, mPaint);
			float midY = (headY + tailY) / 2;
			mPath.reset();
			mPath.moveTo(cx - mRadius, headY);
			mPath.quadTo(cx - tailRadius, midY, cx - tailRadius, tailY);
			mPath.lineTo(cx + tailRadius, tailY);
			mPath.quadTo(cx + tailRadius, midY, cx + mRadius, headY);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
	}
}

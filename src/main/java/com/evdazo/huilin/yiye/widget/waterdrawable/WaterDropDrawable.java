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

	public WaterDropDrawable(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		int visible = Math.min(mOffset, bounds.height());
		if (visible <= 0 || mColors == null || mColors.length == 0) {
			return;
		}
		float cx = bounds.exactCenterX();
		float radius = dp(12);
		if (isRunning()) {
			long time = elapsed();
			float cy = bounds.top + visible / 2f;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(3));
			// 每转一圈换一种颜色
			mPaint.setColor(mColors[(int) (time / 1000) % mColors.length]);
			mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
			canvas.drawArc(mArcRect, (time % 1000) * 360f / 1000, 270, false, mPaint);
			return;
		}

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColors[0]);
		float padding = dp(6);
		float headY = bounds.top + padding + radius;
		// 拉得越长尾巴越小, 越往下
		float tailRadius = radius * (1 - 0.6f * mPercent);
		float tailY = Math.max(headY, bounds.top + visible - padding - tailRadius);
		canvas.drawCircle(cx, headY, radius, mPaint);
		if (tailY > headY) {
			canvas.drawCircle(cx, tailY, tailRadius, mPaint);
			float midY = (headY + tailY) / 2;
			mPath.reset();
			mPath.moveTo(cx - radius, headY);
			mPath.quadTo(cx - tailRadius, midY, cx - tailRadius, tailY);
			mPath.lineTo(cx + tailRadius, tailY);
			mPath.quadTo(cx + tailRadius, midY, cx + radius, headY);
			mPath.close();
			canvas.drawPath(mPath, mPaint);
		}
	}
}

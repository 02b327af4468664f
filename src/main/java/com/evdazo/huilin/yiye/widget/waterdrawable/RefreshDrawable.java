package com.evdazo.huilin.yiye.widget.waterdrawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Picture drawn by PullRefreshLayout above its content while it is pulled down and while it
 * refreshes. The layout tells it how far the content is pulled (setPercent, 0 to 1, and
 * setOffset, the visible height in px), and starts it when the refresh begins.
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {

	protected final Context mContext;
	protected int[] mColors;
	protected float mPercent;
	protected int mOffset;
	private boolean mRunning;
	/** start 时的时间, 动画按经过的时间画 */
	private long mStartTime;

	public RefreshDrawable(Context context) {
		mContext = context;
	}

	public void setColors(int[] colors) {
		mColors = colors;
		invalidateSelf();
	}

	public void setPercent(float percent) {
		mPercent = percent;
		invalidateSelf();
	}

	public void setOffset(int offset) {
		mOffset = offset;
		invalidateSelf();
	}

	@Override
	public void start() {
		mRunning = true;
		mStartTime = System.currentTimeMillis();
		invalidateSelf();
	}

	@Override
	public void stop() {
		mRunning = false;
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Milliseconds since start. While running, each draw asks for the next frame.
	 */
	protected long elapsed() {
		invalidateSelf();
		return System.currentTimeMillis() - mStartTime;
	}

	protected float dp(float value) {
		return value * mContext.getResources().getDisplayMetrics().density;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

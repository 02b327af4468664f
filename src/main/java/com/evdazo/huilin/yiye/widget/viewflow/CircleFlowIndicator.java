/*
 * Draws a row of small circles, one per view of a ViewFlow, plus one active circle whose place
 * follows the flow's scroll. setViewFlow must come before onScrolled or onSwitched, because those
 * read mViewFlow without a null check. Both update mPosition, and onDraw uses it to place the
 * active circle, which may sit between two circles. onMeasure and onDraw read the circle count
 * from the flow, and checkCount requests a new layout whenever that count changes. With a positive
 * fadeOut, each movement shows the indicator again and restarts the timer that hides it.
 */
package com.evdazo.huilin.yiye.widget.viewflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.evdazo.huilin.yiye.R;

/**
 * A row of circles, one per item of a ViewFlow (ViewFlow.getViewsCount), with an active circle
 * that follows the scrolling. Attributes: activeColor, inactiveColor, radius, activeRadius,
 * circleSeparation (distance between circle centres), activeType/inactiveType (stroke or fill),
 * centered (centre the row in the view) and fadeOut (ms after the last movement until the
 * indicator fades out; 0 keeps it shown).
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private float mRadius;
	private float mActiveRadius;
	private float mCircleSeparation;
	private boolean mCentered;
	private int mFadeOutTime;
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewFlow mViewFlow;
	/** 上次量尺寸时的圆点个数 */
	private int mLastCount = -1;
	/** 当前位置, 整数部分是第几个, 小数部分是滑动的比例 */
	private float mPosition;

	private final Runnable mFadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			// The fade runs for 500 ms and then sets the view INVISIBLE, so it stays hidden until
			// showAndScheduleFadeOut clears the animation and makes it visible again.
			AlphaAnimation animation = new AlphaAnimation(1f, 0f);
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(INVISIBLE);
				}
			});
			startAnimation(animation);
		}
	};

	public CircleFlowIndicator(Context context) {
		super(context);
		init(null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		int activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF);
		int inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF);
		// The style attributes are read as ints: STYLE_STROKE (0) gives an outline and any other
		// value fills the circle.
		int activeType = a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL);
		int inactiveType = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_FILL);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 3 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		// The default separation leaves a 6dp gap between the edges of two circles of mRadius.
		mCircleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation,
				2 * mRadius + 6 * density);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOutTime = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();

		mPaintActive.setColor(activeColor);
		mPaintActive.setStyle(activeType == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		mPaintInactive.setColor(inactiveColor);
		mPaintInactive.setStyle(inactiveType == STYLE_STROKE ? Paint.Style.STROKE
				: Paint.Style.FILL);
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		checkCount();
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		int width = mViewFlow.getWidth();
		int count = mViewFlow.getViewsCount();
		if (width == 0 || count == 0) {
			return;
		}
		// Dividing the scroll offset by the flow's width gives the view index plus the fraction
		// scrolled. For example, h=1200 with width 480 gives 2.5, which puts the active circle
		// halfway between circles 2 and 3. The modulo by count keeps the value below count.
		mPosition = ((float) h / width) % count;
		showAndScheduleFadeOut();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		checkCount();
		int count = mViewFlow.getViewsCount();
		// The zero check avoids an int modulo by zero, which would throw ArithmeticException.
		mPosition = count == 0 ? 0 : position % count;
		showAndScheduleFadeOut();
		invalidate();
	}

	/**
	 * The count may change with ViewFlow.setmSideBuffer; the size follows it.
	 */
	private void checkCount() {
		int count = mViewFlow.getViewsCount();
		if (count != mLastCount) {
			mLastCount = count;
			requestLayout();
		}
	}

	private void showAndScheduleFadeOut() {
		if (mFadeOutTime <= 0) {
			return;
		}
		// Removing the pending runnable before posting it again restarts the countdown, so the
		// fade begins only after mFadeOutTime ms without movement.
		removeCallbacks(mFadeOutRunnable);
		clearAnimation();
		setVisibility(VISIBLE);
		postDelayed(mFadeOutRunnable, mFadeOutTime);
	}

	private int getCount() {
		return mViewFlow != null ? mViewFlow.getViewsCount() : 0;
	}

	private float getMaxRadius() {
		return Math.max(mRadius, mActiveRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float maxRadius = getMaxRadius();
		// The row spans from the first circle's left edge to the last circle's right edge. For
		// example, 3 circles with separation 12 and max radius 3 give ceil(2*12 + 6) + 1 = 31
		// pixels.
		int contentWidth = count == 0 ? 0
				: (int) Math.ceil((count - 1) * mCircleSeparation + 2 * maxRadius) + 1;
		int contentHeight = (int) Math.ceil(2 * maxRadius) + 1;
		setMeasuredDimension(
				resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float maxRadius = getMaxRadius();
		float left = getPaddingLeft() + maxRadius;
		if (mCentered) {
			// rowWidth runs from the first centre to the last centre, so left becomes the first
			// centre of a row that is centred in the padded width.
			float rowWidth = (count - 1) * mCircleSeparation;
			left = getPaddingLeft()
					+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		}
		float cy = getPaddingTop() + maxRadius;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * mCircleSeparation, cy, mRadius, mPaintInactive);
		}
		// The active circle is drawn last, over the inactive ones; its fractional position slides
		// it between centres while scrolling.
		canvas.drawCircle(left + mPosition * mCircleSeparation, cy, mActiveRadius, mPaintActive);
	}
}

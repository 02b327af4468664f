package com.evdazo.huilin.yiye.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom, double-tap zoom and panning of the zoomed image. The image is
 * first fitted into the view, centred; the user zoom (1 to MAX_SCALE times that) is kept in a
 * second matrix. While the image can still pan in the direction of a drag, the view's parent
 * (e.g. a ViewPager) is asked not to intercept; at the image's edge the parent may take over.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	// 图片在横向上贴住了哪一边
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	/** 把图片适配到控件中间 */
	private final Matrix mBaseMatrix = new Matrix();
	/** 用户的缩放和拖动 */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private int mScrollEdge = EDGE_BOTH;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// 缩放限制在 MIN_SCALE 和 MAX_SCALE 之间
						if (scale * factor > MAX_SCALE) {
							factor = MAX_SCALE / scale;
						} else if (scale * factor < MIN_SCALE) {
							factor = MIN_SCALE / scale;
						}
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(),
								detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						mSuppMatrix.postTranslate(-distanceX, -distanceY);
						checkAndDisplayMatrix();
						// 已经拖到边上时, 让父控件(如 ViewPager)接手翻页
						if (mScrollEdge == EDGE_BOTH
								|| (mScrollEdge == EDGE_LEFT && distanceX <= -1f)
								|| (mScrollEdge == EDGE_RIGHT && distanceX >= 1f)) {
							requestParentDisallowIntercept(false);
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// 双击: 原大小时放大到 MID_SCALE, 否则还原
						float scale = getScale();
						float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
						float factor = target / scale;
						mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
						checkAndDisplayMatrix();
						return true;
					}
				});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/**
	 * Fits the current drawable into the view again and drops the user's zoom. Called by PhotoView
	 * when its image or size changes.
	 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
				- mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
				- mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// 先拦下父控件, 拖到图片边上时再放开
			requestParentDisallowIntercept(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private void requestParentDisallowIntercept(boolean disallow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	/**
	 * Keeps the image inside the view: centred on an axis where it is smaller than the view,
	 * otherwise with no gap at either side. Records which horizontal edge it touches.
	 */
	private void checkAndDisplayMatrix() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(mDisplayRect);

			int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft()
					- mImageView.getPaddingRight();
			int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop()
					- mImageView.getPaddingBottom();
			float deltaX = 0;
			float deltaY = 0;

			if (mDisplayRect.height() <= viewHeight) {
				deltaY = (viewHeight - mDisplayRect.height()) / 2 - mDisplayRect.top;
			} else if (mDisplayRect.top > 0) {
				deltaY = -mDisplayRect.top;
			} else if (mDisplayRect.bottom < viewHeight) {
				deltaY = viewHeight - mDisplayRect.bottom;
			}

			if (mDisplayRect.width() <= viewWidth) {
				deltaX = (viewWidth - mDisplayRect.width()) / 2 - mDisplayRect.left;
				mScrollEdge = EDGE_BOTH;
			} else if (mDisplayRect.left >= 0) {
				deltaX = -mDisplayRect.left;
				mScrollEdge = EDGE_LEFT;
			} else if (mDisplayRect.right <= viewWidth) {
				deltaX = viewWidth - mDisplayRect.right;
				mScrollEdge = EDGE_RIGHT;
			} else {
				mScrollEdge = EDGE_NONE;
			}
			mSuppMatrix.postTranslate(deltaX, deltaY);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * Called on a single tap on the image view (not on a double tap).
	 */
	public interface OnViewTapListener {
		/**
		 * @param x tap position in the view's coordinates
		 * @param y tap position in the view's coordinates
		 */
		public void onViewTap(View view, float x, float y);
	}
}

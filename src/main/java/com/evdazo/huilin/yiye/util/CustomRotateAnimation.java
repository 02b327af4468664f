/*
 * Spins the view one full turn about its vertical centre line over 800 ms with ease-in-out.
 * initialize records the view's centre, and on each frame applyTransformation builds a camera
 * rotation for the current angle.
 */
package com.evdazo.huilin.yiye.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕视图中心的竖直轴翻转一周的三维旋转动画
 */
public class CustomRotateAnimation extends Animation {

	private Camera mCamera = new Camera();
	private float mCenterX;
	private float mCenterY;

	public CustomRotateAnimation() {
		setDuration(800);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix matrix = t.getMatrix();
		mCamera.save();
		// An interpolatedTime of 0.5 gives 180 degrees, with the view seen from behind.
		mCamera.rotateY(360 * interpolatedTime);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// 以视图中心为旋转中心
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}

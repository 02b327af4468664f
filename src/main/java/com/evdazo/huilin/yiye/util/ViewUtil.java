/*
 * Starts preset view animations, some loaded from animation resources and some built in code, and
 * shows an exit confirmation dialog. Each animation method calls startAnimation on the given view,
 * which replaces any animation already running on it.
 */
package com.evdazo.huilin.yiye.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.widget.CustomDialog;

/**
 * 界面动画及对话框工具
 */
public class ViewUtil {

	/**
	 * 旋转刷新图标，一直转到调用者 clearAnimation 为止
	 */
	public static void showRoatationView(View view, Context context) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_n);
		view.startAnimation(animation);
	}

	/**
	 * "+1" 向上飘出并淡出，结束后恢复原来的可见性
	 */
	public static void showOneViewAnimation(final View view, Context context) {
		// Saved before the view is forced visible so the listener can restore the caller's
		// visibility, for example hiding a GONE badge again after it plays.
		final int visibility = view.getVisibility();
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.trans_text_addone);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(visibility);
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/**
	 * 放大后还原
	 */
	public static void addScaleAnimation(View view) {
		// Grows to 1.3x in both axes, pivoting at the view's centre.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		// One reversed repeat plays the grow and then the shrink, 150 ms each and 300 ms in all.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * 从顶部滑下
	 */
	public static void addSlideTopAnimation(View view) {
		// Starts one full view height above its place and ends at its laid-out position.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	/**
	 * 从上方落下，略微越过后回位
	 */
	public static void addFallAnimation(View view) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
		// OvershootInterpolator carries the view slightly past its final position before it
		// settles, unlike the plain slide above.
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(400);
		view.startAnimation(animation);
	}

	/**
	 * 退出程序的确认对话框，确定后结束该页面(标签页中的页面会连同 FrameActivity 一起结束)
	 */
	public static void showExitDialog(final Activity activity) {
		// These are static fields on the dialog class, so they are set here before the dialog is
		// constructed.
		CustomDialog.titleText = "";
		CustomDialog.posBtnText = "退 出";
		CustomDialog dialog = new CustomDialog(activity, activity.getString(R.string.confirm_exit),
				new CustomDialog.CustomDialogCallBack() {

					@Override
					public void confirm() {
						// Confirming finishes only the given activity; cancel does nothing.
						activity.finish();
					}

					@Override
					public void cancel() {
					}
				});
		dialog.show();
	}
}

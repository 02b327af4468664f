/*
 * Hides the soft keyboard for an activity by asking the input method service to close input tied
 * to the window token of the activity's decor view, so no focused view is needed.
 */
package com.evdazo.huilin.yiye.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

	/**
	 * 隐藏该页面上的软键盘
	 */
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}

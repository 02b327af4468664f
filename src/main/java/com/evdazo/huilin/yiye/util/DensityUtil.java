/*
 * Converts between dp, sp and pixels using the display density of the given context's resources.
 */
package com.evdazo.huilin.yiye.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 像素 转换
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds positive values to nearest: 11dp at density 1.5
			// is 16.5, and adding 0.5 truncates to 17.
			return (int) (dpValue * scale + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if reading the density failed; the value is then returned unscaled, as if
		// density were 1.
		return (int) dpValue;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		try {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (int) pxValue;
	}

	public static int dipToPX(Context ctx, float dip) {
		// Unlike dip2px, this truncates without rounding and catches nothing, so 11dp at density
		// 1.5 gives 16.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
	}

	public static int spToPX(Context ctx, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.getResources().getDisplayMetrics());
	}
}

/*
 * Wraps android.util.Log so every call is gated by the public static DEBUG flag, which any code
 * can switch at run time. Calls without a tag use the fixed tag.
 */
package com.evdazo.huilin.yiye.util;

import android.util.Log;

/**
 * 日志输出工具，DEBUG为false时不输出任何日志
 */
public class LogUtil {
	/** 是否输出日志 */
	public static boolean DEBUG = true;

	private static final String TAG = "yiye";

	/**
	 * Each method passes the message through String.valueOf, so a null message is logged as the
	 * text null.
	 */
	public static void d(String msg) {
		if (DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> c, String msg) {
		if (DEBUG)
			Log.d(c.getSimpleName(), String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (DEBUG)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		if (DEBUG)
			Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG)
			Log.e(tag, String.valueOf(msg));
	}

	/**
	 * 输出异常信息
	 */
	public static void ex(Throwable e) {
		// Logs the exception's toString as the message and its stack trace through the Throwable
		// argument.
		if (DEBUG)
			Log.e(TAG, String.valueOf(e), e);
	}
}

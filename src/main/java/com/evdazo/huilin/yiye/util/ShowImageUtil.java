/*
 * Decides whether images may be loaded. When the image-by-Wi-Fi switch is off, images are always
 * shown; when it is on, they are shown only on Wi-Fi.
 */
package com.evdazo.huilin.yiye.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 工具类 判断是否是Wifi状态并且是否打开是否显示图片
 * 
 */
public class ShowImageUtil {
	/**
	 * 判断是否显示图片
	 */
	public static boolean isShowImage(Context context) {
		PreferencesManagerUtil pmu = new PreferencesManagerUtil(context);
		boolean isimageIsOn = pmu.isImageByWifiSwitch();// 获取当前是否设置显示图片
		boolean isWifi = isWifiState(context);
		if (!isimageIsOn) {// 如果没设置显示图片
			// The switch is false here, so this always sets true.
			isWifi = !isimageIsOn;
		}
		return isWifi;
	}

	/**
	 * 判断当前是否是Wifi状态
	 */
	public static boolean isWifiState(Context context) {
		// Stays true when there is no active network or it is unavailable, so being offline counts
		// as Wi-Fi.
		boolean mIsWifi = true;// 默认为Wifi状态
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			int mNetType = activeNetInfo.getType();
			if (mNetType == ConnectivityManager.TYPE_WIFI) {
				mIsWifi = true;
			} else {
				mIsWifi = false;
			}
		}
		return mIsWifi;

	}

}

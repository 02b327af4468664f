/*
 * Gathers device and environment facts. init is called from App.onCreate before Constants is read,
 * and it writes the screen size, a device id kept across launches, and the storage folders. The
 * other static helpers answer on demand about the network, external storage, app version, device
 * model and phone number. hasInternet, getVersionName and getMobileNumber return false or an empty
 * string rather than throwing. The singleton instance only carries the fullScreen flag.
 */
package com.evdazo.huilin.yiye;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;

import java.io.File;
import java.util.UUID;

/**
 * 运行环境：设备信息、网络和SD卡状态
 */
public class Engine {
	private static final String TAG = Engine.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static Engine instance = new Engine();

	/** 界面是否全屏显示 */
	private boolean fullScreen = false;

	private Engine() {
	}

	public static Engine getInstance() {
		return instance;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * 初始化设备信息：屏幕大小、设备标识和存储目录
	 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Constants.screenWidth = dm.widthPixels;
		Constants.screenHeight = dm.heightPixels;

		// 设备标识第一次生成后保存在本地
		PreferencesManagerUtil manager = new PreferencesManagerUtil(context);
		// The first launch finds no id, generates a random UUID and saves it. Later launches reuse
		// that UUID until the preferences are cleared.
		String deviceId = manager.getDeviceID(null);
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = UUID.randomUUID().toString();
			manager.setDeviceID(deviceId);
		}
		Constants.imei = deviceId;

		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead. The "/" is added because setStorageRoot appends folder
		// names directly.
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		Constants.setStorageRoot(root.getPath() + "/");
		// mkdirs leaves folders that already exist untouched, and its result is ignored.
		new File(Constants.STORAGE_CACHE_FOLDE_ROOT).mkdirs();
		new File(Constants.TT_TEMP).mkdirs();
		LogUtil.d(TAG, "init " + Constants.screenWidth + "x" + Constants.screenHeight + " " + Constants.STORAGE_ROOT);
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * SD卡是否已挂载可读写
	 */
	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡可用空间(字节)
	 */
	public static long getAvailaleSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is cast to long before multiplying, to avoid int overflow. For example,
		// 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is above Integer.MAX_VALUE
		// (2,147,483,647).
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * 应用的版本名，取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			LogUtil.ex(e);
			return "";
		}
	}

	/**
	 * 手机型号
	 */
	public static String getUa() {
		return Build.MANUFACTURER + "-" + Build.MODEL;
	}

	/**
	 * 本机号码，取不到(无SIM卡、无权限)时为空串
	 */
	public static String getMobileNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// tm may be null, and getLine1Number can return null or throw without phone-state
			// permission. Both cases end in an empty string.
			String number = tm == null ? null : tm.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			LogUtil.ex(e);
			return "";
		}
	}
}

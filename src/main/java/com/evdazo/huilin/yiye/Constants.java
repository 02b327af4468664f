/*
 * Holds process-wide static state that other code reads directly. The logged-in user fields are
 * reloaded from preferences by InitValue, and Engine.init writes the screen size, device id and
 * storage paths at startup. setStorageRoot derives the cache and temp folders from a single root,
 * which keeps the three paths consistent.
 */
package com.evdazo.huilin.yiye;

import android.content.Context;

import com.evdazo.huilin.yiye.model.UserModel;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;

import org.json.JSONObject;

/**
 * 全局状态：当前登录用户、设备信息、屏幕大小和存储目录
 */
public class Constants {
	private static final String TAG = Constants.class.getSimpleName();

	/** 登录用户的ID，未登录时为空串 */
	public static String userId = "";
	/** 登录用户的手机号码，未登录时为空串 */
	public static String userMobile = "";
	/** 登录用户的信息，未登录时为空的UserModel，不会为null */
	public static UserModel user = new UserModel();

	/** 设备标识 */
	public static String imei = "";

	/** 屏幕宽度(px) */
	public static int screenWidth = 0;
	/** 屏幕高度(px) */
	public static int screenHeight = 0;

	/** 应用的存储根目录(以/结尾)，Engine.init时定为应用在外部存储上的目录，没有时为应用的files目录 */
	public static String STORAGE_ROOT;
	/** 缓存目录(图片缓存等)，以/结尾，Engine.init时定 */
	public static String STORAGE_CACHE_FOLDE_ROOT;
	/** 临时文件目录(拍照等)，以/结尾，Engine.init时定 */
	public static String TT_TEMP;

	/**
	 * 定存储根目录(以/结尾)，缓存目录和临时文件目录是它下面的cache/和temp/
	 */
	static void setStorageRoot(String root) {
		// The root must end with "/", because the sub-folder names are appended directly. For
		// example, ".../files/" gives ".../files/cache/" and ".../files/temp/".
		STORAGE_ROOT = root;
		STORAGE_CACHE_FOLDE_ROOT = root + "cache/";
		TT_TEMP = root + "temp/";
	}

	/**
	 * 从本地存储重新读取登录用户的信息(登录、登出、用户信息更新后调用)
	 */
	public static void InitValue(Context context) {
		PreferencesManagerUtil manager = new PreferencesManagerUtil(context);
		userId = manager.getUserId("");
		userMobile = manager.getUserMobile("");

		// If the stored user string is missing, empty or unparsable, model stays null and user
		// falls back to a fresh UserModel. As a result, user is never null after this method runs.
		UserModel model = null;
		String userInfo = manager.getUser();
		if (userInfo != null && userInfo.length() > 0) {
			try {
				model = new UserModel(new JSONObject(userInfo));
			} catch (Exception e) {
				LogUtil.ex(e);
			}
		}
		user = model != null ? model : new UserModel();
		LogUtil.d(TAG, "InitValue userId:" + userId);
	}
}

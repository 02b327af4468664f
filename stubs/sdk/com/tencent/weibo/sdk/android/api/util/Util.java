// Stand-in for the Tencent Weibo SDK: its config (a numeric APP_KEY and APP_KEY_SEC, as the
// callers read them) and its shared-preference store of the sign-in values.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Util {
	private static final String PREFS_NAME = "tencent_weibo_auth";
	private static Properties sConfig;

	public static Properties getConfig() {
		if (sConfig == null) {
			sConfig = new Properties();
			sConfig.setProperty("APP_KEY", "801000000");
			sConfig.setProperty("APP_KEY_SEC", "YOUR_TENCENT_APP_SECRET");
		}
		return sConfig;
	}

	/** null when the key was never saved. */
	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}

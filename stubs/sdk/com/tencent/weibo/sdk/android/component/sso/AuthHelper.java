// Stand-in for the Tencent Weibo SDK: single sign-on through the Tencent Weibo client. The
// stand-in device has no such client, so auth() answers onWeiBoNotInstalled to the registered
// listener at once.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static OnAuthListener sListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		sListener = listener;
	}

	public static void unregister(Context context) {
		sListener = null;
	}

	public static void auth(Context context, String name) {
		if (sListener != null) {
			sListener.onWeiBoNotInstalled();
		}
	}
}

// Stand-in for the Sina Weibo SDK: the app's authorization settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	private final AuthInfo mAuthInfo;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mAuthInfo = new AuthInfo(context, appKey, redirectUrl, scope);
	}

	public static class AuthInfo {
		private final String mAppKey;
		private final String mRedirectUrl;
		private final String mScope;

		/**
		 * The context is ignored here, whereas the SDK's AuthInfo reads the app's package name
		 * from it.
		 */
		public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
			mAppKey = appKey;
			mRedirectUrl = redirectUrl;
			mScope = scope;
		}
	}
}

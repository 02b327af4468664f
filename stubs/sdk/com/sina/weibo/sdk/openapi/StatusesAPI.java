// Stand-in for the Sina Weibo SDK: the statuses open API. The stand-in has no Weibo service, so
// every token is refused: update() answers onWeiboException on the main thread with an error
// JSON (error_code 21332, invalid_access_token) that ErrorInfo.parse reads.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	public void update(String content, String lat, String lon, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\","
						+ "\"error_code\":\"21332\",\"request\":\"/2/statuses/update.json\"}"));
			}
		});
	}
}

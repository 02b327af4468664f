// Stand-in for the Tencent Weibo SDK: the posting API. The stand-in has no Weibo service, so
// every token is refused: addWeibo answers on the main thread with an expired-token ModelResult.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {
	private final AccountModel mAccount;

	public WeiboAPI(AccountModel account) {
		mAccount = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude,
			double latitude, int syncflag, int compatibleflag, final HttpCallback callback,
			Class<?> cls, int resultType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(new ModelResult(false, true, "授权已过期，请重新授权"));
			}
		});
	}
}

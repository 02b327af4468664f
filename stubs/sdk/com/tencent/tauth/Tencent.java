// Stand-in for the Tencent QQ SDK: the stand-in device has no QQ client, so shareToQQ answers
// onError ("QQ未安装") at once and nothing is shared.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ未安装", null));
	}
}

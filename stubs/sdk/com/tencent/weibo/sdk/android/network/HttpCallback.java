// Stand-in for the Tencent Weibo SDK: the answer to an API call.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	public void onResult(Object result);
}

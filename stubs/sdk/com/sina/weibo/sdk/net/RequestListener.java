// Stand-in for the Sina Weibo SDK: the answer to an open API call.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	public void onComplete(String response);

	public void onWeiboException(WeiboException e);
}

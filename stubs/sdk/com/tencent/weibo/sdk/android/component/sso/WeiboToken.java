// Stand-in for the Tencent Weibo SDK: the token a passed sign-on gives.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	/** seconds */
	public long expiresIn;
	public String openID;
}

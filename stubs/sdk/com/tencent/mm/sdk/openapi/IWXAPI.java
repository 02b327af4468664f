// Stand-in for the WeChat SDK: the API object WXAPIFactory makes.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	public boolean isWXAppInstalled();

	public int getWXAppSupportAPI();

	public boolean isWXAppSupportAPI();

	public boolean registerApp(String appId);

	public boolean sendReq(SendMessageToWX.Req req);
}

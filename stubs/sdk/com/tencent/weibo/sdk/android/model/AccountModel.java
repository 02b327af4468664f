// Stand-in for the Tencent Weibo SDK: the signed-in account (token and open id).
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private final String accessToken;
	private String openID;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setOpenID(String openID) {
		this.openID = openID;
	}
}

// Stand-in for the Tencent Weibo SDK: its Base64 tool, here on android.util.Base64 (standard
// alphabet, no line breaks).
package com.tencent.weibo.sdk.android.component.sso.tools;

public class Base64 {
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}

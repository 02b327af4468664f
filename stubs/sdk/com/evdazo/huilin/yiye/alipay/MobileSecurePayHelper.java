// Stand-in for the Alipay secure payment helper: the secure payment service counts as present, so
// detectMobile_sp() answers true without a message of its own and AliPayManager's checks run.
package com.evdazo.huilin.yiye.alipay;

import android.app.Activity;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Activity context) {
	}

	/** 检测安全支付服务是否安装 */
	public boolean detectMobile_sp() {
		return true;
	}
}

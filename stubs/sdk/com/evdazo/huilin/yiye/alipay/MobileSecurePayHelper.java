// Stand-in for the Alipay secure payment helper: the stand-in device has no Alipay secure
// payment service, so detectMobile_sp() says so in a toast and answers false.
package com.evdazo.huilin.yiye.alipay;

import android.app.Activity;
import android.widget.Toast;

public class MobileSecurePayHelper {
	private Activity mContext;

	public MobileSecurePayHelper(Activity context) {
		mContext = context;
	}

	/** 检测安全支付服务是否安装 */
	public boolean detectMobile_sp() {
		Toast.makeText(mContext, "未安装支付宝安全支付服务", Toast.LENGTH_SHORT).show();
		return false;
	}
}

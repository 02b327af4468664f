// Stand-in for the Alipay secure payment client: nothing is ever paid. pay() accepts the order
// and posts to the handler (message what, obj = result string) a result whose resultStatus is
// 4000, not the 9000 of a paid order.
package com.evdazo.huilin.yiye.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		String result = "resultStatus={4000};memo={支付服务不可用};result={}";
		callback.obtainMessage(what, result).sendToTarget();
		return true;
	}
}

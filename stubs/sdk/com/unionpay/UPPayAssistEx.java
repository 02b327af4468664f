// Stand-in for the UnionPay payment plugin helper: the stand-in device has no UnionPay plugin,
// so startPay answers -1 (plugin not installed) and installUPPayPlugin installs nothing.
package com.unionpay;

import android.app.Activity;
import android.content.Context;

public class UPPayAssistEx {
	/** -1: the payment plugin is not installed; 0: payment started. */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
			String mode) {
		return -1;
	}

	/** false: the plugin could not be installed. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}

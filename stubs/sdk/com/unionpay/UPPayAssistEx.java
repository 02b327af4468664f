// Stand-in for the UnionPay payment plugin helper: startPay starts the plugin's stand-in screen
// (com.unionpay.uppay.PayActivity), which answers that the payment failed, and answers 0 (payment
// started); installUPPayPlugin installs nothing.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	/** -1: the payment plugin is not installed; 0: payment started. */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo,
			String mode) {
		activity.startActivityForResult(new Intent(activity, PayActivity.class), 10);
		return 0;
	}

	/** false: the plugin could not be installed. */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}
}

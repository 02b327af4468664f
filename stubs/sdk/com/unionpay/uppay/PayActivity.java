// Stand-in for the UnionPay payment plugin's screen: nothing is ever paid. It shows nothing and at
// once returns the "pay_result" extra "fail", as the plugin does for a payment that did not go through.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		setResult(RESULT_OK, data);
		finish();
	}
}

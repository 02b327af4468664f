// Stand-in for the zxing barcode scanner screen: a camera stand-in. It shows nothing and at once
// returns RESULT_OK with the scanned text in the "result" extra: the intent's "result" extra if
// given (tests give it), else a set link.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	/** 模拟扫描得到的文字 */
	private static final String SCAN_TEXT = "http://www.shop.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("result");
		Intent data = new Intent();
		data.putExtra("result", text != null ? text : SCAN_TEXT);
		setResult(RESULT_OK, data);
		finish();
	}
}

// Stand-in for the Tencent Weibo SDK: the web sign-in screen. The stand-in has no Weibo service
// to sign in to, so the screen closes at once with RESULT_CANCELED and nothing is stored.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

public class Authorize extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}

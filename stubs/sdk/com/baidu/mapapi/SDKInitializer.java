// Stand-in for the Baidu map SDK: initialization has nothing to set up in the stand-in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}

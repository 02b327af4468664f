/*
 * On each broadcast it receives, logs whether Engine.hasInternet reports a connection. It changes
 * no state and does not read the intent.
 */
package com.evdazo.huilin.yiye.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.huilin.yiye.Engine;

public class NetStateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("", "NetWork Connect State is  " + Engine.hasInternet(context));
	}
	
}

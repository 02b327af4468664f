// Stand-in for the Baidu location SDK: a plain device stand-in. start() and requestLocation()
// report one fix, built from the static settings below (default: Longhua, Haikou), to the
// registered listeners on the main thread. Tests may change the settings before starting.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** 模拟定位结果的设置 */
	public static double sLatitude = 20.03;
	public static double sLongitude = 110.33;
	public static String sAddrStr = "海南省海口市龙华区国贸大道";
	public static String sCity = "海口市";
	public static String sCityCode = "00117001";
	public static int sLocType = BDLocation.TypeNetWorkLocation;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = new BDLocation();
			location.setLatitude(sLatitude);
			location.setLongitude(sLongitude);
			location.setAddrStr(sAddrStr);
			location.setCity(sCity);
			location.setCityCode(sCityCode);
			location.setLocType(sLocType);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		mHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0: a fix will be reported; 1: the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		mHandler.post(mReport);
		return 0;
	}
}

/*
 * Shares one Baidu LocationClient across callers through a lazily created singleton. startLocate
 * queues a Request and either starts the client or asks it for a fresh fix. The SDK then calls
 * mBDLocationListener, which hands that single result to every queued listener and stops the
 * client if nothing new was queued. stopLocate drops requests from finishing activities and stops
 * the client once none remain.
 */
package com.evdazo.huilin.yiye.util.locate;

import android.app.Activity;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 百度定位。所有页面共用一个 LocationClient：每次 startLocate 登记一个监听，下一次定位结果
 * 回来时通知所有已登记的监听(每个监听只回调一次)，没有监听在等时停止定位。
 * stopLocate 只去掉已经结束(isFinishing)的 Activity 登记的监听，其他页面的监听照样收到结果。
 */
public class LocateTask {

	private static LocateTask instance;

	private LocationClient mLocationClient;
	/** 等待定位结果的监听 */
	private List<Request> mRequests = new ArrayList<Request>();

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LocateTask getInstance() {
		if (instance == null) {
			instance = new LocateTask();
		}
		return instance;
	}

	private LocateTask() {
	}

	/**
	 * 开始定位，结果回调一次 listener
	 * 
	 * @param context 发起定位的页面(或应用的 Context)
	 */
	public void startLocate(Context context, LocateInfoListener listener) {
		mRequests.add(new Request(context, listener));
		if (mLocationClient == null) {
			// Built from the application context, so the shared client does not hold on to the
			// first caller's activity.
			mLocationClient = new LocationClient(context.getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");// 百度地图使用的坐标
			option.setIsNeedAddress(true);// 需要地址信息
			mLocationClient.setLocOption(option);
			mLocationClient.registerLocationListener(mBDLocationListener);
		}
		// A client that is already running is asked for a new fix instead of being started again.
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			mLocationClient.start();
		}
	}

	/**
	 * 去掉已结束页面的监听；没有监听在等时停止定位
	 */
	public void stopLocate() {
		Iterator<Request> it = mRequests.iterator();
		while (it.hasNext()) {
			Context context = it.next().context;
			// Requests from non-activity contexts or from live activities stay queued.
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				it.remove();
			}
		}
		if (mRequests.isEmpty() && mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	private BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 回调中再次 startLocate 登记的监听等下一次结果
			List<Request> requests = new ArrayList<Request>(mRequests);
			// Snapshot, then clear. A listener that calls startLocate from its callback lands in
			// the new list and waits for the next fix instead of being called again now.
			mRequests.clear();
			// Only GPS and network fix types count as success. A null location or any other type
			// sends locateFailed to every waiting listener.
			boolean success = location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation);
			for (Request request : requests) {
				if (success) {
					request.listener.locateSuccess(location);
				} else {
					request.listener.locateFailed();
				}
			}
			// A listener that re-queued during the callback keeps the client running.
			if (mRequests.isEmpty()) {
				mLocationClient.stop();
			}
		}
	};

	private static class Request {
		Context context;
		LocateInfoListener listener;

		Request(Context context, LocateInfoListener listener) {
			this.context = context;
			this.listener = listener;
		}
	}

	/**
	 * 定位结果监听
	 */
	public interface LocateInfoListener {
		void locateSuccess(BDLocation location);

		void locateFailed();
	}
}

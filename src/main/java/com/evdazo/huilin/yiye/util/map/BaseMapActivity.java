/*
 * Base activity for map screens. It inflates a shared layout holding the Baidu MapView, a loading
 * icon and a back button, and forwards the activity lifecycle to the map view. Subclasses pick a
 * marker drawable by category with initOverLayMarker and remove markers and the info window with
 * clearOverlay.
 */
package com.evdazo.huilin.yiye.util.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.activity.BaseActivity;

/**
 * 地图页面的基类：地图、加载图标和标记图标
 */
public class BaseMapActivity extends BaseActivity implements View.OnClickListener {

	protected App mApp;
	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	/** 加载中旋转的图标 */
	protected ImageView mLoadingImg;
	/** 标记图标，由 initOverLayMarker 按分类设置 */
	protected Drawable mOtherLocationMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_map);
		// The cast requires the manifest's application class to be App.
		mApp = (App) getApplication();
		mMapView = (MapView) findViewById(R.id.mapView);
		mLoadingImg = (ImageView) findViewById(R.id.img_near_refesh);
		mBaiduMap = mMapView.getMap();
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * 按分类选择标记图标，-1 为商家
	 */
	protected void initOverLayMarker(int category, int subCategory) {
		int resId;
		// Unknown categories, including 0, get the default pin.
		switch (category) {
		case -1:
			resId = R.drawable.map_pin_partner;
			break;
		case 1:
			resId = R.drawable.map_pin_food;
			break;
		case 2:
			resId = R.drawable.map_pin_entertainment;
			break;
		case 3:
			resId = R.drawable.map_pin_beauty;
			break;
		case 4:
			// 生活服务下的酒店住宿
			resId = subCategory == 65 ? R.drawable.map_pin_hotel : R.drawable.map_pin_life;
			break;
		case 5:
			resId = R.drawable.map_pin_travel;
			break;
		case 6:
			resId = R.drawable.map_pin_shopping;
			break;
		default:
			resId = R.drawable.map_pin_default;
			break;
		}
		mOtherLocationMarker = getResources().getDrawable(resId);
	}

	/**
	 * 关闭弹出窗口(popView 通过 InfoWindow 显示)并移除地图上的标记
	 */
	protected void clearOverlay(View popView) {
		mBaiduMap.hideInfoWindow();
		mBaiduMap.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive resume, pause and destroy from its activity; resume and pause
		// are passed on after the superclass call.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the superclass tears down the activity.
		mMapView.onDestroy();
		super.onDestroy();
	}
}

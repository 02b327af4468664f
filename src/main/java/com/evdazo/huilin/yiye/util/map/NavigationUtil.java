/*
 * Opens the Baidu Maps web route planner for driving directions between two bd09ll points, in
 * whatever app handles the view intent.
 */
package com.evdazo.huilin.yiye.util.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 导航
 */
public class NavigationUtil {

	/**
	 * 用百度地图网页版规划从当前位置到目的地的驾车路线(坐标为百度经纬度 bd09ll)
	 */
	public static void startBaiduNavi(Context context, double startLongitude, double startLatitude,
			double endLongitude, double endLatitude) {
		// The URL lists latitude before longitude, the reverse of the method's parameter order.
		String url = "http://api.map.baidu.com/direction?origin=latlng:" + startLatitude + ","
				+ startLongitude + "|name:我的位置&destination=latlng:" + endLatitude + ","
				+ endLongitude + "|name:目的地&mode=driving&coord_type=bd09ll&output=html&src=yiye";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}
}

/*
 * Turns a distance in meters into a localized label from string resources. Distances under 1000
 * show as whole meters, distances up to 10 km show as kilometers with at most one decimal, and
 * anything farther gets a fixed more-than-10-km label.
 */
package com.evdazo.huilin.yiye.util;

import android.content.Context;
import android.text.TextUtils;

import com.evdazo.huilin.yiye.R;

import java.text.NumberFormat;

public class DistanceUtils {

	public static String getDistance(Context context, String distanceStr) {
		// Empty or null input is returned as is. Text that does not parse as a number is also
		// returned unchanged after the exception is printed.
		String result = distanceStr;
		if (!TextUtils.isEmpty(distanceStr)) {
			try {
				double distance = Double.valueOf(distanceStr);
				result = getDistance(context, distance);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 根据传入的距离（单位为米），计算转换为米或千米后的距离
	 */
	public static String getDistance(Context context, double distance) {
		String result = null;
		try {
			if (distance < 1000){
				NumberFormat formater = NumberFormat.getInstance();
				// Rounds to a whole number, so 999.6 still takes the meter label but shows as
				// 1000.
				formater.setMaximumFractionDigits(0);
				formater.setGroupingUsed(false);
				
				result = context.getString(R.string.distance_n_meter, formater.format(distance));
			}else if (distance <= 10 * 1000){
				
				// Exactly 10000 meters still lands here; e.g. 2345 becomes 2.345 and shows as 2.3.
				distance /= 1000;
				NumberFormat formater = NumberFormat.getInstance();
				formater.setMaximumFractionDigits(1);
				formater.setMinimumFractionDigits(0);
				formater.setGroupingUsed(false);
				
				result = context.getString(R.string.distance_n_kilometer, formater.format(distance) + "");
			}else{
				result = context.getString(R.string.distance_more_than_n_kilometer, "10");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If a resource lookup or formatting fails, the raw number is returned; in the
			// kilometer branch it has already been divided by 1000.
			result = String.valueOf(distance);
		}
		return result;
	}
}

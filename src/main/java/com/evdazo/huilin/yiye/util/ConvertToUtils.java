/*
 * Trims before parsing, so " 42 " gives 42, while toInt("4.2") or toInt("abc") gives 0.
 */
package com.evdazo.huilin.yiye.util;

/**
 * 字符串转数字，null、空串或不能解析时返回0
 */
public class ConvertToUtils {

	public static int toInt(String value) {
		if (value == null || value.trim().length() == 0)
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double toDouble(String value) {
		if (value == null || value.trim().length() == 0)
			return 0;
		try {
			// parseDouble also accepts forms like "1e3" and "NaN", so these are not turned into 0.
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

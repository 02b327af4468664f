/*
 * Splits a product string of the form 【name】introduction into a name and an introduction for
 * display. Only the first opening bracket, and the first closing bracket after it, are used.
 */
package com.evdazo.huilin.yiye.util;

import android.text.TextUtils;

public class ProductNameAndIntroductionUtil {
	/**
	 * 拆分"【名称】简介"格式的字符串
	 * @return [0]为名称，[1]为简介；没有括号时[0]为原字符串
	 */
	public static String[] getNameAndIntroduction(String nameAndIntroductionStr) {
		// The array always has two slots. Both stay null for empty input, and slot 1 stays null
		// when no bracket pair is found.
		String[] nameAndIntroduction = new String[2];
		try {
			if (!TextUtils.isEmpty(nameAndIntroductionStr)) {
				// 12304 = '【', 12305 = '】'
				int leftFlag = nameAndIntroductionStr.indexOf(12304);
				if (leftFlag >= 0) {
					int rightFlag = nameAndIntroductionStr.indexOf(12305, leftFlag);
					// indexOf returns -1 when no closing bracket follows the opening one, so the
					// whole string then goes into slot 0.
					if (rightFlag > leftFlag) {
						// For example, "【Tea】Green leaves" gives "Tea" and "Green leaves"; any
						// text before the opening bracket is dropped.
						nameAndIntroduction[0] = nameAndIntroductionStr.substring(leftFlag+1, rightFlag);
						nameAndIntroduction[1] = nameAndIntroductionStr.substring(rightFlag+1);
					} else {
						nameAndIntroduction[0] = nameAndIntroductionStr;
					}
				} else {
					nameAndIntroduction[0] = nameAndIntroductionStr;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nameAndIntroduction;
	}

}

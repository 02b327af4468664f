package com.evdazo.huilin.yiye.util;

/**
 * String helpers for empty checks, MD5 hex digests, and masking or grouping numbers for display.
 */
public class StringUtil {

	/**
	 * 字符串是否为null或空串
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 取字符串(UTF-8)的MD5，32位小写十六进制
	 */
	public static String toMD5(String str) {
		try {
			byte[] bytes = ByteUtil.md5(str);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes in 0..255, so each byte always prints as
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.ex(e);
			return "";
		}
	}

	/**
	 * 隐藏手机号中间四位，如 13812345678 显示为 138****5678；不足11位的原样返回
	 */
	public static String encryptMiddlePhoneNum(String phoneNum) {
		if (phoneNum == null || phoneNum.length() < 11)
			return phoneNum;
		// Keeps the first three characters and everything from index 7 on, so input longer than
		// eleven characters keeps its whole tail.
		return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
	}

	/**
	 * 券码每四位加一个空格，如 123456789012 显示为 1234 5678 9012
	 */
	public static String indexSpaceOfStringNum(String num) {
		if (num == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < num.length(); i++) {
			// A space goes before indexes 4, 8 and so on, and never at the start or end; ten
			// digits give 1234 5678 90.
			if (i > 0 && i % 4 == 0)
				sb.append(' ');
			sb.append(num.charAt(i));
		}
		return sb.toString();
	}
}

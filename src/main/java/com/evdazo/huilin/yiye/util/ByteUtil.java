/*
 * Static helpers for raw byte work: converting an int to and from four big-endian bytes, copying a
 * slice of an array, joining several arrays into one, and taking an MD5 digest of a string's UTF-8
 * bytes. The slice, join and digest helpers catch their failures, log them through LogUtil.ex and
 * return null instead of throwing.
 */
package com.evdazo.huilin.yiye.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ByteUtil {

	/**
	 * Reads bytes[0..3] as a big-endian int, masking each with 0xFF so sign extension does not
	 * fill the higher bits; e.g. {0x00,0x00,0x01,0x02} gives 258. Fewer than four bytes throws,
	 * and extra bytes are ignored.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		int nResult = 0;
		int nTemp;
		nTemp = (bytes[0] & 0xFF) << 24;
		nResult |= nTemp;
		nTemp = (bytes[1] & 0xFF) << 16;
		nResult |= nTemp;
		nTemp = (bytes[2] & 0xFF) << 8;
		nResult |= nTemp;
		nTemp = (bytes[3] & 0xFF);
		nResult |= nTemp;
		return nResult;
	}

	/**
	 * Inverse of byteArrayToInt with the most significant byte first, so 258 becomes {0,0,1,2}.
	 */
	public static byte[] intToByteArray(int i) {

		byte[] result = new byte[4];
		result[0] = (byte) ((i >> 24) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[3] = (byte) (i & 0xFF);
		return result;
	}
	
	/**
	 * Returns a copy of length bytes starting at start, or null when start + length runs past the
	 * end. A null source or an out-of-range index is caught and logged, which also gives null.
	 */
	public static byte[] getBytesPart(byte[] srcByte, int start, int length) {
		try {
			byte[] b = null;
			if (srcByte.length >= (start + length)) {// 如果截取长度满足
				b = new byte[length];
				for (int i = 0; i < length; i++) {
					b[i] = srcByte[start + i];
				}
			}
			return b;
		} catch (Exception e) {
			LogUtil.ex(e);
		}
		return null;
	}
	
	/**
	 * Returns the 16-byte MD5 digest of str encoded as UTF-8, or null if the algorithm or charset
	 * is unavailable. A null str throws NullPointerException, which neither catch handles.
	 */
	public static byte[] md5(String str) {
		byte[] result = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(str.getBytes("utf-8"));
			result = md5.digest();

		} catch (NoSuchAlgorithmException e) {
			LogUtil.ex(e);
		} catch (UnsupportedEncodingException e) {
			LogUtil.ex(e);
		}
		return result;

	}
	
	/**
	 * Concatenates the arrays in argument order: a first pass sums the lengths to size the result,
	 * and a second copies each byte; e.g. {1,2} and {3} give {1,2,3}. No arrays gives null, and a
	 * null element is caught and logged, also yielding null.
	 */
	public static byte[] createNewByteArr(byte[]... arrays){
		byte[] result = null;
		try {
			if (arrays != null && arrays.length > 0) {
				int len = 0;
				int cIndex = 0;
				byte[] temp;
				for (int i = 0; i < arrays.length; i++) {
					temp = arrays[i];
					len += temp.length;
				}
				result = new byte[len];
				for (int i = 0; i < arrays.length; i++) {
					temp = arrays[i];
					for (int j = 0; j < temp.length; j++) {
						result[cIndex++] = temp[j];
					}
				}
			}
		} catch (Exception e) {
			LogUtil.ex(e);
		}
		return result;
	}
	
	/**
	 * 将byte[]格式化为十六进制文本,每16个字节换行
	 */
	private void logByte(byte[] data) {
		StringBuilder strData = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i % 16 == 0) {
				strData.append("\r\n");
			}
			strData.append(String.format("%02X ",data[i]));
		}
	}
	
}

/*
 * Delegates to StringUtil.toMD5, including its empty result on failure.
 */
package com.evdazo.huilin.yiye.util;

/**
 * 密码加密：登录、注册和修改密码时只发送加密后的密码
 */
public class PasswordUtil {

	/**
	 * @return 密码的MD5(32位小写十六进制)
	 */
	public static String getEncryptPassword(String password) {
		return StringUtil.toMD5(password);
	}
}

/*
 * Integer message ids; RQF_PAY tags the payment result sent to AliPayManager's handler.
 */
package com.evdazo.huilin.yiye.alipay;

/***
 * 消息ID
 * 
 */
public final class AlixId {
	public static final int BASE_ID = 0;

	public static final int RQF_PAY = 1;// 支付
	
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;// 安装监测
}

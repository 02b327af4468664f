/*
 * Holds the payment server address as one shared constant.
 */
package com.evdazo.huilin.yiye.alipay;

/***
 * Alixpay服务器的设置
 * 
 */
public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";
}

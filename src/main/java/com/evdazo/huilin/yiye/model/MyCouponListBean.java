/*
 * Reads one unused or expired coupon from a JSON object. Every field except the end date uses opt
 * reads, so missing keys give "" or 0.
 */
package com.evdazo.huilin.yiye.model;

import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团购券 (未使用 / 已过期)
 */
public class MyCouponListBean {

	private int orderId;
	private String productName;
	private String couponCode;
	private String iconUrl;
	private Date endDate;

	public MyCouponListBean(JSONObject jObj) throws JSONException {
		this.orderId = jObj.optInt("orderid");
		this.productName = jObj.optString("productname");
		// The coupon code comes from the tdcode key.
		this.couponCode = jObj.optString("tdcode");
		this.iconUrl = jObj.optString("iconurl");
		// endDate stays null when enddate is absent.
		if (!jObj.isNull("enddate")) {
			// isNull has already ruled out a missing key and JSON null, so getString accepts any
			// remaining value and passes its text to TimeUtil.
			this.endDate = TimeUtil.getDateFromDateString(jObj.getString("enddate"));
		}
	}

	public int getOrderId() {
		return orderId;
	}

	public String getProductName() {
		return productName;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Date getEndDate() {
		return endDate;
	}
}

/*
 * Holds one unpaid order read from a JSON object. Only opt calls are used, so absent keys take
 * defaults instead of throwing.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

/**
 * 待付款订单
 */
public class MyOrderListBean {

	private String orderId;
	private String productId;
	private String productName;
	private String imageUrl;
	private double sellingPrice;
	private int count;
	private String point;
	private boolean isPointBuy;

	/**
	 * Missing keys give "", 0 or false; a missing price gives NaN.
	 */
	public MyOrderListBean(JSONObject jObj) {
		this.orderId = jObj.optString("orderid");
		this.productId = jObj.optString("productid");
		this.productName = jObj.optString("productname");
		this.imageUrl = jObj.optString("imageurl");
		// NaN when sellingprice is absent or not numeric, so a total such as sellingPrice * count
		// is NaN too.
		this.sellingPrice = jObj.optDouble("sellingprice");
		// A missing count is one item, as in PrebookOrderList.
		this.count = jObj.optInt("count", 1);
		// Points are kept as text, "" when missing.
		this.point = jObj.optString("point");
		// isPointBuy is filled from the allowpointbuy key.
		this.isPointBuy = jObj.optBoolean("allowpointbuy");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getSellingPrice() {
		return sellingPrice;
	}

	public int getCount() {
		return count;
	}

	public String getPoint() {
		return point;
	}

	public boolean isPointBuy() {
		return isPointBuy;
	}
}

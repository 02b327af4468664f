/*
 * Reads one favourite product from a JSON object using opt reads only, so missing or mistyped keys
 * give defaults instead of exceptions.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

/**
 * 我的收藏: 团购/优惠券
 */
public class MyFavoritesProduct {

	private String productId;
	private int productType;
	private String productName;
	private int orderNumber;
	private String summary;
	private double salePrice;
	private double primePrice;
	private String iconUrl;

	/**
	 * Missing keys give "" or 0; a missing price gives NaN.
	 */
	public MyFavoritesProduct(JSONObject jObj) {
		this.productId = jObj.optString("productid");
		// The product type is kept as the raw number and is 0 when absent.
		this.productType = jObj.optInt("producttype");
		this.productName = jObj.optString("productname");
		this.orderNumber = jObj.optInt("ordernumber");
		this.summary = jObj.optString("summary");
		// optDouble also parses numeric strings, so "12.5" gives 12.5. A non-numeric string gives
		// NaN, like a missing key, so check Double.isNaN before formatting.
		this.salePrice = jObj.optDouble("saleprice");
		this.primePrice = jObj.optDouble("primeprice");
		this.iconUrl = jObj.optString("iconurl");
	}

	public String getProductId() {
		return productId;
	}

	public int getProductType() {
		return productType;
	}

	public String getProductName() {
		return productName;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public String getSummary() {
		return summary;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public double getPrimePrice() {
		return primePrice;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}

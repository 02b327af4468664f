/*
 * Parses one partner for the product map, together with its products. Scalar fields use opt reads,
 * coordinates use getDouble when present, and the partnerproductlist array becomes
 * ProductByPartnerList entries. The constructor is declared above the fields, but field
 * initializers run first, so productByPartnerList is already an empty list when the loop adds to
 * it. ProductByPartnerList is an inner class, so each product is created against this bean and
 * holds it.
 */
package com.evdazo.huilin.yiye.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One partner with its products, as shown on the product map.
 */
public class PartnerProductListBean {

	public PartnerProductListBean(JSONObject jObj) throws JSONException {
		this.partnerId = jObj.optInt("partnerid");
		this.partnerName = jObj.optString("partnername");
		this.iconUrl = jObj.optString("iconurl");
		// This productName belongs to the partner entry itself. It is separate from the names
		// inside the product list.
		this.productName = jObj.optString("productname");
		this.category = jObj.optInt("category");
		this.subCategory = jObj.optInt("subcategory");
		// Coordinates stay 0 when absent, and such partners are left off the map.
		if (!jObj.isNull("longitude")) {
			// A present but non-numeric coordinate makes getDouble throw, so the whole bean fails.
			this.longitude = jObj.getDouble("longitude");
		}
		if (!jObj.isNull("latitude")) {
			this.latitude = jObj.getDouble("latitude");
		}
		// A missing or null list leaves it empty.
		if (!jObj.isNull("partnerproductlist")) {
			// A non-array value or a non-object element throws JSONException, so no partially
			// filled bean is returned.
			JSONArray jArr = jObj.getJSONArray("partnerproductlist");
			for (int i = 0; i < jArr.length(); i++) {
				productByPartnerList.add(new ProductByPartnerList(jArr.getJSONObject(i)));
			}
		}
	}

	private int partnerId;
	private String partnerName;
	private String iconUrl;
	private String productName;
	private int category;
	private int subCategory;
	private double longitude;
	private double latitude;
	private List<ProductByPartnerList> productByPartnerList = new ArrayList<ProductByPartnerList>();

	public int getPartnerId() {
		return partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getProductName() {
		return productName;
	}

	public int getCategory() {
		return category;
	}

	public int getSubCategory() {
		return subCategory;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	/**
	 * Returns the live list, in the server's order.
	 */
	public List<ProductByPartnerList> getProductByPartnerList() {
		return productByPartnerList;
	}

	/**
	 * 商户下的产品
	 */
	public class ProductByPartnerList {

		private int listProductId;
		private String listProductName;
		private int listProductType;
		private double listSellValueOnline;

		public ProductByPartnerList(JSONObject jObj) {
			// The keys drop the list prefix that the field names carry: productid, productname,
			// producttype, onlineprice.
			this.listProductId = jObj.optInt("productid");
			this.listProductName = jObj.optString("productname");
			this.listProductType = jObj.optInt("producttype");
			// NaN when the key is missing.
			this.listSellValueOnline = jObj.optDouble("onlineprice");
		}

		public int getListProductId() {
			return listProductId;
		}

		public String getListProductName() {
			return listProductName;
		}

		public int getListProductType() {
			return listProductType;
		}

		public double getListSellValueOnline() {
			return listSellValueOnline;
		}
	}
}

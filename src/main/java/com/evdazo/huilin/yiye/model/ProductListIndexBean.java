/*
 * Builds a serializable product-list entry from one JSON object: the outer constructor copies the
 * partner and product fields, then turns each element of the "partnerproductlist" array into an
 * inner PartnerProductList, keeping array order in a list owned by the entry. Partner, distance,
 * position and price fields are read only when present and non-null. Other top-level fields go
 * through opt calls with fallbacks, while nested entries use strict get calls, so one incomplete
 * nested entry makes the whole constructor throw JSONException. After construction, values are
 * read through getters only; the nested list is the one part callers can change.
 */
package com.evdazo.huilin.yiye.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListIndexBean implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field at its Java default and the nested list empty.
	 */
	public ProductListIndexBean(){
		
	}
	
	public ProductListIndexBean(JSONObject jObj)throws JSONException{
		// isNull is true for a missing key and for JSON null, so either leaves the field at null
		// or 0; a present value that can't be converted makes getInt throw.
		if(!jObj.isNull("partnername")){
			this.partnerName = jObj.getString("partnername");
		}
		
		if(!jObj.isNull("partnerid")){
			this.partnerId = jObj.getInt("partnerid");
		}
		
		if(!jObj.isNull("distance")){
			this.distances = jObj.getString("distance");
		}
		if(!jObj.isNull("positionid")){
			this.positionId = jObj.getInt("positionid");
		}
		if(!jObj.isNull("priceid")){
			this.priceId = jObj.getInt("priceid");
		}
		// optInt gives 0 when the key is missing or not numeric, so an id of 0 can't be told apart
		// from an absent one.
		this.productId = jObj.optInt("productid");
		this.productType = jObj.optInt("producttype");
		this.couponType = jObj.optInt("coupontype");
		this.productName = jObj.optString("productname","");
		// optDouble gives NaN, not 0, when the key is missing or unparseable, so prices must be
		// checked before formatting or arithmetic.
		this.salePrice = jObj.optDouble("saleprice");
		this.primePrice = jObj.optDouble("primeprice");
		this.orderNumber = jObj.optInt("ordernumber");
		this.summary = jObj.optString("summary");
		this.iconUrl = jObj.optString("iconurl");
		this.imageUrl = jObj.optString("imageurl");
		this.address = jObj.optString("address");
		this.allowPointBuy = jObj.optBoolean("allowpointbuy");
		this.allowOfflinePay = jObj.optBoolean("allowofflinepay");
		this.point = jObj.optString("point");
		// Nested entries are appended in array order; if any element throws, the exception leaves
		// this constructor and the half-built entry is discarded.
		if(!jObj.isNull("partnerproductlist")){
			JSONArray jsonArray = jObj.getJSONArray("partnerproductlist");
			for(int i = 0; i < jsonArray.length();i++){
				// The inner instance created here is bound to this outer object, so serializing it
				// also writes the enclosing entry.
				partnerProductList.add(new PartnerProductList(jsonArray.getJSONObject(i)));
			}
		}
	}
	
	private String partnerName;
	private int partnerId;
	private String distances;
	private int positionId;
	private int priceId;
	public int getPriceId() {
		return priceId;
	}

	public int getPositionId() {
		return positionId;
	}
	
	private int productId;
	private int productType;
	private int couponType;
	private String productName;
	private double salePrice;
	private double primePrice;
	private int orderNumber;
	private String summary;
	private String iconUrl;
	private String imageUrl;
	private String address;
	
	
	public String getAddress() {
		return address;
	}

	private boolean allowPointBuy;
	private boolean allowOfflinePay;
	private String point;
	
	public boolean isAllowPointBuy() {
		return allowPointBuy;
	}

	public String getPoint() {
		return point;
	}

	public boolean isAllowOfflinePay() {
		return allowOfflinePay;
	}

	public int getProductId() {
		return productId;
	}

	public int getProductType() {
		return productType;
	}

	public int getCouponType() {
		return couponType;
	}

	public String getProductName() {
		return productName;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public double getPrimePrice() {
		return primePrice;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public String getSummary() {
		return summary;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getDistances() {
		return distances;
	}

	/**
	 * The field initializer runs before the constructor body even though it is declared below it,
	 * so the list already exists when the constructor appends.
	 */
	private List<PartnerProductList> partnerProductList = new ArrayList<PartnerProductList>();
	
	/**
	 * Returns the live list, not a copy; caller changes alter this entry.
	 */
	public List<PartnerProductList> getPartnerProductList() {
		return partnerProductList;
	}

	/**
	 * Non-static inner class: an instance can only be created through an enclosing
	 * ProductListIndexBean.
	 */
	public class PartnerProductList implements Serializable{
		private static final long serialVersionUID = 1L;

		public PartnerProductList(){
			
		}
		
		public PartnerProductList(JSONObject jObj)throws JSONException{
			// All ten keys read here are required; a missing or unconvertible value throws
			// JSONException.
			this.productId_ = jObj.getInt("productid");
			this.productName_ = jObj.getString("productname");
			this.productType_ = jObj.getInt("producttype");
			this.couponType_ = jObj.getInt("coupontype");
			this.salePrice_ = jObj.getDouble("saleprice");
			this.primePrice_ = jObj.getDouble("primeprice");
			this.orderNumber_ = jObj.getInt("ordernumber");
			this.summary_ = jObj.getString("summary");
			this.iconUrl_ = jObj.getString("iconurl");
			this.imageUrl_ = jObj.getString("imageurl");
			// Only point and allowpointbuy are optional; when absent they stay null and false.
			if(!jObj.isNull("point")){
				this.point_ = jObj.getString("point");
			}
			if(!jObj.isNull("allowpointbuy")){
				this.allowPointBuy_ = jObj.getBoolean("allowpointbuy");
			}
		}
		
		private int productId_;
		private int productType_;
		private int couponType_;
		private String productName_;
		private double salePrice_;
		private double primePrice_;
		private int orderNumber_;
		private String summary_;
		public String getSummary_() {
			// Empty, null and the text "null" in any letter case all come back as "", for example
			// "NULL" gives ""; other getters return raw values.
			return TextUtils.isEmpty(summary_)?"":("null".equalsIgnoreCase(summary_)?"":summary_);
		}

		public String getPoint_() {
			return point_;
		}

		public double getSalePrice_() {
			return salePrice_;
		}

		public double getPrimePrice_() {
			return primePrice_;
		}

		public int getProductId_() {
			return productId_;
		}

		public int getOrderNumber_() {
			return orderNumber_;
		}

		public String getIconUrl_() {
			return iconUrl_;
		}

		public String getImageUrl_() {
			return imageUrl_;
		}

		public int getProductType_() {
			return productType_;
		}

		public int getCouponType_() {
			return couponType_;
		}

		public String getProductName_() {
			return productName_;
		}

		private String iconUrl_;
		private String imageUrl_;
		private String point_;

		public boolean isAllowPointBuy_() {
			return allowPointBuy_;
		}

		private boolean allowPointBuy_;
	}
	
}

/*
 * Parses one entry of a partner list. Text fields use optString, coordinates use getDouble when
 * present, and the nested partnerscore object fills a PartnerScore that always exists.
 * PartnerScore is static and Serializable, with a no-argument constructor plus setValuesFromJson,
 * so it can be created empty and filled later; MyFavoritesPartner's score extends it. The
 * constructor sits above the field declarations, but Java runs field initializers first, so
 * partnerScore is already set when the constructor fills it.
 */
package com.evdazo.huilin.yiye.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One partner entry of a partner list response.
 */
public class PartnerListBean {

	public PartnerListBean(JSONObject jObj) throws JSONException {
		this.partnerId = jObj.optString("partnerid");
		this.partnerName = jObj.optString("partnername");
		this.address = jObj.optString("address");
		this.phone = jObj.optString("phone");
		this.distance = jObj.optString("distance");
		this.iconUrl = jObj.optString("iconurl");
		// Coordinates stay 0 when absent; callers skip partners at 0,0 on the map.
		if (!jObj.isNull("longitude")) {
			// getDouble accepts numbers and numeric strings. A non-numeric value throws
			// JSONException out of the constructor.
			this.longitude = jObj.getDouble("longitude");
		}
		if (!jObj.isNull("latitude")) {
			this.latitude = jObj.getDouble("latitude");
		}
		this.isGroupPurchase = jObj.optBoolean("isgrouppurchase");
		this.couponId = jObj.optString("couponid");
		if (!jObj.isNull("partnerscore")) {
			// The existing score is filled in place, not replaced. Without partnerscore it keeps 0
			// counts and a null averagePrice.
			this.partnerScore.setValuesFromJson(jObj.getJSONObject("partnerscore"));
		}
	}

	private String partnerId;
	private String partnerName;
	private String address;
	private String phone;
	private String distance;
	private String iconUrl;
	private double longitude;
	private double latitude;
	private boolean isGroupPurchase;
	private String couponId;
	/**
	 * Created up front so the getter never returns null.
	 */
	private PartnerScore partnerScore = new PartnerScore();

	public String getPartnerId() {
		return partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getDistance() {
		return distance;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public boolean isGroupPurchase() {
		return isGroupPurchase;
	}

	public String getCouponId() {
		return couponId;
	}

	public PartnerScore getPartnerScore() {
		return partnerScore;
	}

	/**
	 * 商户评分. Static so PartnerDetailBean can create one on its own.
	 */
	public static class PartnerScore implements Serializable {
		private static final long serialVersionUID = 1L;

		private int goodNumber;// 好评个数
		private int commentNumber;// 评价总个数
		/**
		 * Kept as text as sent, and null until setValuesFromJson runs.
		 */
		private String averagePrice;// 人均

		public PartnerScore() {

		}

		/**
		 * Each call overwrites all three fields. Missing keys give 0, 0 and "", so after any call
		 * averagePrice is no longer null.
		 */
		public void setValuesFromJson(JSONObject jObj) {
			this.goodNumber = jObj.optInt("goodcommentcount");
			this.commentNumber = jObj.optInt("commentcount");
			this.averagePrice = jObj.optString("avgprice");
		}

		public int getGoodNumber() {
			return goodNumber;
		}

		public int getCommentNumber() {
			return commentNumber;
		}

		public String getAveragePrice() {
			return averagePrice;
		}
	}
}

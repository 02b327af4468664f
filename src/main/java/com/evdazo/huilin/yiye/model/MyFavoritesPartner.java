package com.evdazo.huilin.yiye.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏: 商户
 */
public class MyFavoritesPartner {

	private String partnerId;
	private String partnerName;
	private String address;
	private String distance;
	private String iconUrl;
	/**
	 * Never null; stays all zero when partnerscore is missing.
	 */
	private PartnerScore partnerScore = new PartnerScore();

	public MyFavoritesPartner(JSONObject jObj) throws JSONException {
		this.partnerId = jObj.optString("partnerid");
		this.partnerName = jObj.optString("partnername");
		this.address = jObj.optString("address");
		this.distance = jObj.optString("distance");
		this.iconUrl = jObj.optString("iconurl");
		if (!jObj.isNull("partnerscore")) {
			this.partnerScore = new PartnerScore(jObj.getJSONObject("partnerscore"));
		}
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public PartnerScore getPartnerScore() {
		return partnerScore;
	}

	/**
	 * 商户评分
	 */
	public class PartnerScore {
		private int goodNumber;// 好评个数
		private int commentNumber;// 评价总个数
		private String averagePrice;// 人均

		public PartnerScore() {

		}

		public PartnerScore(JSONObject jObj) {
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

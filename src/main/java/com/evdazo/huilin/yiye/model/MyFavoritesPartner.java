/*
 * Builds one favourite partner from a JSON object. Plain fields use optString, so missing keys
 * become "". The nested partnerscore object is read by the PartnerScore subclass declared below,
 * which reuses the parsing of PartnerListBean.PartnerScore.
 */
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
		// isNull is true for a missing key and for JSON null. Any other non-object value makes
		// getJSONObject throw, and the constructor fails.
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
	 * 商户评分, the same fields as a partner list's
	 */
	public static class PartnerScore extends PartnerListBean.PartnerScore {
		private static final long serialVersionUID = 1L;

		/**
		 * Gives the all-zero score that the field starts with.
		 */
		public PartnerScore() {
		}

		public PartnerScore(JSONObject jObj) {
			// setValuesFromJson is inherited, so it reads the same keys as a partner list's score.
			setValuesFromJson(jObj);
		}
	}
}

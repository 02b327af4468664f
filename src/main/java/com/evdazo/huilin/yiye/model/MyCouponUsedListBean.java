package com.evdazo.huilin.yiye.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已使用的团购券
 */
public class MyCouponUsedListBean {

	private int productId;
	private String productName;
	private int orderId;
	private String transId;// 消费id
	private double payPrice;
	private String latestUseTime;
	private int latestPartnerId;
	private String latestPartnerName;
	private int commentStatus;// 0 未评论
	/**
	 * An ArrayList, so it can be put into an Intent as a Serializable.
	 */
	private ArrayList<ScoreName> scoreNameList = new ArrayList<ScoreName>();

	public MyCouponUsedListBean(JSONObject jObj) throws JSONException {
		this.productId = jObj.optInt("productid");
		this.productName = jObj.optString("productname");
		this.orderId = jObj.optInt("orderid");
		this.transId = jObj.optString("transid");
		this.payPrice = jObj.optDouble("payprice", 0);
		this.latestUseTime = jObj.optString("latestusetime");
		this.latestPartnerId = jObj.optInt("partnerid");
		this.latestPartnerName = jObj.optString("partnername");
		this.commentStatus = jObj.optInt("commentstatus");
		// 评分字段和名称; a missing list leaves it empty.
		if (!jObj.isNull("scorenamelist")) {
			JSONArray jArr = jObj.getJSONArray("scorenamelist");
			for (int i = 0; i < jArr.length(); i++) {
				scoreNameList.add(new ScoreName(jArr.getJSONObject(i)));
			}
		}
	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getTransId() {
		return transId;
	}

	public double getPayPrice() {
		return payPrice;
	}

	public String getLatestUseTime() {
		return latestUseTime;
	}

	public int getLatestPartnerId() {
		return latestPartnerId;
	}

	public String getLatestPartnerName() {
		return latestPartnerName;
	}

	public int getCommentStatus() {
		return commentStatus;
	}

	public List<ScoreName> getScoreNameList() {
		return scoreNameList;
	}

	/**
	 * 评分项: the field is the key the comment is sent under, the name is shown. Static so it
	 * can travel in an Intent without the enclosing bean.
	 */
	public static class ScoreName implements Serializable {
		private static final long serialVersionUID = 1L;

		private String scoreField;
		private String scoreName;

		public ScoreName(JSONObject jObj) {
			this.scoreField = jObj.optString("scorefield");
			this.scoreName = jObj.optString("scorename");
		}

		public String getScoreField() {
			return scoreField;
		}

		public String getScoreName() {
			return scoreName;
		}
	}
}

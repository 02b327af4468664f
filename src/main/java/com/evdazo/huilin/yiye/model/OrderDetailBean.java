/*
 * Builds an order's detail from one JSON object. Scalar fields use opt reads, the two dates go
 * through TimeUtil, and the couponlist array becomes CouponInfo entries. CouponInfo is an inner
 * class, so each entry is created against this bean and keeps a reference to it.
 */
package com.evdazo.huilin.yiye.model;

import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情, read from the top level of the getorderdetail answer.
 */
public class OrderDetailBean {

	private int partnerId;
	private String partnerName;
	private int productId;
	private int productType;
	private String detail;
	private String imageUrl;
	private Date addTime;
	private Date endDate;
	/**
	 * 券码列表. Stays empty when couponlist is missing or null.
	 */
	private List<CouponInfo> coupons = new ArrayList<CouponInfo>();

	public OrderDetailBean(JSONObject jObj) throws JSONException {
		this.partnerId = jObj.optInt("partnerid");
		this.partnerName = jObj.optString("partnername");
		this.productId = jObj.optInt("productid");
		this.productType = jObj.optInt("producttype");
		this.detail = jObj.optString("detail");
		this.imageUrl = jObj.optString("imageurl");
		// Dates stay null when their keys are absent.
		if (!jObj.isNull("addtime")) {
			this.addTime = TimeUtil.getDateFromDateString(jObj.getString("addtime"));
		}
		if (!jObj.isNull("enddate")) {
			this.endDate = TimeUtil.getDateFromDateString(jObj.getString("enddate"));
		}
		// Only a missing key or JSON null is skipped. A non-array value makes getJSONArray throw,
		// and so does a non-object element in getJSONObject, so the whole bean fails rather than
		// keeping a partial list.
		if (!jObj.isNull("couponlist")) {
			JSONArray jArr = jObj.getJSONArray("couponlist");
			for (int i = 0; i < jArr.length(); i++) {
				// Entries keep the server's order, so coupons.get(0) holds the first element's
				// code.
				coupons.add(new CouponInfo(jArr.getJSONObject(i)));
			}
		}
	}

	public int getPartnerId() {
		return partnerId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public int getProductId() {
		return productId;
	}

	public int getProductType() {
		return productType;
	}

	public String getDetail() {
		return detail;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public Date getAddTime() {
		return addTime;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Returns the live list, so a caller's changes are seen by this bean.
	 */
	public List<CouponInfo> getCoupons() {
		return coupons;
	}

	/**
	 * 一张券码及其状态
	 */
	public class CouponInfo {
		private String couponCode;
		// -1 已取消, 0 待生成, 1 可使用, 2 已过期, 16 部分使用, 32 已使用, 128 已退款
		private int couponStatus;

		public CouponInfo(JSONObject jObj) {
			// The code is read from tdcode, the same key MyCouponListBean uses.
			this.couponCode = jObj.optString("tdcode");
			// The status comes from quanstatus and is 0 when absent, which the code list above
			// reads as 待生成.
			this.couponStatus = jObj.optInt("quanstatus");
		}

		public String getCouponCode() {
			return couponCode;
		}

		public int getCouponStatus() {
			return couponStatus;
		}
	}
}

/*
 * Parses a paged list of used coupons into a Result with a hasmore flag, a coupon count and one
 * MyCouponUsedListBean per info element; parseResult returns null when a JSONException is thrown.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyCouponUsedListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponUsedListManager {
	
	public Result parseResult(JSONObject json) {
		Result result = null;
		try {
			result = new Result(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * As a non-static inner class, Result needs an enclosing MyCouponUsedListManager instance to
	 * be created.
	 */
	public class Result extends ResponseStatus {
		private boolean hasMore;
		private int couponCount;

		private List<MyCouponUsedListBean> myCouponList = new ArrayList<MyCouponUsedListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				hasMore = jObj.getBoolean("hasmore");
				// couponcount is optional here: optInt yields 0 when it is missing or not a
				// number, while hasmore and info stay required and throw if absent.
				couponCount = jObj.optInt("couponcount");
				JSONArray jArr = jObj.getJSONArray("info");
				int len = jArr.length();
				for (int i = 0; i < len; i++) {
					this.myCouponList.add(new MyCouponUsedListBean(
							jArr.getJSONObject(i)));
				}
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public int getCouponCount() {
			return couponCount;
		}

		public void setCouponCount(int couponCount) {
			this.couponCount = couponCount;
		}

		public List<MyCouponUsedListBean> getMyCouponList() {
			return myCouponList;
		}

		public void setMyCouponList(List<MyCouponUsedListBean> myCouponList) {
			this.myCouponList = myCouponList;
		}

	}
}

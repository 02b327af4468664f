/*
 * Parses a paged coupon list reply into a Result with a hasmore flag, a coupon count and one
 * MyCouponListBean per info element. parseResult catches only JSONException and returns null for
 * it.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyCouponListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponListManager {

	public Result parseResult(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Result is a non-static inner class, so it needs an enclosing MyCouponListManager instance.
	 */
	public class Result extends ResponseStatus {
		private boolean hasMore;
		private int couponCount;

		private List<MyCouponListBean> myCouponList = new ArrayList<MyCouponListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// On success hasmore, couponcount and info are all required: with no isNull guard,
				// a missing or JSON-null info throws, so parseResult returns null rather than an
				// empty list.
				hasMore = jObj.getBoolean("hasmore");
				couponCount = jObj.getInt("couponcount");
				JSONArray jArr = jObj.getJSONArray("info");
				int len = jArr.length();
				for (int i = 0; i < len; i++) {
					this.myCouponList.add(new MyCouponListBean(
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

		public List<MyCouponListBean> getMyCouponList() {
			return myCouponList;
		}

		public void setMyCouponList(List<MyCouponListBean> myCouponList) {
			this.myCouponList = myCouponList;
		}

	}
}

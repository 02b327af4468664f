/*
 * Parses a paged order list reply into a Result with a hasmore flag, a count taken from
 * couponcount, and one MyOrderListBean per info element. parseResult returns null only for a
 * JSONException; other exceptions reach the caller. A failed status leaves each field declared
 * here at its default and writes a debug log line instead.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyOrderListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListManager {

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
	 * Result is a non-static inner class, so constructing it needs an enclosing MyOrderListManager
	 * instance.
	 */
	public class Result extends ResponseStatus {

		private boolean hasMore;
		private int count;
		private double couponamount;
		private List<MyOrderListBean> myOrderList = new ArrayList<MyOrderListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// Each key is guarded with isNull, so a success reply missing any of them still
				// parses; a missing hasmore reads as false and a missing couponcount as 0.
				if (!jObj.isNull("hasmore")) {
					hasMore = jObj.getBoolean("hasmore");
				}
				if(!jObj.isNull("couponcount")){
					count = jObj.getInt("couponcount");
				}
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						myOrderList.add(new MyOrderListBean(jArr
								.getJSONObject(i)));
					}
				}

			} else {
				LogUtil.d("MyOrderListManager", "failure");
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public double getCouponamount() {
			return couponamount;
		}

		public void setCouponamount(double couponamount) {
			this.couponamount = couponamount;
		}

		public List<MyOrderListBean> getMyOrderList() {
			return myOrderList;
		}

		public void setMyOrderList(List<MyOrderListBean> myOrderList) {
			this.myOrderList = myOrderList;
		}

		@Override
		public String toString() {
			// Prints every field declared here, including the order list through its own toString.
			return "Result [hasMore=" + hasMore + ", count=" + count
					+ ", couponamount=" + couponamount + ", myOrderList="
					+ myOrderList + "]";
		}

	}
}

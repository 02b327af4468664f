/*
 * Parses a paged list of paid orders: a success reply yields the hasmore flag, a coupon count and
 * one AlreadyPayOrderListBean per info element. parseJson catches only JSONException and then
 * returns null; any other exception thrown while building beans reaches the caller.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.AlreadyPayOrderListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyPayOrderListManager {
	
	public Result parseJson(JSONObject jObj){
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static class Result extends ResponseStatus{
		private boolean hasMore;
		private int couponCount;
		private List<AlreadyPayOrderListBean> mAlreadyPayOrderList = new ArrayList<AlreadyPayOrderListBean>();
		
		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// hasmore and couponcount are required on success: getBoolean and getInt throw if
			// either is missing, and parseJson then returns null instead of a partial list.
			if(isSucceed()){
				hasMore = jObj.getBoolean("hasmore");
				couponCount = jObj.getInt("couponcount");
				
				// Unlike the two fields above, info may be absent or JSON null, and the list then
				// stays empty.
				if(!jObj.isNull("info")){
					JSONArray array = jObj.getJSONArray("info");
					int lenght = array.length();
					AlreadyPayOrderListBean bean;
					for (int i = 0; i < lenght; i++) {
						bean = new AlreadyPayOrderListBean(array.getJSONObject(i));
						mAlreadyPayOrderList.add(bean);
					}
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

		public List<AlreadyPayOrderListBean> getmAlreadyPayOrderList() {
			return mAlreadyPayOrderList;
		}

		public void setmAlreadyPayOrderList(
				List<AlreadyPayOrderListBean> mAlreadyPayOrderList) {
			this.mAlreadyPayOrderList = mAlreadyPayOrderList;
		}
	}
}

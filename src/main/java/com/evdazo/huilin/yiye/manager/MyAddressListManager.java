/*
 * Parses a paged address list reply into a Result with a hasmore flag and one MyAddressListBean
 * per info element; parseJson returns null if any exception is thrown.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyAddressListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressListManager {

	/**
	 * 解析json数据
	 */
	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static class Result extends ResponseStatus {

		private boolean hasMore;
		private List<MyAddressListBean> myAddressList = new ArrayList<MyAddressListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// hasmore must be present on success, or getBoolean throws and the whole reply is
				// dropped.
				hasMore = jObj.getBoolean("hasmore");

				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						myAddressList.add(new MyAddressListBean(jArr
								.getJSONObject(i)));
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

		/**
		 * Returns the list field itself, not a copy; unlike hasMore, this field has no setter.
		 */
		public List<MyAddressListBean> getMyAddressList() {
			return myAddressList;
		}

	}
}

/*
 * Parses a paged partner product reply. On success it reads the more-pages flag and turns each
 * "info" object into a PartnerProductListBean, keeping array order.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.PartnerProductListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerProductListManager {

	public static class Result extends ResponseStatus {

		private boolean hasMore;
		private List<PartnerProductListBean> list = new ArrayList<PartnerProductListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// getBoolean throws when "hasmore" is missing or not a boolean, and parseJson then
				// returns null instead of a Result.
				this.hasMore = jObj.getBoolean("hasmore");

				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						list.add(new PartnerProductListBean(jArr.getJSONObject(i)));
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

		public List<PartnerProductListBean> getList() {
			return list;
		}

		public void setList(List<PartnerProductListBean> list) {
			this.list = list;
		}

	}

	public PartnerProductListManager.Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			// Every exception is printed and swallowed, so a null return means the reply could not
			// be parsed, which differs from a Result with a failure status.
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

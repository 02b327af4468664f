/*
 * Parses a version-check reply into a Result holding a single CheckClientVersionBean taken from
 * the info array; parseJson returns null if any exception is thrown.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.CheckClientVersionBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckClientVersionManager {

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
		private CheckClientVersionBean verionInfo;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					// An empty info array is treated as an error, so parseJson returns null; for a
					// non-empty array only index 0 is used, so three entries yield the first and
					// ignore the other two.
					if (jArr.length() == 0) {
						throw new JSONException("缺少数据");
					}
					verionInfo = new CheckClientVersionBean(jArr.getJSONObject(0));
				}
			}
		}

		public CheckClientVersionBean getVerionInfo() {
			return verionInfo;
		}

		public void setVerionInfo(CheckClientVersionBean verionInfo) {
			this.verionInfo = verionInfo;
		}
	}
}

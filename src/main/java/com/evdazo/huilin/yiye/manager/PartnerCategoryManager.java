/*
 * Parses a partner category reply. On success, each object in the "info" array becomes a
 * DBPartnerCategory in array order, and the list stays empty if info is absent or null.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.db.bean.DBPartnerCategory;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerCategoryManager {

	public static class Result extends ResponseStatus {

		private List<DBPartnerCategory> categoryList = new ArrayList<DBPartnerCategory>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						categoryList.add(new DBPartnerCategory(jArr.getJSONObject(i)));
					}
				}
			}
		}

		public List<DBPartnerCategory> getCategoryList() {
			return categoryList;
		}

		public void setCategoryList(List<DBPartnerCategory> categoryList) {
			this.categoryList = categoryList;
		}
	}

	public Result parseJson(JSONObject jObj) {

		Result result = null;
		// Any exception, including an info value that is not an array of objects, is printed and
		// leaves the result null. Callers must therefore handle a null return as well as a failure
		// status.
		try {
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

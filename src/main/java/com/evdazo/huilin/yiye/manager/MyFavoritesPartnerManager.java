/*
 * Parses a paged reply of favourite merchants into a Result with a more-pages flag and one
 * MyFavoritesPartner per info element. Both catch blocks in parseJson print the trace and return
 * null, so any exception ends in a null Result.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyFavoritesPartner;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏 商家接口解析类
 */
public class MyFavoritesPartnerManager {
	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Result extends ResponseStatus {
		private boolean hasMorePage;
		private List<MyFavoritesPartner> partnerList = new ArrayList<MyFavoritesPartner>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// hasmore, stored as hasMorePage, must exist on success; otherwise getBoolean
				// throws and the list is never read.
				hasMorePage = jObj.getBoolean("hasmore");
				// info is optional: when it is absent or JSON null, partnerList stays empty while
				// hasMorePage keeps its value.
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						partnerList.add(new MyFavoritesPartner(jArr
								.getJSONObject(i)));
					}
				}
			}
		}

		public boolean isHasMorePage() {
			return hasMorePage;
		}

		public void setHasMorePage(boolean hasMorePage) {
			this.hasMorePage = hasMorePage;
		}

		public List<MyFavoritesPartner> getPartnerList() {
			return partnerList;
		}

		public void setPartnerList(List<MyFavoritesPartner> partnerList) {
			this.partnerList = partnerList;
		}

	}
}

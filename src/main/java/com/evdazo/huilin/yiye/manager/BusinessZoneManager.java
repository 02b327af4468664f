/*
 * Parses a reply that carries two independent arrays, districtinfo and bizzoneinfo, into lists of
 * DBDistrict and DBBusinessZone objects built straight from each element. parseJson swallows any
 * exception and returns null, so one bad element in either array discards both lists.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.db.bean.DBBusinessZone;
import com.evdazo.huilin.yiye.db.bean.DBDistrict;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessZoneManager {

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

		private List<DBDistrict> districtList = new ArrayList<DBDistrict>();
		private List<DBBusinessZone> businessZoneList = new ArrayList<DBBusinessZone>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// Both lists stay empty when the status is not a success.
			if (isSucceed()) {

				// Each array is optional on its own: if districtinfo is missing or JSON null,
				// bizzoneinfo is still read, and the other way round.
				if (!jObj.isNull("districtinfo")) {
					JSONArray jArr = jObj.getJSONArray("districtinfo");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						districtList.add(new DBDistrict(jArr.getJSONObject(i)));
					}
				}
				if (!jObj.isNull("bizzoneinfo")) {
					JSONArray jArr = jObj.getJSONArray("bizzoneinfo");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						// Items keep the order of the JSON array, and no de-duplication is done.
						businessZoneList.add(new DBBusinessZone(jArr
								.getJSONObject(i)));
					}
				}
			}
		}

		public List<DBDistrict> getDistrictList() {
			return districtList;
		}

		public void setDistrictList(List<DBDistrict> districtList) {
			this.districtList = districtList;
		}

		public List<DBBusinessZone> getBusinessZoneList() {
			return businessZoneList;
		}

		public void setBusinessZoneList(List<DBBusinessZone> businessZoneList) {
			this.businessZoneList = businessZoneList;
		}

	}
}

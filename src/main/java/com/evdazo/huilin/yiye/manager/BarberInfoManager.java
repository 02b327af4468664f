/*
 * Parses a reply listing barbers into a Result with a hasmore flag and one BarberInfoBean per info
 * element; parseJSON catches only JSONException and returns null for it.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarberInfoManager {

	public Result parseJSON(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Result extends ResponseStatus {

		private boolean hasMore;

		private List<BarberInfoBean> barbers = new ArrayList<BarberInfoBean>();

		public boolean isHasMore() {
			return hasMore;
		}

		public List<BarberInfoBean> getBarbers() {
			return barbers;
		}

		public void setBarbers(List<BarberInfoBean> barbers) {
			this.barbers = barbers;
		}

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);

			// The status is not checked here; a missing hasmore reads as false.
			hasMore = jObj.optBoolean("hasmore");

			// With no info key at all, the barber list stays empty.
			if (jObj.has("info")) {
				JSONArray array = jObj.getJSONArray("info");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					BarberInfoBean b = new BarberInfoBean(o);
					barbers.add(b);
				}
			}

		}

	}

}

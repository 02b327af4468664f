/*
 * Wraps a points reply in a Result whose PointUser is never null: it is parsed on success and
 * built empty with the no-argument constructor otherwise. parseJSON returns null only when
 * construction throws.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.PointUser;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class PointUserManager {
	public static class Result extends ResponseStatus {

		private PointUser point;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed())
				this.point = new PointUser(jObj);
			else
				this.point = new PointUser();
		}

		public PointUser getPointUser() {
			return point;
		}

		public void setPointUser(PointUser point) {
			this.point = point;
		}

	}

	public PointUserManager.Result parseJSON(JSONObject jObj) {
		PointUserManager.Result result = null;
		try {
			result = new PointUserManager.Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Wraps a wealth reply in a Result that holds a UserWealthBean only on success and null otherwise.
 * parseJson prints any parsing exception and returns null, so callers must check both the return
 * value and isSucceed.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.model.UserWealthBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWealthManager {
	public static class Result extends ResponseStatus {

		private UserWealthBean wealthInfo;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				this.wealthInfo = new UserWealthBean(jObj);
			}
		}

		public UserWealthBean getWealthInfo() {
			return wealthInfo;
		}

		public void setWealthInfo(UserWealthBean wealthInfo) {
			this.wealthInfo = wealthInfo;
		}

	}

	public UserWealthManager.Result parseJson(JSONObject jObj) {
		UserWealthManager.Result result = null;
		try {
			result = new UserWealthManager.Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

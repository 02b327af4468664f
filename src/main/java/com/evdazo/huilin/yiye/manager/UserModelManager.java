/*
 * Wraps a user reply in a Result, building the UserModel only when the status reports success, so
 * a non-null Result can still carry no user. parseJSON prints any exception and returns null.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModelManager {

	public static class Result extends ResponseStatus {

		private UserModel user;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed())
				this.user = new UserModel(jObj);
		}

		public UserModel getUser() {
			return user;
		}

		public void setUser(UserModel user) {
			this.user = user;
		}

	}

	public UserModelManager.Result parseJSON(JSONObject jObj) {
		UserModelManager.Result result = null;
		try {
			result = new UserModelManager.Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Wraps a welcome reply in a Result whose WelcomeBean exists only on success. The constructor
 * declares no JSONException, so parseJson has no catch and any runtime exception reaches the
 * caller.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.model.WelcomeBean;

import org.json.JSONObject;

public class WelcomeManager {
	public static class Result extends ResponseStatus {

		private WelcomeBean welcomeBean;

		public Result(JSONObject jObj) {
			super(jObj);
			if (isSucceed()) {
				welcomeBean = new WelcomeBean(jObj);
			}
		}

		public WelcomeBean getWelcomeBean() {
			return welcomeBean;
		}

		public void setWelcomeBean(WelcomeBean welcomeBean) {
			this.welcomeBean = welcomeBean;
		}


	}

	public WelcomeManager.Result parseJson(JSONObject jObj) {
		WelcomeManager.Result result = new WelcomeManager.Result(jObj);
		return result;
	}
}

/*
 * Wraps a server JSON reply in a Result. ResponseStatus reads the status, and a MyWealthBean is
 * built only on success, so getWealthInfo returns null otherwise. parseJson catches nothing, so
 * any runtime exception reaches the caller.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyWealthBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONObject;

public class MyWealthManager {

	public static class Result extends ResponseStatus {

		private MyWealthBean wealthInfo;

		public Result(JSONObject jObj) {
			super(jObj);
			if (isSucceed()) {
				this.wealthInfo = new MyWealthBean(jObj);
			}
		}

		public MyWealthBean getWealthInfo() {
			return wealthInfo;
		}

		public void setWealthInfo(MyWealthBean wealthInfo) {
			this.wealthInfo = wealthInfo;
		}

	}

	public MyWealthManager.Result parseJson(JSONObject jObj) {
		MyWealthManager.Result result = new MyWealthManager.Result(jObj);
		return result;
	}

}

/*
 * Parses a payment reply into a Result whose PayBean is built from the whole JSON object rather
 * than a nested field; parseJson returns null if construction throws.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.PayBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class AliWebPayManager {
	public Result parseJson(JSONObject jObj){
		Result result = null;
		try {
			 result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static class Result extends ResponseStatus{
		private PayBean payBean;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// When the status is not a success, payBean stays null, so callers must check it.
			if(isSucceed()){
				payBean = new PayBean(jObj);
			}
		}

		public PayBean getPayBean() {
			return payBean;
		}

		public void setPayBean(PayBean payBean) {
			this.payBean = payBean;
		}
		
		
	}
}

/*
 * Builds a DetailResult from a partner detail reply; the PartnerDetailBean is created only when
 * the status reports success and is null otherwise.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.PartnerDetailBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDetailManger {
	public class DetailResult extends ResponseStatus {
		private PartnerDetailBean parterDetailBean;

		public PartnerDetailBean getParterDetailBean() {
			return parterDetailBean;
		}

		public void setParterDetailBean(PartnerDetailBean parterDetailBean) {
			this.parterDetailBean = parterDetailBean;
		}

		public DetailResult(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				this.parterDetailBean = new PartnerDetailBean(jObj);
			}
		}
	}

	public DetailResult parserJson(JSONObject jsonObject) {

		DetailResult result = null;
		// Only JSONException is caught, printed and turned into a null return; runtime exceptions
		// from the bean constructor still reach the caller.
		try {
			result = new DetailResult(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}
}

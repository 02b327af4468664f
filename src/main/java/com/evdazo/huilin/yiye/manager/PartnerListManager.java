/*
 * Parses a paged partner list reply into a Result holding the rows and a more-pages flag, both
 * filled only when the status reports success.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerListManager {

	public static class Result extends ResponseStatus {

		private boolean hasMorePage;
		private List<PartnerListBean> partnerList = new ArrayList<PartnerListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// optBoolean gives false when "hasmore" is missing or unparseable, so such a reply
				// reads as the last page instead of failing.
				this.hasMorePage = jObj.optBoolean("hasmore");
				// isNull covers both an absent key and JSON null, which leave the list empty. Each
				// array element must be an object, or getJSONObject throws and parseJson returns
				// null.
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						partnerList.add(new PartnerListBean(jArr.getJSONObject(i)));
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

		public List<PartnerListBean> getPartnerList() {
			return partnerList;
		}

		public void setPartnerList(List<PartnerListBean> partnerList) {
			this.partnerList = partnerList;
		}

	}

	public PartnerListManager.Result parseJson(JSONObject jObj) {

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

}

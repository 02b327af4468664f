/*
 * Parses a paged prebook order list reply into a Result holding orders in server order and a
 * more-pages flag, both set only when the status reports success. Otherwise the list is empty and
 * the flag false.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.PrebookOrderList;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrebookOrderListManager {

	public static class Result extends ResponseStatus {

		private boolean hasMore;

		private List<PrebookOrderList> mPrebookOrderList = new ArrayList<PrebookOrderList>();

		public Result(JSONObject jObj) throws JSONException {

			super(jObj);
			if (isSucceed()) {
				// "hasmore" must be present as a boolean; otherwise getBoolean throws before the
				// list is read and parseJson returns null.
				this.hasMore = jObj.getBoolean("hasmore");

				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						mPrebookOrderList.add(new PrebookOrderList(jArr.getJSONObject(i)));
					}
				}
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<PrebookOrderList> getmPrebookOrderList() {
			return mPrebookOrderList;
		}

		public void setmPrebookOrderList(List<PrebookOrderList> mPrebookOrderList) {
			this.mPrebookOrderList = mPrebookOrderList;
		}

	}

	public PrebookOrderListManager.Result parseJson(JSONObject jObj) {

		PrebookOrderListManager.Result result = null;
		try {
			// Exceptions are printed rather than rethrown, so callers must treat a null return as
			// an unreadable reply.
			result = new PrebookOrderListManager.Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

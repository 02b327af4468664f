// Stand-in for the Sina Weibo SDK: a list of statuses read from its JSON text.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
	public ArrayList<Status> statusList = new ArrayList<Status>();
	public int total_number;

	/**
	 * Only total_number and statuses are read here; the SDK's StatusList also parses the cursor
	 * fields.
	 */
	public static StatusList parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			StatusList list = new StatusList();
			list.total_number = json.optInt("total_number");
			JSONArray statuses = json.optJSONArray("statuses");
			if (statuses != null) {
				for (int i = 0; i < statuses.length(); i++) {
					list.statusList.add(Status.parse(statuses.getJSONObject(i)));
				}
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}

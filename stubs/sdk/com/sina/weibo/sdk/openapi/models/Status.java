// Stand-in for the Sina Weibo SDK: a posted status read from its JSON text.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
	public String id;
	public String text;

	public static Status parse(String jsonString) {
		try {
			return parse(new JSONObject(jsonString));
		} catch (JSONException e) {
			return null;
		}
	}

	static Status parse(JSONObject json) {
		Status status = new Status();
		status.id = json.optString("id");
		status.text = json.optString("text");
		return status;
	}
}

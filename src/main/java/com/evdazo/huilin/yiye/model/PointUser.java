/*
 * Holds a user's point value and the time it was gained, both kept as Strings read from
 * "integralvalue" and "getintegraltime". A missing or null key leaves its field null, and the
 * no-argument constructor leaves both null for the setters to fill.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PointUser {

	private String point;
	private String integralTime;

	public PointUser() {
	}

	public PointUser(JSONObject json) throws JSONException {

		if (!json.isNull("integralvalue")) {
			this.point = json.getString("integralvalue");
		}
		if (!json.isNull("getintegraltime"))
			this.integralTime = json.getString("getintegraltime");

	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getIntegralTime() {
		return integralTime;
	}

	public void setIntegralTime(String integralTime) {
		this.integralTime = integralTime;
	}

}

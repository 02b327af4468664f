/*
 * Keeps the image URL read from the "imageurl" key of a JSON object, or "" when that key is
 * missing.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

public class WelcomeBean {

	public WelcomeBean(JSONObject jObj) {
		this.imageUrl = jObj.optString("imageurl");
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	private String imageUrl;
	
}

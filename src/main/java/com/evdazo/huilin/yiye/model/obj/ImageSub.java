/*
 * Copies a photo id and URL out of a JSON object once at construction. Missing keys become empty
 * strings through optString, and there are no setters.
 */
package com.evdazo.huilin.yiye.model.obj;

import org.json.JSONObject;

public class ImageSub {
	private String photoid;
	private String photourl;

	public ImageSub(JSONObject jo) {
		photoid = jo.optString("photoid");
		photourl = jo.optString("photourl");
	}

	public String getPhotoid() {
		return photoid;
	}

	public String getPhotourl() {
		return photourl;
	}

}

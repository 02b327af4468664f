package com.evdazo.huilin.yiye.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 开通城市. Serializable because the list is handed to CityChangeActivity in an Intent.
 */
public class CityListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String cityCode;
	private String cityName;

	/**
	 * Missing keys give "".
	 */
	public CityListBean(JSONObject jObj) {
		this.cityCode = jObj.optString("citycode");
		this.cityName = jObj.optString("cityname");
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}
}

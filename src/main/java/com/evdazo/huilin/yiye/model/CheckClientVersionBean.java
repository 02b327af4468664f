package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

/**
 * 客户端版本检查结果
 */
public class CheckClientVersionBean {

	private boolean enable;// 是否有新版本可更新
	private String version;
	private String updateUrl;
	private String updateNote;

	/**
	 * A missing enable reads as false, meaning the current version is the newest.
	 */
	public CheckClientVersionBean(JSONObject jObj) {
		this.enable = jObj.optBoolean("enable");
		this.version = jObj.optString("version");
		this.updateUrl = jObj.optString("updateurl");
		this.updateNote = jObj.optString("updatenote");
	}

	public boolean isEnable() {
		return enable;
	}

	public String getVersion() {
		return version;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public String getUpdateNote() {
		return updateNote;
	}
}

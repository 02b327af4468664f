/*
 * Wraps the status part of a server reply: "result" and "notice" are copied as strings, missing
 * keys becoming "", and isSucceed reports success only for the exact result "1".
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

public class ResponseStatus {
	public ResponseStatus(JSONObject jObj){
		this.setValueFromJson(jObj);
	}
	
	public void setValueFromJson(JSONObject jObj){
		this.result = jObj.optString("result");
		this.notice = jObj.optString("notice");
	}
	
	public boolean isSucceed(){
		return "1".equals(this.result);
	}
	
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	private String notice;
	private String result;
}

package com.evdazo.huilin.yiye.model.obj;

/**
 * Status part of a response parsed with fastjson: JSON.parseObject fills result and notice
 * through the setters.
 */
public class BaseResponse {
	private String result;
	private String notice;

	/**
	 * Only a result equal to "1" counts as success.
	 */
	public boolean isSucceed() {
		return "1".equals(result);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}
}

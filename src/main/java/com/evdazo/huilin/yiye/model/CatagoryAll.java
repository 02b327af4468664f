/*
 * Holds one category entry (id, parent id, order number and name), read from a JSON object or set
 * by hand.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

public class CatagoryAll {
	private int catagoryId;
	private int catagoryParentId;
	private int orderNum;
	private String catagoryName;

	/**
	 * Leaves catagoryName null, whereas the JSON constructor never stores null there.
	 */
	public CatagoryAll() {
		super();
	}

	/**
	 * Missing id, parentid or ordernum become 0 and a missing name becomes ""; an explicit JSON
	 * null name becomes the text "null".
	 */
	public CatagoryAll(JSONObject jsonObject) {
		this.catagoryId = jsonObject.optInt("id");
		this.catagoryParentId = jsonObject.optInt("parentid");
		this.orderNum = jsonObject.optInt("ordernum");
		this.catagoryName = jsonObject.optString("name");
	}

	public int getCatagoryId() {
		return catagoryId;
	}

	public void setCatagoryId(int catagoryId) {
		this.catagoryId = catagoryId;
	}

	public int getCatagoryParentId() {
		return catagoryParentId;
	}

	public void setCatagoryParentId(int catagoryParentId) {
		this.catagoryParentId = catagoryParentId;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getCatagoryName() {
		return catagoryName;
	}

	public void setCatagoryName(String catagoryName) {
		this.catagoryName = catagoryName;
	}

	@Override
	public String toString() {
		return "CatagoryAll [catagoryId=" + catagoryId + ", catagoryParentId=" + catagoryParentId + ", orderNum=" + orderNum + ", catagoryName="
				+ catagoryName + "]";
	}
}

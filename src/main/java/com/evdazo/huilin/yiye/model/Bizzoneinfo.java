/*
 * Holds one business zone read from JSON: a centre point from the BaiduLongitude/BaiduLatitude
 * keys, a radius, a name, a sort number, a code and a parent id. A no-argument constructor plus
 * setters allow building one by hand.
 */
package com.evdazo.huilin.yiye.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Bizzoneinfo implements Serializable {

	public Bizzoneinfo() {
		super();
	}

	private static final long serialVersionUID = 1L;

	private double bLongitude; // 经度
	private double bLatitude; // 纬度
	private String parentId;
	private double radius; // 半径
	private String bName; // 名字
	private int bSortNum;// 排序号
	private String bCode;// 商圈编号

	public Bizzoneinfo(JSONObject jsonObject) {
		// Keys are case-sensitive and mixed: "BaiduLongitude", "BaiduLatitude" and "Radius" start
		// uppercase while the rest are lowercase. optDouble returns NaN, not 0, when a key is
		// missing or not numeric.
		this.bLongitude = jsonObject.optDouble("BaiduLongitude");
		this.bLatitude = jsonObject.optDouble("BaiduLatitude");
		this.parentId = jsonObject.optString("parentid");
		this.radius = jsonObject.optDouble("Radius");
		this.bName = jsonObject.optString("name");
		this.bSortNum = jsonObject.optInt("sortnum");
		this.bCode = jsonObject.optString("code");
	}

	public double getbLongitude() {
		return bLongitude;
	}

	public void setbLongitude(double bLongitude) {
		this.bLongitude = bLongitude;
	}

	public double getbLatitude() {
		return bLatitude;
	}

	public void setbLatitude(double bLatitude) {
		this.bLatitude = bLatitude;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public String getbName() {
		return bName;
	}

	public void setbName(String bName) {
		this.bName = bName;
	}

	public int getbSortNum() {
		return bSortNum;
	}

	public void setbSortNum(int bSortNum) {
		this.bSortNum = bSortNum;
	}

	/**
	 * Static accessor that returns the fixed serialVersionUID, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getbCode() {
		return bCode;
	}

	public void setbCode(String bCode) {
		this.bCode = bCode;
	}

	@Override
	public String toString() {
		return "Bizzoneinfo [bLongitude=" + bLongitude + ", bLatitude=" + bLatitude + ", parentId=" + parentId
				+ ", radius=" + radius + ", bName=" + bName + ", bSortNum=" + bSortNum + ", bCode=" + bCode + "]";
	}

}

// Stand-in for the Baidu location SDK: a plain holder of one location fix.
package com.baidu.location;

public class BDLocation {
	/** 卫星定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	/**
	 * Only these six values are kept; the SDK's BDLocation also carries radius, time, province and
	 * street, which this stub lacks.
	 */
	private double latitude;
	private double longitude;
	private String addrStr;
	private String city;
	private String cityCode;
	private int locType;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}
}

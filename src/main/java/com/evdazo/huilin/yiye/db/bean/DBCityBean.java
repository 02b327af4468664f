/*
 * Read-only view of one city row. The constructor copies each column of the current Cursor row
 * into a field, and the setters change only this copy, not the database. No table name or
 * ContentValues builder is defined here, so the class serves only for loading. provinceCode uses
 * the column name province_code, the same name DBProvinceBean reads.
 */
package com.evdazo.huilin.yiye.db.bean;

import android.database.Cursor;

public class DBCityBean
{
	/**
	 * Names of the columns the Cursor constructor looks up by name; the query may return them in
	 * any order but must return all of them.
	 */
	public static final String COLUMN_AUTO_ID = "auto_id";

	public static final String COLUMN_CITY_CODE = "city_code";
	public static final String COLUMN_CITY_NAME = "city_name";

	public static final String COLUMN_CITY_NAME_EN = "city_name_en";
	public static final String COLUMN_PROVINCE_CODE = "province_code";
	public static final String COLUMN_CITY_FULL_PIN = "city_full_pin";

	public static final String COLUMN_CITY_SHORT_PIN = "city_short_pin";
	public static final String COLUMN_TEL_AREA_CODE = "tel_area_code";
	public static final String COLUMN_POST_CODE = "post_code";

	public static final String COLUMN_SORT_NUM = "sort_num";
	public static final String COLUMN_STATUS = "status";

	/**
	 * Row id taken from auto_id; nothing shown here writes it back.
	 */
	private int autoId;

	private String cityCode;
	private String cityName;

	private String cityNameEn;
	private String provinceCode;
	private String cityFullPin;

	private String cityShortPin;
	private String telAreaCode;
	private String postCode;

	/**
	 * sortNum and status are copied as stored ints, with no range check or meaning applied here.
	 */
	private int sortNum;
	private int status;

	/**
	 * Reads eleven columns from the row the cursor is currently on, so the caller must position
	 * the cursor first. An absent column gives index -1 from getColumnIndex, and the read then
	 * throws.
	 */
	public DBCityBean(Cursor cursor)
	{
		autoId = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_ID));
		cityCode = cursor.getString(cursor.getColumnIndex(COLUMN_CITY_CODE));
		cityName = cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME));
		cityNameEn = cursor.getString(cursor.getColumnIndex(COLUMN_CITY_NAME_EN));
		provinceCode = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_CODE));
		cityFullPin = cursor.getString(cursor.getColumnIndex(COLUMN_CITY_FULL_PIN));
		cityShortPin = cursor.getString(cursor.getColumnIndex(COLUMN_CITY_SHORT_PIN));
		telAreaCode = cursor.getString(cursor.getColumnIndex(COLUMN_TEL_AREA_CODE));
		postCode = cursor.getString(cursor.getColumnIndex(COLUMN_POST_CODE));
		sortNum = cursor.getInt(cursor.getColumnIndex(COLUMN_SORT_NUM));
		status = cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS));
	}

	public int getAutoId()
	{
		return autoId;
	}

	public void setAutoId(int autoId)
	{
		this.autoId = autoId;
	}

	public String getCityCode()
	{
		return cityCode;
	}

	public void setCityCode(String cityCode)
	{
		this.cityCode = cityCode;
	}

	public String getCityName()
	{
		return cityName;
	}

	public void setCityName(String cityName)
	{
		this.cityName = cityName;
	}

	public String getCityNameEn()
	{
		return cityNameEn;
	}

	public void setCityNameEn(String cityNameEn)
	{
		this.cityNameEn = cityNameEn;
	}

	public String getProvinceCode()
	{
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode)
	{
		this.provinceCode = provinceCode;
	}

	public String getCityFullPin()
	{
		return cityFullPin;
	}

	public void setCityFullPin(String cityFullPin)
	{
		this.cityFullPin = cityFullPin;
	}

	public String getCityShortPin()
	{
		return cityShortPin;
	}

	public void setCityShortPin(String cityShortPin)
	{
		this.cityShortPin = cityShortPin;
	}

	public String getTelAreaCode()
	{
		return telAreaCode;
	}

	public void setTelAreaCode(String telAreaCode)
	{
		this.telAreaCode = telAreaCode;
	}

	public String getPostCode()
	{
		return postCode;
	}

	public void setPostCode(String postCode)
	{
		this.postCode = postCode;
	}

	public int getSortNum()
	{
		return sortNum;
	}

	public void setSortNum(int sortNum)
	{
		this.sortNum = sortNum;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Lists every field for logging; null strings appear as the text null.
	 */
	@Override
	public String toString()
	{
		return "DBCityBean [autoId=" + autoId + ", cityCode=" + cityCode + ", cityName=" + cityName + ", cityNameEn="
				+ cityNameEn + ", provinceCode=" + provinceCode + ", cityFullPin=" + cityFullPin + ", cityShortPin="
				+ cityShortPin + ", telAreaCode=" + telAreaCode + ", postCode=" + postCode + ", sortNum=" + sortNum
				+ ", status=" + status + "]";
	}
}

/*
 * Read-only view of one province row, filled by the Cursor constructor and otherwise changed only
 * in memory through setters. It has no table name, JSON constructor or ContentValues builder, so
 * nothing in it writes to the database. The code fields (provinceCode, capitalCode, countryCode)
 * are plain strings copied as stored, and nothing here checks them against other rows.
 */
package com.evdazo.huilin.yiye.db.bean;

import android.database.Cursor;

public class DBProvinceBean
{
	/**
	 * Column names the query must return; each is looked up by name, so the column order in the
	 * query does not matter.
	 */
	public static final String COLUMN_AUTO_ID = "auto_id";

	public static final String COLUMN_PROVINCE_CODE = "province_code";
	public static final String COLUMN_PROVINCE_FULL_PIN = "province_full_pin";

	public static final String COLUMN_PROVINCE_SHORT_PIN = "province_short_pin";
	public static final String COLUMN_PROVINCE_NAME = "province_name";
	public static final String COLUMN_PROVINCE_NAME_EN = "province_name_en";

	public static final String COLUMN_CAPITAL_CODE = "capital_code";
	public static final String COLUMN_COUNTRY_CODE = "country_code";

	public static final String COLUMN_SORT_NUM = "sort_num";
	public static final String COLUMN_STATUS = "status";

	private int autoId;

	private String provinceCode;
	private String provinceFullPin;

	/**
	 * Filled from COLUMN_PROVINCE_SHORT_PIN and exposed through getProvicneShortPin and
	 * setProvicneShortPin; renaming the field means renaming both accessors, every caller and the
	 * toString label.
	 */
	private String provicneShortPin;
	private String provinceName;
	private String provinceNameEn;

	private String capitalCode;
	private String countryCode;

	/**
	 * Read as ints, and any stored sort or status value is kept as given, with no range check.
	 */
	private int sortNum;
	private int status;

	/**
	 * Reads ten columns from the cursor's current row. The cursor must be positioned first and
	 * must hold all of them, since getColumnIndex gives -1 for an absent name and the read then
	 * throws.
	 */
	public DBProvinceBean(Cursor cursor)
	{
		autoId = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_ID));
		provinceCode = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_CODE));
		provinceFullPin = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_FULL_PIN));
		provicneShortPin = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_SHORT_PIN));
		provinceName = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_NAME));
		provinceNameEn = cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_NAME_EN));
		capitalCode = cursor.getString(cursor.getColumnIndex(COLUMN_CAPITAL_CODE));
		countryCode = cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY_CODE));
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

	public String getProvinceCode()
	{
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode)
	{
		this.provinceCode = provinceCode;
	}

	public String getProvinceFullPin()
	{
		return provinceFullPin;
	}

	public void setProvinceFullPin(String provinceFullPin)
	{
		this.provinceFullPin = provinceFullPin;
	}

	public String getProvicneShortPin()
	{
		return provicneShortPin;
	}

	public void setProvicneShortPin(String provicneShortPin)
	{
		this.provicneShortPin = provicneShortPin;
	}

	public String getProvinceName()
	{
		return provinceName;
	}

	public void setProvinceName(String provinceName)
	{
		this.provinceName = provinceName;
	}

	public String getProvinceNameEn()
	{
		return provinceNameEn;
	}

	public void setProvinceNameEn(String provinceNameEn)
	{
		this.provinceNameEn = provinceNameEn;
	}

	public String getCapitalCode()
	{
		return capitalCode;
	}

	public void setCapitalCode(String capitalCode)
	{
		this.capitalCode = capitalCode;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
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
	 * Prints the field under its own spelling provicneShortPin, so log searches must use that
	 * name.
	 */
	@Override
	public String toString()
	{
		return "DBProvinceBean [autoId=" + autoId + ", provinceCode=" + provinceCode + ", provinceFullPin="
				+ provinceFullPin + ", provicneShortPin=" + provicneShortPin + ", provinceName=" + provinceName
				+ ", provinceNameEn=" + provinceNameEn + ", capitalCode=" + capitalCode + ", countryCode="
				+ countryCode + ", sortNum=" + sortNum + ", status=" + status + "]";
	}

}

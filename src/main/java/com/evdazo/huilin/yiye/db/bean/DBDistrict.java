/*
 * Holds one district row with code, parent id, sort number and name. It is loaded from a Cursor on
 * the district table or from a server JSON object, and written back through
 * getContentValuesWithOutAutoId. Unlike DBBusinessZone, the JSON constructor lets a JSONException
 * escape, so one missing key stops the whole object from being built.
 */
package com.evdazo.huilin.yiye.db.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class DBDistrict
{
	public static final String TABLE_NAME = "district";
	
	public static final String COLUMN_AUTO_ID = "auto_id";

	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_SORT_NUMBER = "sort_number";
	public static final String COLUMN_NAME = "name";

	private int autoId;

	private String code;
	private String parentId;
	private int sortNumber;
	private String name;

	/**
	 * The cursor must be on a row holding all five columns; an absent column gives index -1 and
	 * the read throws.
	 */
	public DBDistrict(Cursor cursor)
	{
		autoId = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_ID));
		code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));
		parentId = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID));
		sortNumber = cursor.getInt(cursor.getColumnIndex(COLUMN_SORT_NUMBER));
		name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
	}
	
    /**
     * Leaves out auto_id so an insert or update never writes the id column; the four remaining
     * fields map one to one onto the COLUMN_ names.
     */
    public ContentValues getContentValuesWithOutAutoId()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CODE, code);
        contentValues.put(COLUMN_PARENT_ID, parentId);
        contentValues.put(COLUMN_SORT_NUMBER, sortNumber);
        contentValues.put(COLUMN_NAME, name);
        return contentValues;
    }
	
	/**
	 * Keys are read in the order code, parentid, sortnum, name, and the first missing or
	 * non-convertible key throws, so the caller gets no object. autoId stays 0 until setAutoId is
	 * called or the row is read back through the Cursor constructor.
	 */
	public DBDistrict(JSONObject jObj) throws JSONException
	{
		code = jObj.getString("code");
		parentId = jObj.getString("parentid");
		sortNumber = jObj.getInt("sortnum");
		name = jObj.getString("name");
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getParentId()
	{
		return parentId;
	}

	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public int getSortNumber()
	{
		return sortNumber;
	}

	public void setSortNumber(int sortNumber)
	{
		this.sortNumber = sortNumber;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getAutoId()
	{
		return autoId;
	}

	public void setAutoId(int autoId)
	{
		this.autoId = autoId;
	}

	@Override
	public String toString()
	{
		return "DBDistrict [autoId=" + autoId + ", code=" + code + ", parentId=" + parentId + ", sortNumber="
				+ sortNumber + ", name=" + name + "]";
	}

	

}

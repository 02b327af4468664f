/*
 * Holds one business-zone row: code, name, parent id, sort number, a Baidu longitude and latitude
 * pair, and a radius. An object is built either from a server JSON object or from a Cursor row of
 * the business_zone table. getContentValuesWithOutAutoId turns it back into column values for
 * writing. The Cursor constructor and the ContentValues builder share the COLUMN_ constants, but
 * the JSON keys differ from them (parentid, sortnum, BaiduLongitude, BaiduLatitude, Radius).
 */
package com.evdazo.huilin.yiye.db.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class DBBusinessZone
{
	/**
	 * Table name used with the COLUMN_ constants; auto_id is read from rows but never put into the
	 * values this class writes.
	 */
	public static final String TABLE_NAME = "business_zone";

	public static final String COLUMN_AUTO_ID = "auto_id";

	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_SORT_NUMBER = "sort_number";

	// 坐标：百度经度
	public static final String COLUMN_BAIDU_LONGITUDE = "baidu_longitude";
	// 坐标：百度纬度
	public static final String COLUMN_BAIDU_LATITUDE = "baidu_latitude";
	public static final String COLUMN_RADIUS = "radius";

	/**
	 * Set only by the Cursor constructor or setAutoId, so an object built from JSON keeps 0 here.
	 */
	private int autoId;

	private String code;
	private String name;
	private String parentId;
	private int sortNumber;

	// 坐标：百度经度
	private double baiduLongitude;
	// 坐标：百度纬度
	private double baiduLatitude;
	private double radius;

    /**
     * Builds the values for an insert or update without auto_id, so writing them never touches the
     * id column; every other field is put even when it is null or 0.
     */
    public ContentValues getContentValuesWithOutAutoId()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CODE, code);
        contentValues.put(COLUMN_CODE, code);
        contentValues.put(COLUMN_NAME, name);
        contentValues.put(COLUMN_PARENT_ID, parentId);
        contentValues.put(COLUMN_SORT_NUMBER, sortNumber);
        contentValues.put(COLUMN_BAIDU_LONGITUDE, baiduLongitude);
        contentValues.put(COLUMN_BAIDU_LATITUDE, baiduLatitude);
        contentValues.put(COLUMN_RADIUS, radius);
        return contentValues;
    }

	/**
	 * Each key is read in its own try block, so a missing or mistyped key only prints a stack
	 * trace and leaves that field at its default (null for strings, 0 for numbers) while the rest
	 * still load. For example, an object without "Radius" gives radius 0.0. autoId is not read
	 * from the JSON and stays 0.
	 */
	public DBBusinessZone(JSONObject jObj)
	{
		try
		{
			code = jObj.getString("code");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			name = jObj.getString("name");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			parentId = jObj.getString("parentid");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			// org.json converts a numeric string here, so "sortnum": "5" gives 5, while a
			// non-numeric string throws and leaves sortNumber at 0.
			sortNumber = jObj.getInt("sortnum");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			baiduLongitude = jObj.getDouble("BaiduLongitude");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			baiduLatitude = jObj.getDouble("BaiduLatitude");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		try
		{
			radius = jObj.getDouble("Radius");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The cursor must already be moved onto a row and must carry every column named above;
	 * getColumnIndex returns -1 for an absent name, and reading index -1 throws.
	 */
	public DBBusinessZone(Cursor cursor)
	{
		autoId = cursor.getInt(cursor.getColumnIndex(COLUMN_AUTO_ID));
		code = cursor.getString(cursor.getColumnIndex(COLUMN_CODE));
		name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		parentId = cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID));
		sortNumber = cursor.getInt(cursor.getColumnIndex(COLUMN_SORT_NUMBER));
		baiduLongitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_BAIDU_LONGITUDE));
		baiduLatitude = cursor.getDouble(cursor.getColumnIndex(COLUMN_BAIDU_LATITUDE));
		radius = cursor.getDouble(cursor.getColumnIndex(COLUMN_RADIUS));
	}

	@Override
	public String toString()
	{
		return "DBBusinessZone [autoId=" + autoId + ", code=" + code + ", name=" + name + ", parentId=" + parentId
				+ ", sortNumber=" + sortNumber + ", baiduLongitude=" + baiduLongitude + ", baiduLatitude="
				+ baiduLatitude + ", radius=" + radius + "]";
	}

	public int getAutoId()
	{
		return autoId;
	}

	public void setAutoId(int autoId)
	{
		this.autoId = autoId;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public double getBaiduLongitude()
	{
		return baiduLongitude;
	}

	public void setBaiduLongitude(double baiduLongitude)
	{
		this.baiduLongitude = baiduLongitude;
	}

	public double getBaiduLatitude()
	{
		return baiduLatitude;
	}

	public void setBaiduLatitude(double baiduLatitude)
	{
		this.baiduLatitude = baiduLatitude;
	}

	public double getRadius()
	{
		return radius;
	}

	public void setRadius(double radius)
	{
		this.radius = radius;
	}

}

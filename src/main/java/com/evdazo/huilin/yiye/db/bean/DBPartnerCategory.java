package com.evdazo.huilin.yiye.db.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row of the partner_category table. It is filled from a server JSON object or a cursor row, and
 * written back through getContentValusWithoutAutoId.
 */
public class DBPartnerCategory
{
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PARENT_ID = "parent_id";
	public static final String COLUMN_ORDER_NUMBER = "order_number";
	public static final String COLUMN_NAME = "name";

	private int id;
	/**
	 * 0 for a top-level category.
	 */
	private int parentId;
	private int orderNumber;
	private String name;

	/**
	 * The cursor must sit on a row that includes the four columns above.
	 */
	public DBPartnerCategory(Cursor cursor)
	{
		id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		parentId = cursor.getInt(cursor.getColumnIndex(COLUMN_PARENT_ID));
		orderNumber = cursor.getInt(cursor.getColumnIndex(COLUMN_ORDER_NUMBER));
		name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
	}

	/**
	 * Any missing or mistyped key throws and no object is created.
	 */
	public DBPartnerCategory(JSONObject jObj) throws JSONException
	{
		id = jObj.getInt("id");
		parentId = jObj.getInt("parentid");
		orderNumber = jObj.getInt("ordernum");
		name = jObj.getString("name");
	}

	/**
	 * auto_id is never put, so the database assigns it.
	 */
	public ContentValues getContentValusWithoutAutoId()
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_ID, id);
		contentValues.put(COLUMN_PARENT_ID, parentId);
		contentValues.put(COLUMN_ORDER_NUMBER, orderNumber);
		contentValues.put(COLUMN_NAME, name);
		return contentValues;
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return "DBPartnerCategory [id=" + id + ", parentId=" + parentId + ", orderNumber="
				+ orderNumber + ", name=" + name + "]";
	}
}

/*
 * Keeps a bundled SQLite file of provinces and cities and answers lookups on it. On first use the
 * file is copied from the app's assets into the app's database directory, then opened once and
 * held in the single shared instance. Every public method runs one query on the province or city
 * table and turns rows into beans through their Cursor constructors. Single lookups return the
 * first matching row or null, and list lookups return an empty list when nothing matches.
 */
package com.evdazo.huilin.yiye.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.db.bean.DBProvinceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBAreaManager {
	/**
	 * Created lazily by getSharedInstance and kept for the life of the process, together with its
	 * open database handle.
	 */
	private static DBAreaManager				instance;
	private final String						TAG				= DBAreaManager.class.getSimpleName();
	private final String						DB_FILE_NAME	= "area2.sqlite";
	private SQLiteDatabase						db;
	private final String						TABLE_PROVINCE	= "province";
	private final String						TABLE_CITY		= "city";

	/**
	 * Bound as the country_code argument in getAllProvincesOfChina, so only provinces with this
	 * code are returned.
	 */
	private final String						COUNTRY_CODE_CHINA	= "001";

	/**
	 * initDatabase must run before openDatabase, because openDatabase is given no create flag and
	 * expects the file to exist already.
	 */
	private DBAreaManager(Context context) {
		File file = context.getDatabasePath(DB_FILE_NAME);
		initDatabase(context, file);
		db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	private void initDatabase(Context context, File file) {
		// The copy happens only when the file is absent, so a file already on the device is never
		// overwritten by a newer asset.
		if (!file.exists()) {
			copyDBFileToFile(context, file);
		}
	}

	/**
	 * 把assets中的数据库文件拷贝到指定的文件
	 * 
	 * @param context
	 * @param file
	 */
	private void copyDBFileToFile(Context context, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		File parentFile = file.getParentFile();
		// The database directory may not exist yet on first launch, and FileOutputStream would
		// fail without it.
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		try {
			fos = new FileOutputStream(file);
			is = context.getAssets().open(DB_FILE_NAME);
			// Copies in 1 KB chunks and writes only len bytes each time, because the last read is
			// usually short: a 2500-byte asset is written as 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so the next exists check does not take a truncated
			// copy for a complete database.
			file.delete();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 单例使用Application的Context创建.
	 * 
	 * @param context
	 *            内部会使用getApplicationContext
	 */
	public static DBAreaManager getSharedInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored once
		// the instance exists.
		if (instance == null)
			instance = new DBAreaManager(context.getApplicationContext());
		return instance;
	}

	public List<DBProvinceBean> getAllProvincesOfChina() {
		List<DBProvinceBean> provinceList = new ArrayList<DBProvinceBean>();
		String sql = " country_code = ? ";
		Cursor cursor = db.query(TABLE_PROVINCE, null, sql, new String[] { COUNTRY_CODE_CHINA }, null, null, null);
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBProvinceBean province = new DBProvinceBean(cursor);
			provinceList.add(province);
			cursor.moveToNext();
		}
		cursor.close();
		return provinceList;
	}

	public DBProvinceBean getProvinceWithAutoId(int autoId) {
		String sql = " auto_id = ?";
		Cursor cursor = db.query(TABLE_PROVINCE, null, sql, new String[] { String.valueOf(autoId) }, null, null, null);
		DBProvinceBean province = null;
		// Only the first matching row is read; the result is null when no row has this auto_id.
		if (cursor.moveToFirst()) {
			province = new DBProvinceBean(cursor);
		}
		cursor.close();
		return province;
	}

	public DBProvinceBean getProvinceWithProvinceCode(String provinceCode) {
		DBProvinceBean province = null;
		// A null or empty code returns null without querying the database.
		if (!TextUtils.isEmpty(provinceCode)) {
			String sql = " province_code = ?";
			Cursor cursor = db.query(TABLE_PROVINCE, null, sql, new String[] { provinceCode }, null, null, null);
			if (cursor.moveToFirst()) {
				province = new DBProvinceBean(cursor);
			}
			cursor.close();
		}
		return province;
	}

	public DBProvinceBean getProvinceWithProvinceName(String provinceName) {
		String sql = " province_name = ?";
		Cursor cursor = db.query(TABLE_PROVINCE, null, sql, new String[] { provinceName }, null, null, null);
		DBProvinceBean province = null;
		if (cursor.moveToFirst()) {
			province = new DBProvinceBean(cursor);
		}
		cursor.close();
		return province;
	}

	public DBCityBean getCityWithAutoId(int autoId) {
		DBCityBean city = null;
		String sql = " auto_id = ?";
		Cursor cursor = db.query(TABLE_CITY, null, sql, new String[] { String.valueOf(autoId) }, null, null, null);
		if (cursor.moveToFirst()) {
			city = new DBCityBean(cursor);
		}
		cursor.close();
		return city;
	}

	public List<DBCityBean> getAllCities() {
		List<DBCityBean> list = new ArrayList<DBCityBean>();
		// No selection and no order, so every city row comes back in the table's own order.
		Cursor cursor = db.query(TABLE_CITY, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBCityBean city = new DBCityBean(cursor);
			list.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public DBCityBean getCityWithCityCode(String cityCode) {
		DBCityBean city = null;
		if (!TextUtils.isEmpty(cityCode)) {
			String sql = " city_code = ?";
			Cursor cursor = db.query(TABLE_CITY, null, sql, new String[] { cityCode }, null, null, null);
			if (cursor.moveToFirst()) {
				city = new DBCityBean(cursor);
			}
			cursor.close();
		}
		return city;
	}

	public List<DBCityBean> getCitiesWithProvinceCode(String provinceCode) {
		String sql = " province_code = ?";
		Cursor cursor = db.query(TABLE_CITY, null, sql, new String[] { provinceCode }, null, null, null);
		List<DBCityBean> cityList = new ArrayList<DBCityBean>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBCityBean city = new DBCityBean(cursor);
			cityList.add(city);
			cursor.moveToNext();
		}
		cursor.close();
		return cityList;
	}

	/**
	 * 搜索城市名,支持中文名,英文名,全拼和简拼
	 * 
	 * @param cityName
	 *            城市名
	 * @return
	 */
	public List<DBCityBean> searchCityWithName(String cityName) {
		List<DBCityBean> list = new ArrayList<DBCityBean>();
		if (!TextUtils.isEmpty(cityName)) {
			// Wraps the input for a substring match, for example "bei" becomes "%bei%"; any % or _
			// typed by the user also act as wildcards.
			cityName = "%" + cityName + "%";
			String sql = " city_name like ? or city_name_en like ? or city_full_pin like ? or city_short_pin like ?";
			// The same pattern is bound four times, once for each placeholder, so a row matches if
			// any of the four name columns contains the text.
			Cursor cursor = db.query(TABLE_CITY, null, sql, new String[] { cityName, cityName, cityName, cityName }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DBCityBean city = new DBCityBean(cursor);
				list.add(city);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public List<DBCityBean> getCityWithName(String cityName) {
		List<DBCityBean> list = new ArrayList<DBCityBean>();
		if (!TextUtils.isEmpty(cityName)) {
			// Exact match on the name column only; a list is returned because several rows may
			// share one name.
			String sql = " city_name = ?";
			Cursor cursor = db.query(TABLE_CITY, null, sql, new String[] { cityName }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DBCityBean city = new DBCityBean(cursor);
				list.add(city);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
}

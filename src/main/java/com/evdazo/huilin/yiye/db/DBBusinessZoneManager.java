/*
 * Keeps a local SQLite copy of districts and business zones, seeded on first use from a bundled
 * asset file and refreshed from the server. checkData is the entry point: when either table is
 * empty, or the last download is more than 24 hours old, it calls downloadData. downloadData posts
 * the user's city and province codes. On a successful reply, if the user's city has not changed
 * meanwhile, it records the download time in shared preferences, empties both tables, refills them
 * from the parsed result and notifies the listener. The query methods read the tables ordered by
 * sort_number.
 */
package com.evdazo.huilin.yiye.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.bean.DBBusinessZone;
import com.evdazo.huilin.yiye.db.bean.DBDistrict;
import com.evdazo.huilin.yiye.manager.BusinessZoneManager;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DBBusinessZoneManager {
	/**
	 * Created lazily by getSharedInstance; it holds the open database, so every caller shares one
	 * connection.
	 */
	private static DBBusinessZoneManager	instance				= null;
	private SQLiteDatabase					db;
	private final String					TAG						= DBBusinessZoneManager.class.getSimpleName();
	/**
	 * Name of the private preferences file that holds only the last download time.
	 */
	private final String					PREF_FILE_NAME			= "DBBusinessZoneManager";
	/**
	 * Read only for the province code in downloadData; the city code there is read through a
	 * separate instance built from the caller's context.
	 */
	private PreferencesManagerUtil				manager;
	/**
	 * Key for the last successful download time in milliseconds; 0 means no download is recorded
	 * or the data was cleared.
	 */
	private final String					PREF_DOWNLOAD_TIME		= "download_time";
	private final String					DB_FILE_NAME			= "business_zone.sqlite";

	/**
	 * The asset copy must come before openDatabase, which is given no create flag and needs the
	 * file to exist.
	 */
	private DBBusinessZoneManager(Context context) {
		File file = context.getDatabasePath(DB_FILE_NAME);
		initDatabase(context, file);
		db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		manager = new PreferencesManagerUtil(context);
	}

	private void initDatabase(Context context, File file) {
		// Copies only when the file is absent, so data saved by earlier downloads is kept across
		// launches.
		if (!file.exists()) {
			copyDBFileToFile(context, file);
		}
	}

	private void copyDBFileToFile(Context context, File file) {
		FileOutputStream fos = null;
		InputStream is = null;
		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		try {
			fos = new FileOutputStream(file);
			is = context.getAssets().open(DB_FILE_NAME);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Deletes a partly copied file so the next exists check does not accept it as
			// complete.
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
	public static DBBusinessZoneManager getSharedInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored.
		if (instance == null)
			instance = new DBBusinessZoneManager(context.getApplicationContext());
		return instance;
	}

	public void saveDistrict(List<DBDistrict> distric) {
		// All inserts in the list are committed together in one transaction instead of one commit
		// per row.
		db.beginTransaction();
		for (DBDistrict d : distric) {
			saveDistrict(d);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void saveDistrict(DBDistrict distric) {
		// The auto id column is left out so the database assigns it on insert.
		db.insert("district", null, distric.getContentValuesWithOutAutoId());
	}

	public List<DBDistrict> getAllDistricts() {
		LogUtil.i(TAG, "getAllDistricts");
		List<DBDistrict> list = new ArrayList<DBDistrict>();
		// Rows come back in ascending sort_number order, which is the display order used by every
		// list query here.
		Cursor cursor = db.query("district", null, null, null, null, null, "sort_number asc");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBDistrict district = new DBDistrict(cursor);
			list.add(district);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	private void clearDistricts() {
		db.delete("district", null, null);
	}

	public void saveBusinessZone(DBBusinessZone zone) {
		db.insert("business_zone", null, zone.getContentValuesWithOutAutoId());
	}

	public void saveBusinessZone(List<DBBusinessZone> businessList) {
		db.beginTransaction();
		for (DBBusinessZone b : businessList) {
			saveBusinessZone(b);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	private void clearBusinessZone() {
		db.delete("business_zone", null, null);
	}

	public List<DBBusinessZone> getAllBusinessZoneOfDistrict(String district_code) {
		List<DBBusinessZone> list = new ArrayList<DBBusinessZone>();
		if (!TextUtils.isEmpty(district_code)) {
			// Matches zones whose parent_id equals the given district code; a null or empty code
			// returns an empty list without querying.
			String sql = " ? = parent_id";
			Cursor cursor = db.query("business_zone", null, sql, new String[] { district_code }, null, null, "sort_number asc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DBBusinessZone zone = new DBBusinessZone(cursor);
				list.add(zone);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}

	public List<DBBusinessZone> getAllBusinessZone() {
		List<DBBusinessZone> list = new ArrayList<DBBusinessZone>();
		Cursor cursor = db.query("business_zone", null, null, null, null, null, "sort_number asc");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DBBusinessZone zone = new DBBusinessZone(cursor);
			list.add(zone);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}

	public DBBusinessZone getBusinessZoneWithCode(String code) {
		DBBusinessZone businessZone = null;
		String sql = " ? = code";
		// If several zones share a code, the one with the lowest sort_number is returned.
		Cursor cursor = db.query("business_zone", null, sql, new String[] { code }, null, null, "sort_number asc");
		if (cursor.moveToFirst()) {
			businessZone = new DBBusinessZone(cursor);
		}
		cursor.close();
		return businessZone;
	}

	/**
	 * 检测数据是否需要更新,
	 * 
	 * @param context
	 * @return 有数据(可能过期,过期时会后台下载最新数据)返回true,无数据时下载数据并返回false
	 */
	public boolean checkData(Context context) {
		LogUtil.d(TAG, "checkData");
		boolean isDataAvailable;
		List<DBDistrict> districtList = getAllDistricts();
		List<DBBusinessZone> zoneList = getAllBusinessZone();
		// If either table is empty, the cached data cannot be used: false is returned and a
		// download is started, with no listener to report when it ends.
		if (districtList.size() == 0 || zoneList.size() == 0) {
			LogUtil.d(TAG, "no data will download");
			isDataAvailable = false;
			downloadData(context, null);
		} else {
			isDataAvailable = true;
			long then = getDownloadTime(context);
			long now = System.currentTimeMillis();
			// 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, and it fits in an int. After
			// clearData stores 0, now minus 0 always exceeds it, so the data counts as expired.
			if (now - then > 1000 * 60 * 60 * 24) {
				LogUtil.d(TAG, "has data but expired,will download new");
				downloadData(context, null);
			} else {
				LogUtil.d(TAG, "has data and not expired");
			}
		}
		return isDataAvailable;
	}

	/**
	 * 清除数据
	 * 
	 * @param context
	 */
	public void clearData(Context context) {
		clearDistricts();
		clearBusinessZone();
		// Resetting the time to 0 makes the next checkData treat any data as expired, although
		// both tables are empty by then anyway.
		setDownloadTime(context, 0);
	}

	/**
	 * 下载数据
	 * 
	 * @param context
	 * @param listener
	 */
	public void downloadData(final Context context, final DownloadDataListener listener) {
		LogUtil.d(TAG, "downloadData");
		final PreferencesManagerUtil prefManager = new PreferencesManagerUtil(context);
		// An empty default is used so that a user with no saved city ends the download here,
		// without a request and without calling the listener.
		final String cityCode = prefManager.getUserCityCode("");
		LogUtil.d(TAG, "city code is " + cityCode);
		if (TextUtils.isEmpty(cityCode)) {
			LogUtil.d(TAG, "city code is empty,download stop");
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("imei", Constants.imei);
		bundle.putString("msisdn", Constants.userMobile);
		bundle.putString("citycode", cityCode);
		bundle.putString("provincecode", manager.getUserProvinceCode(""));
		LogUtil.d("bundle---"+bundle);
		// The request runs asynchronously; this method returns before any of the callbacks below
		// run, and the tables change only later inside onSuccess.
		ResponseClient.post("getdistrictlist", bundle, false, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				LogUtil.d(TAG, "onSuccess:" + response);
				BusinessZoneManager mamanger = new BusinessZoneManager();
				BusinessZoneManager.Result result = mamanger.parseJson(response);
				System.out.println("onSuccess:" + response);
				// 保证请求返回数据时, 用户没有切换城市
				if (result != null && result.isSucceed() && cityCode.equals(prefManager.getUserCityCode(""))) {
					// The time is stored first, then the old rows are deleted, so the lists below
					// replace the tables rather than being appended to them.
					setDownloadTime(context, System.currentTimeMillis());
					clearDistricts();
					clearBusinessZone();
					saveBusinessZone(result.getBusinessZoneList());
					saveDistrict(result.getDistrictList());
					// The listener is called only when a reply is accepted; a rejected reply or an
					// onFailure callback only logs, and the listener is never told.
					if (listener != null)
						listener.onDataDownloaded();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure:" + errorResponse);
			}

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.d(TAG, "onStart");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LogUtil.d(TAG, "onFinish");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.d(TAG, "onFailure:" + content);
			}
		});
	}

	private long getDownloadTime(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no time has been saved, which checkData treats as expired.
		long time = pref.getLong(PREF_DOWNLOAD_TIME, 0);
		return time;
	}

	private void setDownloadTime(Context context, long time) {
		SharedPreferences pref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		// commit writes to disk synchronously before returning, so the stored time is already
		// updated when this call returns.
		pref.edit().putLong(PREF_DOWNLOAD_TIME, time).commit();
	}

	/**
	 * Callback passed to downloadData. It is called once, after both tables have been refilled
	 * from an accepted reply.
	 */
	public interface DownloadDataListener {
		public void onDataDownloaded();
	}
}

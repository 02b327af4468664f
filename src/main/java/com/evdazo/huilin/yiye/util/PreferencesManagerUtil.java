/*
 * Keeps the app's local settings in one SharedPreferences file and exposes them as named getters
 * and setters: login details, located and mobile-registered province and city, SIM and device
 * identifiers, cache and reward timestamps, and switches such as push and Wi-Fi-only images. The
 * constructor opens the file and creates a single editor that every setter of the instance shares.
 * Each setter puts its value through that editor and commits before returning. Getters read
 * straight from the settings object and return the caller's default, or a fixed one, when the key
 * is absent. Arbitrary keys can be written through savePreference or savePreferences and read back
 * through the typed getString, getInt and getBoolean overloads.
 */
package com.evdazo.huilin.yiye.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.evdazo.huilin.yiye.model.UserModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 客户端本地存储管理器
 * */

public class PreferencesManagerUtil {
	/**
	 * Used as the log tag by the two location-province setters.
	 */
	private final String TAG = PreferencesManagerUtil.class.getSimpleName();

	/**
	 * Every key below is stored in this one file, so renaming it makes values written under the
	 * old name unreachable through this class.
	 */
	private static final String PREFS_NAME = "com.evdazo.huilin_preferences";//总的SharedPreferences名称
	//以下为各种Preferences名称
	/** 登录时用户名(手机号码)  */
	private static final String USER_MOBILE_PREFERENCE = "USER_MOBILE_PREFERENCE";
	/** 用户名对应的ID */
	private static final String USER_ID_PREFERENCE = "USER_ID_PREFERENCE";
	/** 登录时用户密码 */
	private static final String USER_PASSWORD_PREFERENCE = "USER_PASSWORD_PREFERENCE";

	/** SIM卡ID */
	private static final String SIM_ID_PREFERENCE = "SIM_ID";

	/** 当前定位城市的名称 */
	private static final String USER_CITY_NAME = "USER_CITY_NAME";
	/** 当前定位城市的CODE */
	private static final String USER_CITY_CODE = "USER_CITY_CODE";
	/** 城市信息 */
	private static final String CITY_INFO = "CITY_INFO";
	/** 用户信息 */
	private static final String USER_INFO = "USER_INFO";

	/** 上一次积分日期 */
	private static final String GETINTEGRAL_TIME = "GETINTEGRAL_TIME";
	/** 判断是否首次使用 */
	private static final String ISFIRST_COME = "ISFIRST_COME";
	
	/** 手机归宿地的省CODE */
	public static final String USER_MOBILE_PROVINCE_CODE = "USER_MOBILE_PROVINCE_CODE";
	/** 上次拉取数据(缓存)的时间 */
	private static final String PULL_TIME = "PULL_TIME";
	/** 是否推送 */
	private static final String PUSH_SWITCH = "PUSH_SWITCH";
	/**
	 * 当前定位坐标系统下的纬度
	 * */
	private static final String USER_LOCATION_LATITUDE = "USER_LOCATION_LATITUDE";
	/**
	 * 当前定位坐标系统下的经度
	 * */
	private static final String USER_LOCATION_LONGITUDE = "USER_LOCATION_LONGITUDE";
	/**
	 * 当前定位坐标系统下的省
	 * */
	private static final String USER_LOCATION_PROVINCE_NAME = "USER_LOCATION_PROVINCE_NAME";
	/**
	 * 当前定位坐标系统下的省CODE
	 * */
	public static final String USER_LOCATION_PROVINCE_CODE = "USER_LOCATION_PROVINCE_CODE";
	/** 当前定位坐标系统下的市 */
	private static final String USER_LOCATION_CITY_NAME = "USER_LOCATION_CITY_NAME";
	/** 当前定位坐标系统提供者的名称 */
	private static final String USER_LOCATION_PROVIDER = "USER_LOCATIOIN_PROVIDER";
	/**
	 * A separate key from USER_LOCATION_PROVINCE_CODE and USER_MOBILE_PROVINCE_CODE, so the three
	 * province codes are stored and read independently.
	 */
	private static final String USER_PROVINCE_CODE = "USER_PROVINCE_CODE";
	
	//是否开启省流量模式，即有WIFI可以看图，没有WIFI不可以看图
	private static final String ISSHOWIMAGE_BYWIFI_SWITCH = "ISSHOWIMAGE_BYWIFI_SWITCH";
	/** 用户地图上次显示的缩放大小 */
	private static final String MAP_ZOOM_LEVEL = "MAP_ZOOM_LEVEL";

	/**
	 * One editor is shared by all setters of this instance, and each setter's commit writes
	 * whatever that editor holds.
	 */
	private SharedPreferences.Editor editor;
	protected SharedPreferences settings;

	public PreferencesManagerUtil(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		settings = context.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
	}

	/**
	 * 清除已保存的用户信息
	 * 
	 * */
	public void clearUserInfo() {
		// Only the login-related keys are removed; located city, province, switches, device ID and
		// timestamps survive a logout.
		editor.remove(USER_INFO);
		editor.remove(USER_MOBILE_PREFERENCE);
		editor.remove(USER_ID_PREFERENCE);
		editor.remove(USER_PASSWORD_PREFERENCE);
		editor.remove(USER_MOBILE_PROVINCE_CODE);
		// A single commit applies all five removals together.
		editor.commit();
	}
	
	/**
	 * 获取用户的ID
	 * 
	 * @return 用户id,如果没有就返回默认值defaultValue
	 * 
	 * */
	public String getUserId(String defaultValue) {
		return getString(USER_ID_PREFERENCE, defaultValue);
	}

	/**
	 * 设置用户的ID
	 * 
	 * @param userId
	 *            用户id
	 * */
	public void setUserId(String userId) {
		savePreference(USER_ID_PREFERENCE, userId);
	}

	/**
	 * 获取用户的手机号码
	 * 
	 * @return 用户的手机号码，如果没有就返回默认值defaultValue
	 * 
	 * */
	public String getUserMobile(String defaultValue) {
		return getString(USER_MOBILE_PREFERENCE, defaultValue);
	}
	/**
	 * 设置用户的手机号码
	 * 
	 * @param userMobile
	 *            用户的手机号码
	 * */
	public void setUserMobile(String userMobile) {
		savePreference(USER_MOBILE_PREFERENCE, userMobile);
	}
	
	/**
	 * 获取用户的定位城市
	 * 
	 * @return 定位的城市列表
	 * 
	 * */
	public String getCity() {
		// Returns null when nothing was saved, and callers get the raw JSON text to parse
		// themselves.
		return getString(CITY_INFO,null);
	}
	/**
	 * 设置用户的定位城市
	 * 
	 * @param response
	 *            用户定位的城市列表
	 * */
	public void setCity(JSONObject response) {
		// Stores the JSON object's text form; a null response throws NullPointerException before
		// anything is written.
		savePreference(CITY_INFO, response.toString());
	}
	
	/**
	 * 获取用户的信息
	 * 
	 * @return 用户信息
	 * 
	 * */
	public String getUser() {
		return getString(USER_INFO,null);
	
	}
	/**
	 * 设置用户的信息
	 * 
	 * @param userInfo
	 *            用户信息
	 * */
	public void setUser(UserModel userInfo) {
		// Stored as the model's JSON string, so getUser hands back that string rather than a
		// UserModel.
		savePreference(USER_INFO, userInfo.toJsonString());

	}
	/**
	 * 获取用户的手机密码
	 * 
	 * @return 用户的手机密码，如果没有就返回默认值defaultValue
	 * 
	 * */
	public String getUserPassword(String defaultValue) {
		return getString(USER_PASSWORD_PREFERENCE, defaultValue);
	}
	/**
	 * 设置用户的手机密码
	 * 
	 * @param psd
	 *            用户的手机密码
	 * */
	public void setUserPassword(String psd) {
		savePreference(USER_PASSWORD_PREFERENCE, psd);
	}

	public void setMobileProvinceCode(String provinceCode) {
		savePreference(USER_MOBILE_PROVINCE_CODE, provinceCode);
	}

	public String getMobileProvinceCode(String defaultValue) {
		return getString(USER_MOBILE_PROVINCE_CODE, defaultValue);
	}


	/**
	 * 设置用户当前定位城市的CODE
	 * 
	 * @param userCityCode
	 *            用户城市的CODE
	 * */
	public void setUserCityCode(Context context, String userCityCode) {
		getUserCityCode("");
		
		savePreference(USER_CITY_CODE, userCityCode);
	}
	
	
	/**
	 * 获取用户当前定位城市的CODE
	 * 
	 * @return 用户城市的CODE
	 * */
	public String getUserCityCode(String defaultValue) {
		return getString(USER_CITY_CODE, defaultValue);
	}

	public void setUserProvinceCode(String userProvinceCode) {
		savePreference(USER_PROVINCE_CODE, userProvinceCode);
	}

	public String getUserProvinceCode(String defaultValue) {
		return getString(USER_PROVINCE_CODE, defaultValue);
	}


	public void setUserLocationProvinceCode(String provinceCode) {
    	LogUtil.d(TAG,"setUserLocationProvinceCode:"+provinceCode);
		// Writes straight through the shared editor instead of savePreference, with the same
		// result for a String value.
		editor.putString(USER_LOCATION_PROVINCE_CODE, provinceCode);
		editor.commit();
	}
	
	public void setUserLocationProvinceName(String provinceName) {
    	LogUtil.d(TAG,"setUserLocationProvinceName:"+provinceName);
		editor.putString(USER_LOCATION_PROVINCE_NAME, provinceName);
		editor.commit();
	}
	public String getUserLocationProvinceCode(String defaultValue) {
		// The caller's default is returned whenever setUserLocationProvinceCode has never run.
		String provinceCode = settings.getString(USER_LOCATION_PROVINCE_CODE, defaultValue);
		return provinceCode;
	}
	public String getUserLocationProvinceName(String defaultValue) {
		String provinceName = settings.getString(USER_LOCATION_PROVINCE_NAME, defaultValue);
		return provinceName;
	}
	public void setUserLocationCityName(String cityName) {
		editor.putString(USER_LOCATION_CITY_NAME, cityName);
		editor.commit();
	}
	public String getUserLocationCityName(String defaultValue) {
		String cityName = settings.getString(USER_LOCATION_CITY_NAME, defaultValue);
		return cityName;
	}

	/**
	 * 获取SIM卡ID
	 * @param defaultValue 默认值
	 * @return SIM卡ID，如果没有就返回默认值defaultValue
	 */
	public String getSIMId(String defaultValue) {
		return getString(SIM_ID_PREFERENCE, defaultValue);
	}
	public void setSIMId(String simId) {
		savePreference(SIM_ID_PREFERENCE, simId);
	}

	public void setUserCityName(String userCityName) {
		 savePreference(USER_CITY_NAME, userCityName);
	}
	/**
	 * 获取用户当前城市的名称
	 * 
	 * @return 用户城市的名称
	 * */
	public String getUserCityName(String defaultValue) {
		return getString(USER_CITY_NAME, defaultValue);
	}
	/**
	 * 保存数据到本地存储中
	 * 
	 * @param preferenceName
	 *            preference名称 <br>
	 *            只保存Integer、String、Boolean、Float、Long类型的数据，其他类型不保存
	 * */
	public void savePreference(String preferenceName, Object obj) {
		// Picks the typed put by the value's runtime class. For example, savePreference("K", 3)
		// autoboxes 3 to Integer and stores it with putInt, after which getInt("K") returns 3 but
		// getString("K") throws ClassCastException because the stored type differs.
		if (obj instanceof Integer) {
			editor.putInt(preferenceName, (Integer) obj);
		} else if (obj instanceof String) {
			// For a String value, String.valueOf returns the same text.
			editor.putString(preferenceName, String.valueOf(obj));
		} else if (obj instanceof Boolean) {
			editor.putBoolean(preferenceName, (Boolean) obj);
		} else if (obj instanceof Float) {
			editor.putFloat(preferenceName, (Float) obj);
		} else if (obj instanceof Long) {
			editor.putLong(preferenceName, (Long) obj);
		}
		// Commit runs even when the value matched no branch (null, Double or any other type), so
		// such a call changes nothing on disk. Its boolean result is not checked.
		editor.commit();
	}
	/**
	 * 保存数据到本地存储中
	 * 
	 * @param cv
	 *            ContentValues序列,已经根据值的类型自己判断了解析类型
	 * */
	public void savePreferences(ContentValues cv) {
		// Each entry goes through savePreference, so it is committed as it is stored, and entries
		// whose type is not one of the five supported are skipped.
		for (Map.Entry<String, Object> m : cv.valueSet()) {
			Object obj = m.getValue();
			savePreference(m.getKey(), obj);
		}
		editor.commit();
	}

	/**
	 * 获取String类型数据
	 * 
	 * @param preferenceName
	 *            名称
	 * @param defaultValue
	 *            默认值
	 * */
	public String getString(String preferenceName, String defaultValue) {
		return settings.getString(preferenceName, defaultValue);
	}

	/**
	 * 获取String类型数据，默认值为空字符串
	 * 
	 * @param preferenceName
	 *            名称
	 * */
	public String getString(String preferenceName) {
		// Returns an empty string rather than null for a missing key.
		return settings.getString(preferenceName, "");
	}

	/**
	 * 获取int类型数据
	 * 
	 * @param preferenceName
	 *            名称
	 * @param defaultValue
	 *            默认值
	 * */
	public int getInt(String preferenceName, int defaultValue) {
		return settings.getInt(preferenceName, defaultValue);
	}
	
	
	/**
	 * 获取int类型数据，默认值为0
	 * 
	 * @param preferenceName
	 *            名称
	 * */
	public int getInt(String preferenceName) {
		return settings.getInt(preferenceName, 0);
	}

	/**
	 * 获取boolean类型数据
	 * 
	 * @param preferenceName
	 *            名称
	 * @param defaultValue
	 *            默认值
	 * */
	public boolean getBoolean(String preferenceName, boolean defaultValue) {
		return settings.getBoolean(preferenceName, defaultValue);
	}

	/**
	 * 获取boolean类型数据，默认值为false
	 * 
	 * @param preferenceName
	 *            名称
	 * */
	public boolean getBoolean(String preferenceName) {
		return settings.getBoolean(preferenceName, false);
	}
	/**
	 * 存储上次获取缓存的时间
	 * 
	 * @param time
	 *            时间
	 * */
	public void savePullTime(String time) {
		editor.putString(PULL_TIME, time);
		editor.commit();
	}
	/**
	 * 获取上次缓存的时间
	 * 
	 * @return 上次缓存的时间
	 * */
	public String getPullTime() {
		return settings.getString(PULL_TIME, "");
	}

	
	/**
	 * 存储是否首次使用
	 * 
	 * @param isFirst
	 *            是否首次使用
	 * */
	public void saveIsFirstCome(boolean  isFirst) {
		editor.putBoolean(ISFIRST_COME, isFirst);
		editor.commit();
	}
	/**
	 * 获取是否首次使用
	 * 
	 * @return 是否首次使用，默认为true
	 * */
	public boolean isFirstCome() {
		// Defaults to true, so a fresh install counts as first use until saveIsFirstCome(false) is
		// called.
		return settings.getBoolean(ISFIRST_COME, true);
	}
	
	
	/**
	 * 存储上次获取积分的时间
	 * 
	 * @param time
	 *            时间
	 * */
	public void saveIntegralTime(String time) {
		editor.putString(GETINTEGRAL_TIME, time);
		editor.commit();
	}
	/**
	 * 获取上次获积分的时间
	 * 
	 * @return 上次获积分的时间
	 * */
	public String getIntegralTime(String defaultTime) {
		return settings.getString(GETINTEGRAL_TIME, defaultTime);
	}
	/**
	 * 是否打开推送功能
	 * 
	 * @param on
	 *            推送开关，true为打开，false为关闭
	 * */
	public void setPushSwitch(boolean on) {
		editor.putBoolean(PUSH_SWITCH, on);
		editor.commit();
	}
	/**
	 * 是否打开推送
	 * 
	 * @return 推送开关，是否打开推送，true为打开，false为关闭
	 * */
	public boolean getPushWitch() {
		// Defaults to true, so push counts as on until the user turns it off.
		return settings.getBoolean(PUSH_SWITCH, true);
	}
	
	/**
	 * 设置是否开启省流量模式，即有WIFI可以看图，没有WIFI不可以看图
	 * @param on 是否开启
	 */
	public void setImageByWifiSwitch(boolean on) {
		editor.putBoolean(ISSHOWIMAGE_BYWIFI_SWITCH, on);
		editor.commit();
	}

	/**
	 * 是否开启省流量模式，即有WIFI可以看图，没有WIFI不可以看图
	 * @return 是否开启省流量模式
	 */
	public boolean isImageByWifiSwitch() {
		// Defaults to false, so images load on any network until the switch is set.
		return settings.getBoolean(ISSHOWIMAGE_BYWIFI_SWITCH, false);
	}
	/**
	 * 设置用户地图上次显示的缩放大小
	 * @param zoomLevel 地图缩放大小
	 */
	public void setMapZoomLevel(int zoomLevel) {
		editor.putInt(MAP_ZOOM_LEVEL, zoomLevel);
		editor.commit();
	}
	
	public int getMapZoomLevel(int defaultLevel) {
		return settings.getInt(MAP_ZOOM_LEVEL, defaultLevel);
	}
	
	public void setDeviceID(String uuid) {
		// DEVICE_ID is declared further down, which is allowed because a static constant can be
		// referenced from a method regardless of its position.
		editor.putString(DEVICE_ID, uuid);
		editor.commit();
	}
	
	public String getDeviceID(String defaultLevel) {
		return settings.getString(DEVICE_ID, defaultLevel);
	}

	private static final String DEVICE_ID = "DEVICE_ID";

	public void setAppGuidShowedVersionName(String versionName) {
		editor.putString(APP_GUIDE_SHOWED_VERSION_NAME, versionName);
		editor.commit();
	}
	
	public String getAppGuidShowedVersionName(String defaultLevel) {
		// Returns the version name last saved by setAppGuidShowedVersionName, or the caller's
		// default when none was saved.
		return settings.getString(APP_GUIDE_SHOWED_VERSION_NAME, defaultLevel);
	}

	private static final String APP_GUIDE_SHOWED_VERSION_NAME = "APP_GUIDE_SHOWED_VERSION_NAME";

	public void setDetectedNewVersion(String versionName) {
		editor.putString(DETECTED_NEW_VERSION, versionName);
		editor.commit();
	}
	
	public String getDetectedNewVersion(String defaultName) {
		// Returns the version name last saved by setDetectedNewVersion, or the caller's default
		// when none was saved.
		return settings.getString(DETECTED_NEW_VERSION, defaultName);
	}
	
	private static final String DETECTED_NEW_VERSION = "DETECTED_NEW_VERSION";

}

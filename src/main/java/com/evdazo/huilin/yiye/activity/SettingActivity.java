/*
 * Settings screen with a push-notification toggle, an image-loading toggle and a cache-clearing
 * action. onCreate routes every clickable view to onClick and sets both buttons from the saved
 * preferences. Each toggle click inverts the stored flag, saves it, then shows it on the button.
 * Cache clearing runs as a background task between a loading indicator and a completion message.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;

import java.io.File;

/****
 * 设置Activity
 * 包括：图片加载开关、推送开关、清除缓存
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private String			TAG = SettingActivity.class.getSimpleName();

	private App		mApp;

	private PreferencesManagerUtil	mPrefManager;

	private Button	mPushToggleButton;

	private Button	mImageShowToggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
		mApp = (App) getApplication();
		((TextView) findViewById(R.id.tv_title)).setText("设 置");
		findViewById(R.id.btn_back).setOnClickListener(SettingActivity.this);
		mPrefManager = new PreferencesManagerUtil(SettingActivity.this);

		findViewById(R.id.clear_cache_layout).setOnClickListener(SettingActivity.this);
		mPushToggleButton = (Button) findViewById(R.id.push_toggleButton);
		mPushToggleButton.setOnClickListener(SettingActivity.this);
		mImageShowToggleButton = (Button) findViewById(R.id.image_toggleButton);// 自动载入图片
		mImageShowToggleButton.setOnClickListener(SettingActivity.this);

		// Buttons start out matching the saved preferences before any click can flip them.
		setPushSwitchStatus(mPrefManager.getPushWitch());
		setImageSwitchStatus(mPrefManager.isImageByWifiSwitch());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_cache_layout:
			clearCache();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.push_toggleButton:
			// The new value comes from the stored flag, not the button: a saved true becomes
			// false, is written back, and the button is deselected.
			boolean nextSwitchPush = !mPrefManager.getPushWitch();
			mPrefManager.setPushSwitch(nextSwitchPush);
			setPushSwitchStatus(nextSwitchPush);
			break;
		case R.id.image_toggleButton:
			boolean b = !mPrefManager.isImageByWifiSwitch();
			mPrefManager.setImageByWifiSwitch(b);
			setImageSwitchStatus(b);
			break;
		default:
			break;
		}
	}

	/****
	 * 清除缓存
	 */
	private void clearCache() {
		// Deletion runs off the UI thread, while onPreExecute and onPostExecute run on it to show
		// and then hide the loading message.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
				deleteAllFilesOfDir(new File(Constants.STORAGE_CACHE_FOLDE_ROOT));
				deleteAllFilesOfDir(new File(Constants.TT_TEMP));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				hideLoading();
				showMsg(R.string.setting_clear_cache_ed);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading(R.string.setting_clear_cache_ing);
			}
		}.execute();
	}

	/****
	 * 递归删除文件夹下的所有文件（保留文件夹）
	 * 
	 * @param path
	 */
	public static void deleteAllFilesOfDir(File path) {
		// A missing folder is a no-op, so clearing a cache folder that was never created does
		// nothing.
		if (!path.exists())
			return;
		String[] files = path.list();
		// list() returns null for a non-directory or unreadable path, and then nothing is deleted.
		// A false result from delete() is ignored.
		if (files != null) {
			for (String fileName : files) {
				File tempFile = new File(path, fileName);
				if (tempFile.isFile()) {
					tempFile.delete();
				} else {
					// Anything that is not a plain file is emptied recursively, and the directory
					// itself is left in place.
					deleteAllFilesOfDir(tempFile);
				}
			}
		}
	}

	/***
	 * 设置推送开关
	 * 
	 * @param pushStatus
	 */
	private void setPushSwitchStatus(boolean pushStatus) {
		boolean isOpen = pushStatus;
		if (isOpen) {
			mPushToggleButton.setSelected(true);
		} else {
			mPushToggleButton.setSelected(false);
		}
	}

	/**
	 * Mirrors the image preference onto the button's selected state, as setPushSwitchStatus does
	 * for push.
	 */
	private void setImageSwitchStatus(boolean status) {
		boolean isOpen = status;
		if (isOpen) {
			mImageShowToggleButton.setSelected(true);
		} else {
			mImageShowToggleButton.setSelected(false);
		}
	}
}

/*
 * Builds the "more" tab screen, which routes taps to the scanner, shake, invite, feedback, about,
 * settings, service dialing, sharing, version checking and logout. On create, and again when a new
 * intent arrives, it shows or hides the logout button by login state and runs a silent version
 * check. A user-started check shows a loading dialog and then either an update dialog or an
 * up-to-date toast. Logout clears the stored user and weibo auth, clears image and file caches on
 * a background task, and destroys the personal tab in the parent FrameActivity. CustomDialog takes
 * its title and button text from static fields, so each dialog sets them just before construction.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.CheckClientVersionManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.CheckClientVersionBean;
import com.evdazo.huilin.yiye.service.AppUpdateService;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.sina.AccessTokenKeeper;
import com.evdazo.huilin.yiye.util.sina.SinaWeiboManager;
import com.evdazo.huilin.yiye.util.tencent.TencentWeiboManager;
import com.evdazo.huilin.yiye.util.tencent.weixin.WeiXinManager;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.io.File;

import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements View.OnClickListener
{

	private String TAG = "MoreActivity";
	/**
	 * The only request code onActivityResult handles itself; any other code goes to super.
	 */
	private final int REQUESTCODE_SCANING = 1;
	private String shareText;
	private HightLightButton mExitBtn;
	/**
	 * Becomes true once a check gets a successful result; onNewIntent uses it to skip repeat
	 * checks.
	 */
	private boolean isCheckVersion;
	private TextView mVersionText;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initWidgets();
		showOrHideLogoutButton();
		checkAppVersion(false);
	}

	private void initWidgets()
	{
		// Built once and used by both weibo share cases; the WeiXin cases format their own copy.
		shareText = getString(R.string.more_share_app, "www.shop.example");
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title)).setText("更 多");

		findViewById(R.id.myrelativelayout_scaner).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_shake).setOnClickListener(this);
		findViewById(R.id.rel_check_version).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_suggest).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_setting).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_about).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_invite).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_service_phone).setOnClickListener(this);

		mExitBtn = (HightLightButton) findViewById(R.id.btn_exit_user);
		mExitBtn.setOnClickListener(this);
		
		mVersionText = (TextView) findViewById(R.id.tv_check_version_tips);
	}

	@Override
	public void onClick(View v)
	{
		// The switch is on view id; unknown ids fall to default and do nothing.
		int id = v.getId();
		switch (id)
		{
		case R.id.myrelativelayout_scaner:
			Intent scanerIntent = new Intent(this, CaptureActivity.class);
			startActivityForResult(scanerIntent, REQUESTCODE_SCANING);
			break;
		case R.id.myrelativelayout_shake:
			gotoNewActivity(this, ShakeActivity.class);
			break;
		case R.id.myrelativelayout_weixin_friends:
			new WeiXinManager().share2Weixin(this, getString(R.string.app_name), getString(R.string.more_share_app, "www.shop.example"), null, null,
					WeiXinManager.ShareType.TEXT, true);
			break;
		case R.id.myrelativelayout_weixin:
			new WeiXinManager().share2Weixin(this, getString(R.string.app_name), getString(R.string.more_share_app, "www.shop.example"), "www.shop.example",
					BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), WeiXinManager.ShareType.LINK, false);
			break;
		case R.id.myrelativelayout_tencentweibo:
			new TencentWeiboManager().sharedToWeibo(this, shareText, new TencentWeiboManager.SharedStatusListener()
			{

				@Override
				public void sharedSucess()
				{
				}

				@Override
				public void sharedFailed(String errMsg)
				{
					LogUtil.d(TAG, errMsg);
				}
			});
			break;
		case R.id.myrelativelayout_sinaweibo:
			SinaWeiboManager mSinaWeiboManager = new SinaWeiboManager(this);
			WeiboAuth mWeiboAuth = mSinaWeiboManager.getmWeiboAuth();
			mSinaWeiboManager.shareToWeibo(this, shareText, mWeiboAuth, new SinaWeiboManager.WeiboSharedListener()
			{

				@Override
				public void success(com.sina.weibo.sdk.openapi.models.Status status)
				{
					LogUtil.d(TAG, "status:" + status.text);
					// A successful Sina share also closes this screen.
					MoreActivity.this.finish();
				}

				@Override
				public void failed(String error)
				{
					LogUtil.d(TAG, error);
				}
			});
			break;
		case R.id.myrelativelayout_invite:
			gotoNewActivity(this, MoreInviteFriendActivity.class);
			break;
		case R.id.rel_check_version:
			checkAppVersion(true);
			break;
		case R.id.myrelativelayout_suggest:
			gotoNewActivity(this, FeedBackActivity.class);
			break;
		case R.id.myrelativelayout_about:
			gotoNewActivity(this, AboutUsActivity.class);
			break;
		case R.id.myrelativelayout_service_phone:
			// Dashes are stripped so the dial page receives digits only.
			OpenPageManager.openSystemDialPage(this, "020-55501234".replace("-", ""));
			break;
		case R.id.myrelativelayout_setting:
			gotoNewActivity(this, SettingActivity.class);
			break;
		case R.id.btn_exit_user:
			checkExit();
			break;
		default:
			break;
		}
	}

	private void checkExit()
	{
		// These static fields must be set before construction; here the title is left empty.
		CustomDialog.titleText = "";
		CustomDialog.posBtnText = "退 出";
		CustomDialog dialog = new CustomDialog(this, getString(R.string.confirm_exit), new CustomDialog.CustomDialogCallBack()
		{

			@Override
			public void confirm()
			{
				// Order matters: stored user data is cleared first, so showOrHideLogoutButton then
				// sees no login and hides the button. This requires the activity to be hosted by a
				// FrameActivity, because getParent() is cast to it.
				loginOut(MoreActivity.this);
				// Kept in a field so onDestroy can cancel it.
				task = new ClearTask();
				task.execute();
				showOrHideLogoutButton();
				((FrameActivity) getParent()).destoryTabContent(FrameActivity.TAB_INDEX_PERSONAL);
				showMsg("已退出当前用户");
			}

			@Override
			public void cancel()
			{

			}
		});
		// Outside touches do not close the dialog, but the back key does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void showOrHideLogoutButton()
	{
		if (hasLogin())
		{
			LogUtil.w(TAG, "hasLogin");
			mExitBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			LogUtil.w(TAG, "notLogin");
			mExitBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Static so other screens can log out the same way. It clears saved user info, re-runs
	 * Constants.InitValue, and clears the Sina access token and Tencent auth data.
	 */
	public static void loginOut(Context context)
	{
		PreferencesManagerUtil manager = new PreferencesManagerUtil(context);
		manager.clearUserInfo();
		Constants.InitValue(context);
		AccessTokenKeeper.clear(context);
		TencentWeiboManager.clearAuthInfos(context);
	}

	/**
	 * Sends the current Constants.userId and app versionName to "checkclientversion"; the handler
	 * decides what to show.
	 */
	public static void checkAppVersion(Context context, JsonHttpResponseHandler responseHandler)
	{
		Bundle b = new Bundle();
		b.putString("customerid", Constants.userId);
		b.putString("version", versionName);
		b.putString("devicetype", "android");
		ResponseClient.post("checkclientversion", b, false, responseHandler);
	}

	private ClearTask task;

	/**
	 * When isComing is true, the user tapped "check version": a loading dialog, an update dialog
	 * or a toast follows. When false, the check is silent and only the label changes.
	 */
	private void checkAppVersion(final boolean isComing)
	{
		checkAppVersion(this, new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, JSONObject response)
			{
				super.onSuccess(statusCode, response);
				LogUtil.d(TAG, "onSuccess:" + response);
				CheckClientVersionManager.Result result = new CheckClientVersionManager().parseJson(response);
				// A null or failed result changes nothing and leaves isCheckVersion false, so the
				// next onNewIntent retries.
				if (result != null && result.isSucceed())
				{
					isCheckVersion = true;
					final CheckClientVersionBean versionBean = result.getVerionInfo();
					// When an update is enabled, a silent check marks the label as a new version,
					// while a user check opens the update dialog and leaves the label unchanged.
					if (versionBean.isEnable())
					{
						if (isComing)
						{
							findNewVersion(versionBean);
						}
						else
						{
							mVersionText.setText(getString(R.string.has_new_version));
							mVersionText.setSelected(true);
						}
					}
					else
					{
						if (isComing)
						{
							showMsg(R.string.check_client_version_current_is_newest);
						}
						mVersionText.setText(getString(R.string.check_client_version_current_is_newest));
						mVersionText.setSelected(false);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse)
			{
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure:" + errorResponse);
			}

			@Override
			public void onStart()
			{
				super.onStart();
				if (isComing)
					showLoading(R.string.check_version_working);
			}

			@Override
			public void onFinish()
			{
				super.onFinish();
				// Runs for silent checks too, even though those never showed a loading dialog.
				hideLoading();
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				LogUtil.d(TAG, "onFailure:" + content);
			}
		});
	}

	private void findNewVersion(final CheckClientVersionBean versionBean)
	{
		// The response arrives asynchronously, so the dialog is skipped if the activity has
		// already been destroyed.
		if (isBaseDestroyed)
			return;
		CustomDialog.CustomDialogCallBack upCallBack = new CustomDialog.CustomDialogCallBack()
		{
			@Override
			public void confirm()
			{
				// With a usable SD card, AppUpdateService downloads the update; otherwise the
				// update URL opens in the system browser.
				if (Engine.IsCanUseSdCard())
				{
					Intent intent = new Intent(MoreActivity.this, AppUpdateService.class);// 指定下载服务
					intent.putExtra("downloadUrl", versionBean.getUpdateUrl());
					intent.putExtra("updateVersion", versionBean.getVersion());
					startService(intent);
				}
				else
				{
					OpenPageManager.openBrowserOfSystem(MoreActivity.this, versionBean.getUpdateUrl());
				}
			}

			@Override
			public void cancel()
			{

			}
		};
		CustomDialog.titleText = "版本更新提示";
		CustomDialog.posBtnText = getString(R.string.check_client_version_update_now);
		CustomDialog updateDialog = new CustomDialog(this, versionBean.getUpdateNote(), upCallBack);
		updateDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed; the user must pick a button.
		updateDialog.setCancelable(false);
		updateDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUESTCODE_SCANING:
			if (resultCode == RESULT_OK)
			{
				// Assumes an OK result always carries extras with a "result" string.
				String scanResult = data.getExtras().getString("result");
				showScanResult(scanResult);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void showScanResult(final String scanResult)
	{
		CustomDialog.titleText = "扫描结果";
		// Only http or https text gets an "open link" button; other text is shown with an empty
		// positive-button label. confirm() checks the prefix again before opening.
		if (scanResult != null && (scanResult.startsWith("http://") || scanResult.startsWith("https://")))
		{
			CustomDialog.posBtnText = getString(R.string.scan_open_link);
		}
		else
		{
			CustomDialog.posBtnText = "";
		}
		CustomDialog dialog = new CustomDialog(this, scanResult, new CustomDialog.CustomDialogCallBack()
		{
			@Override
			public void confirm()
			{
				if (scanResult != null && (scanResult.startsWith("http://") || scanResult.startsWith("https://")))
				{
					OpenPageManager.openBrowserOfApp(MoreActivity.this, scanResult);
				}
			}

			@Override
			public void cancel()
			{

			}
		});
		dialog.show();
	}

	/**
	 * Clears the image loader's disc and memory caches, then deletes the files under the cache
	 * root, all on a background thread.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			LogUtil.i(TAG, "clear");
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			SettingActivity.deleteAllFilesOfDir(new File(Constants.STORAGE_CACHE_FOLDE_ROOT));
			return null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// cancel(false) does not interrupt doInBackground, and doInBackground never checks for
		// cancellation, so clearing that has started runs to the end.
		if (task != null && !task.isCancelled())
			task.cancel(false);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The login state may have changed while the activity was reused, so the button is
		// refreshed; the version check repeats only if none has succeeded yet.
		showOrHideLogoutButton();
		if (!isCheckVersion)
		{
			checkAppVersion(false);
		}
	}
}

/*
 * Posts a text status to Tencent Weibo through the Tencent SDK. sharedToWeibo rejects empty text,
 * cuts it to 140 characters and reads APP_KEY and APP_KEY_SEC from the SDK config. If no token is
 * stored, or the stored one has expired, it starts SSO authorization and does not post; otherwise
 * it calls addWeibo. Authorization and posting share state only through the SDK's shared
 * persistent keys: onAuthPassed writes ACCESS_TOKEN, EXPIRES_IN, OPEN_ID and AUTHORIZETIME, and
 * the check and post methods read them back. clearAuthInfos wipes the stored values.
 */
package com.evdazo.huilin.yiye.util.tencent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.evdazo.huilin.yiye.util.LogUtil;

public class TencentWeiboManager {
	private static String TAG = TencentWeiboManager.class.getSimpleName();
	private final int MSG_MAX_LENGTH = 140;
	/** 微博api对象 **/
	private WeiboAPI mWeiboAPI;
	/** 微博用户信息 **/
	private AccountModel mAccountModel;

	/**
	 * 分享内容到微博
	 * 
	 * @param context
	 * @param msg
	 * @param listener
	 */
	public void sharedToWeibo(final Context context, String msg,final SharedStatusListener listener) {
		if (TextUtils.isEmpty(msg)) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context, "分享内容不可为空", 0).show();
			return;
		}

		if (msg.length() > MSG_MAX_LENGTH) {
			// The ellipsis keeps the result at exactly 140: 137 characters plus "...".
			msg = msg.substring(0, MSG_MAX_LENGTH - 3) + "...";
		}

		LogUtil.d(TAG, "shared-msg:" + msg);

		// Long.valueOf throws NumberFormatException if APP_KEY is missing or not numeric, and this
		// happens before any auth check.
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");

		// When authorization runs, this message is dropped; it is posted only on a later call that
		// finds a fresh token.
		if (!isAuthorized(context) || isAuthorizeExpired(context)) {
			LogUtil.d(TAG, "notAuth...");
			auth(context, appid, app_secket);
		} else {
			LogUtil.d(TAG, "hasAuth...");
			addWeibo(context, msg,listener);
		}

	}

	/**
	 * 授权分享到微博
	 * 
	 * @param context
	 */
	private void addWeibo(final Context context, String content,final SharedStatusListener listener) {
		Toast.makeText(context, "正在发送...", 0).show();
		String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
		String open_id = Util.getSharePersistent(context, "OPEN_ID");
		// The account needs both the stored token and the open id written by onAuthPassed.
		mAccountModel = new AccountModel(accessToken);
		mAccountModel.setOpenID(open_id);
		mWeiboAPI = new WeiboAPI(mAccountModel);
		HttpCallback mCallBack = new HttpCallback() {
			public void onResult(Object object2) {
				// A null result is ignored, and the listener is not called.
				if (object2 != null) {
					ModelResult modelResult = (ModelResult) object2;
					// Expiry is checked before success, so an expired token reports failure with
					// the server's message, the same way as the final branch.
					if (modelResult.isExpires()) {
						Toast.makeText(context, modelResult.getError_message(), Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.sharedFailed(modelResult.getError_message());
						}
					} else if (modelResult.isSuccess()) {
						// 操作成功返回结果
						Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
						Log.d("分享成功", object2.toString());
						if (listener != null) {
							listener.sharedSucess();
						}
					} else {
						// 操作失败返回错误码和错误信息
						Toast.makeText(context, modelResult.getError_message(), Toast.LENGTH_SHORT).show();
						if (listener != null) {
							listener.sharedFailed(modelResult.getError_message());
						}
					}
				}
			}
		};
		// 请求接口发送微博
		mWeiboAPI.addWeibo(context, content, "json", 0.0, 0.0, 0, 0, mCallBack, null, 4);
	}

	/**
	 * 退出清理登陆信息
	 * 
	 * @param context
	 */
	public static void clearAuthInfos(Context context) {
		// Removes every stored value, including the token, so the next share goes through
		// authorization again.
		Util.clearSharePersistent(context);
	}

	/**
	 * 判断登陆是否过期
	 * 
	 * @param context
	 * @return
	 */
	private boolean isAuthorizeExpired(Context context) {
		String authorizeTimeStr = Util.getSharePersistent(context, "AUTHORIZETIME");
		LogUtil.d("authorizeTimeStr: " + authorizeTimeStr);
		String expiresTime = Util.getSharePersistent(context, "EXPIRES_IN");
		LogUtil.d("expiresTime : " + expiresTime);
		long systemCurrentTime = System.currentTimeMillis() / 1000;
		// Missing values count as not expired, leaving isAuthorized to reject the missing token.
		if (expiresTime == null || authorizeTimeStr == null) {
			return false;
		}
		// Both values are in seconds: authorized at 1000 with expires_in 3600, the token counts as
		// expired once the current second passes 4600.
		if ((Long.valueOf(authorizeTimeStr) + Long.valueOf(expiresTime)) < systemCurrentTime) {
			return true;
		}
		return false;

	}

	/**
	 * 判断是否授权
	 * 
	 * @param context
	 * @return
	 */
	private boolean isAuthorized(Context context) {
		String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
		String expiresIn = Util.getSharePersistent(context, "EXPIRES_IN");
		String AuthorizeTime = Util.getSharePersistent(context, "AUTHORIZETIME");
		LogUtil.e(TAG, "AccessToken=" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
		LogUtil.e(TAG, "ExpiresTime=" + expiresIn);
		LogUtil.e(TAG, "AuthorizeTime=" + AuthorizeTime);
		// Only the token's presence is checked here; expiry is handled separately by
		// isAuthorizeExpired.
		if (TextUtils.isEmpty(accessToken)) {
			return false;
		}
		return true;

	}

	/**
	 * SSO设置认证参数进行认证
	 * 
	 * @param context
	 * @param appid
	 * @param app_secket
	 */
	private void auth(final Context context, long appid, String app_secket) {

		// SSO设置认证参数进行认证
		AuthHelper.register(context, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				LogUtil.d(TAG, "onWeiBoNotInstalled");
				LogUtil.d(TAG, "你没有安装微博客户端");

				// Each of the four callbacks unregisters the helper, so the listener is released
				// whatever the outcome.
				AuthHelper.unregister(context);
				// Without a usable client, authorization falls back to the SDK's Authorize
				// activity.
				Intent i = new Intent(context, Authorize.class);
				context.startActivity(i);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				LogUtil.d(TAG, "onWeiboVersionMisMatch");
				LogUtil.d(TAG, "您的微博客户端版本过低,需要升级V3.8.1以后才能使用");

				AuthHelper.unregister(context);

				Intent i = new Intent(context, Authorize.class);
				context.startActivity(i);
			}

			@Override
			public void onAuthFail(int result, String err) {
				LogUtil.d(TAG, "result : " + result);
				AuthHelper.unregister(context);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				LogUtil.d(TAG, "AuthHelper pass");
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				// Stored in seconds to match the arithmetic in isAuthorizeExpired.
				Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
				AuthHelper.unregister(context);
			}
		});
		// The listener must be registered before auth starts, or the result would have no
		// receiver.
		AuthHelper.auth(context, "");
	}

	public interface SharedStatusListener {
		public void sharedSucess();

		public void sharedFailed(String msg);
	}

}

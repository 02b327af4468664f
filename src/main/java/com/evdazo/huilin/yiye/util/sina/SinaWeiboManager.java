/*
 * Posts a text status to Sina Weibo through the Weibo SDK. The constructor builds the auth helper
 * from the fixed key, redirect URL and scope. setmSsoHandler starts SSO authorization, and its
 * AuthListener saves a valid token through AccessTokenKeeper. shareToWeibo rejects empty text,
 * cuts it to 140 characters and checks the stored token with hasAuth; only then does addWeibo post
 * it with StatusesAPI and report back through WeiboSharedListener. A token must therefore be
 * stored before shareToWeibo can post anything.
 */
package com.evdazo.huilin.yiye.util.sina;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.Status;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.evdazo.huilin.yiye.activity.BaseActivity;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.util.Date;

public class SinaWeiboManager {
	private final String	TAG					= SinaWeiboManager.class.getSimpleName();

	// 微博分享
	private final String	CONSUMER_KEY		= "YOUR_SINA_APP_KEY";
	private final String	REDIRECT_URL		= "http://www.sina.com";
	private final String	SCOPE				= "email,direct_messages_read,direct_messages_write,"
														+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
														+ "follow_app_official_microblog,"
														+ "invitation_write";
	/**
	 * Upper bound used by getLengthLimitedString, counting the appended ellipsis.
	 */
	private final int		MAX_WEIBO_LEGNTH	= 140;

	/** 微博授权认证助手 **/
	private WeiboAuth		mWeiboAuth;
	private SsoHandler		mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private Context			mContext;

	private WeiboAuth.AuthInfo mAuthInfo;

	public SinaWeiboManager(Context context) {
		mContext = context;
		mWeiboAuth = new WeiboAuth(context, CONSUMER_KEY, REDIRECT_URL, SCOPE);
		mAuthInfo = new WeiboAuth.AuthInfo(context, CONSUMER_KEY, REDIRECT_URL, SCOPE);
	}

	public WeiboAuth getmWeiboAuth() {
		return mWeiboAuth;
	}

	/**
	 * Creates a new SsoHandler on each call and starts authorization at once; the result reaches
	 * AuthListener, which persists the token that hasAuth later reads.
	 */
	public void setmSsoHandler(BaseActivity activity, WeiboAuth weiboAuth) {
		mSsoHandler = new SsoHandler(activity, weiboAuth);
		mSsoHandler.authorize(new AuthListener());
	}

	public SsoHandler getmSsoHandler(BaseActivity activity) {
		return mSsoHandler;
	}

	public void shareToWeibo(BaseActivity activity, String msg, WeiboAuth weiboAuth,
			WeiboSharedListener mListener) {

		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(mContext, "分享内容不可为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The length limit is applied only after the empty check, so substring never sees an empty
		// message.
		msg = getLengthLimitedString(msg);

		if (hasAuth(mContext)) {
			LogUtil.d(TAG, "已授权...");
			addWeibo(msg, mListener);
		} else {
			LogUtil.d(TAG, "未授权...");
		}
	}

	private void addWeibo(String msg, final WeiboSharedListener mListener) {
		Toast.makeText(mContext, "正在发送...", Toast.LENGTH_SHORT).show();
		// Reads the token again from storage instead of using mAccessToken, so a token saved in an
		// earlier session also works.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
		StatusesAPI statusesAPI = new StatusesAPI(accessToken);

		RequestListener requestListener = new RequestListener() {

			@Override
			public void onWeiboException(WeiboException exception) {
				LogUtil.e(TAG, exception.getMessage());
				ErrorInfo info = ErrorInfo.parse(exception.getMessage());
				Toast.makeText(mContext, info.toString(), Toast.LENGTH_LONG).show();
				if (mListener != null) {
					mListener.failed(exception.getMessage());
				}
			}

			@Override
			public void onComplete(String response) {
				// An empty response ends here without calling the listener.
				if (!TextUtils.isEmpty(response)) {
					LogUtil.d(TAG, response);
					// The JSON prefix picks the parser: a status list is only logged, while a
					// single created status counts as a successful post.
					if (response.startsWith("{\"statuses\"")) {
						// 调用 StatusList#parse 解析字符串成微博列表对象
						StatusList statuses = StatusList.parse(response);
						if (statuses != null && statuses.total_number > 0) {
							LogUtil.d(TAG, "获取微博信息流成功, 条数: " + statuses.statusList.size());
						}
					} else if (response.startsWith("{\"created_at\"")) {
						// 调用 Status#parse 解析字符串成微博对象
						Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
						Status status = Status.parse(response);
						LogUtil.d(TAG, "发送一送微博成功, id = " + status.id);
						if (mListener != null) {
							mListener.success(status);
						}
					} else {
						LogUtil.d(TAG, response);
					}

				}

			}
		};

		statusesAPI.update(msg, "0.0", "0.0", requestListener);

	}

	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Also kept in mAccessToken; only a session-valid token is persisted, so hasAuth stays
			// false after a failed grant.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
				LogUtil.d(TAG, "save token success");
				Toast.makeText(mContext, "授权成功！", Toast.LENGTH_LONG).show();
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					// The code from the callback bundle is appended when present, giving for
					// example "授权失败(code=21330)".
					message = message + "(code=" + code + ")";
				}
				LogUtil.d(TAG, "Msg:" + message);
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			LogUtil.d(TAG, "授权取消");
			Toast.makeText(mContext, "授权取消！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.d(TAG, "授权异常：" + e.getMessage());
		}
	}

	@SuppressWarnings("static-access")
	public String getLengthLimitedString(String msg) {
		// A 200-character message becomes its first 137 characters plus "..." (140 in all); a
		// message of exactly 140 is returned unchanged.
		if (msg.length() > MAX_WEIBO_LEGNTH) {
			return msg.substring(0, MAX_WEIBO_LEGNTH - 3) + "...";
		}
		return msg;
	}

	/** 判断是否已经授权了 */
	public boolean hasAuth(Context mContext) {
		Oauth2AccessToken tokenT = AccessTokenKeeper.readAccessToken(mContext);
		// The token itself is never logged, only whether one is present.
		LogUtil.e(TAG, "token=" + (TextUtils.isEmpty(tokenT.getToken()) ? "" : "***"));
		LogUtil.e(TAG, "expiresTime=" + tokenT.getExpiresTime());
		LogUtil.e(TAG, "uid=" + tokenT.getUid());
		boolean flag = false;

		if (!TextUtils.isEmpty(tokenT.getToken())) {
			// The stored expiry is in epoch milliseconds, so it can go straight into Date and be
			// compared with the current time.
			Date time = new Date(tokenT.getExpiresTime());

			if (new Date().before(time)) {
				flag = true;
			} else {
				// 过期
				flag = false;
			}
		}

		return flag;
	}

	/**
	 * 微博分享完成的监听器
	 * 
	 */
	public interface WeiboSharedListener {
		/** 微博分享完成 */
		public void success(Status status);

		/** 微博分享失败 */
		public void failed(String result);
	}
}

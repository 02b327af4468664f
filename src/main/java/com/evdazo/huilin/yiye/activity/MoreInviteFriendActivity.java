/*
 * Offers four ways to invite friends to the app: two WeChat shares through WeiXinManager, a Sina
 * Weibo post through SinaWeiboManager, and a QQ share through the Tencent SDK, plus a back button
 * that closes the screen. onClick sends each tapped row to its share call. The Weibo path keeps
 * its SsoHandler in a field so that onActivityResult can pass the single sign-on result back to
 * it. Until the Weibo row has been tapped that field is null, and activity results are ignored.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.models.Status;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.sina.SinaWeiboManager;
import com.evdazo.huilin.yiye.util.tencent.weixin.WeiXinManager;

public class MoreInviteFriendActivity extends BaseActivity implements
		View.OnClickListener {

	private int shareType = 1;
	private int mExtarFlag = 0;

	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Static, so one Tencent instance is shared by every instance of this activity, and it is
	 * replaced with a new one on each onCreate.
	 */
	private static Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_invite_friend);

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

		findViewById(R.id.myrelativelayout_weixin_friends).setOnClickListener(
				this);
		findViewById(R.id.myrelativelayout_weixin).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_qq).setOnClickListener(this);
		findViewById(R.id.myrelativelayout_sinaweibo).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText("邀请好友");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Sends plain text only, with TEXT type and the final flag true; no URL and no bitmap are
		// passed.
		case R.id.myrelativelayout_weixin_friends:
			WeiXinManager weiXinWexin = new WeiXinManager();
			weiXinWexin.share2Weixin(this, getString(R.string.app_name),
					getString(R.string.more_share_app, "www.shop.example"),
					null, null, WeiXinManager.ShareType.TEXT, true);
			break;
		// Unlike the row above, this sends a LINK share carrying the site address and the launcher
		// icon decoded to a bitmap, with the final flag false.
		case R.id.myrelativelayout_weixin:
			WeiXinManager weiXin = new WeiXinManager();
			weiXin.share2Weixin(
					this,
					getString(R.string.app_name),
					getString(R.string.more_share_app, "www.shop.example"),
					"www.shop.example",
					BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher),
					WeiXinManager.ShareType.LINK, false);
			break;
		case R.id.myrelativelayout_sinaweibo:
			SinaWeiboManager mSinaWeiboManager = new SinaWeiboManager(this);
			// 实例化授权对象并保存授权对象
			WeiboAuth mWeiboAuth = mSinaWeiboManager.getmWeiboAuth();
			mSinaWeiboManager.setmSsoHandler(this, mWeiboAuth);
			// 保存单点登录回调
			mSsoHandler = mSinaWeiboManager.getmSsoHandler(this);
			mSinaWeiboManager.shareToWeibo(this,
					getString(R.string.more_share_app, "www.shop.example"),
					mWeiboAuth, new SinaWeiboManager.WeiboSharedListener() {
						@Override
						public void success(Status status) {
							showToast("分享成功");
							// The invite screen closes once the post succeeds; on failure it stays
							// open so the user can tap again.
							finish();
						}

						@Override
						public void failed(String errorMessage) {
							showToast(errorMessage);
						}
					});
			break;
		case R.id.myrelativelayout_qq:
			onClickShare();
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Builds the QQ share request as a Bundle of fixed keys: req_type 1, a title, a summary, the
	 * target URL, an empty image URL and the app name, plus cflag taken from mExtarFlag, which is
	 * 0 here. The outcome comes back through qqShareListener.
	 */
	private void onClickShare() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "分享来自 示例商城");
		params.putString("summary", "亲，快来试试吧");
		params.putString("targetUrl", "http://www.shop.example");
		params.putString("imageUrl", "");
		params.putString("appName", "示例商城（中国)");
		params.putInt("cflag", mExtarFlag);
		mTencent.shareToQQ(this, params, qqShareListener);

	}

	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5) {
				showToast("分享取消");
			}
		}

		@Override
		public void onComplete(Object response) {
			showToast("onComplete: " + response.toString());
		}

		@Override
		public void onError(UiError e) {
			showToast("onError: " + e.errorMessage);
		}
	};

	/**
	 * Weibo single sign-on reports back through this activity's result, so the result must reach
	 * the handler saved on the Weibo tap for authorization to complete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}

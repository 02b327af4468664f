/*
 * Shares text or a web link to WeChat through the Tencent SDK, either to a single chat or to the
 * timeline. share2Weixin rejects empty text and then runs an AsyncTask. Its background step
 * creates the api, checks that WeChat is installed and supports the request, registers the app id,
 * and then hands off to shareTextMsg or shareLinkMsg. Those two build a SendMessageToWX.Req and
 * send it through the shared api field, so they rely on it having been created and registered
 * first. Status messages reach the activity on the UI thread through publishProgress, and the
 * loading indicator is shown before the task and hidden after it.
 */
package com.evdazo.huilin.yiye.util.tencent.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.activity.BaseActivity;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享
 * 
 */
public class WeiXinManager {

	/**
	 * Chooses which request builder doInBackground calls: TEXT sends plain text, and LINK sends a
	 * webpage with a thumbnail.
	 */
	public static enum ShareType {
		TEXT,
		LINK,/* 链接 */
	};

	private final String TAG = WeiXinManager.class.getSimpleName();

	/**
	 * Lower bound compared against getWXAppSupportAPI(), but only when the share targets the
	 * timeline.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// 微信开放平台应用id
	private final String APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
	/**
	 * Assigned on every share in doInBackground and read by shareTextMsg and shareLinkMsg, which
	 * may only run after it is assigned and registered.
	 */
	private IWXAPI api;

	/**
	 * 分享消息到微信
	 * 
	 * @param activity
	 * @param title
	 *            分享到微信朋友圈正文标题
	 * @param text
	 *            分享到微信朋友正文内容
	 * @param url
	 *            分享链接
	 * @param icon
	 *            缩略图
	 * @param shareType
	 *            分享类型
	 * @param isSupportFriends
	 *            是否支持朋友圈
	 */
	public void share2Weixin(final BaseActivity activity, final String title,
			final String text, final String url, final Bitmap icon,
			final ShareType shareType, final boolean isSupportFriends) {
		LogUtil.d(TAG, "share2Winxin:");
		LogUtil.d(TAG, "title " + title);
		LogUtil.d(TAG, "text " + text);
		LogUtil.d(TAG, "url " + url);
		LogUtil.d(TAG, "shareType " + shareType);
		// Empty or null text stops both share types here, LINK included, whose text becomes the
		// page description.
		if (TextUtils.isEmpty(text)) {
			LogUtil.d(TAG, "分享内容不能为空");
			activity.showMsg(R.string.share_weixin_no_content);
		} else {
			// The checks and the send run off the UI thread, while onPreExecute, onProgressUpdate
			// and onPostExecute run on it, so the activity's UI calls stay there.
			new AsyncTask<String, String, Boolean>() {

				@Override
				protected Boolean doInBackground(String... params) {
					// Stays false on every failed check, so the result is true only when sendReq
					// accepted the request.
					boolean sendFlag = false;
					// 创建微信api
					api = WXAPIFactory.createWXAPI(activity, APP_ID, true);

					// 判断
					if (!api.isWXAppInstalled()) {
						/* 本地未安装微信，提醒用户安装 */
						LogUtil.d(TAG, "没有安装微信");
						// publishProgress carries a single message, and onProgressUpdate shows
						// values[0].
						publishProgress(activity
								.getString(R.string.share_weixin_not_installed));
					} else if (isSupportFriends
							&& api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
						/* 未安装支持朋友圈的版本 */
						LogUtil.d(TAG, "不支持发送到朋友圈");
						publishProgress(activity
								.getString(R.string.share_weixin_not_supported_friends));
					} else if (!api.isWXAppSupportAPI()) {
						/* 微信不支持此功能 */
						LogUtil.d(TAG, "您的微信不支持此功能");
						publishProgress(activity
								.getString(R.string.share_weixin_not_supported));
					} else {
						if (!api.registerApp(APP_ID)) {
							LogUtil.d(TAG, "注册失败");
							publishProgress(activity
									.getString(R.string.share_weixin_register_failed));
						} else {
							// Only after every check has passed is a request built and sent.
							switch (shareType) {
							case TEXT:
								sendFlag = shareTextMsg(text, isSupportFriends);
								break;
							case LINK:
								sendFlag = shareLinkMsg(activity, title, text,
										url, icon, isSupportFriends);
								break;
							}
						}
					}
					return sendFlag;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					LogUtil.d(TAG, "onPostExecute:" + result);
					// Runs whether or not the send succeeded; the result is only logged.
					activity.hideLoading();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					LogUtil.d(TAG, "onPreExecute");
					activity.showLoading(R.string.please_wait);
				}

				@Override
				protected void onProgressUpdate(String... values) {
					super.onProgressUpdate(values);
					activity.showMsg(values[0]);
				}

			}.execute();
		}
	}

	/**
	 * 分享文本消息到微信
	 * 
	 * @param text
	 */
	private boolean shareTextMsg(String text, boolean isSupportFriends) {
		LogUtil.d(TAG, "share " + text);

		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// true posts to the timeline, false to a single chat session.
		req.scene = isSupportFriends ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		boolean sendFlag = api.sendReq(req);
		LogUtil.d(TAG, "sendFlag is " + sendFlag);

		return sendFlag;
	}

	/**
	 * 分享带连接的消息
	 * 
	 * @param context
	 * @param title
	 * @param text
	 * @param url
	 * @param icon
	 * @param isSupportFriends
	 * @return
	 */
	private boolean shareLinkMsg(Context context, String title, String text,
			String url, Bitmap icon, boolean isSupportFriends) {
		LogUtil.d(TAG, "shareLinkMsg");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;

		// 没有可用图标时使用应用图标
		if (icon == null || icon.isRecycled()) {
			icon = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
		}
		int width = icon.getWidth();
		int height = icon.getHeight();
		// The longer side is capped at 90 pixels and the aspect ratio is kept: a 180x120 icon
		// gives scaleSize 0.5 and a 90x60 thumb, a 60x40 icon keeps scale 1.0, and casting
		// truncates, so 100x33 scales by 0.9 to 90x29.
		int maxPixel = Math.max(width, height);
		float scaleSize = (float) 1.0;
		if (maxPixel > 90) {
			scaleSize = 90 / (float) maxPixel;
		}
		// The scaled bitmap is recycled once encoded into thumbData, unless it is icon itself.
		Bitmap thumb = Bitmap.createScaledBitmap(icon, (int) (width * scaleSize),
				(int) (height * scaleSize), true);
		msg.thumbData = bmpToByteArray(thumb, thumb != icon); // 设置缩略图

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = isSupportFriends ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		boolean sendFlag = api.sendReq(req);
		LogUtil.d(TAG, "sendFlag is " + sendFlag);

		return sendFlag;
	}

	/**
	 * 微信分享唯一标识
	 * 
	 * @param type
	 * @return
	 */
	private String buildTransaction(final String type) {
		// The id is the type followed by the current time in milliseconds, for example "webpage"
		// plus the millis; a null type yields only the millis.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 生成缩略图
	 * 
	 * @param bmp
	 * @param needRecycle
	 * @return
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling must come after compress has read the pixels.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}

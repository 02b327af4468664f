/*
 * Each start command posts an ongoing progress notification. It then downloads the update on a new
 * thread into getExternalFilesDir(null) as yiye_ plus the version plus .apk, updating the same
 * notification as bytes arrive. On success it changes the text and starts the installer, with an
 * ApkFileProvider content address on API 24 and up or a file address before that. On failure only
 * the text changes. The manager and builder fields are shared by the worker thread and download,
 * and are replaced on each start, so overlapping starts write to one notification.
 */
package com.evdazo.huilin.yiye.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：后台线程下载到存储卡，通知栏显示进度，下载完成后打开安装界面。
 * Intent 参数：downloadUrl 下载地址，updateVersion 新版本号
 */
public class AppUpdateService extends Service {
	private static final String TAG = AppUpdateService.class.getSimpleName();

	/**
	 * One fixed id, so every update of any download replaces the same notification.
	 */
	private static final int NOTIFICATION_ID = 0x5501;
	private static final String CHANNEL_ID = "app_update";

	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		final String version = intent.getStringExtra("updateVersion");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist from API 26. Creating one again with the same id does not add a second
		// channel.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			mBuilder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			mBuilder = new Notification.Builder(this);
		}
		mBuilder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setOngoing(true)
				.setProgress(100, 0, false);
		// getNotification is the older form of build and yields the notification to post.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());

		new Thread() {
			@Override
			public void run() {
				File apk = new File(getExternalFilesDir(null), "yiye_" + version + ".apk");
				boolean success = download(downloadUrl, apk);
				// Clearing the ongoing flag and the progress bar lets the user dismiss the
				// finished notification.
				mBuilder.setOngoing(false).setProgress(0, 0, false);
				if (success) {
					mBuilder.setContentText(getString(R.string.app_update_download_sucess));
					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
					Intent install = new Intent(Intent.ACTION_VIEW);
					// Android 7 起文件地址不能交给别的应用，改交 ApkFileProvider 的地址并授予读取
					Uri data = Build.VERSION.SDK_INT >= 24 ? ApkFileProvider.getUri(apk) : Uri.fromFile(apk);
					install.setDataAndType(data, ApkFileProvider.MIME_TYPE);
					// The read grant lets the installer open the content address. NEW_TASK is
					// required because startActivity is called from a service, not an activity.
					install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					mBuilder.setContentText(getString(R.string.app_update_download_fail));
					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
				}
				// With startId, the service stops only if no newer start request has arrived since
				// this one.
				stopSelf(startId);
			}
		}.start();
		// START_NOT_STICKY keeps the system from restarting the service after it is killed, so an
		// interrupted download is not retried.
		return START_NOT_STICKY;
	}

	/**
	 * 下载到 file，通知栏进度按百分比更新
	 */
	private boolean download(String downloadUrl, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// -1 when the server sends no length. The percent then stays 0 throughout.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				count += len;
				// count * 100L is computed as a long, so files over about 21 MB do not overflow
				// int; 5,000,000 of 20,000,000 bytes gives 25.
				int percent = total > 0 ? (int) (count * 100L / total) : 0;
				// Posting only when the whole percent rises limits updates to about 100 per
				// download, instead of one per 8 KB chunk.
				if (percent > lastPercent) {
					lastPercent = percent;
					mBuilder.setProgress(100, percent, false);
					mNotificationManager.notify(NOTIFICATION_ID, mBuilder.getNotification());
				}
			}
			// Closing here lets an error on close count as a failure. The second close in finally
			// has no further effect on streams already closed.
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "download failed: " + e);
			return false;
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Close errors are dropped so that cleanup in finally cannot replace the method's result.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}

/*
 * Sends every request as a POST whose body is the parameters as UTF-8 JSON, to BASE_URL plus the
 * method name, through one shared AsyncHttpClient. With useCache, the cache key is the MD5 of the
 * method name plus the body. The handler receives the stored content through onCache before the
 * request is sent. When the request succeeds, the handler writes the new JSON back through
 * saveCache. Cache reads and writes are skipped until init has stored a context.
 */
package com.evdazo.huilin.yiye;

import android.content.Context;
import android.os.Bundle;

import com.evdazo.huilin.yiye.async_http.AsyncHttpResponseHandler;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问后台接口：参数以JSON(UTF-8)作为请求体POST到 BASE_URL + 接口名。
 * 可选缓存：每次成功返回的JSON按接口名和参数存在应用的缓存目录，下次请求前先交给handler.onCache
 */
public class ResponseClient {
	private static final String TAG = ResponseClient.class.getSimpleName();

	/** 后台地址，以/结尾 */
	public static String BASE_URL = System.getProperty("yiye.server", "http://127.0.0.1:8086/");

	private static final String CACHE_FOLDER = "response_cache";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected void sendRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, com.loopj.android.http.AsyncHttpResponseHandler responseHandler, Context ctx) {
			// AsyncHttpClient 所有请求共用一个 HttpContext, 并发时一个请求会拿到另一个请求已释放的连接
			// (Connection has been shut down): 每个请求用自己的
			super.sendRequest(httpClient, new BasicHttpContext(), uriRequest, contentType, responseHandler, ctx);
		}
	};
	private static Context context;

	/**
	 * 设置读写缓存用的Context(App.onCreate时调用)
	 */
	public static void init(Context ctx) {
		// The application context is kept, so the static field never holds on to an activity.
		context = ctx.getApplicationContext();
	}

	public static void post(String method, Bundle params, boolean useCache, AsyncHttpResponseHandler handler) {
		JSONObject json = new JSONObject();
		// Each value passes through JSONObject.wrap, so arrays, collections and maps become JSON
		// arrays and objects. A value that put rejects is logged and left out, and the request is
		// still sent.
		for (String key : params.keySet()) {
			try {
				json.put(key, JSONObject.wrap(params.get(key)));
			} catch (JSONException e) {
				LogUtil.ex(e);
			}
		}
		post(method, json, useCache, handler);
	}

	/**
	 * @param method 接口名
	 * @param params 参数，作为JSON请求体
	 * @param useCache 为true时先回调handler.onCache(上次的返回内容，没有时为空串)，并缓存这次成功的返回
	 */
	public static void post(String method, JSONObject params, boolean useCache, AsyncHttpResponseHandler handler) {
		String body = params.toString();
		String url = BASE_URL + method;
		if (useCache) {
			// Identical method and body give the same key, so repeated calls with the same
			// parameters share one cache file. Any change in the parameters produces a different
			// file.
			String key = StringUtil.toMD5(method + body);
			handler.setCacheKey(key);
			// Called on the caller's thread before the request is sent, with "" when nothing is
			// cached yet.
			handler.onCache(getCache(key));
		}
		LogUtil.d(TAG, "post " + url + " " + body);
		client.post(context, url, new ByteArrayEntity(body.getBytes(UTF_8)), "application/json; charset=UTF-8", handler);
	}

	/**
	 * 保存一次成功的返回内容
	 */
	public static void saveCache(String key, String content) {
		if (context == null)
			return;
		// Overwrites any earlier content for the same key. Write errors are logged, not rethrown,
		// so a failed cache write never affects the response callback.
		File dir = new File(context.getCacheDir(), CACHE_FOLDER);
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, key));
			try {
				out.write(content.getBytes(UTF_8));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtil.ex(e);
		}
	}

	/**
	 * @return 缓存的返回内容，没有时为空串
	 */
	private static String getCache(String key) {
		if (context == null)
			return "";
		// Reads the whole file in 4 KB chunks and decodes it as UTF-8. A missing file or a read
		// error gives "", just as when there is no context.
		File file = new File(new File(context.getCacheDir(), CACHE_FOLDER), key);
		if (!file.exists())
			return "";
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return new String(out.toByteArray(), UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.ex(e);
			return "";
		}
	}
}

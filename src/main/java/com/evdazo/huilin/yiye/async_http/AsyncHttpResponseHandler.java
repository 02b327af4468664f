/*
 * Adds a cache write and cancellation to loopj's handler. ResponseClient sets the cache key before
 * the request is sent, and sendSuccessMessage saves a JSON body under that key before passing the
 * success on. handleMessage drops every message once cancel has been called, so callbacks stop.
 * The cache write still happens after cancel, because sendSuccessMessage does not check the flag.
 * The fields are volatile, so a value written on one thread is seen on another.
 */
package com.evdazo.huilin.yiye.async_http;

import android.os.Message;

import com.evdazo.huilin.yiye.ResponseClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * loopj的AsyncHttpResponseHandler加上缓存回调onCache和取消cancel
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	private volatile boolean canceled = false;
	/** 不为null时，请求成功且内容是JSON就存入这个缓存 */
	private volatile String cacheKey;

	/**
	 * 请求发出前回调上次缓存的内容(ResponseClient.post的useCache为true时)
	 * @param content 上次成功的返回内容，没有缓存时为空串
	 */
	public void onCache(String content) {
	}

	/**
	 * 取消后这个handler不再有任何回调
	 */
	public void cancel() {
		canceled = true;
	}

	/**
	 * 由ResponseClient设置：请求成功且返回的是JSON时，内容存入这个缓存
	 */
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	@Override
	protected void sendSuccessMessage(int statusCode, String responseBody) {
		// The field is read once into a local, so the null check and the save use the same value.
		String key = cacheKey;
		if (key != null && isJson(responseBody)) {
			ResponseClient.saveCache(key, responseBody);
		}
		super.sendSuccessMessage(statusCode, responseBody);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (canceled)
			return;
		super.handleMessage(msg);
	}

	private static boolean isJson(String content) {
		if (content == null)
			return false;
		try {
			// Only a top-level JSON object or array counts. Empty text, bare values and non-JSON
			// bodies such as an HTML page are not cached.
			Object json = new JSONTokener(content.trim()).nextValue();
			return json instanceof JSONObject || json instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Parses each response body before choosing a callback. The success and failure paths both run
 * parseResponse. Only a parsed JSONObject reaches the JSONObject overloads; any other result is
 * passed on as the raw body string.
 */
package com.evdazo.huilin.yiye.async_http;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 返回内容按JSON对象解析的handler，回调与loopj的JsonHttpResponseHandler相同：
 * 成功且是JSON对象时onSuccess(int, JSONObject) -> onSuccess(JSONObject)；
 * 成功但不是JSON对象时onFailure(Throwable, String)；
 * 失败时内容是JSON对象就onFailure(Throwable, JSONObject)，否则onFailure(Throwable, String)
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	public void onFailure(Throwable e, JSONObject errorResponse) {
	}

	@Override
	protected void handleSuccessMessage(int statusCode, String responseBody) {
		Object json;
		try {
			json = parseResponse(responseBody);
		} catch (JSONException e) {
			onFailure(e, responseBody);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess(statusCode, (JSONObject) json);
		} else {
			// A JSON array, plain text or a null body all end here, with a JSONException that
			// names the body.
			onFailure(new JSONException("Response is not a JSON object: " + responseBody), responseBody);
		}
	}

	@Override
	protected void handleFailureMessage(Throwable e, String responseBody) {
		// A null body skips parsing and is reported as an empty string, so the string callback
		// never gets null on this path.
		if (responseBody == null) {
			onFailure(e, "");
			return;
		}
		Object json;
		try {
			json = parseResponse(responseBody);
		} catch (JSONException ex) {
			// A body that starts like JSON but fails to parse still reports the original error e,
			// not the parse error.
			onFailure(e, responseBody);
			return;
		}
		if (json instanceof JSONObject) {
			onFailure(e, (JSONObject) json);
		} else {
			onFailure(e, responseBody);
		}
	}

	/**
	 * Only text that starts with { or [ after trimming is parsed. Other text comes back trimmed,
	 * so " ok " yields "ok" and callers treat it as not an object. Null stays null.
	 */
	private Object parseResponse(String responseBody) throws JSONException {
		if (responseBody == null)
			return null;
		String body = responseBody.trim();
		if (body.startsWith("{") || body.startsWith("["))
			return new JSONTokener(body).nextValue();
		return body;
	}
}

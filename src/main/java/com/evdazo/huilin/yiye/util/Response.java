/*
 * Sends JSON bodies by HTTP POST and returns the reply parsed as JSON, either blocking the caller
 * or on a shared pool of five threads that hands the result to a callback. Before sending, both
 * paths add an "Msisdn" entry if the object lacks one. They then append an "Md5Verify" query
 * parameter computed by getVerify over the finished object, so the digest covers exactly the body
 * sent. sendPost does the transfer for both paths and yields null on any non-200 status, network
 * error or unparsable reply.
 */
package com.evdazo.huilin.yiye.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Response {
	boolean result;
	String notice;
	Response response;
	private String userId="";
	/**
	 * Static, so one value is shared by every instance; getVerify appends it to the string it
	 * hashes.
	 */
	private static String password="";
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}

	public JSONObject execute(String strUrl,JSONObject jobj) {
		JSONObject result = null;
		try {
			String strPar = "";
			if(jobj!=null){
				// Adding the entry changes the caller's object, and it must happen before toString
				// and getVerify so that body and digest both include it.
				if(!jobj.has("Msisdn")){
					jobj.put("Msisdn", userId);
				}
				strPar = jobj.toString();
				String verify = "Md5Verify=" + getVerify(jobj);
				// The separator depends on whether the URL already carries a query: "a?x=1"
				// becomes "a?x=1&Md5Verify=…", while "a" becomes "a?Md5Verify=…".
				if (strUrl.contains("?")) {
					strUrl = strUrl + "&" + verify;
				} else {
					strUrl = strUrl + "?" + verify;
				}
			}
			// With a null object the body is empty and no digest is appended.
			result = sendPost(strUrl, strPar);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Does the same work as execute on a pool thread; the callback runs on that thread and
	 * receives null when sendPost fails.
	 */
	public void executeAsyn(final String interfaceUrl,final JSONObject jobj,final ResponseCallback callback){
		
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				String strPar = "";
				String strUrl = interfaceUrl;
				try {
					if(jobj!=null){
						if(!jobj.has("Msisdn")){
							jobj.put("Msisdn", userId);
						}
						strPar = jobj.toString();
						String verify = "Md5Verify=" + getVerify(jobj);
						if (strUrl.contains("?")) {
							strUrl = strUrl + "&" + verify;
						} else {
							strUrl = strUrl + "?" + verify;
						}
					}
					JSONObject result = sendPost(strUrl, strPar);
					// If anything above throws, the exception is only printed and the callback is
					// never called.
					callback.doCallback(result);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public interface ResponseCallback {
		public void doCallback(JSONObject result);
	}
	private static JSONObject sendPost(String strUrl,String outString) {
		JSONObject result = null;
		DefaultHttpClient httpClient = null;
		try {
			LogUtil.d("send: " + outString);
			BasicHttpParams httpParams = new BasicHttpParams();  
			// A new client is built per call with a 20 s connect timeout and a 30 s read timeout,
			// and it is shut down in finally.
			HttpConnectionParams.setConnectionTimeout(httpParams, 20000);  
			HttpConnectionParams.setSoTimeout(httpParams, 30000);  
			HttpPost request = new HttpPost(strUrl);
			httpClient = new DefaultHttpClient(httpParams);
			request.setHeader("Content-Type", "charset=UTF-8");
			StringEntity se = new StringEntity(outString,"UTF-8");
			request.setEntity(se);
			HttpResponse httpResponse = httpClient.execute(request);
			// Any other status leaves result null; a body that is not valid JSON throws and also
			// ends as null.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String strResponse = EntityUtils.toString(httpResponse.getEntity());
				LogUtil.d("return: " + strResponse);
				result = new JSONObject(strResponse);
			}
		} catch (Exception e) {
			LogUtil.ex(e);
			result = null;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
	
	/**
	 * The caller builds the request; unlike sendPost, the client is created without explicit
	 * timeouts.
	 */
	public static JSONObject postRequest(HttpPost request) {  
		JSONObject result = null;
		DefaultHttpClient httpClient = null;
	    try {  
	        httpClient = new DefaultHttpClient();
	        request.setHeader("Content-Type", "charset=UTF-8");
	        HttpResponse httpResponse = httpClient.execute(request);  
	  
	        if (httpResponse.getStatusLine().getStatusCode() == 200) {  
	            String retSrc = EntityUtils.toString(httpResponse.getEntity());
	            result = new JSONObject(retSrc);
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    } finally {
	        if (httpClient != null) {
	            httpClient.getConnectionManager().shutdown();
	        }
	    }  
	    
	    return result;
	}  
	/**
	 * Static and fixed at five threads; further submissions wait in the queue until a thread frees
	 * up.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	
	
    /**
     * Signs a JSON object by hashing its sorted entries and returns the MD5 string produced by
     * StringUtil.toMD5.
     */
    public static String getVerify(JSONObject json) {
    	String result = "";
    	ArrayList<String> list = new ArrayList<String>();
    	try {
			Iterator<?> iterator = json.keys();
			while (iterator.hasNext()) {
				list.add(iterator.next().toString());
			}
			// Keys are sorted before lowercasing, so uppercase keys come first: keys "b" and
			// "Msisdn" yield "msisdn=…&b=…".
			Collections.sort(list);
			for (int i = 0; i < list.size(); i++) {
				if (StringUtil.isNullOrEmpty(result)) {
					result = list.get(i).toLowerCase() + "="+ json.get(list.get(i)).toString();
				} else {
					result = result + "&" + list.get(i).toLowerCase() + "="+ json.get(list.get(i)).toString();
				}
			}
			// The password is appended after all entries; on an exception the partly built string
			// is returned unhashed.
			result = result + "&loginpassword=" + password;
			LogUtil.d("md5old:" + result);
			result = StringUtil.toMD5(result);
			LogUtil.d("md5new:" + result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

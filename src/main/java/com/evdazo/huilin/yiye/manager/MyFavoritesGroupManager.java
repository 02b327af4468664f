/*
 * Parses a paged reply of favourite products into a Result with a more-pages flag and one
 * MyFavoritesProduct per info element. parseJson treats JSONException and any other exception
 * alike, printing the trace and returning null.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.MyFavoritesProduct;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏 套餐接口解析类
 */
public class MyFavoritesGroupManager {
	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Result extends ResponseStatus {
		private boolean hasMorePage;
		private List<MyFavoritesProduct> productList = new ArrayList<MyFavoritesProduct>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// The JSON key hasmore fills the field hasMorePage; it is required on success, so
				// its absence makes parseJson return null.
				hasMorePage = jObj.getBoolean("hasmore");

				// A missing or JSON-null info gives an empty list without affecting hasMorePage.
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						productList.add(new MyFavoritesProduct(jArr
								.getJSONObject(i)));
					}
				}
			}
		}

		public boolean isHasMorePage() {
			return hasMorePage;
		}

		public void setHasMorePage(boolean hasMorePage) {
			this.hasMorePage = hasMorePage;
		}

		public List<MyFavoritesProduct> getProductList() {
			return productList;
		}

		public void setProductList(List<MyFavoritesProduct> productList) {
			this.productList = productList;
		}

	}

}

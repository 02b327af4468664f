/*
 * Parses a paged product list reply into a Result with the product rows, a more-pages flag and the
 * service time string. All three are read only when the status reports success; otherwise the list
 * stays empty, the flag false and the time null.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListIndexManager {

	public static class Result extends ResponseStatus {
		private boolean hasMore;
		private String serviceTime;
		private List<ProductListIndexBean> productList = new ArrayList<ProductListIndexBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// getBoolean throws on a missing "hasmore", which makes parseJson return null,
				// while optString gives an empty string for a missing "servicetime".
				this.hasMore = jObj.getBoolean("hasmore");
				this.serviceTime = jObj.optString("servicetime");

				// An absent or null "info" leaves the list empty but keeps the flag and time read
				// above.
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						productList.add(new ProductListIndexBean(jArr.getJSONObject(i)));
					}

				}
			}
		}

		public List<ProductListIndexBean> getProductList() {
			return productList;
		}

		public void setProductList(List<ProductListIndexBean> prodcutList) {
			this.productList = prodcutList;
		}

		public String getServiceTime() {
			return serviceTime;
		}

		public void setServiceTime(String serviceTime) {
			this.serviceTime = serviceTime;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

	}

	public ProductListIndexManager.Result parseJson(JSONObject jObj) {
		ProductListIndexManager.Result result = null;
		try {
			result = new ProductListIndexManager.Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

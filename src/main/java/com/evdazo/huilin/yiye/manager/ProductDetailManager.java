/*
 * Wraps a product detail reply in a Result whose ProductDetailBean is parsed on success and empty
 * otherwise, so getProductDetail is non-null for any constructed Result.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ProductDetailBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailManager {

	public static class Result extends ResponseStatus {

		private ProductDetailBean productDetail;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed())
				this.productDetail = new ProductDetailBean(jObj);
			else
				this.productDetail = new ProductDetailBean();
		}

		public ProductDetailBean getProductDetail() {
			return productDetail;
		}

		public void setProductDetail(ProductDetailBean productDetail) {
			this.productDetail = productDetail;
		}

	}

	public ProductDetailManager.Result parseJson(JSONObject jObj) {

		ProductDetailManager.Result result = null;
		try {
			// Any exception while parsing is printed and yields null, the only case in which
			// callers get no Result.
			result = new ProductDetailManager.Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}

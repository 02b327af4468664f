/*
 * Turns an order detail reply into a Result: ResponseStatus reads the status, and an
 * OrderDetailBean is built only on success, so it stays null otherwise.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.OrderDetailBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailManager {
	/**
	 * Result is a non-static inner class, so it can only be created through an OrderDetailManager
	 * instance, as parseResult does.
	 */
	public class Result extends ResponseStatus {

		private OrderDetailBean orderDetail;

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				this.orderDetail = new OrderDetailBean(jObj);
			}
		}

		public OrderDetailBean getOrderDetail() {
			return orderDetail;
		}

		public void setOrderDetail(OrderDetailBean orderDetail) {
			this.orderDetail = orderDetail;
		}

		@Override
		public String toString() {
			return "Result [orderDetail=" + orderDetail + "]";
}

	}

	public Result parseResult(JSONObject json) {
		Result result = null;
		// A JSONException is logged and swallowed, so the caller gets null instead of an
		// exception.
		try {
			result = new Result(json);
		} catch (JSONException e) {
			LogUtil.d("OrderDetailManager", "json exception");
			e.printStackTrace();
		}
		return result;
	}
}

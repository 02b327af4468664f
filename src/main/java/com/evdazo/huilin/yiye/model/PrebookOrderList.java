/*
 * Parses one order group from JSON: group-level fields such as contract time, barber and partner,
 * plus one sub-order for each element of the "orderlist" array. Each element becomes a
 * PrebookSubOrderList, an inner non-static class, so every sub-order keeps a reference to the
 * group that built it. The sub-order list is created empty with the field, and its getter returns
 * that same list, so callers share it and can change it.
 */
package com.evdazo.huilin.yiye.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 根据合同组获取预约订单列表
public class PrebookOrderList {

	private String contractTime;
	private String barberName;
	private int barberId;
	private int orderGroupId;
	private String partnerName;

	/**
	 * Stays empty rather than null when "orderlist" is absent or null, because the constructor
	 * returns before the loop.
	 */
	private List<PrebookSubOrderList> mPrebookSubOrderlist = new ArrayList<PrebookSubOrderList>();

	public PrebookOrderList(JSONObject obj) throws JSONException {
		this.contractTime = obj.optString("contracttime");
		this.barberName = obj.optString("partnercustomername", "");
		this.barberId = obj.optInt("partnercustomerid");
		this.orderGroupId = obj.optInt("ordergroupid");
		this.partnerName = obj.optString("partnername");

		// The early return comes after the scalar fields are set, so a group without sub-orders
		// still keeps its header data.
		if (obj.isNull("orderlist"))
			return;
		// getJSONArray throws JSONException if "orderlist" holds something other than an array.
		// getJSONObject does the same for any element that is not an object, which aborts the
		// whole group.
		JSONArray array = obj.getJSONArray("orderlist");
		for (int i = 0; i < array.length(); i++) {

			JSONObject jsonObject = array.getJSONObject(i);

			mPrebookSubOrderlist.add(new PrebookSubOrderList(jsonObject));
		}
	}

	public String getBarberName() {
		return barberName;
	}

	public int getBarberId() {
		return barberId;
	}

	public int getOrderGroupId() {
		return orderGroupId;
	}

	public String getPartnerName() {
		return partnerName;
	}

	public String getContractTime() {
		return contractTime;
	}

	public List<PrebookSubOrderList> getmPrebookSubOrderlist() {
		return mPrebookSubOrderlist;
	}

	// 合同组下的子订单信息

	public class PrebookSubOrderList {

		private String productName;
		private String imageUrl;
		private String orderTime;
		private int count;
		private int productId;
		private double sellingPrice;
		private int orderId;
		private int productType;
		private int status;

		public PrebookSubOrderList(JSONObject object) {
			this.productName = object.optString("productname");
			this.imageUrl = object.optString("imageurl");
			this.orderTime = object.optString("ordertime");
			// Defaults to 1 rather than 0 when "count" is missing, so an item sent without a count
			// is treated as a single unit.
			this.count = object.optInt("count", 1);
			this.productId = object.optInt("productid");
			// optDouble gives NaN when "sellingprice" is missing or not numeric, so any sum or
			// product using it also becomes NaN.
			this.sellingPrice = object.optDouble("sellingprice");
			this.orderId = object.optInt("orderid");
			this.productType = object.optInt("producttype");
			this.status = object.optInt("status");

		}

		public String getProductName() {
			return productName;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public int getProductId() {
			return productId;
		}

		public int getCount() {
			return count;
		}

		public double getSellingPrice() {
			return sellingPrice;
		}

		public int getOrderId() {
			return orderId;
		}

		public int getProductType() {
			return productType;
		}

		public int getStatus() {
			return status;
		}
	}

}

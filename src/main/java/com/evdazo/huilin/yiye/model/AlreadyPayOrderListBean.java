/*
 * Holds one order entry from a paid-order list, parsed from a JSON object with lowercase keys such
 * as "orderid" and "couponcount". The JSON constructor copies each key into its field only when
 * the key is present and non-null, so a missing key leaves the Java default: null for strings, 0
 * for ints and false for the flag. The no-argument constructor and the setters let callers build
 * or adjust an entry by hand, and toString prints every field for logging.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已支付，可查看优惠券的订单列表
 */
public class AlreadyPayOrderListBean {
	/**
	 * 添加时间
	 */
	private String addTime;
	/**
	 * 类别
	 */
	private int category;
	/**
	 * 子类别
	 */
	private int subcategory;
	/**
	 * 是否在线支付
	 */
	private boolean isOnlinPay;
	/**
	 * 产品id
	 */
	private int productId;
	/**
	 * 订单id
	 */
	private int orderId;
	/**
	 * 图标地址
	 */
	private String iconUrl;
	/**
	 * 订单时间
	 */
	private String orderTime;
	/**
	 * 优惠券数量
	 */
	private int couponCount;
	/**
	 * 产品类型
	 */
	private int productType;
	/**
	 * 产品名称
	 */
	private String productName;

	/**
	 * 数据解析
	 * 
	 * @param jobj
	 * @throws JSONException
	 */
	public AlreadyPayOrderListBean(JSONObject jobj) throws JSONException {
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// skips the read instead of throwing. A present value of the wrong kind, such as
		// "category":"abc", still makes getInt throw JSONException out of the constructor.
		if (!jobj.isNull("addtime")) {
			this.addTime = jobj.getString("addtime");
		}

		if (!jobj.isNull("category")) {
			this.category = jobj.getInt("category");
		}

		if (!jobj.isNull("subcategory")) {
			this.subcategory = jobj.getInt("subcategory");
		}

		if (!jobj.isNull("isonlinpay")) {
			// getBoolean accepts a JSON boolean or the text "true"/"false"; any other value throws
			// JSONException.
			this.isOnlinPay = jobj.getBoolean("isonlinpay");
		}

		if (!jobj.isNull("productid")) {
			this.productId = jobj.getInt("productid");
		}

		if (!jobj.isNull("orderid")) {
			this.orderId = jobj.getInt("orderid");
		}

		if (!jobj.isNull("iconurl")) {
			this.iconUrl = jobj.getString("iconurl");
		}

		if (!jobj.isNull("ordertime")) {
			this.orderTime = jobj.getString("ordertime");
		}

		if (!jobj.isNull("couponcount")) {
			// A missing or null couponcount leaves 0, the same as an order whose count really is
			// zero.
			this.couponCount = jobj.getInt("couponcount");
		}

		if (!jobj.isNull("producttype")) {
			this.productType = jobj.getInt("producttype");
		}

		if (!jobj.isNull("productname")) {
			this.productName = jobj.getString("productname");
		}

	}

	/**
	 * Leaves every field at its default so the entry can be filled through the setters.
	 */
	public AlreadyPayOrderListBean() {
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(int subcategory) {
		this.subcategory = subcategory;
	}

	public boolean isOnlinPay() {
		return isOnlinPay;
	}

	public void setOnlinPay(boolean isOnlinPay) {
		this.isOnlinPay = isOnlinPay;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String toString() {
		// Lists orderTime right after addTime rather than in declaration order; every field is
		// still included.
		return "AlreadyPayOrderListBean [addTime=" + addTime + ", orderTime=" + orderTime
				+ ", category=" + category + ", subcategory=" + subcategory + ", isOnlinPay="
				+ isOnlinPay + ", productId=" + productId + ", orderId=" + orderId + ", iconUrl="
				+ iconUrl + ", couponCount=" + couponCount + ", productType=" + productType
				+ ", productName=" + productName + "]";
	}

}

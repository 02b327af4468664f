/*
 * Parses one booking order's detail from a JSON object, handing the same object to ResponseStatus
 * before reading its own fields. Every field is read with an opt method, which never throws. A
 * missing key therefore gives an empty String, 0 or false instead of an error. Only getters
 * follow, so the values are fixed once construction ends.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

public class PrebookOrderDetail extends ResponseStatus {

	private String code;
	private int orderId;
	private String orderTime;
	private String contractTime;
	private String contractBarberName;
	private int contractBarberId;
	private int contractPartnerId;
	private String contractPartnerName;
	private int groupPurchaseId;
	private String groupPurchaseName;
	private String groupDesc;
	private String validateTime;
	private int status;
	private int quanStatus;// 优惠券状态
	private boolean isExpiredRefund;
	private boolean isRefund;

	public PrebookOrderDetail(JSONObject json) {

		// The parent sees the same JSON object first, so whatever it reads and the order fields
		// below come from one response.
		super(json);

		this.code = json.optString("tdcode");
		this.orderId = json.optInt("orderid");
		this.orderTime = json.optString("ordertime");
		this.contractTime = json.optString("contracttime");
		// The barber name and id come from the "partnercustomername" and "partnercustomerid" keys,
		// not from keys with "barber" in them.
		this.contractBarberName = json.optString("partnercustomername");
		this.contractBarberId = json.optInt("partnercustomerid");
		this.contractPartnerId = json.optInt("contractpartnerid");
		this.contractPartnerName = json.optString("contractpartnername");
		this.groupPurchaseId = json.optInt("grouppurchaseid");
		this.groupPurchaseName = json.optString("grouppurchasename");
		this.groupDesc = json.optString("description");
		this.validateTime = json.optString("validate");
		// status and quanStatus fall back to 0 when their keys are missing, which cannot be told
		// apart from a real 0 sent by the server.
		this.status = json.optInt("status");
		this.quanStatus = json.optInt("quanstatus");
		this.isExpiredRefund = json.optBoolean("isexpiredrefund");
		this.isRefund = json.optBoolean("isrefund");
	}

	public int getQuanStatus() {
		return quanStatus;
	}

	public String getCode() {
		return code;
	}

	public int getOrderId() {
		return orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getContractTime() {
		return contractTime;
	}

	public String getContractBarberName() {
		return contractBarberName;
	}

	public int getContractBarberId() {
		return contractBarberId;
	}

	public int getContractPartnerId() {
		return contractPartnerId;
	}

	public String getContractPartnerName() {
		return contractPartnerName;
	}

	public String getGroupPurchaseName() {
		return groupPurchaseName;
	}

	public int getGroupPurchaseId() {
		return groupPurchaseId;
	}

	public String getGroupDesc() {
		return groupDesc;
	}

	public String getValidateTime() {
		return validateTime;
	}

	public int getStatus() {
		return status;
	}

	public boolean isExpiredRefund() {
		return isExpiredRefund;
	}

	public boolean isRefund() {
		return isRefund;
	}

}

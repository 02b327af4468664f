/*
 * Builds a payment request record from a JSON object, copying each of eleven keys into its field
 * only when the key is present and not JSON null. Keys left out leave the String fields null and
 * totalFee at 0.0. After construction the values can be read or replaced through plain accessors,
 * and toString prints every field in one line.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBean {

	private String sign;
	private String notifyUrl;
	private String subject;
	private String service;
	private String partner;
	private String returnUrl;
	/**
	 * Holds the amount as a double, and it stays 0.0 when "totalfee" is missing or null, so a zero
	 * fee and an absent fee look the same.
	 */
	private double totalFee;
	private String tradeNumber;
	private String formInfo;
	private String sellerMail;
	private String signType;

	/**
	 * Uses isNull guards instead of opt methods, so a key that is present but cannot be converted
	 * still throws JSONException. For example, a non-numeric "totalfee" makes getDouble throw
	 * rather than leaving 0.0. Each guard is independent, so the order of the checks does not
	 * matter.
	 */
	public PayBean(JSONObject jObj) throws JSONException {

		if (!jObj.isNull("sign")) {
			this.sign = jObj.getString("sign");
		}

		// The JSON keys do not always match the field names: "notifyurl", "returnurl", "tradeno"
		// and "selleremail" fill notifyUrl, returnUrl, tradeNumber and sellerMail. Renaming a
		// field therefore does not change which key is read.
		if (!jObj.isNull("notifyurl")) {
			this.notifyUrl = jObj.getString("notifyurl");
		}
		if (!jObj.isNull("subject")) {
			this.subject = jObj.getString("subject");
		}
		if (!jObj.isNull("service")) {
			this.service = jObj.getString("service");
		}
		if (!jObj.isNull("partner")) {
			this.partner = jObj.getString("partner");
		}
		if (!jObj.isNull("returnurl")) {
			this.returnUrl = jObj.getString("returnurl");
		}
		if (!jObj.isNull("totalfee")) {
			this.totalFee = jObj.getDouble("totalfee");
		}
		if (!jObj.isNull("tradeno")) {
			this.tradeNumber = jObj.getString("tradeno");
		}
		if (!jObj.isNull("forminfo")) {
			this.formInfo = jObj.getString("forminfo");
		}
		if (!jObj.isNull("selleremail")) {
			this.sellerMail = jObj.getString("selleremail");
		}
		if (!jObj.isNull("signtype")) {
			this.signType = jObj.getString("signtype");
		}

	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}

	public String getTradeNumber() {
		return tradeNumber;
	}

	public void setTradeNumber(String tradeNumber) {
		this.tradeNumber = tradeNumber;
	}

	public String getFormInfo() {
		return formInfo;
	}

	public void setFormInfo(String formInfo) {
		this.formInfo = formInfo;
	}

	public String getSellerMail() {
		return sellerMail;
	}

	public void setSellerMail(String sellerMail) {
		this.sellerMail = sellerMail;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	@Override
	public String toString() {
		// Prints every field, sign included, in declaration order, with null for any key that was
		// absent.
		return "PayBean [sign=" + sign + ", notifyUrl=" + notifyUrl
				+ ", subject=" + subject + ", service=" + service
				+ ", partner=" + partner + ", returnUrl=" + returnUrl
				+ ", totalFee=" + totalFee + ", tradeNumber=" + tradeNumber
				+ ", formInfo=" + formInfo + ", sellerMail=" + sellerMail
				+ ", signType=" + signType + "]";
	}

}

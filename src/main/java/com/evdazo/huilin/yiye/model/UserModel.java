/*
 * Holds a customer's profile and counters, built from a server JSON object and written back by
 * toJsonString so it can be parsed again by the same constructor. The constructor reads each key
 * only when it is present and non-null, leaving Java defaults otherwise; sex is the exception and
 * falls back to "1". Keys written by toJsonString are the same strings the constructor reads, so
 * renaming either side silently breaks the round trip: the field just keeps its default. Setters
 * allow local changes after parsing, and the class is Serializable with a fixed version id.
 */
package com.evdazo.huilin.yiye.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel implements Serializable{
	/**
	 * Keeping this id fixed lets previously serialized instances load after compatible field
	 * changes; changing it makes old data fail to deserialize.
	 */
	private static final long serialVersionUID = 5229021906983955128L;

	public UserModel() {
	}

	public UserModel(JSONObject jObj) throws JSONException{
		// Every field below follows this guard: a missing or JSON-null key leaves null, 0, 0.0 or
		// false, while a present value of the wrong type makes the get call throw and abandons the
		// whole object.
		if(!jObj.isNull("customerid")){
			this.customerId = jObj.getInt("customerid");
		}
		if(!jObj.isNull("loginname")){
			this.loginName = jObj.getString("loginname");
		}
		if(!jObj.isNull("nickname")){
			this.nickName = jObj.getString("nickname");
		}
		
		if(!jObj.isNull("sex")){
			this.sex = jObj.getString("sex");
		}else{
			// An omitted or null sex becomes "1", which isMale treats as male.
			this.sex = "1";
		}
		if(!jObj.isNull("mobileprovincecode")){
			this.mobileProvincecode = jObj.getString("mobileprovincecode");
		}
		if(!jObj.isNull("ishainanmobile")){
			this.isHanNanMobile = jObj.getBoolean("ishainanmobile");
		}
		if(!jObj.isNull("mobilecitycode")){
			this.mobileCitycode = jObj.getString("mobilecitycode");
		}
		if(!jObj.isNull("provincecode")){
			this.provinceCode = jObj.getString("provincecode");
		}
		if(!jObj.isNull("citycode")){
			this.cityCode = jObj.getString("citycode");
		}
		if(!jObj.isNull("customerlevel")){
			this.customerLevel = jObj.getInt("customerlevel");
		}
		if(!jObj.isNull("honorscore")){
			this.honorScore = jObj.getInt("honorscore");
		}
		if(!jObj.isNull("letternum")){
			this.letterNum = jObj.getInt("letternum");
		}
		if(!jObj.isNull("exposenum")){
			this.exposeNumber = jObj.getInt("exposenum");
		}
		if(!jObj.isNull("unpayordernum")){
			this.unPayNumber = jObj.getInt("unpayordernum");
		}
		if(!jObj.isNull("commentnum")){
			this.commentNumber = jObj.getInt("commentnum");
		}
		if(!jObj.isNull("couponnum")){
			this.couponNumber = jObj.getInt("couponnum");
		}
		if(!jObj.isNull("grouppurchasenum")){
			this.groupPurchaseNumber = jObj.getInt("grouppurchasenum");
		}
		if(!jObj.isNull("couponsavemoney")){
			this.couponSaveMoney = jObj.getDouble("couponsavemoney");
		}
		// This key spelling must stay identical in toJsonString, or the value is lost on the round
		// trip.
		if(!jObj.isNull("grouppuchasesavemoney")){
			this.groupPurchaseSaveMoney = jObj.getDouble("grouppuchasesavemoney");
		}
		if(!jObj.isNull("iconurl")){
			this.iconUrl = jObj.getString("iconurl");
		}
		if(!jObj.isNull("defaulticonurl")){
			this.defaultIconUrl = jObj.getString("defaulticonurl");
		}
		if(!jObj.isNull("youhuinocommentnum")){
			this.couponUnCommentCount = jObj.getInt("youhuinocommentnum");
		}
		if(!jObj.isNull("tuannocommentnum")){
			this.groupUnCommentCount = jObj.getInt("tuannocommentnum");
		}
		
		if(!jObj.isNull("youhuisoonexpirednum")){
			this.couponExpiredNum = jObj.getInt("youhuisoonexpirednum");
		}
		if(!jObj.isNull("tuansoonexpirednum")){
			this.groupExpiredNum = jObj.getInt("tuansoonexpirednum");
		}
		
	}
	// 1 男 ,2 女
	public boolean isMale() {
		// Only "2" counts as female; "1", "0", any other string, or null set through setSex all
		// return true.
		return !"2".equals(sex);
	}

	public String getScreenName() {
		// The screen name is the nickname alone and is null when "nickname" was absent.
		return nickName;
	}

	public boolean isHanNanMobile() {
		return isHanNanMobile;
	}

	public void setHanNanMobile(boolean isHanNanMobile) {
		this.isHanNanMobile = isHanNanMobile;
	}
	
	private String loginName;// 登陆名
	
	private String nickName;// 昵称

	private String sex; // 性别 1/2 1为"男"
	private String mobileProvincecode; // 手机所属省份
	private boolean isHanNanMobile; // 是否海南手机号
	private String mobileCitycode; // 手机所属地市
	private String provinceCode; // 所在省份
	private String cityCode; // 所在地市
	private int customerId; // 客户ID

	private int honorScore; // 荣誉值
	private int letterNum; // 私信数量
	private int exposeNumber; //邀约数量
	private int unPayNumber; // 待付款数量
	private int commentNumber;// 评论数量
	private int couponNumber;// 优惠券数量
	private int groupPurchaseNumber;// 团购卡券数量
	private double couponSaveMoney; // 优惠券 -- 省钱数量
	private double groupPurchaseSaveMoney; // 团购卡券 -- 省钱数量
	private String iconUrl; // 个人头像
	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	private String defaultIconUrl; // 默认头像
	

	/**
	 * Neither icon getter falls back to the other; iconUrl and defaultIconUrl are stored
	 * independently.
	 */
	public String getDefaultIconUrl() {
		return defaultIconUrl;
	}

	public void setDefaultIconUrl(String defaultIconUrl) {
		this.defaultIconUrl = defaultIconUrl;
	}

	private int couponUnCommentCount; //未评卡券消费数
	private int groupUnCommentCount; //未评团购券消费数
	
	
	private int couponExpiredNum;// <优惠券>即将过期的优惠券 
	private int groupExpiredNum;// <团购券>即将过期的团购券
	
	
	/**
	 * The explicit 0 equals the Java default; the constructor overwrites it only when
	 * "customerlevel" is present.
	 */
	private int customerLevel = 0;// 客户等级

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobileCitycode() {
		return mobileCitycode;
	}

	public void setMobileCitycode(String mobileCitycode) {
		this.mobileCitycode = mobileCitycode;
	}

	public String getMobileProvincecode() {
		return mobileProvincecode;
	}

	public void setMobileProvincecode(String mobileProvincecode) {
		this.mobileProvincecode = mobileProvincecode;
	}

	public int getCustomerId() {
		return customerId;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}

	public int getCustomerLevel() {
		return customerLevel;
	}

	public void setCustomerLevel(int customerLevel) {
		this.customerLevel = customerLevel;
	}

	public int getHonorScore() {
		return honorScore;
	}

	public void setHonorScore(int honorScore) {
		this.honorScore = honorScore;
	}

	public int getLetterNum() {
		return letterNum;
	}

	public void setLetterNum(int letterNum) {
		this.letterNum = letterNum;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public int getExposeNumber() {
		return exposeNumber;
	}

	public void setExposeNumber(int exposeNumber) {
		this.exposeNumber = exposeNumber;
	}

	public int getUnPayNumber() {
		return unPayNumber;
	}

	public void setUnPayNumber(int unPayNumber) {
		this.unPayNumber = unPayNumber;
	}

	public int getCommentNumber() {
		return commentNumber;
	}

	public void setCommentNumber(int commentNumber) {
		this.commentNumber = commentNumber;
	}

	public int getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(int couponNumber) {
		this.couponNumber = couponNumber;
	}

	public int getGroupPurchaseNumber() {
		return groupPurchaseNumber;
	}

	public void setGroupPurchaseNumber(int groupPurchaseNumber) {
		this.groupPurchaseNumber = groupPurchaseNumber;
	}

	public double getCouponSaveMoney() {
		return couponSaveMoney;
	}

	public void setCouponSaveMoney(double couponSaveMoney) {
		this.couponSaveMoney = couponSaveMoney;
	}

	public double getGroupPurchaseSaveMoney() {
		return groupPurchaseSaveMoney;
	}

	public void setGroupPurchaseSaveMoney(double groupPurchaseSaveMoney) {
		this.groupPurchaseSaveMoney = groupPurchaseSaveMoney;
	}
	
	
	

	public int getCouponUnCommentCount() {
		return couponUnCommentCount;
	}

	public void setCouponUnCommentCount(int couponUnCommentCount) {
		this.couponUnCommentCount = couponUnCommentCount;
	}

	public int getGroupUnCommentCount() {
		return groupUnCommentCount;
	}

	public void setGroupUnCommentCount(int groupUnCommentCount) {
		this.groupUnCommentCount = groupUnCommentCount;
	}

	

	public int getCouponExpiredNum() {
		return couponExpiredNum;
	}

	public void setCouponExpiredNum(int couponExpiredNum) {
		this.couponExpiredNum = couponExpiredNum;
	}

	public int getGroupExpiredNum() {
		return groupExpiredNum;
	}

	public void setGroupExpiredNum(int groupExpiredNum) {
		this.groupExpiredNum = groupExpiredNum;
	}

	/**
	 * The output is meant to be parsed again by the JSON constructor. org.json drops keys
	 * whose value is null, so a null sex comes back as "1".
	 */
	public String toJsonString() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			// Ints and booleans are always written, so after a round trip counters the server
			// never sent come back as 0 rather than absent.
			jsonObject.put("customerid", this.customerId);
			
			jsonObject.put("loginname", this.loginName);
			
			jsonObject.put("ishainanmobile", this.isHanNanMobile);
			
			jsonObject.put("nickname", this.nickName);
		
			jsonObject.put("sex", this.sex);
			
			jsonObject.put("mobileprovincecode", this.mobileProvincecode);
			
			jsonObject.put("mobilecitycode", this.mobileCitycode);
		
			jsonObject.put("provincecode", this.provinceCode);
		
			jsonObject.put("citycode", this.cityCode);
			
			jsonObject.put("customerlevel", this.customerLevel);
		
			jsonObject.put("honorscore", this.honorScore);
			
			jsonObject.put("letternum", this.letterNum); 
			
			jsonObject.put("exposenum", this.exposeNumber);
			
			jsonObject.put("unpayordernum", this.unPayNumber);
		
			jsonObject.put("commentnum", this.commentNumber);
		
			jsonObject.put("couponnum", this.couponNumber);
		
			jsonObject.put("grouppurchasenum", this.groupPurchaseNumber);
		
			// put with a double throws JSONException for NaN or infinite values; the catch then
			// returns only the keys added before this one.
			jsonObject.put("couponsavemoney", this.couponSaveMoney);
		
			jsonObject.put("grouppuchasesavemoney", this.groupPurchaseSaveMoney);
		
			jsonObject.put("iconurl", this.iconUrl);
			
			jsonObject.put("defaulticonurl", this.defaultIconUrl);
		
			jsonObject.put("youhuinocommentnum", this.couponUnCommentCount);
			
			jsonObject.put("tuannocommentnum", this.groupUnCommentCount);
		
			jsonObject.put("youhuisoonexpirednum", this.couponExpiredNum);
			
			jsonObject.put("tuansoonexpirednum", this.groupExpiredNum);
			
		} catch (JSONException e) {
			// The exception is only printed; the method still returns the JSON of whatever was put
			// before the failure.
			e.printStackTrace();
		}
		
		return jsonObject.toString();
		
	}
	

	@Override
	public String toString() {
		// Uses Java field names rather than the JSON keys and leaves out isHanNanMobile, so this
		// text can't be fed back to the constructor; toJsonString serves that purpose.
		return "EmzUser [customerId=" + customerId + ", loginName="
				+ loginName + ", nickName=" + nickName + ", sex=" + sex
				+ ", mobileCitycode=" + mobileCitycode + ", mobileProvincecode="
				+ mobileProvincecode + ", customerLevel=" + customerLevel
				+ ", honorScore=" + honorScore + ", letterNum=" + letterNum
				+ ", provinceCode=" + provinceCode + ", cityCode=" + cityCode
				+ ", exposeNumber=" + exposeNumber + ", unPayNumber="
				+ unPayNumber + ", commentNumber=" + commentNumber
				+ ", couponNumber=" + couponNumber + ", groupPurchaseNumber="
				+ groupPurchaseNumber + ", couponSaveMoney=" + couponSaveMoney
				+ ", groupPurchaseSaveMoney=" + groupPurchaseSaveMoney
				+ ", iconUrl=" + iconUrl + ", defaultIconUrl="
				+ defaultIconUrl + ", couponUnCommentCount=" + couponUnCommentCount
				+ ", groupUnCommentCount=" + groupUnCommentCount
				+ ", couponExpiredNum=" + couponExpiredNum
				+ ", groupExpiredNum=" + groupExpiredNum + "]";
	}

}

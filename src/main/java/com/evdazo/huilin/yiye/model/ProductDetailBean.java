/*
 * Turns a product detail JSON response into a serializable bean. Required keys are read with get
 * methods, so any one of them missing aborts construction with JSONException. Optional keys are
 * guarded by isNull or read with opt defaults. Along the way the constructor fills three lists:
 * nearby partners from "recentpartner", other deals from "otherproductlist", and detail image
 * links split out of the semicolon-separated "imgdetailurl" string. After construction the bean is
 * only read through getters, which return the lists themselves.
 */
package com.evdazo.huilin.yiye.model;

import android.text.TextUtils;

import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailBean implements Serializable {

	/**
	 * The three lists are created at declaration, so they are empty rather than null when their
	 * keys are absent or the no-argument constructor is used.
	 */
	private List<RecentPartner> recentPartnerList = new ArrayList<RecentPartner>();// 最近门店
	private List<OtherProductList> otherProductsList = new ArrayList<OtherProductList>();// 其他团购详情
	private List<String> imageDetailListUrl = new ArrayList<String>();// 商品详情图片链接集合
	
	private int productId;
	private String productName;
	private int productType;
	private int couponType;
	private double couponValue;
	private double primePrice;
	private double onlinePrice;
	private double offlinePrice;
	private Date beginDate;
	private Date endDate;
	private int orderNumber;
	private String imageUrl;// 商品图片链接
	private boolean isRefund;
	private boolean isExpiredRefund;
	private int supportPartnerCount;
	private int commentCount;
	private int goodCommentCount;
	private String detail;// 商品详情简介
	private String tips;// 购买须知
	private String productShow;
	private int category;
	private int subCategory;
	private boolean allowOfflinePay;
	private boolean allowPointBuy;
	private String point;
	private int allowOrderType;
	private int channelId;
	// 最大预约限制
	private int maxNumber;
	private int nowNumber;

	/**
	 * Leaves every scalar at its Java default and every list empty.
	 */
	public ProductDetailBean() {

	}

	/**
	 * Reads the keys in a fixed order and throws at the first required key that is missing. No
	 * partial bean reaches the caller, because the exception escapes the constructor.
	 */
	public ProductDetailBean(JSONObject jObj) throws JSONException {

		this.productId = jObj.getInt("productid");
		this.productName = jObj.getString("productname");
		this.productType = jObj.getInt("producttype");
		// couponValue is read only when "coupontype" is present. "couponvalue" is then required,
		// so a coupon type without a value throws.
		if (!jObj.isNull("coupontype")) {
			this.couponType = jObj.getInt("coupontype");
			this.couponValue = jObj.getDouble("couponvalue");
		}
		this.primePrice = jObj.getDouble("primeprice");
		this.onlinePrice = jObj.getDouble("onlineprice");
		this.offlinePrice = jObj.getDouble("offlineprice");
		// "begindate" and "enddate" are required strings and are converted to Date objects through
		// TimeUtil before being stored.
		this.beginDate = TimeUtil.getDateFromDateString(jObj
				.getString("begindate"));
		this.endDate = TimeUtil.getDateFromDateString(jObj
				.getString("enddate"));
		this.orderNumber = jObj.getInt("ordernumber");

		if (!jObj.isNull("imageurl")) {
			this.imageUrl = jObj.getString("imageurl");
		}

		// In org.json, getBoolean accepts a JSON boolean or the strings "true" and "false" in any
		// case. Anything else throws.
		this.isRefund = jObj.getBoolean("isrefund");
		this.isExpiredRefund = jObj.getBoolean("isexpiredrefund");
		if (!jObj.isNull("recentpartner")) {
			JSONArray jArr = jObj.getJSONArray("recentpartner");

			// Each array element must be a JSON object containing "partnerid" and "partnername",
			// or RecentPartner throws and construction stops.
			int len = jArr.length();
			for (int i = 0; i < len; i++)
				recentPartnerList.add(new RecentPartner(jArr.getJSONObject(i)));
		}
		// The three counts are required integers, unlike the booking limits below, which fall back
		// to 0.
		this.supportPartnerCount = jObj.getInt("supportpartnercount");
		this.commentCount = jObj.getInt("commentcount");
		this.goodCommentCount = jObj.getInt("goodcommentcount");
		this.detail = jObj.getString("detail");
		if (!jObj.isNull("tips")) {
			this.tips = jObj.getString("tips");
		}
		this.productShow = jObj.getString("productshow");
		this.category = jObj.getInt("category");
		this.subCategory = jObj.getInt("subcategory");
		this.allowOfflinePay = jObj.getBoolean("allowofflinepay");
		// allowPointBuy stays false when "allowpointbuy" is missing or null, and point then stays
		// null.
		if (!jObj.isNull("allowpointbuy"))
			this.allowPointBuy = jObj.getBoolean("allowpointbuy");
		if (!jObj.isNull("point")) {
			this.point = jObj.getString("point");
		}
		if (!jObj.isNull("allowordertype")) {
			this.allowOrderType = jObj.getInt("allowordertype");
		}
		if (!jObj.isNull("channelid")) {
			this.channelId = jObj.getInt("channelid");
		}

		// 其他团购详情
		if (!jObj.isNull("otherproductlist")) {
			JSONArray array = jObj.getJSONArray("otherproductlist");

			for (int i = 0; i < array.length(); i++) {
				otherProductsList.add(new OtherProductList(array
						.getJSONObject(i)));
			}

		}
		// 解析图片链接
		if (!jObj.isNull("imgdetailurl")) {
			// Passes the raw string on, and the helper appends to imageDetailListUrl. It therefore
			// runs once per bean, so entries are not added twice.
			String imageUrls = jObj.getString("imgdetailurl");
			splitListImageUrl(imageUrls);
		}

		// 预约限制
		this.maxNumber = jObj.optInt("maxnumber");
		this.nowNumber = jObj.optInt("nownumber");

	}

	public int getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getProductType() {
		return productType;
	}

	public int getCouponType() {
		return couponType;
	}

	public double getCouponValue() {
		return couponValue;
	}

	public double getPrimePrice() {
		return primePrice;
	}

	public double getOnlinePrice() {
		return onlinePrice;
	}

	public double getOfflinePrice() {
		return offlinePrice;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isRefund() {
		return isRefund;
	}

	public boolean isExpiredRefund() {
		return isExpiredRefund;
	}

	public List<RecentPartner> getRecentPartnerList() {
		return recentPartnerList;
	}

	public int getSupportPartnerCount() {
		return supportPartnerCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getGoodCommentCount() {
		return goodCommentCount;
	}

	public String getDetail() {
		return detail;
	}

	public String getTips() {
		return tips;
	}

	public String getProductShow() {
		return productShow;
	}

	public int getCategory() {
		return category;
	}

	public int getSubCategory() {
		return subCategory;
	}

	public boolean isAllowOfflinePay() {
		return allowOfflinePay;
	}

	public boolean isAllowPointBuy() {
		return allowPointBuy;
	}

	public String getPoint() {
		return point;
	}

	public List<OtherProductList> getOtherProductsList() {
		return otherProductsList;
	}

	public int getAllowOrderType() {
		return allowOrderType;
	}

	public int getChannelId() {
		return channelId;
	}

	public List<String> getImageDetailListUrl() {
		return imageDetailListUrl;
	}

	public int getMaxNumber() {
		return maxNumber;
	}

	public int getNowNumber() {
		return nowNumber;
	}

	@Override
	public String toString() {
		return "ProductDetailBean [productId=" + productId + ", productName="
				+ productName + ", productType=" + productType
				+ ", couponType=" + couponType + ", couponValue=" + couponValue
				+ ", primePrice=" + primePrice + ", onlinePrice=" + onlinePrice
				+ ", offlinePrice=" + offlinePrice + ", beginDate=" + beginDate
				+ ", endDate=" + endDate + ", orderNumber=" + orderNumber
				+ ", imageUrl=" + imageUrl + ", isRefund=" + isRefund
				+ ", isExpiredRefund=" + isExpiredRefund
				+ ", recentPartnerList=" + recentPartnerList
				+ ", supportPartnerCount=" + supportPartnerCount
				+ ", commentCount=" + commentCount + ", goodCommentCount="
				+ goodCommentCount + ", detail=" + detail + ", tips=" + tips
				+ ", productShow=" + productShow + ", category=" + category
				+ ", subCategory=" + subCategory + ", allowOfflinePay="
				+ allowOfflinePay + ", allowPointBuy=" + allowPointBuy
				+ ", point=" + point + ", otherProductsList="
				+ otherProductsList + ", allowOrderType=" + allowOrderType
				+ ", channelId=" + channelId + ", imageDetailListUrl="
				+ imageDetailListUrl + "]";
	}

	/**
	 * Appends the links found in the string to imageDetailListUrl. An empty string adds nothing,
	 * "a.jpg" adds one entry, and "a.jpg;b.jpg" adds two. String.split drops trailing empty
	 * pieces, so "a;b;" yields two entries. A doubled separator, as in "a;;b", yields an empty
	 * middle entry.
	 */
	private void splitListImageUrl(String imageListUrl) {

		try {
			if (!TextUtils.isEmpty(imageListUrl)) {
				if (!imageListUrl.contains(";")) {
					this.imageDetailListUrl.add(imageListUrl);
				} else {
					String[] image = imageListUrl.split(";");
					for (int i = 0; i < image.length; i++)
						imageDetailListUrl.add(image[i]);

				}
			}
		} catch (Exception e) {
			// Any exception is printed and passed to LogUtil.ex instead of propagating, so the
			// constructor goes on with whatever links were already added.
			e.printStackTrace();
			LogUtil.ex(e);
		}
	}

	/**
	 * Not static, so each instance keeps a reference to its enclosing ProductDetailBean.
	 * Serializing an OtherProductList therefore also serializes that outer bean.
	 */
	public class OtherProductList implements Serializable {

		private int productId;
		private String productName;
		private int productType;

		/**
		 * "productid" and "title" are required, and the title becomes productName. productType
		 * falls back to 0 when "producttype" is missing.
		 */
		public OtherProductList(JSONObject jsonObject) throws JSONException {
			this.productId = jsonObject.getInt("productid");
			this.productName = jsonObject.getString("title");
			this.productType = jsonObject.optInt("producttype");
		}

		public int getProductId() {
			return productId;
		}

		public String getProductName() {
			return productName;
		}

		public int getProductType() {
			return productType;
		}

		@Override
		public String toString() {
			return "OtherProductList [productId=" + productId
					+ ", productName=" + productName + ", productType="
					+ productType + "]";
		}

	}

	/**
	 * Static, so it holds no outer reference and can be built or serialized on its own.
	 */
	public static class RecentPartner implements Serializable {
		private int partnerId;
		private String partnerName;
		private String distance;// 距离
		private String address;
		private String locationImage;// 门店图片链接
		private String phone;
		private double longitude;
		private double latitude;

		/**
		 * Only "partnerid" and "partnername" are required. The other keys are optional: distance
		 * is kept as the string sent, and missing coordinates stay 0.0, which is a real position
		 * and not a marker for absence.
		 */
		public RecentPartner(JSONObject jObj) throws JSONException {
			this.partnerId = jObj.getInt("partnerid");
			this.partnerName = jObj.getString("partnername");
			if (!jObj.isNull("distance")) {
				this.distance = jObj.getString("distance");
			}
			if (!jObj.isNull("address")) {
				this.address = jObj.getString("address");
			}
			if (!jObj.isNull("locationimage")) {
				this.locationImage = jObj.getString("locationimage");
			}
			if (!jObj.isNull("phone")) {
				this.phone = jObj.getString("phone");
			}
			if (!jObj.isNull("longitude")) {
				this.longitude = jObj.getDouble("longitude");
			}
			if (!jObj.isNull("latitude")) {
				this.latitude = jObj.getDouble("latitude");
			}
		}

		public int getPartnerId() {
			return partnerId;
		}

		public String getPartnerName() {
			return partnerName;
		}

		public String getDistance() {
			return distance;
		}

		public String getAddress() {
			return address;
		}

		public String getLocationImage() {
			return locationImage;
		}

		public String getPhone() {
			return phone;
		}

		public double getLongitude() {
			return longitude;
		}

		public double getLatitude() {
			return latitude;
		}

	}
}

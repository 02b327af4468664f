/*
 * Describes a barber's profile parsed from a JSON object: identity fields, one private photo, a
 * list of job photos and a list of comments from the "dps" array. The JSON constructor reads
 * scalars with opt* calls, so missing keys give 0 or "" rather than exceptions. The arrays are
 * read with getJSONArray and getJSONObject, which throw JSONException on a value of the wrong
 * kind. The three inner classes are non-static, so each instance is tied to an enclosing
 * BarberInfoBean, and the no-argument constructor lets other code create one just to host them, as
 * BarberFavoriteBean does.
 */
package com.evdazo.huilin.yiye.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarberInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cityCode;
	private String provinceCode;
	private String birthday;
	/**
	 * 1 男 2女
	 */
	private int sex;
	private int customerId;
	private int partnerId;
	private int customerType;
	private String nickName;
	private String realName;
	/**
	 * Both lists start empty and the getters return them directly, so a profile without the arrays
	 * yields empty lists, and changes made by callers are shared.
	 */
	private List<EmployeeJobPhotos> employeeJobPhotos = new ArrayList<BarberInfoBean.EmployeeJobPhotos>();
	private List<BarberComment> barberComments = new ArrayList<BarberInfoBean.BarberComment>();
	private EmployeePrivatePhoto employeePrivatePhoto;

	/**
	 * Leaves both lists empty and employeePrivatePhoto null, unlike the JSON constructor.
	 */
	public BarberInfoBean() {
	}

	public BarberInfoBean(JSONObject json) throws JSONException {
		this.cityCode = json.optString("citycode");
		this.provinceCode = json.optString("provincecode");
		this.birthday = json.optString("birthday");
		// A missing sex defaults to 1, so isMale treats an absent value as male.
		this.sex = json.optInt("sex", 1);
		this.customerId = json.optInt("customerid");
		this.partnerId = json.optInt("partnerid");
		this.customerType = json.optInt("customertype");
		this.nickName = json.optString("nickname");
		this.realName = json.optString("realname");
		// When the key is missing or null, an empty EmployeePrivatePhoto is stored instead, so a
		// JSON-built profile never returns null from getEmployeePrivatePhoto.
		if (!json.isNull("employeeprivatephoto")) {
			this.employeePrivatePhoto = new EmployeePrivatePhoto(json.optJSONObject("employeeprivatephoto"));
		} else {
			this.employeePrivatePhoto = new EmployeePrivatePhoto();
		}
		if (!json.isNull("employeejobphotos")) {
			JSONArray barberTypes = json.getJSONArray("employeejobphotos");
			for (int i = 0; i < barberTypes.length(); i++) {
				employeeJobPhotos.add(new EmployeeJobPhotos(barberTypes.getJSONObject(i)));
			}
		}
		if (!json.isNull("dps")) {// 评论
			JSONArray barberComments = json.getJSONArray("dps");
			for (int i = 0; i < barberComments.length(); i++) {
				// The local array shadows the field, so this. is needed to reach the list.
				this.barberComments.add(new BarberComment(barberComments.getJSONObject(i)));
			}
		}

	}

	public boolean isMale() {
		// Any value other than 2 counts as male, including 0 or an unknown code; for example, sex
		// 3 gives true.
		return sex != 2;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getCustomerId() {
		return customerId;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public int getCustomerType() {
		return customerType;
	}

	public EmployeePrivatePhoto getEmployeePrivatePhoto() {
		return employeePrivatePhoto;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRealName() {
		return realName;
	}

	public List<EmployeeJobPhotos> getEmployeeJobPhotos() {
		return employeeJobPhotos;
	}

	public List<BarberComment> getBarberComments() {
		return barberComments;
	}

	/**
	 * As a non-static inner class, each instance keeps a reference to its BarberInfoBean, which is
	 * also Serializable, so serializing a photo writes the outer profile too.
	 */
	public class EmployeePrivatePhoto implements Serializable {
		private static final long serialVersionUID = 1L;
		private String filePath;
		private boolean isRecommend;
		private String partnerCustomerNickname;
		private String updateTime;
		private int likeNum;
		private String photoUrl;
		private int photoType;
		private int commentNum;
		/**
		 * Read with optString, so unlike the outer class's int partnerId this keeps the id as
		 * text, for example "12".
		 */
		private String partnerId;
		private String title;
		private String addTime;
		private int customerId;
		private String description;
		private String photoId;
		private boolean isLike;
		private String positionName;
		private int subscribeNum;

		public int getSubscribeNum() {
			return subscribeNum;
		}

		public String getPositionName() {
			return positionName;
		}

		/**
		 * All fields stay at their defaults, and getDescription still returns "" for the null
		 * description.
		 */
		public EmployeePrivatePhoto() {
		}

		public EmployeePrivatePhoto(JSONObject jsonObject) {
			this.filePath = jsonObject.optString("filepath");
			this.isRecommend = jsonObject.optBoolean("isrecommend");
			this.partnerCustomerNickname = jsonObject.optString("partnercustomernickname");
			this.updateTime = jsonObject.optString("updatetime");
			// The JSON key is "likednum", not "likenum".
			this.likeNum = jsonObject.optInt("likednum");
			this.photoUrl = jsonObject.optString("photourl");
			this.photoType = jsonObject.optInt("phototype");
			this.commentNum = jsonObject.optInt("commentnum");
			this.partnerId = jsonObject.optString("partnerid");
			this.title = jsonObject.optString("title");
			this.addTime = jsonObject.optString("addtime");
			this.customerId = jsonObject.optInt("customerid");
			this.description = jsonObject.optString("description");
			this.photoId = jsonObject.optString("photoid");
			this.isLike = jsonObject.optBoolean("islike");
			this.positionName = jsonObject.optString("positionname");
			this.subscribeNum = jsonObject.optInt("subscribenum");
		}

		public String getFilePath() {
			return filePath;
		}

		public boolean isRecommend() {
			return isRecommend;
		}

		public String getPartnerCustomerNickname() {
			return partnerCustomerNickname;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public int getLikeNum() {
			return likeNum;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public int getPhotoType() {
			return photoType;
		}

		public int getCommentNum() {
			return commentNum;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public String getTitle() {
			return title;
		}

		public String getAddTime() {
			return addTime;
		}

		public int getCustomerId() {
			return customerId;
		}

		public String getDescription() {
			// Returns "" for null, for the empty string and for the text "null" in any case, which
			// optString produces from an explicit JSON null.
			return TextUtils.isEmpty(description) || "null".equalsIgnoreCase(description) ? "" : description;
		}

		public String getPhotoId() {
			return photoId;
		}

		public boolean isLike() {
			return isLike;
		}

	}

	/**
	 * Reads the same keys as EmployeePrivatePhoto except islike, positionname and subscribenum. It
	 * has no no-argument constructor, so each instance comes from a JSON object.
	 */
	public class EmployeeJobPhotos implements Serializable {
		private static final long serialVersionUID = 1L;
		private String filePath;
		private boolean isRecommend;
		private String partnerCustomerNickname;
		private String updateTime;
		private int likeNum;
		private String photoUrl;
		private int photoType;
		private int commentNum;
		private String partnerId;
		private String title;
		private String addTime;
		private int customerId;
		private String description;
		private String photoId;

		public EmployeeJobPhotos(JSONObject jsonObject) {
			this.filePath = jsonObject.optString("filepath");
			this.isRecommend = jsonObject.optBoolean("isrecommend");
			this.partnerCustomerNickname = jsonObject.optString("partnercustomernickname");
			this.updateTime = jsonObject.optString("updatetime");
			this.likeNum = jsonObject.optInt("likednum");
			this.photoUrl = jsonObject.optString("photourl");
			this.photoType = jsonObject.optInt("phototype");
			this.commentNum = jsonObject.optInt("commentnum");
			this.partnerId = jsonObject.optString("partnerid");
			this.title = jsonObject.optString("title");
			this.addTime = jsonObject.optString("addtime");
			this.customerId = jsonObject.optInt("customerid");
			this.description = jsonObject.optString("description");
			this.photoId = jsonObject.optString("photoid");
		}

		public String getFilePath() {
			return filePath;
		}

		public boolean isRecommend() {
			return isRecommend;
		}

		public String getPartnerCustomerNickname() {
			return partnerCustomerNickname;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public int getLikeNum() {
			return likeNum;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public int getPhotoType() {
			return photoType;
		}

		public int getCommentNum() {
			return commentNum;
		}

		public String getPartnerId() {
			return partnerId;
		}

		public String getTitle() {
			return title;
		}

		public String getAddTime() {
			return addTime;
		}

		public int getCustomerId() {
			return customerId;
		}

		/**
		 * Returns the stored text as is, so a JSON null description arrives here as "null", unlike
		 * EmployeePrivatePhoto.getDescription.
		 */
		public String getDescription() {
			return description;
		}

		public String getPhotoId() {
			return photoId;
		}

	}

	/**
	 * 评论
	 */
	public class BarberComment implements Serializable {
		private static final long serialVersionUID = 1L;
		private String addTime;
		private String userName;
		private int likeId;
		private int source;
		private int customerId;
		private String useUrl;
		private String description;

		/**
		 * Built from one element of the "dps" array; every key is optional, so missing ints become
		 * 0 and missing strings "".
		 */
		public BarberComment(JSONObject json) {
			this.addTime = json.optString("addtime");
			this.userName = json.optString("username");
			this.likeId = json.optInt("likeid");
			this.source = json.optInt("source");
			this.customerId = json.optInt("customerid");
			this.useUrl = json.optString("useurl");
			this.description = json.optString("description");
		}

		public String getAddTime() {
			return addTime;
		}

		public String getUserName() {
			return userName;
		}

		public int getLikeId() {
			return likeId;
		}

		public int getSource() {
			return source;
		}

		public int getCustomerId() {
			return customerId;
		}

		public String getUseUrl() {
			return useUrl;
		}

		public String getDescription() {
			return description;
		}

	}

}

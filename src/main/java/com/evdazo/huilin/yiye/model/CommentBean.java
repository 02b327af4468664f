/*
 * Holds one user comment parsed from JSON: who wrote it, the text, a star rating and any attached
 * photos. The constructor delegates to setValue, which can also refill an existing instance.
 * customerid and photoid are required; the other keys are optional.
 */
package com.evdazo.huilin.yiye.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String customerId;// 顾客ID
	private String nickName;// 用户名字
	private String content;// 评论内容
	private String photoId;// 照片Id，可能为空
	private String addTime;// 评论时间
	private float overAllAssess;// 评星
	/**
	 * Starts empty so getPhotoList never returns null.
	 */
	private List<CommentPhotoList> photoList = new ArrayList<CommentBean.CommentPhotoList>();

	public CommentBean() {
		super();
	}

	public CommentBean(JSONObject jsonObject) throws JSONException {
		super();
		setValue(jsonObject);
	}

	/**
	 * Optional keys that are missing leave the current field value untouched, and photos are
	 * appended to photoList. Calling this again on a filled bean therefore adds to the earlier
	 * photos rather than replacing them.
	 */
	public void setValue(JSONObject jsonObject) throws JSONException {
		// getString throws JSONException when customerid is absent, which aborts the whole parse;
		// photoid below is required in the same way.
		this.customerId = jsonObject.getString("customerid");
		if (!jsonObject.isNull("nickname")) {
			this.nickName = jsonObject.getString("nickname");
		}
		if (!jsonObject.isNull("content")) {
			this.content = jsonObject.getString("content");
		}
		this.photoId = jsonObject.getString("photoid");
		if (!jsonObject.isNull("addtime")) {
			this.addTime = jsonObject.getString("addtime");
		}
		if (!jsonObject.isNull("overallassess")) {
			String overAll = jsonObject.optString("overallassess", "3.5");
			if (!TextUtils.isEmpty(overAll)) {
				// Text such as "4.5" gives 4.5f and a number 4 gives 4.0f. An empty string leaves
				// the rating at 0, while non-numeric text throws NumberFormatException, which is
				// unchecked and escapes the method.
				this.overAllAssess = Float.parseFloat(overAll);
			}
		}
		/* 评论图片地址集合 */
		if (!jsonObject.isNull("commentphotolist")) {
			JSONArray array = jsonObject.optJSONArray("commentphotolist");
			for (int i = 0; i < array.length(); i++) {
				this.photoList.add(new CommentPhotoList(array.getJSONObject(i)));
			}

		}

	}

	public List<CommentPhotoList> getPhotoList() {
		return photoList;
	}

	public float getOverAllAssess() {
		return overAllAssess;
	}

	public void setOverAllAssess(float overAllAssess) {
		this.overAllAssess = overAllAssess;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	@Override
	public String toString() {
		// Leaves out overAllAssess and photoList.
		return "CommentBean [customerId=" + customerId + ", nickName="
				+ nickName + ", content=" + content + ", photoId=" + photoId
				+ ", addTime=" + addTime + "]";
	}

	/**
	 * A non-static inner class created inside setValue, so each photo keeps a reference to its
	 * CommentBean.
	 */
	public class CommentPhotoList implements Serializable {
		private static final long serialVersionUID = 8726973091655974394L;
		/* 照片ID */
		private String photoId;
		/* 照片地址 */
		private String photoUrl;

		public CommentPhotoList(JSONObject json) {
			this.photoId = json.optString("photoid");
			this.photoUrl = json.optString("photourl");
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public String getPhotoId() {
			return photoId;
		}

	}
}

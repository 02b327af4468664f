/*
 * Holds one favorited barber photo post read from JSON, with the poster's nickname and any
 * attached job photos. Scalars are read with opt* calls, so missing keys become 0 or "" instead of
 * throwing. The job-photo list is filled from the "employeejobphotos" array using the
 * EmployeeJobPhotos inner class of BarberInfoBean.
 */
package com.evdazo.huilin.yiye.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarberFavoriteBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int commentNum;
	private int customerType;
	private int partnerId;
	private String title;
	private String addTime;
	private String barberName;
	private int barberCustomerId;
	private int likeNum;
	private String description;
	private String photoUrl;
	private String photoId;
	private String positionName;

	/**
	 * Starts empty, so the getter returns an empty list rather than null when the array is absent.
	 * The getter hands out this same list, so changes made by callers show here.
	 */
	private List<BarberInfoBean.EmployeeJobPhotos> employeeJobPhotos = new ArrayList<BarberInfoBean.EmployeeJobPhotos>();

	public List<BarberInfoBean.EmployeeJobPhotos> getEmployeeJobPhotos() {
		return employeeJobPhotos;
	}

	public String getPositionName() {
		return positionName;
	}

	public BarberFavoriteBean(JSONObject json) throws Exception {

		this.commentNum = json.optInt("commentnum");
		this.customerType = json.optInt("customertype");
		this.partnerId = json.optInt("partnerid");
		this.title = json.optString("title");
		this.addTime = json.optString("addtime");
		this.barberName = json.optString("partnercustomernickname");
		this.barberCustomerId = json.optInt("customerid");
		this.likeNum = json.optInt("likednum");
		this.description = json.optString("description");
		this.photoUrl = json.optString("photourl");
		this.photoId = json.optString("photoid");
		this.positionName = json.optString("positionname");
		if (!json.isNull("employeejobphotos")) {
			JSONArray barberTypes = json.getJSONArray("employeejobphotos");
			for (int i = 0; i < barberTypes.length(); i++) {
				// EmployeeJobPhotos is a non-static inner class, so a throwaway BarberInfoBean is
				// created only to serve as its enclosing instance. A non-object element makes
				// getJSONObject throw out of the constructor.
				employeeJobPhotos.add(new BarberInfoBean().new EmployeeJobPhotos(barberTypes.getJSONObject(i)));
			}
		}
	}

	public int getCommentNum() {
		return commentNum;
	}

	public int getCustomerType() {
		return customerType;
	}

	public int getPartnerId() {
		return partnerId;
	}

	public String getTitle() {
		return title;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getBarberName() {
		return barberName;
	}

	public int getBarberCustomerId() {
		return barberCustomerId;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public String getDescription() {
		// optString turns an explicit JSON null into the text "null", so that text (in any case)
		// and a null field both come back as "".
		return description == null || "null".equalsIgnoreCase(description) ? "" : description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPhotoId() {
		return photoId;
	}

}

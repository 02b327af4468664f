package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

/**
 * 广告
 */
public class ADListBean {

	private String imageUrl;
	/**
	 * 0 链接, 1 商户, 2 优惠券, 3 团购
	 */
	private int linkType;
	private String linkUrl;
	private String relationid;// 商户或产品id

	/**
	 * Missing keys give "" or 0, so a missing linktype opens linkurl.
	 */
	public ADListBean(JSONObject jObj) {
		this.imageUrl = jObj.optString("imageurl");
		this.linkType = jObj.optInt("linktype");
		this.linkUrl = jObj.optString("linkurl");
		this.relationid = jObj.optString("relationid");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getRelationid() {
		return relationid;
	}
}

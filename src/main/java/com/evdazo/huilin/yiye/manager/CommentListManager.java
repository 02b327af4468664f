/*
 * Parses a paged comment list reply into a Result with a hasmore flag and one CommentListBean per
 * info element; parseJson returns null when any exception is thrown.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.CommentListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表接口解析类
 */
public class CommentListManager {

	/**
	 * 解析json数据
	 */
	public Result parseJson(JSONObject jObj) {
		Result result = null;
		try {
			result = new Result(jObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class Result extends ResponseStatus {
		private boolean hasMore;
		private List<CommentListBean> commentList = new ArrayList<CommentListBean>();

		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			if (isSucceed()) {
				// On success hasmore is required: getBoolean throws if it is absent, and parseJson
				// then returns null even when info is present.
				hasMore = jObj.getBoolean("hasmore");

				// A missing or JSON-null info leaves the list empty, while hasMore still holds the
				// parsed flag.
				if (!jObj.isNull("info")) {
					JSONArray jArr = jObj.getJSONArray("info");
					int len = jArr.length();
					for (int i = 0; i < len; i++) {
						commentList.add(new CommentListBean(jArr
								.getJSONObject(i)));
					}
				}
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setHasMore(boolean hasMore) {
			this.hasMore = hasMore;
		}

		public List<CommentListBean> getCommentList() {
			return commentList;
		}

		public void setCommentList(List<CommentListBean> commentList) {
			this.commentList = commentList;
		}

	}
}

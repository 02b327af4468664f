/*
 * Turns a reply into a yes/no answer: hasLiked is true only when a successful reply carries a
 * non-null info value, and false otherwise.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ResponseStatus;

import org.json.JSONObject;

/**
 * 以前是否点赞
 */
public class HasLikedManager {
	
	/**
	 * No try/catch is needed, because this Result constructor declares no checked exception.
	 */
	public Result parserJson(JSONObject jObj){
		return new Result(jObj);
	}
	
	public static class Result extends ResponseStatus{
		private boolean hasLiked;

		public Result(JSONObject jObj) {
			super(jObj);
			if(isSucceed()){
				if(jObj.isNull("info")){
					hasLiked = false;
				}else{
					hasLiked = true;
				}
			}
		}

		public boolean isHasLiked() {
			return hasLiked;
		}

		public void setHasLiked(boolean hasLiked) {
			this.hasLiked = hasLiked;
		}
		
	}
}

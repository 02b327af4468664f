/*
 * Parses a reply listing favourite barbers into a Result with a hasmore flag and one
 * BarberFavoriteBean per info element; parseJson returns null if anything is thrown during
 * parsing.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.BarberFavoriteBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 理发师收藏
 */
public class BarberFavoriteManager {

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
		private List<BarberFavoriteBean> favoriteBeans = new ArrayList<BarberFavoriteBean>();

		public Result(JSONObject jObj) throws Exception {
			super(jObj);
			// Unlike most of these parsers, the status is not checked: hasmore and info are read
			// whatever isSucceed would report, and optBoolean gives false when hasmore is missing.
			hasMore = jObj.optBoolean("hasmore");

			if (!jObj.isNull("info")) {
				JSONArray array = jObj.getJSONArray("info");
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject o = array.getJSONObject(i);
					BarberFavoriteBean bean = new BarberFavoriteBean(o);
					favoriteBeans.add(bean);
				}
			}
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public List<BarberFavoriteBean> getFavoriteBeans() {
			return favoriteBeans;
		}

	}

}

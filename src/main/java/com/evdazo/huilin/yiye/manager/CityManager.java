/*
 * Parses a city list reply into a Result with one CityListBean per info element; parserJson
 * catches only JSONException and returns null for it.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.CityListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityManager {
	public Result parserJson(JSONObject jsonObject){
		Result result = null;
		try {
			result = new Result(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Result is a non-static inner class, so creating it needs an enclosing CityManager instance,
	 * which parserJson supplies.
	 */
	public class Result extends ResponseStatus{

		private List<CityListBean> citys = new ArrayList<CityListBean>();
		public Result(JSONObject jObj) throws JSONException {
			super(jObj);
			// A failed status or a missing info gives an empty list.
			if(isSucceed()){
				if(!jObj.isNull("info")){
					JSONArray array = jObj.getJSONArray("info");
					for (int i = 0; i < array.length(); i++) {
						citys.add(new CityListBean(array.getJSONObject(i)));
					}
				}
			}
		}
		public List<CityListBean> getCitys() {
			return citys;
		}
		public void setCitys(List<CityListBean> citys) {
			this.citys = citys;
		}
		
	}
}

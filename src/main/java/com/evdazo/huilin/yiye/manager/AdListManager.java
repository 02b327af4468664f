/*
 * Turns a server JSON reply into a Result that holds one ADListBean for each element of the info
 * array. parseJson wraps the construction of Result and swallows any exception, so a caller gets
 * either a fully parsed Result or null, never one that is half filled.
 */
package com.evdazo.huilin.yiye.manager;

import com.evdazo.huilin.yiye.model.ADListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListManager {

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
        private List<ADListBean> adList = new ArrayList<ADListBean>();

        public Result(JSONObject jObj) throws JSONException {
            super(jObj);
            // The list stays empty unless the status reports success; a missing or JSON-null info
            // also leaves it empty rather than failing.
            if (isSucceed()) {
                if (!jObj.isNull("info")) {
                    JSONArray jArr = jObj.getJSONArray("info");
                    int len = jArr.length();
                    for (int i = 0; i < len; i++) {
                        adList.add(new ADListBean(jArr.getJSONObject(i)));
                    }
                }
            }
        }

        public List<ADListBean> getAdList() {
            return adList;
        }

        public void setAdList(List<ADListBean> adList) {
            this.adList = adList;
        }

    }
}

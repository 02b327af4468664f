/*
 * Builds a "hot merchants" screen from three grids, each filled by its own POST request sent from
 * onCreate: partners with images, business zones, and product categories. Each request has a
 * success handler and a cache handler that feed the same parse method, and the parse method loads
 * the matching adapter. Cached content is only used when the device has no internet connection.
 * Tapping a grid item opens partner details or a product list. The zone grid's click handler
 * writes the shared bCode field, and the partner request reads that field.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.HotAreaAdapter;
import com.evdazo.huilin.yiye.adapter.HotImageAdapter;
import com.evdazo.huilin.yiye.adapter.HotKeyTypeAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.PartnerListManager;
import com.evdazo.huilin.yiye.model.Bizzoneinfo;
import com.evdazo.huilin.yiye.model.CatagoryAll;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotBusinessAreaActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = HotBusinessAreaActivity.class.getSimpleName();
    private HotImageAdapter adapter;
    private MyGridView mImageGridView;
    private HotAreaAdapter mAreaAdapter;
    private MyGridView mAreaGridView;
    private MyGridView mKeyTypeGridView;
    private HotKeyTypeAdapter mHotKeyTypeAdapter;
    /**
     * Null until a zone in the area grid is tapped, so the partner request made from onCreate
     * sends no district filter.
     */
    private String bCode;
    /**
     * Never changed in the shown code, so the partner request always asks for sort type 0 with
     * ascending set to false.
     */
    private int orderType = 0;
    /**
     * Upper and lower bounds of the recommend-count filter sent with the partner request (0 to
     * 100).
     */
    private static final int MAXRECOMMENTDNUM = 100;
    private static final int MINRECOMMENTDNUM = 0;
    /**
     * Created in initWidget. It must exist before loadData runs, because every request reads the
     * user's mobile, province or city code from it.
     */
    PreferencesManagerUtil manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_area);

        // Order matters: the adapters and manager set up here are used by the requests and their
        // callbacks started in loadData.
        initWidget();
        loadData();

    }

    /**
     * Binds the title bar buttons, creates one adapter per grid and attaches the item-click
     * handlers that navigate away from this screen.
     */
    private void initWidget() {
        manager = new PreferencesManagerUtil(this);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("热门商户");
        // The right-hand button is hidden by default in the layout this code assumes, and it leads
        // to the search screen (see onClick).
        findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        // 设置监听
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);

        mImageGridView = (MyGridView) findViewById(R.id.image_gridview);
        mAreaGridView = (MyGridView) findViewById(R.id.area_gridview);
        mKeyTypeGridView = (MyGridView) findViewById(R.id.keytype_gridview);

        adapter = new HotImageAdapter(this);
        mImageGridView.setAdapter(adapter);

        mAreaAdapter = new HotAreaAdapter(this);
        mAreaGridView.setAdapter(mAreaAdapter);

        mHotKeyTypeAdapter = new HotKeyTypeAdapter(this);
        mKeyTypeGridView.setAdapter(mHotKeyTypeAdapter);

        // 设置商家详情监听
        mImageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into the adapter's current bean list, which
                // parserImagePartner replaces.
                PartnerListBean bean = adapter.getItem(position);

                OpenPageManager.openPartnerDetail(HotBusinessAreaActivity.this, bean.getPartnerId());

            }
        });
        // 设置区域监听
        mAreaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bizzoneinfo bizzoneinfo = mAreaAdapter.getItem(position);
                String parentId = bizzoneinfo.getParentId();
                // Stored in the field, not a local, so later partner requests would filter by the
                // last tapped zone.
                bCode = bizzoneinfo.getbCode();
                String bName = bizzoneinfo.getbName();

                LogUtil.d(TAG, "bName: " + bName);
                LogUtil.d(TAG, "parentId: " + parentId);
                LogUtil.d(TAG, "bCode: " + bCode);

                 Intent intent = new Intent(HotBusinessAreaActivity.this, ProductListActivity.class);
                 
                 // The zone goes as the big-zone code and its parent district as the district code.
                 intent.putExtra("bigzonecode", bCode);
                 intent.putExtra("districtcode", parentId);
                 intent.putExtra("districtname", bName);
                 
                 startActivity(intent);
            }
        });
        // 设置商品类型监听
        mKeyTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CatagoryAll catagoryAll = mHotKeyTypeAdapter.getItem(position);
                int childId = catagoryAll.getCatagoryId();
                int parentId = catagoryAll.getCatagoryParentId();

                LogUtil.d(TAG, "name: " + catagoryAll.getCatagoryName());

                // The category's parent id and its own id become the two levels of the product
                // list filter.
                OpenPageManager.openProductList(HotBusinessAreaActivity.this, parentId, childId);

            }
        });

    }

    /**
     * The three requests are independent, so their responses may arrive in any order, and each one
     * updates only its own grid.
     */
    private void loadData() {
        sendRequestForPartnerImageList();
        senRequestForAreaList();
        sendRequestForCatagory();
    }

    /**
     * 发送请求获取图片
     */
    private void sendRequestForPartnerImageList() {
        try {
            // Until a fix arrives, App holds an empty BDLocation, so 0 and 0 are sent.
            BDLocation location = ((App) getApplication()).getLocation();
            JSONObject params = new JSONObject();
            params.put("imei", Constants.imei);
            params.put("msisdn", Constants.userMobile);
            params.put("longitude", location.getLongitude());
            params.put("latitude", location.getLatitude());
            // With Android's org.json, putting a null value removes the key, so keyword,
            // bigzonecode, price bounds and groupid are left out of the request body.
            params.put("keyword", null);
            params.put("provincecode", manager.getUserProvinceCode(""));// TODO 设置当前省
            params.put("citycode", manager.getUserCityCode(""));// TODO 设置当前城市
            // Sends bCode, which is null on the first load, so the key is omitted as described
            // above.
            params.put("districtcode", bCode);
            params.put("bigzonecode", null);
            params.put("category", 0);
            params.put("subcategory", 0);
            params.put("ordertype", orderType);
            // Ascending only for sort types 5 or 7. With orderType 0 this evaluates to false.
            params.put("isasc", (orderType == 5 || orderType == 7));
            params.put("minavgprice", null);
            params.put("maxavgprice", null);
            params.put("groupid", null);
            // Requests only the first page, of 21 partners. No further pages are fetched on this
            // screen.
            params.put("pageindex", 1);
            params.put("pagesize", 21);
            // An all-zero corner box is sent, so the request carries no map-area bounds.
            params.put("upleftlongitude", 0);
            params.put("upleftlatitude", 0);
            params.put("lowrightlongitude", 0);
            params.put("lowrightlatitude", 0);
            params.put("minrecommendnum", MINRECOMMENTDNUM);
            params.put("maxrecommendnum", MAXRECOMMENTDNUM);

            ResponseClient.post("getpartnerlist", params, true, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    LogUtil.d(TAG, "onSuccess:" + response);
                    parserImagePartner(response);
                    super.onSuccess(response);
                }

                @Override
                public void onCache(String content) {
                    try {
                        // A cached body is applied only when it is non-empty and there is no
                        // connection. When online, the network result from onSuccess fills the
                        // grid instead.
                        if (!StringUtil.isNullOrEmpty(content)&&!Engine.hasInternet(HotBusinessAreaActivity.this)) {
                            JSONObject cache = new JSONObject(content);
                            parserImagePartner(cache);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onCache(content);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    LogUtil.w(TAG, "failure:" + errorResponse.toString());
                    // Shows the server's notice text from the error body to the user.
                    showMsg(new ResponseStatus(errorResponse).getNotice());
                    super.onFailure(e, errorResponse);
                }

            });

        } catch (Exception e) {
            LogUtil.ex(e);
        }
    }

    /**
     * 解析图片
     * 
     * @param response
     */
    private void parserImagePartner(JSONObject response) {
        // A null result leaves the grid unchanged and shows nothing.
        PartnerListManager.Result result = new PartnerListManager().parseJson(response);
        if (result != null) {
            if (result.isSucceed()) {
                List<PartnerListBean> beans = result.getPartnerList();
                // A successful reply with no partners is reported with the "analyse data failed"
                // toast, and the old beans stay in the adapter.
                if (beans != null && beans.size() > 0) {
                    adapter.setBeans(beans);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(getString(R.string.analyse_data_failed));
                }

            } else {
                // A reply not marked as succeeded shows the server's notice instead.
                showMsg(result.getNotice());
            }
        }
    }

    /**
     * 发送请求，获取加载热门区域数据
     */
    private void senRequestForAreaList() {
        // Unlike the partner request, this one sends form parameters in a Bundle, and it takes the
        // mobile number from preferences rather than from Constants.
        Bundle params = new Bundle();
        params.putString("imei", Constants.imei);
        params.putString("msisdn", manager.getUserMobile(""));
        params.putString("citycode", manager.getUserCityCode(""));// TODO 设置当前城市
        params.putString("provincecode", manager.getUserProvinceCode(""));// TODO 设置当前省
        ResponseClient.post("getdistrictlist", params, true, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.d(TAG, "success-area:" + response.toString());
                parseJSonToDistrictList(response);
                super.onSuccess(response);
            }

            @Override
            public void onCache(String content) {
                LogUtil.d(TAG, "cache:" + content);
                try {
                    if (!StringUtil.isNullOrEmpty(content)&&!Engine.hasInternet(HotBusinessAreaActivity.this)) {
                        JSONObject cacheJson = new JSONObject(content);
                        parseJSonToDistrictList(cacheJson);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                super.onCache(content);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                LogUtil.w(TAG, "failure" + errorResponse.toString());
                super.onFailure(e, errorResponse);
            }
        });
    }

    /**
     * 解析json 并加载配置热门区域配置
     * 
     * @param response
     */
    private void parseJSonToDistrictList(JSONObject response) {
        List<Bizzoneinfo> mAeasInfo = new ArrayList<Bizzoneinfo>();
        String result = response.optString("result");
        // Only the string "1" counts as success. Any other value, including a missing key, shows
        // the server-failure toast.
        if ("1".equals(result)) {
            if (response.has("bizzoneinfo")) {
                mAeasInfo.clear();
                JSONArray bArray = response.optJSONArray("bizzoneinfo");
                if (bArray != null) {
                    // Each array element becomes one Bizzoneinfo, so the grid shows zones in
                    // server order.
                    for (int i = 0; i < bArray.length(); i++) {
                        Bizzoneinfo bizzoneinfo = new Bizzoneinfo(bArray.optJSONObject(i));
                        mAeasInfo.add(bizzoneinfo);
                    }
                    mAreaAdapter.setBizzoneinfos(mAeasInfo);
                    mAreaAdapter.notifyDataSetChanged();
                } else {
                    // A missing or non-array "bizzoneinfo" hides the zone grid entirely rather
                    // than showing it empty.
                    mAreaGridView.setVisibility(View.GONE);
                }
            } else {
                mAreaGridView.setVisibility(View.GONE);
            }
        } else {
            showToast(getString(R.string.loading_server_failure));
        }
    }

    /**
     * 发送请求获取大类别，用于热门商品类型配置的展示
     */
    private void sendRequestForCatagory() {
        // Only the device and user are sent, so the category list does not depend on province or
        // city.
        Bundle params = new Bundle();
        params.putString("imei", Constants.imei);
        params.putString("msisdn", manager.getUserMobile(""));
        ResponseClient.post("getcategorylist", params, true, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.d("cataSuccess=" + response.toString());
                parseJSonToCatagory(response);
                super.onSuccess(response);
            }

            @Override
            public void onCache(String content) {
                try {
                    LogUtil.d("cache=" + content);
                    if (!StringUtil.isNullOrEmpty(content)&&!Engine.hasInternet(HotBusinessAreaActivity.this)) {
                        JSONObject cacheJson = new JSONObject(content);
                        parseJSonToCatagory(cacheJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onCache(content);
            }

            // This handler overrides the String-content failure variant and shows a generic toast,
            // unlike the other two requests, which override the JSONObject variant.
            @Override
            public void onFailure(Throwable e, String content) {
                showToast(getString(R.string.loading_server_failure));
                super.onFailure(e, content);
            }
        });
    }

    /**
     * 解析json并加载至 mHotKeyTypeAdapter
     */
    private void parseJSonToCatagory(JSONObject response) {
        // isNull below is true both when "info" is absent and when it is JSON null, and either
        // case hides the category grid.
        String result = response.optString("result");
        JSONArray jArray = null;
        List<CatagoryAll> mCatagoryAlls = new ArrayList<CatagoryAll>();
        List<CatagoryAll> mSubCatagoryAlls = new ArrayList<CatagoryAll>();
        if ("1".equals(result)) {
            if (!response.isNull("info")) {
                mCatagoryAlls.clear();

                jArray = response.optJSONArray("info");
                if (jArray != null) {
                    for (int i = 0; i < jArray.length(); i++) {
                        CatagoryAll category = new CatagoryAll(jArray.optJSONObject(i));
                        mCatagoryAlls.add(category);
                    }
                    // Keeps only categories whose parent id is 1. For example, entries with parent
                    // ids 1, 1 and 3 give a grid of two items.
                    for (int i = 0; i < mCatagoryAlls.size(); i++) {
                        int parentId = mCatagoryAlls.get(i).getCatagoryParentId();
                        if (1 == parentId) {
                            mSubCatagoryAlls.add(mCatagoryAlls.get(i));
                        }
                    }
                    mHotKeyTypeAdapter.setmCatagoryAll(mSubCatagoryAlls);
                    mHotKeyTypeAdapter.notifyDataSetChanged();
                } else {
                    mKeyTypeGridView.setVisibility(View.GONE);
                }

            } else {
                mKeyTypeGridView.setVisibility(View.GONE);
            }
        } else {
            showToast(getResources().getString(R.string.loading_server_failure));
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen, and the right button opens SearchActivity.
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_right:
            gotoNewActivity(this, SearchActivity.class);
            break;
        }

    }
}

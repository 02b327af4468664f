/*
 * Shows a paged, filterable product list that is fetched from the server and lets the user narrow
 * it by category, business zone and sort order. onCreate reads the starting filters from the
 * launching Intent, builds the list, the bottom filter bar and its three selectors, then requests
 * page 1. Every request goes through loadData, whose callbacks use a sequence number so that only
 * the newest request may change the screen. Pull-to-refresh, load-more and filter changes all
 * reset or advance pageIndex and call loadData again. A header row shows the current address and
 * can re-run location on tap.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.ProductListIndexAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.util.locate.LocateTask;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.evdazo.huilin.yiye.widget.SelectorBusinessZone;
import com.evdazo.huilin.yiye.widget.SelectorPartnerCategory;
import com.evdazo.huilin.yiye.widget.SelectorSortType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品列表
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener,PullRefreshListView.PullRefreshListener{

    private String TAG = ProductListActivity.class.getSimpleName();
    private PullRefreshListView mListView;
    private ProductListIndexAdapter adapter;
    private TextView title;

    private int category; //主类
    private int subCategory; // 副类
    private String mKeyWords; //关键词
    private String bigZoneCode; //商圈大区
    private String districtCode; //商圈小区
    private String districtName; //商圈小区名称
    private String cityCode; //城市编码
    /**
     * Sent as "producttype" on every request and never changed here.
     */
    private int productType = 2;
    private int orderType = 0; //排序类型
    /**
     * One-based page requested next: 1 after any reset, raised by onLoadMore and lowered again if
     * that page fails.
     */
    private int pageIndex = 1;
    private final int pageSize = 10;
    private View emptyView;
    private TextView emptyText;
    private HighlightImageView emptyIcon;
    //底部筛选导航条
    private View mSortLayout;
    private TextView mSortTextView;
    private View mAreaLayout;
    private TextView mAreaTextView;
    private View mCategoryLayout;
    private TextView mCategoryTextView;

    private TextView mAddrTextView;
    private HighlightImageView refeshIcon;
    //筛选控件
    private SelectorPartnerCategory mPartnerCategorySelector;
    private SelectorBusinessZone mBusinessZoneSelector;
    private SelectorSortType mSelectorSortType;

    /**
     * Set in onStart and cleared only by the newest request's onFinish, so refresh and load-more
     * are ignored while a request is in flight.
     */
    private boolean isLoading;
    /**
     * Counter raised once per loadData call, so a callback can tell whether a newer request has
     * replaced it.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        Intent intent = getIntent();
        category = intent.getIntExtra("category", 0);
        subCategory =  intent.getIntExtra("subCategory",0);
        mKeyWords =  intent.getStringExtra("keywords");
        bigZoneCode =  intent.getStringExtra("bigzonecode");
        districtCode =  intent.getStringExtra("districtcode");
        districtName =  intent.getStringExtra("districtname");
        // Unlike the other filters, the city code comes from stored preferences rather than the
        // Intent, and may be null if none is stored.
        cityCode = new PreferencesManagerUtil(this).getUserCityCode(null);

        LogUtil.d(TAG, "category= " + category);
        LogUtil.d(TAG, "subCategory= " + subCategory);
        LogUtil.d(TAG, "mKeyWords= " + mKeyWords);
        LogUtil.d(TAG, "bigZoneCode= " + bigZoneCode);
        LogUtil.d(TAG, "districtCode= " + districtCode);
        LogUtil.d(TAG, "cityCode= " + cityCode);
        // Widgets must exist before loadData, because its callbacks touch mListView, the adapter
        // and the empty view.
        initWidgets();
        loadData(true);
    }


    private void initWidgets() {
        title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_map).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_map).setOnClickListener(this);
        emptyView = findViewById(R.id.empty_layout);
        emptyText = (TextView) findViewById(R.id.empty_tip);
        emptyIcon = (HighlightImageView) findViewById(R.id.empty_icon);

        mListView = (PullRefreshListView) findViewById(R.id.product_listview);
        mListView.setCanRefresh(true);
        // The address header is added as a list header, so it scrolls with the items and stays in
        // place when the adapter is cleared.
        View headView = View.inflate(this, R.layout.addr_header_layout, null);
        String address = ((App)getApplication()).getAddress();
        mAddrTextView = (TextView) headView.findViewById(R.id.text_header_address);
        mAddrTextView.setText(address);
        refeshIcon = (HighlightImageView) headView.findViewById(R.id.img_header_refesh);
        refeshIcon.setOnClickListener(this);
        mListView.addHeaderView(headView);
        adapter = new ProductListIndexAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setPullRefreshListener(this);
       //底部筛选栏设置
        mSortLayout = findViewById(R.id.layout_sort);
        mSortTextView = (TextView)findViewById(R.id.text_sort);
        mSortLayout.setOnClickListener(this);
        // All three filter bars stay unclickable until initShowByData sees a successful response.
        mSortLayout.setClickable(false);
        mAreaLayout = findViewById(R.id.layout_area);
        mAreaTextView = (TextView)findViewById(R.id.text_area);
        mAreaLayout.setOnClickListener(this);
        mAreaLayout.setClickable(false);
        mCategoryLayout = findViewById(R.id.layout_category);
        mCategoryTextView = (TextView)findViewById(R.id.text_category);
        mCategoryLayout.setOnClickListener(this);
        mCategoryLayout.setClickable(false);
        setFilterByCategory(category);
        // Runs after setFilterByCategory, so subcategory 65 replaces whatever title the category
        // set.
        if(subCategory == 65){
            title.setText("酒店住宿");
        }

        mPartnerCategorySelector = new SelectorPartnerCategory(this, new SelectorPartnerCategory.Listener() {
            @Override
            public void onBusinessZoneSelectedListener(int categoryId, int subCategoryId, String name) {
                mCategoryTextView.setText(name);
                title.setText(name);
                ProductListActivity.this.category = categoryId;
                ProductListActivity.this.subCategory = subCategoryId;
                // Each selector callback stores its new filter and then clears the list and
                // reloads from page 1.
                resetDataLoadAgain();
            }
        });

        mBusinessZoneSelector = new SelectorBusinessZone(this, new SelectorBusinessZone.Listener() {
            @Override
            public void onBusinessZoneSelectedListener(String selectedDistrictCode, String businessZoneCode, String name) {
                mAreaTextView.setText(name);
                ProductListActivity.this.bigZoneCode = businessZoneCode;
                ProductListActivity.this.districtCode = selectedDistrictCode;
                resetDataLoadAgain();
            }
        });

        // The first argument is the order type sent to the server: 0, 5, 2 or 6. The listener gets
        // it back as a string and converts it to an int.
        List<SelectorSortType.SortType> sorts = new ArrayList<SelectorSortType.SortType>();
        sorts.add(new SelectorSortType.SortType(0, "智能排序"));
        sorts.add(new SelectorSortType.SortType(5, "离我最近"));
        sorts.add(new SelectorSortType.SortType(2, "卖的最多"));
        sorts.add(new SelectorSortType.SortType(6, "价格最低"));
        mSelectorSortType = new SelectorSortType(this, new SelectorSortType.Listener() {
            @Override
            public void onTypeSelected(String typeCode, String typeName) {
                mSortTextView.setText(typeName);
                ProductListActivity.this.orderType = ConvertToUtils.toInt(typeCode);
                resetDataLoadAgain();
            }
        }, sorts);
        // 默认商圈信息
        if(!TextUtils.isEmpty(bigZoneCode) && !TextUtils.isEmpty(districtCode)){
            mBusinessZoneSelector.setBusinessZone(districtCode, bigZoneCode);
            mAreaTextView.setText(districtName!=null?districtName:"");
        }
        // A category of 0 means none was given, so the category selector keeps its default.
        if(category != 0){
            mPartnerCategorySelector.setCategoryAndSubCategory(category, subCategory);
        }

    }


    private void setFilterByCategory(int category){

        // Categories 3 and 4 set only the filter label and leave the title alone; any other value
        // changes neither.
        switch (category){
            case 1:
                mCategoryTextView.setText("美食");
                title.setText("美食");
                break;
            case 2:
                mCategoryTextView.setText("休闲娱乐");
                title.setText("休闲娱乐");
                break;
            case 3:
                mCategoryTextView.setText("美容美发");
                break;
            case 4:
                mCategoryTextView.setText("生活服务");
                break;
            case 5:
                mCategoryTextView.setText("旅游");
                title.setText("旅游出行");
                break;
            case 6:
                mCategoryTextView.setText("购物");
                title.setText("购物");
                break;
        }
    }
    /**
     * Builds the request from the current filters, location and pageIndex. Each request gets its
     * own seq, and page records which page it asked for.
     */
    private void loadData(boolean isShowLoading) {
        // 发起请求
        Bundle jObj = new Bundle();
        BDLocation location = ((App)getApplication()).getLocation();
        jObj.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        jObj.putInt("customerlevel", Constants.user.getCustomerLevel());
        jObj.putInt("source", 3);
        jObj.putDouble("longitude", location.getLongitude()); // 地图上定位的地图信息
        jObj.putDouble("latitude", location.getLatitude());
        jObj.putInt("producttype", productType);//商品类型
        jObj.putString("citycode", cityCode);//城市编码
        jObj.putString("bigzonecode", bigZoneCode); //可以为空
        jObj.putString("districtcode", districtCode); //可以为空
        jObj.putInt("category", category);
        jObj.putInt("subcategory", subCategory);
        jObj.putInt("ordertype", orderType);
        jObj.putString("keyword", mKeyWords); //可以为空
        jObj.putBoolean("isshowpoint", false);
        jObj.putString("version", versionName);
        // Ascending order is requested only for sort codes 5 and 6 (nearest, lowest price); codes
        // 0 and 2 sort descending.
        jObj.putBoolean("isasc", orderType == 5 || orderType ==6);
        jObj.putInt("pagesize", pageSize);
        jObj.putInt("pageindex", pageIndex);
        // Example: page 2 is in flight with seq 4 when the user picks a new sort. The reload gets
        // seq 5, so the late page-2 callbacks see 4 != 5 and return without touching the list.
        final int seq = ++requestSeq;
        final int page = pageIndex;

        // 定义回调函数
        JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
            // 请求开始，显示加载动画
            @Override
            public void onStart() {
                super.onStart();
                // onStart does not check seq, so a newer request can set isLoading again while an
                // older one is still open.
                isLoading = true;
                if (isShowLoading) {
                    showLoading(R.string.loading_please_wait);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.d(TAG, "onFinish");
                // A stale onFinish must not clear isLoading or stop the refresh and load-more
                // indicators that belong to the current request.
                if (seq != requestSeq) {
                    return;
                }
                isLoading = false;
                hideLoading();
                mListView.onLoadMoreComplete();
                mListView.onRefreshComplete(null);
                // The retry listener is attached only after the first request ends, so tapping the
                // empty icon before that does nothing.
                emptyIcon.setOnClickListener(ProductListActivity.this);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "onSuccess:" + response);
                if (seq != requestSeq) {
                    return;
                }
                initShowByData(response);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                LogUtil.d(TAG, "onFailure:" + errorResponse);
                super.onFailure(e, errorResponse);
                if (seq != requestSeq) {
                    return;
                }
                // Example: onLoadMore raised pageIndex to 3 and page 3 failed. pageIndex goes back
                // to 2, so the next load-more asks for page 3 again. The check is skipped if a
                // reset already changed pageIndex, and page 1 is never lowered.
                if (page > 1 && pageIndex == page) {
                    pageIndex = page - 1;
                }
                // Failures with a JSON body keep the current empty text; failures with a string
                // body also switch it to the server-failure message.
                mListView.setEmptyView(emptyView);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (seq != requestSeq) {
                    return;
                }
                if (page > 1 && pageIndex == page) {
                    pageIndex = page - 1;
                }
                mListView.setEmptyView(emptyView);
                emptyText.setText(getString(R.string.loading_server_failure));
            }

        };
        // 发送请求
        ResponseClient.post("getproductlist", jObj, false, mResponseHandler);
    }

    /**
     * Called only for the newest request. A null parse result shows the parse-failure empty state;
     * a failed result only shows the server notice and leaves the list unchanged.
     */
    protected void initShowByData(JSONObject response) {
        ProductListIndexManager.Result result = new ProductListIndexManager().parseJson(response);
        if(result == null){
            mListView.setEmptyView(emptyView);
            emptyText.setText(getString(R.string.analyse_data_failed));
        }else{
            //显示筛选控件
            if(result.isSucceed()){
                // The filters are enabled here because the request has just succeeded.
                mSortLayout.setClickable(true);
                mAreaLayout.setClickable(true);
                mCategoryLayout.setClickable(true);
                List<ProductListIndexBean> mIndexBeans = result.getProductList();
                // The server's hasMore flag alone decides whether load-more stays available.
                mListView.setCanLoadMore(result.isHasMore());
                // The empty state is used only for page 1. An empty later page appends nothing,
                // and the items already shown remain.
                if(mIndexBeans.size() == 0 && pageIndex == 1){
                    mListView.setEmptyView(emptyView);
                }else{
                    // Items are appended, so callers that start over must clear the adapter first,
                    // as onRefresh and resetDataLoadAgain do.
                    adapter.addData(mIndexBeans);
                    adapter.notifyDataSetChanged();
                }
            }else{
                showMsg(result.getNotice());
            }

        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_header_refesh:
                startLocate();
                break;
            // Hides the empty view and retries with the current pageIndex and filters; after a
            // failure that pageIndex has already been rolled back.
            case R.id.empty_icon:
                emptyView.setVisibility(View.GONE);
                loadData(true);
                break;
            case R.id.layout_area:
                mBusinessZoneSelector.show(mAreaLayout,
                        findViewById(R.id.img_area_arrow),
                        mAreaTextView, findViewById(R.id.image_area_locate));
                break;
            case R.id.layout_category:
                mPartnerCategorySelector.show(mCategoryLayout,
                        findViewById(R.id.img_category_arrow),
                        mCategoryTextView, findViewById(R.id.image_category));
                break;
            case R.id.layout_sort:
                mSelectorSortType.show(mSortLayout,
                        findViewById(R.id.img_sort_arrow),
                        mSortTextView, findViewById(R.id.image_sort));
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_right:
                gotoNewActivity(this, SearchActivity.class);
                break;
            case R.id.btn_map:
                // The map screen gets the current filters under underscore-style keys
                // ("sub_category", "big_zone_code" and so on) that differ from the keys this
                // activity reads in onCreate.
                intent = new Intent(this,ProductListMapActivity.class);
                intent.putExtra("category",category);
                intent.putExtra("sub_category",subCategory);
                intent.putExtra("big_zone_code",bigZoneCode);
                intent.putExtra("district_code",districtCode);
                intent.putExtra("order_type",orderType);
                startActivity(intent);
                break;

        }

    }

    /**
     * 定位
     */
    private void startLocate() {
        // Only the header's address text and icon animation change. Whether loadData picks up the
        // new location depends on what App.getLocation returns at request time.
        mAddrTextView.setText("定位中...");
        ViewUtil.showRoatationView(refeshIcon,this);
        LocateTask.getInstance().startLocate(this, new LocateTask.LocateInfoListener() {
            @Override
            public void locateSuccess(BDLocation location) {
                mAddrTextView.setText(location.getAddrStr());
                // The rotation started above is cleared on both outcomes, so the icon never keeps
                // spinning.
                refeshIcon.clearAnimation();
            }

            @Override
            public void locateFailed() {
                refeshIcon.clearAnimation();
                mAddrTextView.setText("定位失败");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared locate task so it does not keep running after the screen is gone.
        LocateTask.getInstance().stopLocate();
    }

    @Override
    public void onRefresh() {
        // While a request is running, the pull gesture is just ended, so two page-1 loads are
        // never started together.
        if (isLoading) {
            mListView.onRefreshComplete(null);
        } else {
            mListView.setCanLoadMore(false);
            pageIndex = 1;
            // Clears the items before the load so new results are not added after old ones; unlike
            // resetDataLoadAgain, no loading dialog is shown.
            adapter.getBeans().clear();
            adapter.notifyDataSetChanged();
            loadData(false);
        }

    }

    @Override
    public void onLoadMore() {
        if (isLoading) {
            mListView.onLoadMoreComplete();
        } else {
            // The page number is raised before the request; the failure callbacks lower it again
            // if the request fails.
            pageIndex++;
            loadData(false);
        }

    }

    /**
     * Used after a filter change. It may run while a request is in flight; the new seq makes that
     * older request's callbacks ignore their results.
     */
    private void resetDataLoadAgain(){
        mListView.setCanLoadMore(false);
        pageIndex = 1;
        adapter.getBeans().clear();
        adapter.notifyDataSetChanged();
        loadData(true);
    }
}

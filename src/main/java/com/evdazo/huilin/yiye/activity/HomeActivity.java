/*
 * Runs the home screen. It builds a pull-to-refresh product list with three header views: the top
 * ad carousel with the menu grid, the middle ad grid, and the loading and failure tips. onCreate
 * runs the steps in a fixed order: views and preferences, the saved city list, city resolution,
 * middle ads, the first product page, top ads, then the version check. Paging state (pageIndex,
 * isLoadingData) is shared by loadData, onRefresh and onLoadMore. Every city change clears the
 * list and reloads page 1. The flags isHomeAdImage and isTopAdImage decide whether a refresh
 * requests ads again.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.google.zxing.client.android.CaptureActivity;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.HomeAdvImgAdapter;
import com.evdazo.huilin.yiye.adapter.HomeListAdapter;
import com.evdazo.huilin.yiye.adapter.HomeMenuAdapter;
import com.evdazo.huilin.yiye.adapter.TopPictureAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.manager.AdListManager;
import com.evdazo.huilin.yiye.manager.CheckClientVersionManager;
import com.evdazo.huilin.yiye.manager.CityManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.model.ADListBean;
import com.evdazo.huilin.yiye.model.CheckClientVersionBean;
import com.evdazo.huilin.yiye.model.CityListBean;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.service.AppUpdateService;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.MyGridView;
import com.evdazo.huilin.yiye.widget.PullRefreshListView;
import com.evdazo.huilin.yiye.widget.viewflow.CircleFlowIndicator;
import com.evdazo.huilin.yiye.widget.viewflow.ViewFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, PullRefreshListView.PullRefreshListener {
    private String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell a scan result from a city-picker result.
     */
    private final int REQUESTCODE_HOME_SCANING = 2;
    private final int REQUESTCODE_CHANGE_CITY = 1;
    /**
     * Static so the static getHomeADlist can read it. It is set from preferences in initViews and
     * stays null until then.
     */
    private static String mobileNumber;
    private ProgressBar mLoadingProgressBar;
    private TextView mLoadFailedTextView;
    private PullRefreshListView mListView;
    private HomeListAdapter mHomeListAdapter;
    private ViewFlow viewFlow;
    private TextView mSelectCityTextView;
    private PreferencesManagerUtil manager;
    /**
     * Set in the request's onStart and cleared in onFinish. While it is true, onRefresh and
     * onLoadMore only end their indicators and start no second request.
     */
    private boolean isLoadingData;
    private List<CityListBean> cityList;
    private String citys;
    /**
     * Becomes true once a non-empty ad list is shown and false again on a failed request.
     * onRefresh requests an ad area again only while its flag is false.
     */
    private boolean isHomeAdImage;
    private boolean isTopAdImage;
    private HomeAdvImgAdapter mAdvImgAdapter;
    private View mFlowIndicLayout;
    /**
     * Set in onDestroy so the version-check callback, which can arrive later, shows no dialog on a
     * destroyed screen.
     */
    private boolean isHomeDestory;
    private int orderType = 1;
    /**
     * The page index starts at 1. onLoadMore raises it before the request, and the failure
     * handlers in loadData lower it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHomeDestory = false;
        // Start time used for the creation-time log at the end of onCreate.
        long start = System.currentTimeMillis();
        setContentView(R.layout.activity_home);
        // Must run first, because it creates the preferences manager and the views that every
        // later step uses. initCityList must also come before showCity, which reads cityList.
        initViews();
        initCityList();
        showCity(cityList);
        showHomeAdlist();
        // Runs after showCity, so the first page uses whatever city code showCity has just saved.
        loadData();
        loadTopAdlist();
        checkAppVersion();
        long end = System.currentTimeMillis();
        LogUtil.w(TAG, "create " + TAG + " use " + (end - start) + "ms");
    }

    private void initViews() {
        manager = new PreferencesManagerUtil(this);
        // The mobile number is read once here and later sent with every ad request.
        mobileNumber = manager.getUserMobile(null);
        findViewById(R.id.layout_city).setOnClickListener(this);
        findViewById(R.id.image_home_search).setOnClickListener(this);
        findViewById(R.id.image_home_scaning).setOnClickListener(this);
        mSelectCityTextView = (TextView) findViewById(R.id.home_city_name);
        mSelectCityTextView.setOnClickListener(this);
        mListView = (PullRefreshListView) findViewById(R.id.home_pullrefresh_listview);
        final View mHeaderView = View.inflate(this, R.layout.home_header_layout, null);
        final View mSecondHeaderView = View.inflate(this, R.layout.home_second_header_layout, null);
        final View mThirdHeadView = View.inflate(this, R.layout.home_lable_third_layout, null);
        viewFlow = (ViewFlow) mHeaderView.findViewById(R.id.viewflow);
        CircleFlowIndicator circleFlowIndicator = (CircleFlowIndicator) mHeaderView.findViewById(R.id.viewflowindic);
        mFlowIndicLayout = mHeaderView.findViewById(R.id.layout_indic);
        viewFlow.setFlowIndicator(circleFlowIndicator);
        MyGridView mMenuGridView = (MyGridView) mHeaderView.findViewById(R.id.home_menu_gridview);
        HomeMenuAdapter mMenuAdapter = new HomeMenuAdapter(this);
        mMenuGridView.setAdapter(mMenuAdapter);
        MyGridView mAdvGridView = (MyGridView) mSecondHeaderView.findViewById(R.id.home_adv_gridview);
        mLoadingProgressBar = (ProgressBar) mThirdHeadView.findViewById(R.id.home_progressbar);
        mLoadFailedTextView = (TextView) mThirdHeadView.findViewById(R.id.home_failed_tips);
        mAdvImgAdapter = new HomeAdvImgAdapter(this);
        mAdvGridView.setAdapter(mAdvImgAdapter);
        // Headers are added before setAdapter, which older Android versions require. They appear
        // in the order they are added.
        mListView.addHeaderView(mHeaderView, null, true);
        mListView.addHeaderView(mSecondHeaderView, null, true);
        mListView.addHeaderView(mThirdHeadView, null, true);
        mHomeListAdapter = new HomeListAdapter(this);
        mListView.setAdapter(mHomeListAdapter);
        mListView.setCanRefresh(true);
        // Load-more stays off until a response reports that more pages exist.
        mListView.setCanLoadMore(false);
        mListView.setPullRefreshListener(this);
        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context ctx = HomeActivity.this;
                // Positions follow the menu adapter's order. Positions 5, 6 and 8 open activities,
                // and the others open product lists with fixed arguments.
                switch (position) {
                case 0:
                    OpenPageManager.openProductList(ctx, 1, 0);
                    break;
                case 1:
                    OpenPageManager.openProductList(ctx, 2, 0);
                    break;
                case 2:
                    OpenPageManager.openProductList(ctx, 5, 0);
                    break;
                case 3:
                    OpenPageManager.openProductList(ctx, 4, 65);
                    break;
                case 4:
                    OpenPageManager.openProductList(ctx, 6, 0);
                    break;
                case 5:
                    gotoNewActivity(HomeActivity.this, PreBookMainActivity.class);
                    break;
                case 6:
                    gotoNewActivity(HomeActivity.this, HotBusinessAreaActivity.class);
                    break;
                case 7:
                    OpenPageManager.openProductList(ctx, 3, 0);
                    break;
                case 8:
                    gotoNewActivity(HomeActivity.this, PointShopActivity.class);
                    break;
                default:
                    break;
                }
            }
        });
        mAdvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the clicked ad bean from the adapter to OpenPageManager, which handles
                // the click.
                OpenPageManager.setClickAdImage(HomeActivity.this, mAdvImgAdapter.getItem(position));
            }
        });
    }

    /**
     * Builds the request from the global user fields, the app's last location, the saved city code
     * and the current paging values, then posts it. Successful pages are appended to the adapter,
     * so a caller that wants a fresh list must clear the adapter and set pageIndex to 1 first, as
     * onRefresh and resetForNewCity do.
     */
    private void loadData() {
        Bundle bundle = new Bundle();
        BDLocation location = ((App) getApplication()).getLocation();
        String mCityCode = manager.getUserCityCode(null);
        bundle.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        bundle.putInt("customerlevel", Constants.user.getCustomerLevel());
        bundle.putInt("source", 3);

        bundle.putDouble("longitude", location.getLongitude());
        bundle.putDouble("latitude", location.getLatitude());
        bundle.putInt("producttype", 2);
        bundle.putString("citycode", mCityCode);
        bundle.putInt("category", 0);
        bundle.putInt("subcategory", 0);
        bundle.putInt("ordertype", orderType);
        bundle.putBoolean("isshowpoint", false);
        bundle.putBoolean("isasc", false);
        bundle.putString("version", versionName);
        bundle.putInt("pagesize", pageSize);
        bundle.putInt("pageindex", pageIndex);
        // Records the page this request asked for, so a failure can roll back only its own
        // increment. Example: load-more raises pageIndex from 1 to 2 and the request fails, so
        // pageIndex returns to 1 and the next load-more asks for page 2 again. If a refresh has
        // reset pageIndex to 1 in the meantime, 1 is not 2 and nothing changes. Page 1 is never
        // rolled back.
        final int requestedPage = pageIndex;
        JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // Hides any earlier failure tip and shows the spinner for this request.
                isLoadingData = true;
                mLoadFailedTextView.setVisibility(View.GONE);
                mLoadingProgressBar.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the refresh and load-more indicators, since either one may have
                // started this request.
                isLoadingData = false;
                mLoadingProgressBar.setVisibility(View.GONE);
                mListView.onRefreshComplete(null);
                mListView.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "list data:" + response);
                ProductListIndexManager.Result result = new ProductListIndexManager().parseJson(response);
                // A null parse result shows the tip with whatever text it last held.
                if (result == null) {
                    mLoadFailedTextView.setVisibility(View.VISIBLE);
                } else if (result.isSucceed()) {
                    mLoadFailedTextView.setVisibility(View.GONE);
                    // The server's has-more flag decides whether the list may load another page.
                    mListView.setCanLoadMore(result.isHasMore());
                    List<ProductListIndexBean> mGroupLists = result.getProductList();
                    // An empty page shows the empty-data text and leaves the adapter as it is.
                    if (mGroupLists.isEmpty()) {
                        mLoadFailedTextView.setVisibility(View.VISIBLE);
                        mLoadFailedTextView.setText(getString(R.string.loading_data_empty));
                    } else {
                        // Appends the page after the items already loaded.
                        mHomeListAdapter.addMoreData(mGroupLists);
                        mHomeListAdapter.notifyDataSetChanged();
                        LogUtil.d(TAG, "list.size：" + mGroupLists.size());
                    }
                } else {
                    mLoadFailedTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                LogUtil.d(TAG, "errorResponse:" + errorResponse);
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex = requestedPage - 1;
                }
                mLoadFailedTextView.setVisibility(View.VISIBLE);
                mLoadFailedTextView.setText(getString(R.string.analyse_data_failed));
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtil.d(TAG, "onFailure:" + content);
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex = requestedPage - 1;
                }
                mLoadFailedTextView.setVisibility(View.VISIBLE);
                super.onFailure(error, content);
            }

        };
        ResponseClient.post("getproductindexlist", bundle, false, mResponseHandler);
    }

    /**
     * 初始化城市数据列表
     */
    private void initCityList() {
        // cityList is set to an empty list first, so it is never null. If nothing is stored or
        // parsing throws, the exception is only printed and the list stays empty.
        try {
            cityList = new ArrayList<CityListBean>();
            citys = manager.getCity();
            if (!TextUtils.isEmpty(citys)) {
                JSONObject response = new JSONObject(citys);
                CityManager.Result result = new CityManager().parserJson(response);
                if (result != null) {
                    // The empty list is replaced only when the parser returns a result.
                    cityList = result.getCitys();
                }
                LogUtil.d(TAG, cityList.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses which city to show and save. With no city list it falls back to the default city. On
     * first launch, it uses the located city if that city is in the list, and the default
     * otherwise. On later launches it keeps the stored city, and offers to switch only when the
     * located city is in the list and differs from the stored one.
     */
    private void showCity(List<CityListBean> cityList) {
        String locationCityName = manager.getUserLocationCityName("");
        if (cityList != null && cityList.size() > 0) {
            if (isFistComing()) {// 第一次启动应用,用户APP内没有存储任何城市信息
                mSelectCityTextView.setText(getString(R.string.default_city));
                if (!TextUtils.isEmpty(locationCityName)) {// 定位城市不为空
                    CityListBean cityBean = null;
                    // The loop does not break, so when two entries share a name, the last match
                    // wins.
                    for (CityListBean city : cityList) {
                        if (locationCityName.equals(city.getCityName())) {
                            cityBean = city;
                        }
                    }
                    if (cityBean != null) {// 定位城市在城市列表中存在，更新城市显示和存储区域
                        String cityCode = cityBean.getCityCode();
                        String provinceCode = null;
                        DBCityBean bean = DBAreaManager.getSharedInstance(this).getCityWithCityCode(cityCode);
                        if (bean != null) {
                            provinceCode = bean.getProvinceCode();
                        }
                        mSelectCityTextView.setText(locationCityName);
                        saveArea(locationCityName, cityCode, provinceCode);
                    } else {
                        notLocalCity();
                    }
                } else {// 定位城市为空，更新城市显示和存储区域
                    // The same default name and codes as notLocalCity. The label already shows the
                    // default city from the line above.
                    saveArea(getString(R.string.default_city), "00117001", "00117");
                }
            } else {// 不是第一次启动应用,用户APP中存储过城市信息
                String preCityName = manager.getUserCityName("");
                mSelectCityTextView.setText(preCityName);
                if (!TextUtils.isEmpty(locationCityName)) {// 定位城市不为空
                    CityListBean cityBean = null;
                    for (CityListBean bean : cityList) {
                        if (bean.getCityName().equals(locationCityName)) {
                            cityBean = bean;
                        }
                    }
                    if (cityBean != null) {// 定位城市在城市列表中存在，判断是否和用户原先存储的城市一致，一致则维持不动，否则提醒用户切换
                        if (!locationCityName.equals(preCityName)) {
                            String cityCode = cityBean.getCityCode();
                            String provinceCode = null;
                            if (cityCode != null) {
                                DBCityBean bean = DBAreaManager.getSharedInstance(this).getCityWithCityCode(cityCode);
                                if (bean != null) {
                                    provinceCode = bean.getProvinceCode();
                                }
                            }
                            // Only asks the user. Nothing is saved until the dialog's confirm.
                            showChangeCityDialog(locationCityName, cityCode, provinceCode);
                        }
                    }
                } else {// 定位城市为空，维持原先城市不动
                    mSelectCityTextView.setText(preCityName);
                }
            }
        } else {
            notLocalCity();
        }
    }

    private boolean isFistComing() {
        // A first launch means no city name has been stored yet, since an empty string is passed
        // as the fallback.
        return TextUtils.isEmpty(manager.getUserCityName(""));
    }

    private void showChangeCityDialog(final String cityName, final String cityCode, final String provinceCode) {
        String content = "亲，我们认为您在" + cityName + "，是否切换城市？";
        // titleText and posBtnText are static fields on CustomDialog, so each dialog in this class
        // sets both right before it is built.
        CustomDialog.titleText = "";
        CustomDialog.posBtnText = getString(R.string.change);
        final CustomDialog dialog = new CustomDialog(this, content, new CustomDialog.CustomDialogCallBack() {

            @Override
            public void confirm() {
                mSelectCityTextView.setText(cityName);
                saveArea(cityName, cityCode, provinceCode);
                // Confirming saves the located city and reloads the list. Cancelling only puts the
                // stored name back on the label.
                resetForNewCity();
            }

            @Override
            public void cancel() {
                mSelectCityTextView.setText(manager.getUserCityName(""));
            }
        });
        dialog.show();
    }

    private void notLocalCity() {
        mSelectCityTextView.setText(getString(R.string.default_city));
        // Stores the default city name together with fixed city and province codes.
        saveArea(getString(R.string.default_city), "00117001", "00117");
        LogUtil.d("外地用户");
    }

    private void saveArea(String cityName, String cityCode, String provinceCode) {
        manager.setUserCityName(cityName);
        manager.setUserCityCode(this, cityCode);
        // The province code can be null when the area database has no row for the city code.
        manager.setUserProvinceCode(provinceCode);
    }

    /** After a city change, from the city screen or the switch dialog. */
    private void resetForNewCity() {
        // Works only while this activity is hosted in a FrameActivity. It discards the content of
        // tab 1 and of the personal tab after the city changes.
        FrameActivity frameActivity = (FrameActivity) getParent();
        frameActivity.destoryTabContent(1);
        frameActivity.destoryTabContent(FrameActivity.TAB_INDEX_PERSONAL);
        // The same reset as in onRefresh; notifyDataSetChanged runs at once, so
        // the old city's items vanish before the new page arrives.
        pageIndex = 1;
        mHomeListAdapter.getmGroupLists().clear();
        mHomeListAdapter.notifyDataSetChanged();
        mListView.setCanLoadMore(false);
        loadData();
    }

    /**
     * Looks up the picked name in cityList and saves its codes. If no entry matches, nothing is
     * stored, and loadData keeps sending the previously saved city code.
     */
    private void saveAreaByCityName(String cityName) {
        try {
            CityListBean cityBean = null;
            for (CityListBean bean : cityList) {
                if (bean.getCityName().equals(cityName)) {
                    cityBean = bean;
                }
            }
            if (cityBean != null) {
                String cityCode = cityBean.getCityCode();
                String provinceCode = null;
                if (cityCode != null) {
                    DBCityBean bean = DBAreaManager.getSharedInstance(this).getCityWithCityCode(cityCode);
                    if (bean != null) {
                        provinceCode = bean.getProvinceCode();
                    }
                }
                saveArea(cityName, cityCode, provinceCode);
                LogUtil.d("切换后的城市代码：" + manager.getUserCityCode("") + "---" + cityCode);
                LogUtil.d("切换后的省份代码：" + manager.getUserProvinceCode("") + "---" + provinceCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // Both the city layout and the city name open the picker, which gets the current city
        // list. Its result comes back under REQUESTCODE_CHANGE_CITY.
        case R.id.layout_city:
        case R.id.home_city_name:
            Intent cityIntent = new Intent();
            cityIntent.setClass(HomeActivity.this, CityChangeActivity.class);
            cityIntent.putExtra("cityList", (Serializable) cityList);
            startActivityForResult(cityIntent, REQUESTCODE_CHANGE_CITY);
            overridePendingTransition(R.anim.push_down_in, android.R.anim.fade_out);
            break;
        case R.id.image_home_search:
            gotoNewActivity(HomeActivity.this, SearchActivity.class);
            break;
        case R.id.image_home_scaning:
            Intent scanerIntent = new Intent(HomeActivity.this, CaptureActivity.class);
            startActivityForResult(scanerIntent, REQUESTCODE_HOME_SCANING);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        if (isLoadingData) {
            mListView.onRefreshComplete(null);
        } else {
            mListView.setCanLoadMore(false);
            pageIndex = 1;
            mHomeListAdapter.getmGroupLists().clear();
            mHomeListAdapter.notifyDataSetChanged();
            loadData();
            if (!isHomeAdImage) {
                // The middle ad adapter is cleared first because parserAd appends to it. The top
                // carousel needs no clearing, since parserTopAd gives it a new adapter.
                mAdvImgAdapter.getmListBeans().clear();
                showHomeAdlist();
            }
            if (!isTopAdImage) {
                loadTopAdlist();
            }
        }
    }

    @Override
    public void onLoadMore() {
        if (isLoadingData) {
            mListView.onLoadMoreComplete();
        } else {
            // Raised before the request. If the request fails, loadData rolls it back.
            pageIndex++;
            loadData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super is called only in that branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUESTCODE_CHANGE_CITY:
                String cityName = data.getStringExtra("cityName");
                // An empty city name, for example when the picker returns without one, changes
                // nothing.
                if (!TextUtils.isEmpty(cityName)) {
                    mSelectCityTextView.setText(cityName);
                    saveAreaByCityName(cityName);
                    resetForNewCity();
                }
                break;
            case REQUESTCODE_HOME_SCANING:
                Bundle bundle = data.getExtras();
                // The scanner returns its decoded text in the "result" extra.
                final String scanResult = bundle.getString("result");
                showScanResult(scanResult);
                break;
            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showScanResult(final String scanResult) {
        CustomDialog.titleText = "扫描结果";
        // The open-link button text is set only for http or https results. Any other text gets an
        // empty button label.
        if (scanResult != null && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
            CustomDialog.posBtnText =  getString(R.string.scan_open_link);
        }else{
            CustomDialog.posBtnText =  "";
        }
        CustomDialog dialog = new CustomDialog(HomeActivity.this, scanResult, new CustomDialog.CustomDialogCallBack() {

            @Override
            public void confirm() {
                // The same check is repeated here, so confirming a result that is not a link does
                // nothing.
                if (scanResult != null && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
                    OpenPageManager.openBrowserOfApp(HomeActivity.this, scanResult);
                }
            }

            @Override
            public void cancel() {
            }

        });
        dialog.show();
    }

    /**
     * 获取广告列表
     */
    public static void getHomeADlist(int adarea, JsonHttpResponseHandler responseHandler) {
        Bundle bundle = new Bundle();
        bundle.putString("imei", Constants.imei);
        bundle.putString("msisdn", mobileNumber);
        bundle.putInt("adarea", adarea);
        bundle.putString("cache" + adarea, String.valueOf(adarea));
        ResponseClient.post("getnewadlist", bundle, true, responseHandler);
    }

    private void showHomeAdlist() {
        getHomeADlist(102, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.d(TAG, "onSuccessMiddleAd:" + response);
                parserAd(response);
                super.onSuccess(response);
            }

            @Override
            public void onCache(String content) {
                // Cached content is parsed only when there is no internet connection, so online
                // the fresh response fills the grid. When the cached content is empty,
                // super.onCache is skipped as well.
                if (!TextUtils.isEmpty(content)) {
                    if (!Engine.hasInternet(HomeActivity.this)) {
                        try {
                            parserAd(new JSONObject(content));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    super.onCache(content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                LogUtil.d(TAG, "midddleADFailed:" + content);
                // Resetting the flag lets the next pull-to-refresh request this area again.
                isHomeAdImage = false;
                super.onFailure(error, content);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                isHomeAdImage = false;
                LogUtil.d(TAG, "middleADError:" + errorResponse);
                super.onFailure(e, errorResponse);
            }
        });
    }

    private void parserAd(JSONObject response) {
        AdListManager.Result result = new AdListManager().parseJson(response);
        // The flag is set and ads are appended only when the list holds at least one ad.
        if (result != null && result.getAdList().size() >= 1) {
            isHomeAdImage = true;
            mAdvImgAdapter.addData(result.getAdList());
            mAdvImgAdapter.notifyDataSetChanged();
        }
    }

    private void loadTopAdlist() {
        getHomeADlist(104, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "onSuccessTopAd:" + response);
                parserTopAd(response);
            }

            @Override
            public void onCache(String content) {
                // Unlike the middle-ad handler, super.onCache runs first here, even when the
                // content is empty.
                super.onCache(content);
                if (!TextUtils.isEmpty(content) && !Engine.hasInternet(HomeActivity.this)) {
                    try {
                        parserTopAd(new JSONObject(content));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.d(TAG, "topADFailed:" + content);
                isTopAdImage = false;
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.d(TAG, "topADError:" + errorResponse);
                isTopAdImage = false;
            }
        });
    }

    /**
     * Puts a new adapter on the carousel every time, replacing the old ads. An empty or unparsable
     * list leaves the carousel and its indicator unchanged.
     */
    protected void parserTopAd(JSONObject response) {
        AdListManager.Result result = new AdListManager().parseJson(response);
        if (result != null && !result.getAdList().isEmpty()) {
            isTopAdImage = true;
            mFlowIndicLayout.setVisibility(View.VISIBLE);
            List<ADListBean> picADList = result.getAdList();
            TopPictureAdapter topPictureAdapter = new TopPictureAdapter(this, picADList);
            viewFlow.setAdapter(topPictureAdapter);
            // The auto-flow timer is stopped before the buffer, interval and position change, then
            // started again once they are set.
            viewFlow.stopAutoFlowTimer();
            LogUtil.e(TAG, "广告  " + picADList.size() + " 张");
            viewFlow.setmSideBuffer(picADList.size()); // 实际图片张数
            viewFlow.setTimeSpan(6 * 1000);
            // Starts at a multiple of the ad count. For example, 3 ads give position 30, which is
            // 0 modulo 3.
            viewFlow.setSelection(picADList.size() * 10); // 设置初始位置
            viewFlow.startAutoFlowTimer(); // 启动自动播放
        }
    }

    /**
     * 检查app版本更新
     */
    private void checkAppVersion() {
        // MoreActivity sends the version request. This handler overrides the onSuccess variant
        // that also takes the status code.
        MoreActivity.checkAppVersion(this, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                LogUtil.d(TAG, "onSuccess:" + response);
                CheckClientVersionManager.Result result = new CheckClientVersionManager().parseJson(response);
                if (result != null && result.isSucceed()) {
                    CheckClientVersionBean versionBean = result.getVerionInfo();
                    // The dialog needs both the server's enable flag and a screen that has not
                    // been destroyed.
                    if (versionBean.isEnable() && !isHomeDestory) {
                        findNewVersion(versionBean);
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.d(TAG, "onFailure:" + errorResponse);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.d(TAG, "onFailure:" + content);
            }
        });
    }

    /**
     * If the SD card can be used, confirming starts AppUpdateService with the download URL and
     * version. Otherwise it opens the URL in the system browser.
     */
    private void findNewVersion(final CheckClientVersionBean versionBean) {
        CustomDialog.CustomDialogCallBack upCallBack = new CustomDialog.CustomDialogCallBack() {

            @Override
            public void confirm() {
                if (Engine.IsCanUseSdCard()) {
                    Intent intent = new Intent(HomeActivity.this, AppUpdateService.class);
                    intent.putExtra("downloadUrl", versionBean.getUpdateUrl());
                    intent.putExtra("updateVersion", versionBean.getVersion());
                    startService(intent);
                } else {
                    OpenPageManager.openBrowserOfSystem(HomeActivity.this, versionBean.getUpdateUrl());
                }
            }

            @Override
            public void cancel() {
            }
        };
        CustomDialog.titleText = "版本更新提示";
        CustomDialog.posBtnText = getString(R.string.check_client_version_update_now);
        CustomDialog updateDialog = new CustomDialog(this, versionBean.getUpdateNote(), upCallBack);
        // With both settings off, neither the back key nor a tap outside closes the update dialog,
        // so the user has to answer through its buttons.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the version-check callback, which may still arrive after the screen is gone.
        isHomeDestory = true;
    }
}

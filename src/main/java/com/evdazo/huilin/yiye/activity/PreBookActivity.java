/*
 * The screen builds one booking out of three pieces: which services, which day and time slot, and
 * which barber. Three header tabs switch between a product grid, a day row with a time grid, and a
 * barber grid through setUI. onCreate asks the server for the product list at once, and that reply
 * also gives the server time. The time tab stays disabled until that reply parses. The barber list
 * and the day tabs are fetched or built only the first time their tab is opened. The grid click
 * handlers write the chosen values into shared fields. The commit button checks those fields,
 * posts an order and, if the order succeeds, opens OrderPayActivity with a summary.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.adapter.PrebookBarberAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookProductAdapter;
import com.evdazo.huilin.yiye.adapter.PrebookTimeAdapter;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.BarberInfoManager;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.ProductListIndexManager;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.model.CreateOrderBean;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 预约左边
 */
@Deprecated
public class PreBookActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the three tab headers. Each one sends its click to onClick, which records the tab
     * in mUserStatus and redraws through setUI.
     */
    private View                        mSelectTime, mSelectProduct, mSelectBarber;

    private TextView                    mTime, mProduct, mBarber, mTipTextView;

    private LinearLayout                mTimeWeekContent;

    /**
     * This holds the five day tabs built by initDateWeek. Each view's position here equals the
     * Integer set as its tag, and the tab click handler relies on that to pick out the selected
     * one.
     */
    private View[]                      mTabTimeWeekView;

    private GridView                    mTimeZoneGridView, mProductGridView, mBarberGridView;

    private PrebookProductAdapter       productAdapter;

    private PrebookTimeAdapter          timeAdapter;

    private PrebookBarberAdapter        barberAdapter;

    private String                      TAG      = PreBookActivity.class.getSimpleName();

    /**
     * This list is always changed together with selectProductIds, in the product grid handler. The
     * list holds the beans, used for the price total and passed to the pay screen. The id list
     * holds their ids as strings, used for the order request.
     */
    private List<ProductListIndexBean>  mSelectProductList;

    // 选择的数量
    int                                 selectCount;

    private TextView                    mSelectCountText, mSelectTotalPriceText;

    private String                      partnerId, partnerName;

    private PreferencesManagerUtil      manager;

    /**
     * 用户状态的标记，如果是服务被点击为USERSTATUS.SERVICE,时间被点击为USERSTATUS.METHOD;美发师被点击为
     * USERSTATUS.BARBER
     */

    private USERSTATUS                  mUserStatus;

    // 美发师ID
    int                                 selectBarberId;

    /**
     * selectDate uses MM-dd form and selectWeek is the weekday text from the "E" pattern, both set
     * by initDateWeek. selectTime is set only by the time grid. curTime is the server time, or the
     * device clock in yyyy-MM-dd HH:mm:ss form when the server sends none.
     */
    String                              selectDate, selectTime, selectWeek, curTime;

    String                              selectBarberName;

    // 选中的SelectProductList
    List<String>                        selectProductIds;

    // 是否加载到美发师信息的第一页
    private boolean                     isLoadBarberFirstSuccess;

    // 是否加载到当前系统时间
    private boolean                     isLoadCurTimeSuccess;

    // 是否正在提交预约
    private boolean                     isLoadCommit;

    /**
     * The product adapter is attached before loadProduct runs so the async reply has a grid to
     * fill. setListener runs afterwards; it is still safe because the reply cannot be handled
     * before onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prebook);
        mSelectProductList = new ArrayList<ProductListIndexBean>();
        // The starting status is METHOD even though the product text is the one marked selected.
        // Both METHOD and SERVICE make the tip's retry reload products, so a failed first load
        // retries the right request.
        mUserStatus = USERSTATUS.METHOD;
        selectProductIds = new ArrayList<String>();
        Intent intent = getIntent();
        partnerId = intent.getStringExtra("partner_id");
        partnerName = intent.getStringExtra("partner_name");
        LogUtil.d(TAG, "partnerid: " + partnerId);
        manager = new PreferencesManagerUtil(this);
        // The back button shares onClick with the tabs and the commit button, and its case simply
        // finishes the activity.
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(partnerName);

        mSelectTime = findViewById(R.id.layout_select_time);
        mSelectProduct = findViewById(R.id.layout_select_product);
        mSelectBarber = findViewById(R.id.layout_select_barber);
        mTime = (TextView) findViewById(R.id.select_time_text);
        mProduct = (TextView) findViewById(R.id.select_product_text);
        mBarber = (TextView) findViewById(R.id.select_barber_text);
        // This sets the product header as the highlighted one at start, matching the product grid
        // that the layout shows first.
        mTime.setSelected(false);
        mProduct.setSelected(true);
        mBarber.setSelected(false);
        mSelectBarber.setOnClickListener(this);
        mSelectProduct.setOnClickListener(this);
        mSelectTime.setOnClickListener(this);
        mTipTextView = (TextView) findViewById(R.id.text_load_tips);
        mTimeWeekContent = (LinearLayout) findViewById(R.id.layout_prebook_dateweek_content);
        mTimeZoneGridView = (GridView) findViewById(R.id.time_zone_gridview);
        mProductGridView = (GridView) findViewById(R.id.product_gridview);
        mBarberGridView = (GridView) findViewById(R.id.barber_gridview);
        mSelectCountText = (TextView) findViewById(R.id.textview_prebook_count);
        mSelectTotalPriceText = (TextView) findViewById(R.id.textview_prebook_price);
        // The commit button goes through onClick, which checks the selections and login before
        // commitPreBook.
        findViewById(R.id.btn_prebook_commit).setOnClickListener(this);

        productAdapter = new PrebookProductAdapter(this);
        mProductGridView.setAdapter(productAdapter);
        // This request also supplies curTime, and the time tab cannot be used until it succeeds.
        loadProduct();

        setListener();

    }

    /**
     * This empties both selection lists and then wires the three grids. The time and barber
     * handlers use adapters that only exist once initDateWeek or loadBarber has run.
     */
    private void setListener() {
        mSelectProductList.clear();
        selectProductIds.clear();
        mTimeZoneGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped cell is highlighted even when it is disabled. The enabled check below
                // decides whether it counts as a choice.
                timeAdapter.setSelectPosition(position);
                timeAdapter.notifyDataSetChanged();
                String time = timeAdapter.getItem(position);
                // A disabled slot sets selectTime to null, so the commit check asks the user to
                // choose a time again.
                if (view.isEnabled()) {
                    LogUtil.i(TAG, "select-time: " + time);
                    selectTime = time;
                } else {
                    selectTime = null;
                }
            }
        });

        mProductGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductListIndexBean mbean = productAdapter.getItem(position);
                // The checkbox inside the tapped cell is flipped by hand. Its state before the
                // flip decides whether the product is removed from or added to both lists.
                CheckBox box = (CheckBox) view.findViewById(R.id.prebook_product_checkbox);
                boolean isCheck = box.isChecked();
                LogUtil.i(TAG, "select-product: " + mbean.getProductId() + "," + mbean.getProductName());
                box.setChecked(!isCheck);

                if (isCheck) {
                    // Removal goes by equals on the bean and by the id string's value. So a
                    // product only leaves the lists if an equal entry was added earlier.
                    mSelectProductList.remove(mbean);
                    selectProductIds.remove(String.valueOf(mbean.getProductId()));
                } else {

                    mSelectProductList.add(mbean);
                    selectProductIds.add(String.valueOf(mbean.getProductId()));

                }
                // The count and total are rebuilt from the whole list after each toggle, not
                // adjusted by the difference.
                selectCount = mSelectProductList.size();
                mSelectCountText.setText(String.valueOf(selectCount));
                setTotalPrice(mSelectProductList);

            }
        });

        mBarberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                barberAdapter.setSelectPosition(position);
                barberAdapter.notifyDataSetChanged();
                BarberInfoBean barber = barberAdapter.getItem(position);
                // A barber id of 0 is what the commit check treats as no barber chosen. Choosing a
                // different cell overwrites the id and the name together.
                selectBarberId = barber.getCustomerId();
                selectBarberName = barber.getRealName();
                LogUtil.i(TAG, "selectBarber: " + selectBarberId + "," + selectBarberName);
            }
        });

    }

    /**
     * productList:选中的列表，计算list中saleprice的总价格
     * 
     * @param mSelectProductList
     */
    protected void setTotalPrice(List<ProductListIndexBean> mSelectProductList) {
        // This sums getSalePrice over the list as doubles. For example, 30.0 plus 45.5 gives 75.5,
        // which PriceUtil.getPriceStringWithOne formats. An empty list skips the formatter and
        // shows the plain text "0".
        double sumPrice = 0;
        if (!mSelectProductList.isEmpty()) {
            for (ProductListIndexBean mSelectBean : mSelectProductList) {
                double salePrice = mSelectBean.getSalePrice();
                sumPrice += salePrice;
            }
            String formatPrice = PriceUtil.getPriceStringWithOne(sumPrice);
            mSelectTotalPriceText.setText(formatPrice);
        } else {
            mSelectTotalPriceText.setText(String.valueOf(0));
        }

    }

    /**
     * This posts the partner, user, location and paging fields for the first page of 10 products.
     * The reply goes to initShowByData, and on failure the tip text offers a retry.
     */
    private void loadProduct() {
        Bundle jObj = new Bundle();
        BDLocation location = ((App) getApplication()).getLocation();
        jObj.putInt("partnerid", ConvertToUtils.toInt(partnerId));
        jObj.putString("partnername", partnerName);
        jObj.putInt("customerid", ConvertToUtils.toInt(Constants.userId));
        jObj.putInt("customerlevel", Constants.user.getCustomerLevel());
        jObj.putInt("source", 3);
        jObj.putDouble("longitude", location.getLongitude());
        jObj.putDouble("latitude", location.getLatitude());
        jObj.putInt("producttype", 0);
        jObj.putString("citycode", manager.getUserCityCode(null));
        jObj.putString("bigzonecode", null);
        jObj.putString("districtcode", null);
        jObj.putInt("category", 3);
        jObj.putInt("subcategory", 0);
        jObj.putInt("ordertype", 0);
        jObj.putString("version", versionName);
        // Bundle keeps one value per key, so this later putInt replaces the 0 put above and the
        // request carries ordertype 6.
        jObj.putInt("ordertype", 6);
        jObj.putBoolean("isasc", true);
        jObj.putInt("pagesize", 10);
        jObj.putInt("pageindex", 1);
        ResponseClient.post("getproductindexlist", jObj, false, new JsonHttpResponseHandler() {
            public void onStart() {
                super.onStart();
                showLoading(R.string.please_wait);
                // The time tab is disabled while products load. initShowByData turns it back on
                // only for a successful parse, so curTime is set before the day tabs can be built.
                mSelectTime.setEnabled(false);
            };

            public void onFinish() {
                super.onFinish();
                hideLoading();
                // The tip only becomes clickable after the first load finishes. onClick then
                // routes the tap to a reload that matches the current tab.
                mTipTextView.setOnClickListener(PreBookActivity.this);
            };

            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "onSuccess:" + response);
                initShowByData(response);
            };

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mTipTextView.setVisibility(View.VISIBLE);
                // The String failure variant also sets the retry text. The JSONObject variant only
                // shows the tip with whatever text it already has.
                mTipTextView.setText(getString(R.string.loading_server_failure) + ",点击刷新.");
            }

            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                mTipTextView.setVisibility(View.VISIBLE);
            }
        });

    }

    protected void initShowByData(JSONObject response) {
        ProductListIndexManager.Result result = new ProductListIndexManager().parseJson(response);
        // A null result or a failed result leaves the time tab disabled, so the day and time
        // pickers stay closed until a retry succeeds.
        mSelectTime.setEnabled(result != null && result.isSucceed());
        if (result == null) {
            mTipTextView.setText(getString(R.string.analyse_data_failed));
        } else if (result.isSucceed()) {
            List<ProductListIndexBean> mIndexBeans = result.getProductList();
            curTime = result.getServiceTime();
            // If the server sends no time, the device clock is used in the same yyyy-MM-dd
            // HH:mm:ss form. That is the form TimeUtil.getDateFromDateString parses later in
            // commitPreBook and initDateWeek.
            if (TextUtils.isEmpty(curTime)) {
                curTime = TimeUtil.getDateString(new Date(), "yyyy-MM-dd HH:mm:ss");
            }
            // An empty product list shows the tip view and adds nothing to the adapter.
            if (mIndexBeans.isEmpty()) {
                mTipTextView.setVisibility(View.VISIBLE);
            } else {
                productAdapter.addData(mIndexBeans);
                productAdapter.notifyDataSetChanged();
            }
        } else {
            showMsg(result.getNotice());
        }
    }

    /**
     * This hides the tip and fetches the barbers for this partner. A new adapter is made on every
     * call, so a retry starts the grid from empty rather than adding to the previous rows.
     */
    private void loadBarber() {
        mTipTextView.setVisibility(View.GONE);
        barberAdapter = new PrebookBarberAdapter(this);
        mBarberGridView.setAdapter(barberAdapter);
        Bundle bundle = new Bundle();
        bundle.putInt("partnerid", ConvertToUtils.toInt(partnerId));
        ResponseClient.post("getpartnercustomerlist", bundle, false, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading(R.string.please_wait);
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                LogUtil.d(TAG, "barber-success: " + response);
                parserBarberInfo(response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                mTipTextView.setVisibility(View.VISIBLE);
                mTipTextView.setText(getString(R.string.loading_server_failure) + ",点击刷新.");
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                LogUtil.d(TAG, "barber-onFailure: " + errorResponse);
                mTipTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

        });
    }

    protected void parserBarberInfo(JSONObject response) {
        BarberInfoManager.Result result = new BarberInfoManager().parseJSON(response);
        if (result == null) {
            mTipTextView.setText(getString(R.string.analyse_data_failed));
        } else if (result.isSucceed()) {
            // The flag is set on any successful parse, even when the list is empty. After that,
            // opening the barber tab again no longer refetches; only the tip's retry does.
            isLoadBarberFirstSuccess = true;
            List<BarberInfoBean> barbers = result.getBarbers();
            if (barbers.isEmpty()) {
                mTipTextView.setVisibility(View.VISIBLE);
            } else {
                barberAdapter.addBarberData(barbers);
                barberAdapter.notifyDataSetChanged();
            }
        } else {
            showMsg(result.getNotice());
        }
    }

    @Override
    public void onClick(View v) {
        // The tab cases also trigger the first load of the barber list or the day tabs. Each flag
        // stops that from happening again on later taps.
        switch (v.getId()) {
        case R.id.layout_select_product:
            mUserStatus = USERSTATUS.SERVICE;
            setUI(mUserStatus);
            break;
        case R.id.layout_select_barber:
            mUserStatus = USERSTATUS.BARBER;
            setUI(mUserStatus);
            if (!isLoadBarberFirstSuccess) {
                loadBarber();
            }
            break;
        case R.id.layout_select_time:
            mUserStatus = USERSTATUS.METHOD;
            LogUtil.i(TAG, "curTime: " + curTime);
            setUI(mUserStatus);
            if (!isLoadCurTimeSuccess) {
                // curTime comes from the product reply. This branch is only reachable through the
                // time tab, which is enabled only after that reply succeeds.
                initDateWeek(curTime);
            }
            break;
        case R.id.text_load_tips:
            // The tip is shared by all tabs, so the reload is chosen by the tab currently shown:
            // products for the time or service tab, barbers for the barber tab.
            if (mUserStatus == USERSTATUS.SERVICE || mUserStatus == USERSTATUS.METHOD) {
                loadProduct();
            }
            if (mUserStatus == USERSTATUS.BARBER) {
                loadBarber();
            }
            break;
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_prebook_commit:

            // The checks run in the order of services, then time, then barber, and each stops at
            // the first missing choice with a toast. Login is checked only after all three pass.
            if (mSelectProductList.isEmpty()) {
                showToast("请选择服务");
                break;
            }
            if (TextUtils.isEmpty(selectTime)) {
                showToast("请选择预约时间");
                break;
            }
            if (selectBarberId == 0) {
                showToast("请选择美发师");
                break;
            }
            if (hasLogin()) {
                commitPreBook();
            } else {
                OpenPageManager.openLogin(this);
            }
            break;

        default:
            break;
        }

    }

    private void commitPreBook() {
        // The flag stops a second createorder while one is in progress. onFinish clears it, so a
        // failed request can be sent again.
        if (!isLoadCommit) {
            isLoadCommit = true;
            Calendar calendar = Calendar.getInstance();
            // If curTime cannot be parsed, the calendar keeps the device's current time, and the
            // year is taken from that.
            Date curDate = TimeUtil.getDateFromDateString(curTime);
            if (curDate != null) {
                calendar.setTime(curDate);
            }
            int year = calendar.get(Calendar.YEAR);
            // Both sides are zero-padded MM-dd strings, so comparing them as text gives calendar
            // order. A chosen day that sorts before today's can only be a day in the next year.
            if (selectDate.compareTo(TimeUtil.getDateString(calendar.getTime(), "MM-dd")) < 0) {
                year++;
            }
            // The booking time is the selected day's year, a dash, selectDate in MM-dd form, a
            // space and the chosen slot. The year is taken from curTime, moved on by one when
            // the selected day falls in the next year.
            String dateString = new StringBuilder().append(year).append("-").append(selectDate).append(" ")
                    .append(selectTime).toString();
            LogUtil.d(TAG, "dateString: " + dateString);
            Bundle bundle = new Bundle();
            bundle.putString("customerid", Constants.userId);
            bundle.putBoolean("isonline", true);
            // The id list's toString uses the "[a, b]" form. Removing spaces sends ids "12" and
            // "34" as "[12,34]".
            bundle.putString("productid", selectProductIds.toString().replace(" ", ""));
            bundle.putInt("count", 1);
            bundle.putInt("partnercustomerid", selectBarberId);
            bundle.putString("partnercustomername", selectBarberName);
            bundle.putString("contracttime", dateString);
            bundle.putString("msisdn", Constants.userMobile);
            ResponseClient.post("createorder", bundle, false, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoading("正在提交预约");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    LogUtil.d(TAG, "commit-success:" + response);
                    // CreateOrderBean parses the reply itself. Only a successful order sets a
                    // result and opens the pay screen; otherwise its notice is shown.
                    CreateOrderBean order = new CreateOrderBean(response);
                    if (order.isSucceed()) {
                        Intent intent = new Intent();
                        intent.putExtra("order_id", order.getOrderId());
                        // The result intent carries getOrderId, while the pay screen below is
                        // given getOrderGroupId under the same extra name.
                        setResult(RESULT_OK, intent);
                        Intent payIntent = new Intent(PreBookActivity.this, OrderPayActivity.class);
                        payIntent.putExtra("prebook_order_coming", true);
                        payIntent.putExtra("order_id", order.getOrderGroupId());
                        payIntent.putExtra("name", partnerName);
                        payIntent.putExtra("quantity", 1);
                        // The total is read from the price TextView, so the pay screen gets the
                        // same formatted text the user saw, or "0".
                        payIntent.putExtra("prebook_total_price", mSelectTotalPriceText.getText()
                                .toString());
                        payIntent.putExtra("prebook_time", selectDate + " " + selectWeek + " "
                                + selectTime);
                        payIntent.putExtra("prebook_barber", selectBarberName);
                        payIntent.putExtra("prebook_products", (Serializable) mSelectProductList);
                        startActivity(payIntent);
                    } else {
                        LogUtil.d(TAG, order.getNotice());
                        showMsg(order.getNotice());
                    }

                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                    // Clearing the flag here, after success or failure, is what allows a later
                    // commit.
                    isLoadCommit = false;
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    LogUtil.d(TAG, "commit-onFailure:" + errorResponse);
                    // The JSONObject failure shows the server's notice read through
                    // ResponseStatus. The String failure below only shows a generic toast.
                    showMsg(new ResponseStatus(errorResponse).getNotice());
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    showToast(R.string.loading_server_failure);
                }
            });
        }
    }

    /**
     * The method is driven by the state value. It highlights one header, shows that tab's grid,
     * and fades out the others before hiding them. The fade runs only on grids that were visible,
     * so a hidden grid does not flash.
     */
    private void setUI(USERSTATUS userStatus) {

        /**
         * 时间公用三个控件之一的布局，以及对资源的改变
         */

        if (userStatus == USERSTATUS.METHOD) {
            mSelectTime.setBackgroundResource(R.drawable.prebook_date_select);
            mSelectProduct.setBackgroundResource(R.drawable.prebook_date_unselect);
            mSelectBarber.setBackgroundResource(R.drawable.prebook_date_unselect);
            mTime.setSelected(true);
            mProduct.setSelected(false);
            mBarber.setSelected(false);
            mTimeZoneGridView.setVisibility(View.VISIBLE);
            // The animation is started before setVisibility(GONE), so the alpha_out effect is
            // attached to a view that is being hidden right away.
            if (mProductGridView.getVisibility() == View.VISIBLE) {
                mProductGridView.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            }
            if (mBarberGridView.getVisibility() == View.VISIBLE) {
                mBarberGridView.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            }
            mProductGridView.setVisibility(View.GONE);
            mBarberGridView.setVisibility(View.GONE);
            mTimeWeekContent.setVisibility(View.VISIBLE);
        }
        /**
         * 选择产品公用三个控件之一的布局，以及对资源的改变
         */
        if (userStatus == USERSTATUS.SERVICE) {
            mSelectTime.setBackgroundResource(R.drawable.prebook_date_unselect);
            mSelectProduct.setBackgroundResource(R.drawable.prebook_date_select);
            mSelectBarber.setBackgroundResource(R.drawable.prebook_date_unselect);
            mTime.setSelected(false);
            mProduct.setSelected(true);
            mBarber.setSelected(false);
            mProductGridView.setVisibility(View.VISIBLE);
            if (mTimeZoneGridView.getVisibility() == View.VISIBLE) {
                mTimeZoneGridView.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            }
            if (mBarberGridView.getVisibility() == View.VISIBLE) {
                mBarberGridView.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            }

            mTimeZoneGridView.setVisibility(View.GONE);
            mBarberGridView.setVisibility(View.GONE);
            // Unlike the grids, the day row gets its fade-out without a visibility check.
            mTimeWeekContent.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            mTimeWeekContent.setVisibility(View.GONE);
        }
        /**
         * 选择美发师公用三个控件之一的布局，以及对资源的改变
         */
        if (userStatus == USERSTATUS.BARBER) {
            mSelectTime.setBackgroundResource(R.drawable.prebook_date_unselect);
            mSelectProduct.setBackgroundResource(R.drawable.prebook_date_unselect);
            mSelectBarber.setBackgroundResource(R.drawable.prebook_date_select);
            mTime.setSelected(false);
            mProduct.setSelected(false);
            mBarber.setSelected(true);
            mBarberGridView.setVisibility(View.VISIBLE);

            if (mProductGridView.getVisibility() == View.VISIBLE) {
                mProductGridView.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            }
            if (mTimeZoneGridView.getVisibility() == View.VISIBLE) {
                mTimeZoneGridView.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));
            }
            mTimeZoneGridView.setVisibility(View.GONE);
            mProductGridView.setVisibility(View.GONE);

            mTimeWeekContent.startAnimation(AnimationUtils.loadAnimation(PreBookActivity.this, R.anim.alpha_out));

            mTimeWeekContent.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is set before the tabs are built, so a later tap on the time tab does not add a
     * second row of day tabs. The first day is preselected, and its MM-dd and weekday become the
     * default selectDate and selectWeek.
     */
    private void initDateWeek(String curTime) {
        mTipTextView.setVisibility(View.GONE);
        timeAdapter = new PrebookTimeAdapter(this);
        mTimeZoneGridView.setAdapter(timeAdapter);

        isLoadCurTimeSuccess = true;
        selectDate = TimeUtil.getDateString(TimeUtil.getDateFromDateString(curTime), "MM-dd");
        // The "E" pattern gives the weekday text for the default selection. It should match what
        // the first tab shows from getFultureDateAndWeek.
        selectWeek = TimeUtil.getDateString(TimeUtil.getDateFromDateString(curTime), "E");

        mTabTimeWeekView = new View[5];

        for (int i = 0; i < 5; i++) {
            View itemWeekView = LayoutInflater.from(this).inflate(R.layout.prebook_dateweek_item, mTimeWeekContent,
                    false);
            // data is final and made fresh on each pass, so each tab's click listener keeps the
            // date and weekday of its own offset i, counted from 0 up to 4 days after curTime.
            final String[] data = TimeUtil.getFultureDateAndWeek(curTime, i);
            ((TextView) itemWeekView.findViewById(R.id.text_prebook_date)).setText(data[0]);
            ((TextView) itemWeekView.findViewById(R.id.text_prebook_week)).setText(data[1]);
            itemWeekView.setSelected(i == 0);
            itemWeekView.setTag(i);
            mTimeWeekContent.addView(itemWeekView, i);
            mTabTimeWeekView[i] = itemWeekView;
            itemWeekView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // index is an Integer read from the tag. Comparing it with the int i unboxes
                    // it, so the comparison is by value, and only the tapped tab ends up selected.
                    Integer index = (Integer) v.getTag();
                    // Changing the day clears the highlighted slot in the time grid with position
                    // -1.
                    timeAdapter.setSelectPosition(-1);
                    timeAdapter.notifyDataSetInvalidated();
                    for (int i = 0; i < 5; ++i) {
                        mTabTimeWeekView[i].setSelected(index == i);
                        if (index == i) {
                            LogUtil.e(TAG, "select-date-week: " + data[0] + ";" + data[1]);
                            selectDate = data[0];
                            selectWeek = data[1];
                        }
                    }
                }
            });

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request code 101 with RESULT_OK reruns commitPreBook. That is how the booking continues
        // after a result comes back. Other codes go to the superclass.
        case 101:
            if (resultCode == RESULT_OK) {
                commitPreBook();
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Each value names one tab: METHOD for the day and time tab, SERVICE for products, and BARBER
     * for barbers. setUI and the tip retry branch on it.
     */
    private enum USERSTATUS {
        METHOD, SERVICE, BARBER
    }

}

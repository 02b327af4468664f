/*
 * Shows a form for adding a delivery address or editing an existing one, then posts it to the
 * server. In edit mode, onCreate passes the intent's bean to setData, which fills the fields and
 * asks the server for the city's districts so it can rebuild the region label. Otherwise the
 * region codes come from the picker screen through onActivityResult. The province, city and
 * district codes, the address id and the status flag are shared fields that saveAddress reads
 * after its checks pass. On a successful save it asks the address list to reload and closes.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.DBAreaManager;
import com.evdazo.huilin.yiye.db.bean.DBCityBean;
import com.evdazo.huilin.yiye.db.bean.DBDistrict;
import com.evdazo.huilin.yiye.db.bean.DBProvinceBean;
import com.evdazo.huilin.yiye.manager.BusinessZoneManager;
import com.evdazo.huilin.yiye.model.MyAddressListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.KeyboardUtil;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;

import java.util.List;

import org.json.JSONObject;

/**
 * 类描述：新增我的地址
 */
public class AddMyAddressActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = AddMyAddressActivity.class.getSimpleName();

    /* 收货人 */
    private ClearEditText mPersonGetingEdit;

    /* 手机号码 */
    private ClearEditText mPhoneNumberEdit;

    /* 邮政编码 */
    private ClearEditText mZipCodeEdit;

    /* 当前选择的城市(文本) */
    private TextView mCityText;
    /**
     * Request code passed to startActivityForResult for the region picker and matched again in
     * onActivityResult; results with any other code go to super.
     */
    private final int ADD_CITY_REQUESTCODE = 1;

    /* 详细地址（街道门牌信息） */
    private ClearEditText mDetailAddressEdit;

    /* 是否为默认地址 yes==2 no == 1 */
    private CheckBox mDefaultBox;

    /**
     * True only when the caller passes is_edit; then setData fills the form from the bean.
     */
    private boolean isEdit;
    private MyAddressListBean mAddressBean;
    /**
     * Stays 0, the int default, when adding; in edit mode it is copied from the bean and sent as
     * addressid on save.
     */
    int mAddressId;
    /**
     * These three codes are set either by setData or by onActivityResult, and all must be
     * non-empty before saveAddress posts; when a city has no districts, the district code holds
     * the city code.
     */
    String mProvinceCode;
    String mCityCode;
    String mDistrictCode;

    /**
     * Preferences helper, used here only to read the stored province code for the district
     * request.
     */
    private PreferencesManagerUtil manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_myaddress);

        // 获取数据
        Intent mIntent = getIntent();
        // Defaults to false, so a launch without the extra opens in add mode.
        isEdit = mIntent.getBooleanExtra("is_edit", false);
        mAddressBean = (MyAddressListBean) mIntent.getSerializableExtra("MyAddressListBean");

        // The views must be bound before setData writes into them.
        initViews();

        if (isEdit) {
            setData(mAddressBean);
        }
    }

    private void initViews() {
        manager = new PreferencesManagerUtil(this);
        findViewById(R.id.btn_addr_save_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_btn_addr_save_title)).setText("添加新地址");

        findViewById(R.id.btn_save_address).setOnClickListener(this);
        mPersonGetingEdit = (ClearEditText) findViewById(R.id.edit_person_geting);
        mPhoneNumberEdit = (ClearEditText) findViewById(R.id.edit_phone_number);
        mZipCodeEdit = (ClearEditText) findViewById(R.id.edit_zipcode_number);
        mCityText = (TextView) findViewById(R.id.textview_current_city);
        mCityText.setOnClickListener(this);
        mDetailAddressEdit = (ClearEditText) findViewById(R.id.edit_detail_address);
        mDefaultBox = (CheckBox) findViewById(R.id.checkbox_default_address);
        // The listener is attached before setData runs, so the programmatic setChecked in edit
        // mode also updates status.
        mDefaultBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.i(TAG, "onCheckedChanged");
                // Checking the box gives 2 and unchecking gives 1; saveAddress sends this value as
                // "status".
                status = isChecked ? 2 : 1;
            }
        });
    }

    /**
     * 当做编辑时，必须赋值
     *
     * @param addressBean
     */
    private void setData(MyAddressListBean addressBean) {
        // In edit mode with no bean, nothing is filled and the region codes stay null, so a save
        // asks the user to pick a region.
        if (addressBean != null) {
            mAddressId = addressBean.getAddressId();
            mPersonGetingEdit.setText(addressBean.getBuyName());
            mPhoneNumberEdit.setText(addressBean.getBuyTelphone());
            mZipCodeEdit.setText(addressBean.getZipCode() == null ? "" : addressBean.getZipCode());
            mDetailAddressEdit.setText(addressBean.getSendAddress());

            // Checking the box here fires the listener set in initViews, so an address saved as
            // default keeps status 2 without the user touching the box.
            mDefaultBox.setChecked(addressBean.getStatus() == 2);
            // Province and city are looked up in the local area database by trimmed code; their
            // names are used for the label once the district list arrives.
            final DBProvinceBean province = DBAreaManager.getSharedInstance(this).getProvinceWithProvinceCode(addressBean.getProvinceCode().trim());
            final DBCityBean city = DBAreaManager.getSharedInstance(this).getCityWithCityCode(addressBean.getCityCode().trim());
            mProvinceCode = province.getProvinceCode();
            mCityCode = city.getCityCode();
            // The saved district code is kept so the server's district list can be matched against
            // it.
            final String districtCode = addressBean.getDistrictCode();
            Bundle params = new Bundle();
            params.putString("imei", Constants.imei);
            params.putString("msisdn", Constants.userMobile);
            params.putString("citycode", addressBean.getCityCode());
            // The province code sent with this request is read from the stored preferences with ""
            // as the default, while the city code comes from the bean.
            params.putString("provincecode", manager.getUserProvinceCode(""));
            // Fetches the city's districts; mDistrictCode and the region label are set only in
            // onSuccess, once the response arrives.
            ResponseClient.post("getdistrictlist", params, false, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading("载入地区中...");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // On failure mDistrictCode and the label stay unset, so the user is asked to
                    // choose the region by hand, and saving is blocked until they do.
                    showToast(getString(R.string.loading_server_failure) + ",请选择省市区");
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    showToast(getString(R.string.loading_server_failure) + ",请选择省市区");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    LogUtil.d(TAG, "onSuccess:" + response);
                    BusinessZoneManager.Result result = new BusinessZoneManager().parseJson(response);
                    List<DBDistrict> districtList = result.getDistrictList();
                    // With a non-empty list, the first district whose code equals the saved one
                    // sets the district code and a three-part label; if none matches, both stay
                    // unset and a save will ask for the region.
                    if (!districtList.isEmpty()) {
                        for (DBDistrict district : districtList) {
                            if (districtCode.equals(district.getCode())) {
                                mDistrictCode = district.getCode();
                                mCityText.setText(getString(R.string.edit_self_data_address_and_area_and_district, province.getProvinceName(), city.getCityName(), district.getName()));
                                break;
                            }
                        }
                    } else {
                        // A city with no districts uses its own code as the district code, so the
                        // required-region check at save passes; the label then shows only the
                        // province and city.
                        mDistrictCode = mCityCode;
                        mCityText.setText(getString(R.string.edit_self_data_address_and_area, province.getProvinceName(), city.getCityName()));
                    }
                }
            });
        }
    }

    /**
     * Values are trimmed, so a name made only of spaces counts as empty during validation.
     */
    private String getPersonGetingStr() {
        return mPersonGetingEdit.getText().toString().trim();
    }

    private String getPhoneNumberStr() {
        return mPhoneNumberEdit.getText().toString().trim();
    }

    private String getDetailAddressStr() {
        String detailAddress = mDetailAddressEdit.getText().toString().trim();
        while (detailAddress.startsWith("\n")) {
            if (detailAddress.length() > 2) {
                detailAddress = detailAddress.substring(2, detailAddress.length());
            } else {
                detailAddress = "";
            }
        }
        while (detailAddress.endsWith("\n")) {
            detailAddress = detailAddress.substring(0, detailAddress.length() - 2);
        }
        return detailAddress;
    }

    private String getZipCodeStr() {
        return mZipCodeEdit.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_addr_save_back:
                finish();
                break;
            case R.id.btn_save_address:
                // 保存（联系人，手机号，所在省市县，详细地址，邮政编码均不能为空）
                saveAddress();

                break;
            case R.id.textview_current_city: // 省 市区
                // Opens the region picker flagged for address adding; its choice comes back in
                // onActivityResult under ADD_CITY_REQUESTCODE.
                Intent mIntent = new Intent(this, UpdateProvinceActivity.class);
                mIntent.putExtra("is_add_address_by_city", true);
                startActivityForResult(mIntent, ADD_CITY_REQUESTCODE);
                break;
        }
    }

    /**
     * Starts at 1 (not default) and changes only through the checkbox listener; saveAddress sends
     * it as is.
     */
    int status = 1;

    /**
     * 保存
     */
    private void saveAddress() {

        // The checks run in order and stop at the first failure, showing one toast; the request is
        // sent only when every check passes.
        if (TextUtils.isEmpty(getPersonGetingStr())) {
            showToast("收货人不能为空");
        } else if (TextUtils.isEmpty(getPhoneNumberStr())) {
            showToast("手机号码不能为空");
        } else if (!getPhoneNumberStr().matches("^[1][3-8]\\d{9}$")) {
            showToast(getString(R.string.register_phonenum_style_wrong));
        } else if (TextUtils.isEmpty(getZipCodeStr())) {
            showToast("请输入邮政编码");
        } else if (!getZipCodeStr().matches("[0-9]{6}")) {
            showToast("邮编的格式错误");
        } else if (TextUtils.isEmpty(mProvinceCode) || TextUtils.isEmpty(mCityCode) || TextUtils.isEmpty(mDistrictCode)) {
            showToast("请选择所在的省市区");
        } else if (TextUtils.isEmpty(getDetailAddressStr())) {
            showToast("详细地址不能为空");
        } else {
            // The keyboard is hidden before the loading indicator appears.
            KeyboardUtil.hideSoftInput(this);
            Bundle params = new Bundle();
            // 0 in add mode; in edit mode, the id copied from the bean in setData.
            params.putInt("addressid", mAddressId);          // 地址id
            params.putInt("customerid", ConvertToUtils.toInt(Constants.userId));         // 客户编号
            params.putString("buyname", getPersonGetingStr());             // 收货人
            params.putString("buytel", getPhoneNumberStr());              // 收货人电话
            params.putString("provincecode", mProvinceCode);          // 省编号
            params.putString("citycode", mCityCode);               // 市编号
            params.putString("districtcode", TextUtils.isEmpty(mDistrictCode) ? mCityCode : mDistrictCode);           // 区域编号
            params.putString("street", "");                 // 街道
            params.putString("zipcode", getZipCodeStr());            // 邮编
            params.putString("sendaddr", getDetailAddressStr());           // 送货地址
            params.putInt("status", status);

            // The same endpoint serves both new and edited addresses; only addressid differs
            // between the two.
            ResponseClient.post("addcustomeraddress", params, false, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoading("保存中...");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LogUtil.d(TAG, "onError: " + content);
                    showToast(R.string.loading_server_failure);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
                    LogUtil.d(TAG, "onFailure: " + errorResponse);
                    showToast("保存地址失败~");
                }

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    LogUtil.d(TAG, "onSuccess: " + response);
                    ResponseStatus responseStatus = new ResponseStatus(response);
                    // Only a successful status closes the screen; otherwise the form stays filled
                    // so the user can retry.
                    if (responseStatus.isSucceed()) {
                        showToast("保存成功！");
                        // The address list is asked to reload before this screen closes, so it can
                        // reflect the saved address.
                        MyAddressManagerActivity.reloadAddress(AddMyAddressActivity.this);
                        finish();
                    } else {
                        showToast("保存地址失败~");
                    }
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker leaves the earlier codes and label in
        // place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_CITY_REQUESTCODE:
                    if (data != null) {
                        String mConfirmProvinceName = data.getStringExtra("confirm_province_name");
                        String mConfirmCityName = data.getStringExtra("confirm_city_name");
                        String mConfirmDistrictName = data.getStringExtra("confirm_district_name");
                        // All three codes are replaced together, so a new pick overrides values
                        // loaded in edit mode.
                        mProvinceCode = data.getStringExtra("confirm_province_code");
                        mCityCode = data.getStringExtra("confirm_city_code");
                        mDistrictCode = data.getStringExtra("confirm_district_code");
                        LogUtil.e(TAG, "ProvinceName:" + mConfirmProvinceName);
                        LogUtil.e(TAG, "CityName:" + mConfirmCityName);
                        LogUtil.e(TAG, "DistrictName:" + mConfirmDistrictName);
                        LogUtil.e(TAG, "ProvinceCode:" + mProvinceCode);
                        LogUtil.e(TAG, "CityCode:" + mCityCode);
                        LogUtil.e(TAG, "DistrictCode:" + mDistrictCode);
                        // Same fallback as in setData: with no district, the city code stands in
                        // and the label shows two names.
                        if (TextUtils.isEmpty(mDistrictCode)) {
                            mDistrictCode = mCityCode;
                            mCityText.setText(getString(R.string.edit_self_data_address_and_area, mConfirmProvinceName, mConfirmCityName));
                        } else {
                            mCityText.setText(getString(R.string.edit_self_data_address_and_area_and_district, mConfirmProvinceName, mConfirmCityName, mConfirmDistrictName));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }


}

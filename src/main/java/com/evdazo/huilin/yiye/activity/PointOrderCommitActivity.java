/*
 * Shows a checkout screen for buying a product with points, with an optional cash part, and
 * submits it as a points order. onCreate reads the product from intent extras. If the caller asks,
 * it first fetches the product's name and prices and only then builds the view. initView starts
 * two parallel requests: one for the customer's first saved address and one for the current point
 * balance. Quantity changes, balance refreshes and address or phone picks update shared fields.
 * judgePoint decides from those fields whether the commit button is usable. commitOrder sends all
 * of it and, on success, opens a payment or result screen chosen by pay mode and cash price.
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
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.MyAddressListManager;
import com.evdazo.huilin.yiye.manager.PointUserManager;
import com.evdazo.huilin.yiye.manager.ProductDetailManager;
import com.evdazo.huilin.yiye.model.CreatePointOrderBean;
import com.evdazo.huilin.yiye.model.MyAddressListBean;
import com.evdazo.huilin.yiye.model.PointUser;
import com.evdazo.huilin.yiye.model.ProductDetailBean;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.util.List;

import org.json.JSONObject;

public class PointOrderCommitActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = PointOrderCommitActivity.class.getSimpleName();
	
	private View mContentLayout;
	
	/**
	 * When true, onCreate hides the content and loadProductDetail replaces mName and both prices
	 * before initView runs. mUnityPoint and isSupportPointBuy still come only from the intent.
	 */
	private boolean mNeedLoadProductDetail;
	private int mProductId;
	private String mName;
	private int mQuantiy;
	private double mPriceOnline;//元
	private double mPriceOffline;//元
	private String mUnityPoint;
	private boolean isSupportPointBuy;
	

	private TextView mUnityPointTextView;
	private TextView mTotalPointTextView;
	private TextView mUnitPriceTextView;
	private TextView mQuantiyTextView;
	private TextView mTotalPriceTextView;
	private TextView mUserAddressName;
	private TextView mUserAddressDetail;
	private TextView mUserAddressPhone;
	private TextView mUserAddressFailedTips;
	private HightLightButton commitBtn;
	
	private TextView mBindPhoneNumberTextView;
	private String mBindPhoneNumber;
	
	/**
	 * Both request codes are matched in onActivityResult to tell a new bound phone number from a
	 * newly picked address.
	 */
	private final int REQUESTCODE_POINT_FOR_SET_BIND_NEW_NUMBER = 101;
	private final int REQUESTCODE_POINT_FOR_USE_NEW_ADDRESS = 102;
	
	private HighlightImageView pointRefreshImage;
	private TextView pointValueTextView;
	/**
	 * Point balance as returned by the server. It stays null until the first successful getPoint,
	 * and judgePoint does nothing while it is null.
	 */
	private String nowPoint;

	/**
	 * Set only by judgePoint. commitOrder returns early while it is true, even if the button was
	 * re-enabled elsewhere.
	 */
	private boolean isPointPoor;

	private PreferencesManagerUtil manager;
	
	/**
	 * Chooses which of the two prices is shown and charged, and which screen follows a successful
	 * order. The intent extra defaults to true.
	 */
	private boolean mPayOnline = true;
	
	//use address
		int mAddressId;
		/**
		 * The address fields below are filled by paser from the first saved address, or by
		 * onActivityResult from a picked one. commitOrder sends them as they are, so they stay
		 * null or 0 if neither ever ran.
		 */
		String mBuyName;
		String mBuyTelphone;
		String mProvinceCode;
		String mCityCode;
		String mDistrictCode;
		String mSendDetailAddress;
		String mZipCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_point_order_commit);
		super.onCreate(savedInstanceState);
		
		getIntentData();
		
		manager = new PreferencesManagerUtil(this);
		mBindPhoneNumber = Constants.userMobile;
		
		((TextView) findViewById(R.id.tv_title)).setText("积分订单提交");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mContentLayout = findViewById(R.id.content_point_layout);
		
		// The content stays hidden until product detail loads successfully. If that request fails
		// or returns no product, the screen shows only the title bar and back button.
		if(mNeedLoadProductDetail){
			mContentLayout.setVisibility(View.GONE);
			loadProductDetail();
		}else{
			initView();
		}
	}
	
	private void getIntentData() {
		Intent i = getIntent();
		// Defaults when an extra is missing: no detail load, product id 0, online payment,
		// quantity 1, prices 0 and no point support. mName and mUnityPoint become null.
		mNeedLoadProductDetail = i.getBooleanExtra("need_load_product_detail", false);
		mProductId = i.getIntExtra("point_product_id", 0);
		mPayOnline = i.getBooleanExtra("pay_online",true);
		mQuantiy = i.getIntExtra("quantiy", 1);
		mName = i.getStringExtra("point_name");
		mPriceOnline = i.getDoubleExtra("point_price_online", 0);
		mPriceOffline = i.getDoubleExtra("point_price_offline", 0);
		mUnityPoint = i.getStringExtra("point_value");
		isSupportPointBuy = i.getBooleanExtra("point_support", false);
		
		LogUtil.d(TAG, "mName:"+mName);
		LogUtil.d(TAG, "mProductId:"+mProductId);
		LogUtil.d(TAG, "mQuantiy:"+mQuantiy);
		LogUtil.d(TAG, "mPriceOnline:"+mPriceOnline);
		LogUtil.d(TAG, "mPriceOffline:"+mPriceOffline);
		LogUtil.d(TAG, "mUnityPoint:"+mUnityPoint);
		LogUtil.d(TAG, "isSupportPointBuy:"+isSupportPointBuy);
	}

	private void initView(){
		((TextView) findViewById(R.id.point_name_textView)).setText(mName);
		this.mUnitPriceTextView = ((TextView) findViewById(R.id.point_unit_price));
		this.mQuantiyTextView = ((TextView) findViewById(R.id.point_quantity_textView));
		this.mTotalPriceTextView = ((TextView) findViewById(R.id.point_total_price));
		
		this.mUnityPointTextView = (TextView) findViewById(R.id.point_order_point_textview);
		mTotalPointTextView = (TextView) findViewById(R.id.point_order_total_point_textview);
		
		findViewById(R.id.point_update_bind_mobile_textview).setOnClickListener(this);
		
		pointRefreshImage = (HighlightImageView) findViewById(R.id.point_point_refresh_imageview);
		pointValueTextView = (TextView) findViewById(R.id.point_point_textView);
		pointRefreshImage.setOnClickListener(this);
		
		commitBtn = (HightLightButton) findViewById(R.id.point_commit_order_button);
		commitBtn.setOnClickListener(this);
		// Starts disabled. It is turned on either when the address request finishes, whatever its
		// outcome, or by judgePoint once a balance has arrived.
		commitBtn.setEnabled(false);
		
		findViewById(R.id.point_order_commit_use_new_adddress).setOnClickListener(this);
		
		mUserAddressName = (TextView) findViewById(R.id.point_textView_address_name);
		mUserAddressDetail = (TextView) findViewById(R.id.point_textView_address_detail_addr);
		mUserAddressPhone = (TextView) findViewById(R.id.point_textView_address_phone);
		mUserAddressFailedTips = (TextView) findViewById(R.id.point_textView_address_load_failed_tip);
		
		// Both requests are asynchronous, so the rest of initView runs before either answers.
		// Their callbacks later write into the views found above.
		getAddress();
		getPoint();
		
		// A zero online price marks a points-only product, so the cash unit price, cash total and
		// their plus labels are hidden. This uses an exact double comparison with 0.
		if(mPriceOnline == 0){
			findViewById(R.id.point_unit_point_plus_lable_textview).setVisibility(View.GONE);
			mUnitPriceTextView.setVisibility(View.GONE);
			findViewById(R.id.point_total_point_plus_lable_textview).setVisibility(View.GONE);
			mTotalPriceTextView.setVisibility(View.GONE);
		}
		
		mBindPhoneNumberTextView = (TextView) findViewById(R.id.point_bind_phone_number_textView);
		// The initial number goes through StringUtil.encryptMiddlePhoneNum. After a rebind,
		// onActivityResult sets the new number directly without that call.
		mBindPhoneNumberTextView.setText(StringUtil.encryptMiddlePhoneNum(mBindPhoneNumber));
		
		findViewById(R.id.point_minus_quantity_button).setOnClickListener(this);
		findViewById(R.id.point_plus_quantity_button).setOnClickListener(this);
		
		// Both calls write the quantity text. The second one always runs, so the quantity is shown
		// even when point buying is not supported.
		setPointAndTotalPointAndQuantiy();
		setPriceAndTotalPriceAndQuantiy();
		
		
	}
	
	private void setPriceAndTotalPriceAndQuantiy() {
		// The price follows the pay mode. For example, online price 12.5 with quantity 3 gives
		// 37.5, which is passed to PriceUtil.getPriceString and shown with 元 appended.
		double price = mPayOnline?mPriceOnline:mPriceOffline;
		mUnitPriceTextView.setText(String.valueOf(PriceUtil.getPriceString(price)) + "元");
		
		mTotalPriceTextView.setText(String.valueOf(PriceUtil.getPriceString(price * mQuantiy)) + "元");
		
		mQuantiyTextView.setText(String.valueOf(mQuantiy));
		
	}

	private void setPointAndTotalPointAndQuantiy(){
		// Example: unit points "200" and quantity 3 give 600.0, formatted with
		// getPriceStringWithOne. Without point support both point views keep their layout text.
		double v = ConvertToUtils.toDouble(mUnityPoint);
		if(isSupportPointBuy){
			mUnityPointTextView.setText(mUnityPoint);
			
			mTotalPointTextView.setText(PriceUtil.getPriceStringWithOne(v * mQuantiy));
			
			mQuantiyTextView.setText(String.valueOf(mQuantiy));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.point_minus_quantity_button:
			// Quantity never drops below 1. Pressing minus at 1 still refreshes the totals and
			// reruns the balance check.
			if(mQuantiy > 1){
				mQuantiy--;
			}
			setPointAndTotalPointAndQuantiy();
			setPriceAndTotalPriceAndQuantiy();
			if(isSupportPointBuy){
				judgePoint();
			}
			break;
		case R.id.point_plus_quantity_button:
			mQuantiy++;
			setPointAndTotalPointAndQuantiy();
			setPriceAndTotalPriceAndQuantiy();
			if(isSupportPointBuy){
				judgePoint();
			}
			break;
		case R.id.point_update_bind_mobile_textview:
			Intent i = new Intent(this,BindMobileActivity.class);
			i.putExtra("update_bind_phone_number", mBindPhoneNumber);
			startActivityForResult(i, REQUESTCODE_POINT_FOR_SET_BIND_NEW_NUMBER);
			break;
		case R.id.point_commit_order_button:
			commitOrder();
			break;
		case R.id.point_order_commit_use_new_adddress:
			Intent i2 = new Intent(this,MyAddressManagerActivity.class);
			i2.putExtra("is_use_new_address", true);
			startActivityForResult(i2, REQUESTCODE_POINT_FOR_USE_NEW_ADDRESS);
			break;
		// This listener is attached only in getAddress's onFinish, so tapping the tip retries only
		// after the first address request has ended.
		case R.id.point_textView_address_load_failed_tip:
			getAddress();
			break;
		case R.id.point_point_refresh_imageview:
			getPoint();
			break;
		}
	}
	
	private void commitOrder() {
		// Returns silently, with no message, whenever the last balance check found too few points.
		if(isPointPoor) return;
		Bundle bundle = new Bundle();
		bundle.putString("msisdn", mBindPhoneNumber);
		bundle.putString("customerid", Constants.userId);
		bundle.putBoolean("isonline", mPayOnline);//是否线上支付,true:线上支付，false:线下支付
		bundle.putInt("productid",mProductId );
		bundle.putInt("count", mQuantiy);
		bundle.putInt("addressid",mAddressId);
		bundle.putString("buyname", mBuyName);
		bundle.putString("buytel", mBuyTelphone);
		bundle.putString("provincecode", mProvinceCode);
		bundle.putString("citycode", mCityCode);
		bundle.putString("districtcode", mDistrictCode);
		bundle.putString("sendaddr", mSendDetailAddress);
		bundle.putString("zipcode", mZipCode);
		
		// On success the next screen is chosen like this. Online payment with a nonzero cash price
		// opens OrderPayActivity. Online payment with a zero price opens PointOrderPayActivity
		// with the unit points. Offline payment opens OrderBuySucceedActivity with the offline-pay
		// status.
		JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG, "onSuccess:"+response);
				super.onSuccess(statusCode, response);
				CreatePointOrderBean result = new CreatePointOrderBean(response);
				if(result.isSucceed()){
					Intent intent = new Intent();
					intent.putExtra("order_id", result.getIntegralOrderId());
					if(mPayOnline){
						if(mPriceOnline != 0){
							Intent intent2 = new Intent(PointOrderCommitActivity.this, OrderPayActivity.class);
							intent2.putExtra("order_id", result.getIntegralOrderId());
							intent2.putExtra("name", mName);
							intent2.putExtra("quantity", mQuantiy);
							intent2.putExtra("unit_price", mPriceOnline);
							intent2.putExtra("unit_point", mUnityPoint);
							intent2.putExtra("is_support_point", isSupportPointBuy);
							startActivity(intent2);
						}else{
							Intent intent3 = new Intent(PointOrderCommitActivity.this,PointOrderPayActivity.class);
							intent3.putExtra("point_order_id", result.getIntegralOrderId());
							intent3.putExtra("point_product_name",mName);
							intent3.putExtra("point_buy_count",mQuantiy);
							intent3.putExtra("point_pay_value", mUnityPoint);
							startActivity(intent3);
						}
					}else{
						Intent intent2 = new Intent(PointOrderCommitActivity.this, OrderBuySucceedActivity.class);
						intent2.putExtra("name", mName);
						intent2.putExtra("status", getString(R.string.order_pay_offline));
						intent2.putExtra("order_id", result.getIntegralOrderId());
						intent2.putExtra("quantity", mQuantiy);
						startActivity(intent2);
					}
					// The caller gets RESULT_OK with order_id after the next screen has been
					// started, and then this screen closes. A failed result only shows the server
					// notice and leaves the screen open.
					setResult(RESULT_OK, intent);
					finish();
				}else{
					showMsg(result.getNotice());
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure:"+errorResponse);
				// Uses the server's notice field when the error body has one, and falls back to
				// the generic server-failure text otherwise.
				showMsg(errorResponse.optString("notice",getString(R.string.loading_server_failure)));
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoading(R.string.order_commiting);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.d(TAG, "onFailure:"+content);
				showToast(R.string.loading_server_failure);
			}
		};
		ResponseClient.post("createorderuseintegral",bundle, false, responseHandler);
	}

private void getAddress() {
		
		Bundle bundle = new Bundle();
		// Asks for the first page of up to 10 addresses of this customer, with status 2. paser
		// uses only the first entry returned.
		bundle.putInt("addressid",0);
		bundle.putInt("customerid",ConvertToUtils.toInt(Constants.userId));
		bundle.putString("buytel", "");
		bundle.putInt("pageindex",1);
		bundle.putInt("pagesize",10);
		bundle.putInt("status",2);
		
		ResponseClient.post("getcustomeraddresslist", bundle, false, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d(TAG, "onSuccess: "+response);
				paser(response);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure alike. The order can therefore be submitted with
				// no address fields set, unless judgePoint has disabled the button.
				commitBtn.setEnabled(true);
				findViewById(R.id.point_textView_address_load_failed_tip).setOnClickListener(PointOrderCommitActivity.this);
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure: "+errorResponse);
				mUserAddressFailedTips.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LogUtil.d(TAG, "onError: "+content);
				// Unlike the JSON failure above, this one also replaces the tip text with the
				// server-failure string.
				mUserAddressFailedTips.setVisibility(View.VISIBLE);
				mUserAddressFailedTips.setText(getString(R.string.loading_server_failure));
			}
		});
	}
	
	protected void paser(JSONObject response) {
		
		MyAddressListManager.Result result = new MyAddressListManager().parseJson(response);
		// A null parse result means the response could not be read. It is reported in the address
		// tip rather than as a toast.
		if(result == null){
			mUserAddressFailedTips.setVisibility(View.VISIBLE);
			mUserAddressFailedTips.setText(getString(R.string.analyse_data_failed));
		}else{
			if(result.isSucceed()){
				List<MyAddressListBean> myAddressList = result.getMyAddressList();
				if(myAddressList.isEmpty()){
					mUserAddressFailedTips.setVisibility(View.VISIBLE);
					mUserAddressFailedTips.setText("你还没有设置常用地址");
				}else{
					MyAddressListBean bean = myAddressList.get(0);
					mUserAddressName.setText(bean.getBuyName());
					mUserAddressDetail.setText(bean.getSendAddress());
					mUserAddressPhone.setText(bean.getBuyTelphone());
					LogUtil.i(TAG, "mAddressName: "+bean.getBuyName());
					
					mAddressId = bean.getAddressId();
					mBuyName = bean.getBuyName();
					mBuyTelphone = bean.getBuyTelphone();
					mProvinceCode = bean.getProvinceCode();
					mCityCode = bean.getCityCode();
					// A missing district falls back to the city code. For example, an empty
					// district with city code C sends C as districtcode.
					mDistrictCode = TextUtils.isEmpty(bean.getDistrictCode()) ? mCityCode : bean.getDistrictCode();
					mSendDetailAddress = bean.getSendAddress();
					mZipCode = bean.getZipCode();
				}
			}else{
				showToast(result.getNotice());
			}
		}
	}

	
	private void getPoint(){
		Bundle params = new Bundle();
		params.putString("msisdn", Constants.userMobile);
		params.putString("imei", Constants.imei);
		params.putString("version", versionName);
		params.putString("source", "3");
		params.putString("customerid", Constants.userId);
		// The other values identify the device and app. source is sent as the fixed string "3".
		params.putBoolean("isreadtime", true);
		
		JsonHttpResponseHandler pointHandler = new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				// The refresh icon spins from the start of the request until onFinish clears the
				// animation, whether or not the request succeeded.
				ViewUtil.showRoatationView(pointRefreshImage, PointOrderCommitActivity.this);
				super.onStart();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.e(TAG, "success Point:" + response);
				 PointUserManager.Result result = new PointUserManager().parseJSON(response);
				 if(result == null){
					 showToast(R.string.analyse_data_failed);
				 }else{
					 if(result.isSucceed()){
						 PointUser poUser = result.getPointUser();
						 // The balance is stored before judgePoint runs, since judgePoint reads
						 // nowPoint and skips its check while it is null.
						 nowPoint = poUser.getPoint();
						 pointValueTextView.setText(PriceUtil.getPriceStringWithOne(nowPoint));
						 judgePoint();
					 }else{
						 showToast(result.getNotice());
					 }
				 }
				super.onSuccess(response);
			}
			
			@Override
			public void onFinish() {
				pointRefreshImage.clearAnimation();
				super.onFinish();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// A failure with a non-JSON body changes nothing on screen. The balance text keeps
				// its previous value.
				super.onFailure(error, content);
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				pointValueTextView.setText(getString(R.string.point_now_get_failure));
				super.onFailure(e, errorResponse);
			}
			
		};
		ResponseClient.post("getintegral", params, false, pointHandler);
	}
	
	protected void judgePoint() {
		double v = ConvertToUtils.toDouble(mUnityPoint);
		// Example: unit points "200" and quantity 3 need 600. A balance of "550" disables the
		// button with the not-enough-points text, and a balance of "600" passes because only a
		// strictly smaller balance fails.
		double quantityPoint = v * mQuantiy;
		// Until a balance has been fetched, isPointPoor and the button are left as they were.
		if(nowPoint != null){
			if(ConvertToUtils.toDouble(nowPoint) < quantityPoint){
				isPointPoor = true;
				commitBtn.setText("积分不足,无法提交订单");
				commitBtn.setEnabled(false);
			}else{
				isPointPoor = false;
				commitBtn.setText(getString(R.string.commit));
				commitBtn.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Any other result code, including a cancel, is
		// ignored and is not passed to the superclass.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUESTCODE_POINT_FOR_SET_BIND_NEW_NUMBER:
				// The new number is read back from preferences, not from the returned intent. It
				// falls back to an empty string if none is stored.
				mBindPhoneNumber = manager.getUserMobile("");
				mBindPhoneNumberTextView.setText(mBindPhoneNumber);
				break;
			case REQUESTCODE_POINT_FOR_USE_NEW_ADDRESS:
				if (data != null) {
					// The picked address comes back as a serialized MyAddressListBean. It
					// overwrites the same fields paser fills, with the same district-to-city
					// fallback.
					MyAddressListBean addressBean = (MyAddressListBean) data.getSerializableExtra("return_MyAddressListBean");
					mUserAddressName.setText(addressBean.getBuyName());
					mUserAddressDetail.setText(addressBean.getSendAddress());
					mUserAddressPhone.setText(addressBean.getBuyTelphone());
					LogUtil.e(TAG, "mSelectAddressName: "+addressBean.getBuyName());
					
					mAddressId = addressBean.getAddressId();
					mBuyName = addressBean.getBuyName();
					mBuyTelphone = addressBean.getBuyTelphone();
					mProvinceCode = addressBean.getProvinceCode();
					mCityCode = addressBean.getCityCode();
					mDistrictCode = TextUtils.isEmpty(addressBean.getDistrictCode()) ? mCityCode : addressBean.getDistrictCode();
					mSendDetailAddress = addressBean.getSendAddress();
					mZipCode = addressBean.getZipCode();
					
				}
				break;

			default:
				// Any other request code is passed to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
	private void loadProductDetail() {
		Bundle params = new Bundle();
		params.putInt("productid", mProductId);
		// The product detail request sends the application's current location along with the
		// product id.
		BDLocation location = ((App)getApplication()).getLocation();
		params.putDouble("latitude",location.getLatitude());
		params.putDouble("longitude",location.getLongitude());
		ResponseClient.post("getproductdetail", params,false,new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				LogUtil.d(TAG,"onSuccess:"+response);
				ProductDetailManager.Result result = new ProductDetailManager().parseJson(response);
				if(result == null){
					showMsg(getString(R.string.analyse_data_failed));
				}else{
					if(result.isSucceed()){
						ProductDetailBean productDetailBean = result.getProductDetail();
						mName = productDetailBean.getProductName();
						mPriceOnline = productDetailBean.getOnlinePrice();
						mPriceOffline = productDetailBean.getOfflinePrice();
						// Only name and prices come from the detail response. initView then builds
						// the screen and starts the address and balance requests before the
						// content is made visible.
						initView();
						mContentLayout.setVisibility(View.VISIBLE);
						
					}else{
						showMsg(result.getNotice());
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG,"onFailure:"+errorResponse);
				showMsg(getString(R.string.loading_server_failure));
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoading(getString(R.string.loading_please_wait));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showMsg(getString(R.string.loading_server_failure));
			}
			
		});
		
	}
}

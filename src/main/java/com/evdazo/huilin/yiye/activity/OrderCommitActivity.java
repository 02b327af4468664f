/*
 * Lets the user review an order for one product, change its quantity, change the bound phone
 * number and submit it. onCreate reads the intent extras. When need_load_product_detail is set, it
 * hides the content, posts "getproductdetail" and calls initView only from a successful response;
 * otherwise initView runs at once. When points buying is supported, initView fetches the balance
 * through "getintegral", and judgePoint enables or disables the submit button by comparing that
 * balance with unit points times quantity. commitOrder posts "createorder" and on success opens an
 * online payment, points payment or offline success screen, then finishes with RESULT_OK.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.evdazo.huilin.yiye.App;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.PointUserManager;
import com.evdazo.huilin.yiye.manager.ProductDetailManager;
import com.evdazo.huilin.yiye.model.CreateOrderBean;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderCommitActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request code used to start BindMobileActivity and matched again in onActivityResult.
	 */
	private final int REQUESTCODE_FOR_SET_BIND_NEW_BUMBER = 1;
	private String TAG = OrderCommitActivity.class.getSimpleName();
	private View mContentLayout;
	private String mName;
	private int mQuantiy;
	/**
	 * The true default is replaced in getIntentData, where the mode is derived from
	 * allow_pay_offline.
	 */
	private boolean mPayOnline = true;
	private boolean mAllowPayOffline;
	private double mPriceOnline;
	private double mPriceOffline;
	private TextView mUnitPriceTextView;
	private TextView mQuantiyTextView;
	private TextView mTotalPriceTextView;
	private boolean mSupportRefundBeforeExpired;
	private boolean mSupportRefundAfterExpired;
	private TextView mBindPhoneNumberTextView;
	private TextView mBindMobileTextView;
	private String mBindPhoneNumber;
	private int mProductId;
	/**
	 * When true, the price and refund fields come from the server rather than the intent, and the
	 * view is built only after that response.
	 */
	private boolean mNeedLoadProductDetail;
	/**
	 * Holds the current createorder handler so a second submit can cancel the previous one before
	 * replacing it.
	 */
	private JsonHttpResponseHandler responseHandler;
	private TextView mUnityPointTextView;
	private TextView mTotalPointTextView;
	private String mUnityPoint;
	private boolean isSupportPointBuy;
	private View mUnityPointLayout;
	private View mTotalPointLayout;
	private View pointInfoLayout;
	private HighlightImageView pointRefreshImage;
	private TextView pointValueTextView;
	private PreferencesManagerUtil manager;
	/**
	 * Stays null until the first successful balance fetch, and judgePoint does nothing while it is
	 * null.
	 */
	private String nowPoint;
	private HightLightButton commitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_commit);
		super.onCreate(savedInstanceState);
		// Must run before the branch below, because mNeedLoadProductDetail is set here.
		getIntentData();
		manager = new PreferencesManagerUtil(this);
		mBindPhoneNumber = Constants.userMobile;
		((TextView) findViewById(R.id.tv_title)).setText("订单提交");

		findViewById(R.id.btn_back).setOnClickListener(this);
		mContentLayout = findViewById(R.id.content_layout);
		// While the detail request is pending, the view fields assigned in initView are still
		// null.
		if (mNeedLoadProductDetail) {
			mContentLayout.setVisibility(View.GONE);
			loadProductDetail();
		} else {
			initView();
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		mNeedLoadProductDetail = intent.getBooleanExtra(
				"need_load_product_detail", false);
		mProductId = intent.getIntExtra("product_id", 0);
		mPayOnline = intent.getBooleanExtra("pay_online", true);
		// The key is spelled "quantiy", and a missing value starts the order at 1.
		mQuantiy = intent.getIntExtra("quantiy", 1);
		mName = intent.getStringExtra("name");
		mPriceOnline = intent.getDoubleExtra("price_online", 0);
		mPriceOffline = intent.getDoubleExtra("price_offline", 0);
		mSupportRefundBeforeExpired = intent.getBooleanExtra(
				"refund_before_expired", false);
		mSupportRefundAfterExpired = intent.getBooleanExtra(
				"refund_after_expired", false);
		mAllowPayOffline = intent.getBooleanExtra("allow_pay_offline", false);
		// The mode actually used ignores pay_online. For example, allow_pay_offline true gives
		// mPayOnline false, so the offline price is shown and commitOrder takes the offline route.
		mPayOnline = !mAllowPayOffline;
		mUnityPoint = intent.getStringExtra("point_value");
		isSupportPointBuy = intent.getBooleanExtra("point_support", false);

		LogUtil.d(TAG, "mName:" + mName);
		LogUtil.d(TAG, "mProductId:" + mProductId);
		LogUtil.d(TAG, "mQuantiy:" + mQuantiy);
		LogUtil.d(TAG, "mPriceOnline:" + mPriceOnline);
		LogUtil.d(TAG, "mPriceOffline:" + mPriceOffline);
		LogUtil.d(TAG, "mSupportRefundBeforeExpired:"
				+ mSupportRefundBeforeExpired);
		LogUtil.d(TAG, "mSupportRefundAfterExpired:"
				+ mSupportRefundAfterExpired);

		LogUtil.d(TAG, "mUnityPoint:" + mUnityPoint);
		LogUtil.d(TAG, "isSupportPointBuy:" + isSupportPointBuy);
	}

	private void initView() {
		((TextView) findViewById(R.id.name_textView)).setText(mName);

		mUnitPriceTextView = ((TextView) findViewById(R.id.unit_price));
		mQuantiyTextView = ((TextView) findViewById(R.id.quantity_textView));
		mTotalPriceTextView = ((TextView) findViewById(R.id.total_price));

		mUnityPointLayout = findViewById(R.id.rel_order_point_layout);
		mUnityPointTextView = ((TextView) findViewById(R.id.order_point_textview));

		mTotalPointLayout = findViewById(R.id.rel_order_total_point_layout);
		mTotalPointTextView = ((TextView) findViewById(R.id.order_total_point_textview));

		mBindMobileTextView = ((TextView) findViewById(R.id.update_bind_mobile_textview));
		mBindMobileTextView.setOnClickListener(this);

		pointInfoLayout = findViewById(R.id.point_info_layout);
		pointRefreshImage = (HighlightImageView) findViewById(R.id.point_refresh_imageview);
		pointValueTextView = (TextView) findViewById(R.id.point_textView);
		// Without points support, the point rows are hidden and no balance is fetched. onClick
		// only calls judgePoint when points are supported.
		if (!isSupportPointBuy) {
			mUnityPointLayout.setVisibility(View.GONE);
			mTotalPointLayout.setVisibility(View.GONE);
			pointInfoLayout.setVisibility(View.GONE);
		} else {
			getPoint();
			pointRefreshImage.setOnClickListener(this);
		}

		// 没有线上价格时不显示现金价格
		if (mPriceOnline == 0) {
			findViewById(R.id.unit_point_plus_lable_textview).setVisibility(
					View.GONE);
			mUnitPriceTextView.setVisibility(View.GONE);
			findViewById(R.id.total_point_plus_lable_textview).setVisibility(
					View.GONE);
			mTotalPriceTextView.setVisibility(View.GONE);
		}
		if (!mSupportRefundBeforeExpired) {
			((TextView) findViewById(R.id.refund_textView))
					.setText(getString(R.string.not_support_refund_7_days));
			findViewById(R.id.refund_imageView).setEnabled(false);
		}
		if (!mSupportRefundAfterExpired) {
			((TextView) findViewById(R.id.expired_refund_textView))
					.setText(getString(R.string.not_support_refund_expired));
			findViewById(R.id.expired_refund_imageView).setEnabled(false);
		}
		mBindPhoneNumberTextView = ((TextView) findViewById(R.id.bind_phone_number_textView));
		// The number is shown with its middle masked by StringUtil.encryptMiddlePhoneNum.
		mBindPhoneNumberTextView.setText(StringUtil
				.encryptMiddlePhoneNum(mBindPhoneNumber));
		findViewById(R.id.minus_quantity_button).setOnClickListener(this);
		findViewById(R.id.plus_quantity_button).setOnClickListener(this);
		commitBtn = (HightLightButton) findViewById(R.id.commit_order_button);
		commitBtn.setOnClickListener(this);
		// Both setters write the quantity text, and the price setter runs last.
		setPointAndTotalPointAndQuantiy();
		setPriceAndTotalPriceAndQuantiy();
	}

	private void setPriceAndTotalPriceAndQuantiy() {
		double price = mPayOnline ? mPriceOnline : mPriceOffline; // 有三种价格，包括线上价格、线下价格，以及积分价格.	
		// For example, a price of 12.5 and a quantity of 3 show 12.5 as the unit price and 37.5 as
		// the total, each formatted by PriceUtil with "元" appended.
		mUnitPriceTextView.setText(PriceUtil.getPriceString(price) + "元");
		mTotalPriceTextView.setText(PriceUtil.getPriceString(price * mQuantiy)
				+ "元");
		mQuantiyTextView.setText(String.valueOf(mQuantiy));
	}

	private void setPointAndTotalPointAndQuantiy() {
		// The unit line shows the raw string, while the total is formatted with one decimal
		// helper. For example, "200" with quantity 2 shows 400.
		double point = ConvertToUtils.toDouble(mUnityPoint);
		if (isSupportPointBuy) {
			mUnityPointTextView.setText(mUnityPoint);
			mTotalPointTextView.setText(PriceUtil
					.getPriceStringWithOne(point * mQuantiy));
			mQuantiyTextView.setText(String.valueOf(mQuantiy));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.minus_quantity_button:
			// 数量最少为1
			if (mQuantiy > 1) {
				mQuantiy--;
			}
			// This still runs when the quantity is already 1 and does not change, so the display
			// is simply redrawn.
			setPriceAndTotalPriceAndQuantiy();
			if (isSupportPointBuy) {
				setPointAndTotalPointAndQuantiy();
				// The new total is checked against the last fetched balance to update the submit
				// button.
				judgePoint();
			}
			break;
		case R.id.plus_quantity_button:
			// There is no upper bound here. Only judgePoint limits the quantity, by disabling
			// submit when the points total exceeds the balance.
			mQuantiy++;
			setPriceAndTotalPriceAndQuantiy();
			if (isSupportPointBuy) {
				setPointAndTotalPointAndQuantiy();
				judgePoint();
			}
			break;
		case R.id.update_bind_mobile_textview:
			Intent intent = new Intent(this, BindMobileActivity.class);
			// The current number is passed along, and the outcome is handled in onActivityResult.
			intent.putExtra("update_bind_phone_number", mBindPhoneNumber);
			startActivityForResult(intent,
					REQUESTCODE_FOR_SET_BIND_NEW_BUMBER);
			break;
		case R.id.point_refresh_imageview:
			getPoint();
			break;
		case R.id.commit_order_button:
			commitOrder();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void commitOrder() {
		Bundle bundle = new Bundle();
		// The product id is sent as the list's toString form. For example, product 42 becomes
		// "[42]".
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(mProductId);
		bundle.putString("customerid", Constants.userId);
		bundle.putBoolean("isonline", mPayOnline);
		bundle.putString("productid", ids.toString().trim());
		bundle.putInt("count", mQuantiy);
		bundle.putString("msisdn", mBindPhoneNumber);

		if (responseHandler != null) {
			responseHandler.cancel();
		}
		responseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				LogUtil.d(TAG, "onSuccess:" + response);
				super.onSuccess(statusCode, response);
				CreateOrderBean createOrderBean = new CreateOrderBean(response);
				if (createOrderBean.isSucceed()) {
					// This result intent carries the new order id back to whoever started this
					// screen, through setResult below.
					Intent intent = new Intent();
					intent.putExtra("order_id", createOrderBean.getOrderId());
					// Online with a nonzero online price opens OrderPayActivity with price and
					// point data. Online with a zero price opens PointOrderPayActivity. Offline
					// opens OrderBuySucceedActivity.
					if (mPayOnline) {
						if (mPriceOnline!=0) {
							Intent intent2 = new Intent(OrderCommitActivity.this,OrderPayActivity.class);
							intent2.putExtra("order_id", createOrderBean.getOrderId());
							intent2.putExtra("name", mName);
							intent2.putExtra("quantity", mQuantiy);
							intent2.putExtra("unit_price", mPriceOnline);
							intent2.putExtra("unit_point", mUnityPoint);
							intent2.putExtra("is_support_point", isSupportPointBuy);
							startActivity(intent2);
						} else {
							// 纯积分商品，跳转到积分支付界面
							Intent intent2 = new Intent(OrderCommitActivity.this,
									PointOrderPayActivity.class);
							intent2.putExtra("point_order_id", createOrderBean.getOrderId());
							intent2.putExtra("point_product_name", mName);
							intent2.putExtra("point_buy_count", mQuantiy);
							intent2.putExtra("point_pay_value", mUnityPoint);
							startActivity(intent2);
						}
					} else {
						Intent intent2 = new Intent(OrderCommitActivity.this,
								OrderBuySucceedActivity.class);
						intent2.putExtra("name", mName);
						intent2.putExtra("status",
								getString(R.string.order_pay_offline));
						// The id is converted to a String because OrderBuySucceedActivity reads it
						// with getStringExtra.
						intent2.putExtra("order_id",
								String.valueOf(createOrderBean.getOrderId()));
						intent2.putExtra("quantity", mQuantiy);
						startActivity(intent2);
					}
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// When the server refuses the order, its notice is shown and this screen stays
					// open, so the user can change inputs and submit again.
					showMsg(createOrderBean.getNotice());
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.d(TAG, "onFailure:" + errorResponse);
				// The server's "notice" from the error body is preferred, falling back to the
				// generic failure string. The plain-text failure variant below shows a toast
				// instead.
				showMsg(errorResponse.optString("notice",
						getString(R.string.loading_server_failure)));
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
				LogUtil.d(TAG, "onFailure:" + content);
				showToast(R.string.loading_server_failure);
			}
		};
		ResponseClient.post("createorder", bundle, false, responseHandler);
	}

	private void loadProductDetail() {
		Bundle bundle = new Bundle();
		bundle.putInt("productid", mProductId);
		// Latitude and longitude come from the location held by the App instance and are sent with
		// the detail request.
		BDLocation location = ((App) getApplication()).getLocation();
		bundle.putDouble("latitude", location.getLatitude());
		bundle.putDouble("longitude", location.getLongitude());
		ResponseClient.post("getproductdetail", bundle, false,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, "onSuccess:" + response);
						ProductDetailManager manager = new ProductDetailManager();
						ProductDetailManager.Result result = manager
								.parseJson(response);
						if (result == null) {
							showMsg(getString(R.string.analyse_data_failed));
						} else if (result.isSucceed()) {
							ProductDetailBean productDetailBean = result
									.getProductDetail();
							// Only the name, prices and refund flags are refreshed here. Quantity,
							// points values and points support keep their intent values.
							mName = productDetailBean.getProductName();
							mPriceOnline = productDetailBean.getOnlinePrice();
							mPriceOffline = productDetailBean.getOfflinePrice();
							mSupportRefundBeforeExpired = productDetailBean
									.isRefund();
							mSupportRefundAfterExpired = productDetailBean
									.isExpiredRefund();
							// initView must run before the content is shown, so the price and
							// points text are filled first.
							initView();
							mContentLayout.setVisibility(View.VISIBLE);
						} else {
							showMsg(result.getNotice());
						}

					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						LogUtil.d(TAG, "onFailure:" + errorResponse);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are dropped without reaching super.onActivityResult.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_FOR_SET_BIND_NEW_BUMBER:
				// The new number is read from stored preferences, not from the returned intent.
				mBindPhoneNumber = manager.getUserMobile("");
				mBindPhoneNumberTextView.setText(mBindPhoneNumber);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Requests the user's point balance. onStart spins the refresh icon and onFinish stops it. A
	 * successful parse stores nowPoint, shows it and re-runs judgePoint. A JSON failure writes a
	 * failure message into the balance field, while a plain-text failure changes nothing on
	 * screen.
	 */
	private void getPoint() {
		Bundle bundle = new Bundle();
		bundle.putString("msisdn", Constants.userMobile);
		bundle.putString("imei", Constants.imei);
		bundle.putString("version", versionName);
		bundle.putString("source", "3");
		bundle.putString("customerid", Constants.userId);
		bundle.putBoolean("isreadtime", true);
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				ViewUtil.showRoatationView(pointRefreshImage,
						OrderCommitActivity.this);
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.e(TAG, "success Point:" + response);
				PointUserManager pointUserManager = new PointUserManager();
				PointUserManager.Result result = pointUserManager
						.parseJSON(response);
				if (result == null) {
					showToast(R.string.analyse_data_failed);
				} else if (result.isSucceed()) {
					PointUser poUser = result.getPointUser();
					nowPoint = poUser.getPoint();
					pointValueTextView.setText(PriceUtil
							.getPriceStringWithOne(nowPoint));
					judgePoint();
				} else {
					showToast(result.getNotice());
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
				super.onFailure(error, content);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				pointValueTextView.setText(getString(R.string.point_now_get_failure));
				super.onFailure(e, errorResponse);
			}
		};
		ResponseClient.post("getintegral", bundle, false, handler);
	}

	protected void judgePoint() {
		// For example, a unit of "100" and quantity 3 need 300: a balance of "250" disables submit
		// with the shortage message, while "300" re-enables it, since the test is strictly
		// less-than.
		double totalPoint = ConvertToUtils.toDouble(mUnityPoint) * mQuantiy;
		// A balance that has not arrived yet skips the check and leaves the button as it was.
		if (nowPoint == null) {
			return;
		}
		if (ConvertToUtils.toDouble(nowPoint) < totalPoint) {
			commitBtn.setText("积分不足,无法提交订单");
			commitBtn.setEnabled(false);
		} else {
			commitBtn.setText(getString(R.string.commit));
			commitBtn.setEnabled(true);
		}
	}

}

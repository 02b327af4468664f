/*
 * Shows an order's total, quantity, optional points and, for a prebook order, its time, barber
 * text and chosen products, then lets the user pay through the UnionPay plugin, the Alipay client
 * or the account wealth balance. onCreate reads every order value from the launching Intent,
 * builds the views, then fetches the wealth balance. The balance and the wealth checkbox together
 * decide mNowPrice, the amount left to pay after wealth, through selectWealthByTotalPrice. Each
 * payment path goes through tryPay, which posts the order to the server and hands the returned
 * PayBean to a per-channel callback. A successful payment, whether reported directly or through
 * the UnionPay result in onActivityResult, ends in buySucceed, which opens the success screen and
 * makes finish report RESULT_OK.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.unionpay.UPPayAssistEx;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.alipay.AliPayManager;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.AliWebPayManager;
import com.evdazo.huilin.yiye.manager.MyWealthManager;
import com.evdazo.huilin.yiye.model.MyWealthBean;
import com.evdazo.huilin.yiye.model.PayBean;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.HighlightImageView;

import java.util.List;

import org.json.JSONObject;

public class OrderPayActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = OrderPayActivity.class.getSimpleName();

	private View mRemainPayView;
	private TextView mRemainPayTextView;
	private View mAliPayClientLayout;
	private CheckBox mIsSelectWealthCheckBox;
	/**
	 * Balance in the same units as prices; it stays 0 until loadWealthInfo succeeds, so before
	 * that the remaining-pay row stays hidden and the full-wealth dialog cannot open.
	 */
	private double mMyWealthCount = 0;
	/**
	 * Amount the Alipay client path sends; it starts equal to mTotalPrice and drops by the balance
	 * only when the box is checked and the balance is positive.
	 */
	private double mNowPrice;
	private double mTotalPrice;
	/**
	 * Quantity times the parsed unit point, computed only when the order supports points.
	 */
	private double mTotalPoint;
	private String mName;
	private String mOrderId;
	private double mUnitPrice;
	private int mQuantity;
	private String mUnitPoint;
	private TextView mWealthTextView;
	private HighlightImageView mUserWealthRefeshImageView;
	/**
	 * Mirror of the checkbox state, sent to the server as useblance by both external payment
	 * paths.
	 */
	private boolean isWealthPay;
	/**
	 * Set only in buySucceed; finish reads it to decide whether to return RESULT_OK.
	 */
	private boolean paySucceed;
	private boolean isSupportPoint;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// The theme and the no-title feature are applied before setContentView, because Android
		// rejects window features requested after the content is set.
		if (Build.VERSION.SDK_INT > 10) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_pay);
		super.onCreate(savedInstanceState);

		// Missing extras fall back to defaults: quantity 1, unit price 0, flags false.
		Intent intent = getIntent();
		isComingFromPrebook = intent
				.getBooleanExtra("prebook_order_coming", false);
		prebookTotalPrice = intent.getStringExtra("prebook_total_price");
		mPrebookProductList = (List<ProductListIndexBean>) intent
				.getSerializableExtra("prebook_products");
		prebookTime = intent.getStringExtra("prebook_time");
		prebookBarber = intent.getStringExtra("prebook_barber");
		mOrderId = intent.getStringExtra("order_id");
		mName = intent.getStringExtra("name");
		mUnitPrice = intent.getDoubleExtra("unit_price", 0);
		mQuantity = intent.getIntExtra("quantity", 1);
		mUnitPoint = intent.getStringExtra("unit_point");
		isSupportPoint = intent.getBooleanExtra("is_support_point", false);
		LogUtil.d(TAG, "mName:" + mName);
		LogUtil.d(TAG, "mOrderId:" + mOrderId);
		LogUtil.d(TAG, "mUnitPrice:" + mUnitPrice);
		LogUtil.d(TAG, "mQuantity:" + mQuantity);
		LogUtil.d(TAG, "mUnitPoint:" + mUnitPoint);
		LogUtil.d(TAG, "isSupportPoint:" + isSupportPoint);

		// Views must exist before loadWealthInfo, whose callbacks animate the refresh icon and
		// write the wealth text.
		initViews();
		loadWealthInfo();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title))
				.setText(getString(R.string.order_pay_title));
		((TextView) findViewById(R.id.name_textView)).setText(mName);

		// Example: unit price 20.5 and quantity 2 give a total of 41; a prebook order instead
		// parses its total from the Intent string.
		if (isComingFromPrebook) {
			mTotalPrice = ConvertToUtils.toDouble(prebookTotalPrice);
		} else {
			mTotalPrice = mUnitPrice * mQuantity;
		}
		((TextView) findViewById(R.id.total_money_textView)).setText(getString(
				R.string.product_list_price_unit_n,
				PriceUtil.getPriceString(mTotalPrice)));
		LogUtil.w(TAG, "mTotalPrice:" + mTotalPrice);
		// mNowPrice begins as the full total, so the Alipay path charges everything until wealth
		// is applied.
		mNowPrice = mTotalPrice;
		
		if (isSupportPoint) {
			// Points are per unit, so 3 units at 10 points show 30.
			double mPoint = ConvertToUtils.toDouble(mUnitPoint);
			mTotalPoint = mQuantity * mPoint;
			((TextView) findViewById(R.id.pay_total_point_textview)).setText(PriceUtil
					.getPriceString(mTotalPoint));
			findViewById(R.id.pay_total_point_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.pay_total_point_layout).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.total_count_textView)).setText(String
				.valueOf(mQuantity));

		mUserWealthRefeshImageView = (HighlightImageView) findViewById(R.id.iv_wealth_refresh);
		mIsSelectWealthCheckBox = (CheckBox) findViewById(R.id.pay_wealth_checkbox);
		// Reads the initial state from the layout, because the listener set below fires only on
		// later changes.
		isWealthPay = mIsSelectWealthCheckBox.isChecked();
		LogUtil.e(TAG, "isWealthPay:" + isWealthPay);
		mRemainPayView = (View) findViewById(R.id.pay_wealth_remain_money_layout);
		mRemainPayTextView = (TextView) findViewById(R.id.remain_money_textView);
		mWealthTextView = (TextView) findViewById(R.id.wealth_textView);

		mUserWealthRefeshImageView.setOnClickListener(this);
		if (isComingFromPrebook) {
			findViewById(R.id.prebook_info_layout)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.prebook_partner_name_lable_text).setVisibility(
					View.VISIBLE);
			((TextView) findViewById(R.id.prebook_time_textView))
					.setText(prebookTime);
			((TextView) findViewById(R.id.prebook_barber_textView))
					.setText(prebookBarber);
			mPrebookProductLayout = (LinearLayout) findViewById(R.id.prebook_product_content_layout);
			// Cleared first so only the products from this Intent are listed.
			mPrebookProductLayout.removeAllViews();
			int size = 0;
			if (mPrebookProductList != null) {
				size = mPrebookProductList.size();
				for (int i = 0; i < size; i++) {
					ProductListIndexBean bean = mPrebookProductList
							.get(i);
					View view = View.inflate(this,
							R.layout.prebook_select_products_list_item, null);
					// The second element of the split product name is shown as the item title.
					String[] names = ProductNameAndIntroductionUtil.getNameAndIntroduction(bean.getProductName());
					((TextView) view
							.findViewById(R.id.prebook_select_product_name))
							.setText(names[1]);
					((TextView) view
							.findViewById(R.id.prebook_select_product_desc))
							.setText(bean.getSummary());
					((TextView) view
							.findViewById(R.id.prebook_select_product_sale_price))
							.setText(PriceUtil.getPriceString(bean
									.getSalePrice()));
					((TextView) view
							.findViewById(R.id.prebook_select_product_prime_price))
							.setText(PriceUtil.getPriceString(bean
									.getPrimePrice()) + "元");
					((TextView) view
							.findViewById(R.id.prebook_select_product_prime_price))
							.getPaint().setFlags(
									Paint.STRIKE_THRU_TEXT_FLAG
											| Paint.ANTI_ALIAS_FLAG); // 划线
					ImageLoader.getInstance().displayImage(bean.getIconUrl(),(ImageView) view.findViewById(R.id.prebook_select_product_image));
					mPrebookProductLayout.addView(view);
				}
			} else {
				// Without a product list, the service heading and the list area are both hidden.
				findViewById(R.id.prebook_select_service_text).setVisibility(
						View.GONE);
				mPrebookProductLayout.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.prebook_info_layout).setVisibility(View.GONE);
		}
		mAliPayClientLayout = (View) findViewById(R.id.pay_by_client_layout);
		mAliPayClientLayout.setOnClickListener(this);
		findViewById(R.id.pay_by_UnionPay_layout).setOnClickListener(this);

		// Each toggle re-runs the wealth check, which either opens the pay-by-wealth dialog or
		// recomputes the remaining amount.
		mIsSelectWealthCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						LogUtil.d(TAG, "isChecked:" + isChecked);
						isWealthPay = isChecked;
						selectWealthByTotalPrice(isWealthPay);
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.iv_wealth_refresh:
			LogUtil.d(TAG, "wealth refesh");
			loadWealthInfo();
			break;
		case R.id.pay_by_UnionPay_layout:
			LogUtil.d(TAG, "union pay");
			// Both external channels pass the current checkbox state, so the server is told
			// whether wealth is used.
			payByUnionPay(isWealthPay);
			break;
		case R.id.pay_by_client_layout:
			LogUtil.d(TAG, "client pay");
			payByAliClient(isWealthPay);
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * 
	 * @param useWealth 是否使用财富币
	 */
	private void payByUnionPay(boolean useWealth) {
		// This path sends the full mTotalPrice as orderprice even when wealth is selected, whereas
		// the Alipay path sends mNowPrice; 249 is sent as paychannelid.
		tryPay(useWealth, String.valueOf(mTotalPrice), 249, new OnGetPayInfo() {
			
			@Override
			public void onGetPayInfo(PayBean payBean) {
				LogUtil.i(TAG, "UnionPay: " + payBean.toString());
				checkUnionPay(payBean);
			}
		});
	}
	/**
	 * 检查银联支付环境
	 * @param payBean
	 */
	protected void checkUnionPay(PayBean payBean) {
		// Starts the UnionPay plugin with the server's trade number; -1 is treated as the plugin
		// being absent and leads to an install prompt, while 0 only logs. The outcome of the
		// payment itself arrives later in onActivityResult.
		int result = UPPayAssistEx.startPay(this, null, null, payBean.getTradeNumber(), "00");
		if (result == -1) {
			LogUtil.d("the app has not install plugin");
			// These fields are static and shared by every CustomDialog, so they are assigned anew
			// right before each construction.
			CustomDialog.titleText = "温馨提示";
			CustomDialog.posBtnText = "安 装";
			CustomDialog dialog = new CustomDialog(this, "完成购买需要安装银联支付控件，是否安装？",
					new CustomDialog.CustomDialogCallBack() {

						@Override
						public void confirm() {
							UPPayAssistEx.installUPPayPlugin(OrderPayActivity.this);
						}

						@Override
						public void cancel() {

						}
					});
			// Neither the back key nor an outside tap dismisses the prompt, so the user must
			// choose; cancel does nothing.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else if (result == 0) {
			LogUtil.d("the app has install plugin");
		}
	}

	private void payByWealth() {
		// Called only from the full-wealth dialog, so wealth use is forced on and the full total
		// is sent. The callback chooses between the failure message and buySucceed from which
		// PayBean fields the server filled.
		tryPay(true, String.valueOf(mTotalPrice), 225, new OnGetPayInfo() {

			@Override
			public void onGetPayInfo(PayBean payBean) {
				if (!TextUtils.isEmpty(payBean.getNotifyUrl())
						&& !TextUtils.isEmpty(payBean.getReturnUrl())
						&& payBean.getTotalFee() != 0
						&& !TextUtils.isEmpty(payBean.getTradeNumber())
						&& !TextUtils.isEmpty(payBean.getFormInfo())) {
					showMsg(R.string.order_pay_failed);
				} else {
					buySucceed();
				}
			}
		});
	}

	/**
	 * 支付宝客户端支付
	 * 
	 * @param useWealth 是否使用财富币
	 */
	private void payByAliClient(boolean useWealth) {
		// Sends mNowPrice, the amount left after wealth, then pays the server-returned total fee
		// through the Alipay client, passing the server's trade number and notify URL.
		tryPay(useWealth, String.valueOf(mNowPrice), 225,
				new OnGetPayInfo() {

					@Override
					public void onGetPayInfo(PayBean payBean) {
						new AliPayManager().pay(OrderPayActivity.this,
								payBean.getTradeNumber(),
								payBean.getSubject(), mName,
								payBean.getTotalFee(), payBean.getNotifyUrl(),
								new AliPayManager.ResultListener() {

									@Override
									public void onSuccess(String resultStatus,
											String memo) {
										buySucceed();
									}

									@Override
									public void onFailure(String resultStatus,
											String memo) {
										// On failure, the Alipay result status is shown in a
										// dialog and the screen stays open, so the user can try
										// again.
										showDialog(
												getString(R.string.tips),
												getString(
														R.string.pay_failure_and_status,
														resultStatus),
												android.R.drawable.ic_dialog_info,
												null, null);
									}
								});

					}

				});

	}

	/**
	 * Plain system dialog with one confirm button; with the null listeners used here, the button
	 * only closes it.
	 */
	private void showDialog(String strTitle, String strText, int icon,
			DialogInterface.OnClickListener onClickListener,
			DialogInterface.OnCancelListener onCancleListener) {
		AlertDialog.Builder tDialog = new AlertDialog.Builder(this);

		tDialog.setIcon(icon);
		tDialog.setTitle(strTitle);
		tDialog.setMessage(strText);
		tDialog.setPositiveButton(R.string.Ensure, onClickListener);
		tDialog.setOnCancelListener(onCancleListener);
		tDialog.show();
	}

	/**
	 * Fetches the current user's balance. The refresh icon spins from onStart and stops in
	 * onFinish, and it is hidden only after a successful parse, so after any failure it stays
	 * visible as a retry button.
	 */
	private void loadWealthInfo() {
		Bundle bundle = new Bundle();
		bundle.putString("customerid", Constants.userId);

		ResponseClient.post("getcustomerwealth", bundle, Boolean.valueOf(false),
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mUserWealthRefeshImageView.setVisibility(View.VISIBLE);
						ViewUtil.showRoatationView(mUserWealthRefeshImageView,
								OrderPayActivity.this);
					}

					@Override
					public void onSuccess(JSONObject response) {
						LogUtil.d(TAG, "onSuccess:" + response);
						super.onSuccess(response);
						MyWealthManager.Result result = new MyWealthManager()
								.parseJson(response);
						// A null parse result shows nothing and keeps the old balance.
						if (result != null) {
							if (result.isSucceed()) {
								mUserWealthRefeshImageView
										.setVisibility(View.GONE);
								MyWealthBean wealthBean = result
										.getWealthInfo();
								if (wealthBean != null) {
									// When the server sends no wealth bean, the earlier balance is
									// kept and shown again.
									mMyWealthCount = wealthBean.getWealth();
								}
								mWealthTextView
										.setText(getString(
												R.string.product_list_price_unit_n,
												PriceUtil
														.getPriceString(mMyWealthCount)));
								// Re-evaluates with the fresh balance, so a checked box can open
								// the full-wealth dialog right after a refresh.
								selectWealthByTotalPrice(isWealthPay);
							} else {
								showMsg(result.getNotice());
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mUserWealthRefeshImageView.clearAnimation();
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.d(TAG, "onFailure:" + errorResponse);
						super.onFailure(e, errorResponse);
						showMsg(new ResponseStatus(errorResponse).getNotice());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.d(TAG, "onFailure:" + content);
						super.onFailure(error, content);
						showToast(R.string.order_pay_get_wealth_info_failed);
					}
				});
	}

	/**
	 * Example: with a total of 41 and the box checked, a balance of 50 opens the pay-by-wealth
	 * dialog, while a balance of 10 leaves 31 to pay.
	 */
	private void selectWealthByTotalPrice(boolean isUseWealthPay) {
		if (mTotalPrice <= mMyWealthCount && isUseWealthPay) {
			mRemainPayView.setVisibility(View.GONE);
			showWealthPayDialog();
		} else {
			showRemainPayLayoutAndRemainPay(mMyWealthCount, isUseWealthPay);
		}
	}

	private void showRemainPayLayoutAndRemainPay(double wealth,
			boolean isSelectWealth) {
		// A balance of zero or less hides the row and leaves mNowPrice unchanged.
		if (wealth == 0) {
			mRemainPayView.setVisibility(View.GONE);
		} else if (wealth < 0) {
			mRemainPayView.setVisibility(View.GONE);
		} else {// 余额大于0
			mRemainPayView.setVisibility(View.VISIBLE);
			if (isSelectWealth) {
				// Example: a total of 41 minus a balance of 10 gives 31, shown in the
				// remaining-pay row.
				mNowPrice = mTotalPrice - wealth;
			} else {
				mNowPrice = mTotalPrice;
			}
			mRemainPayTextView.setText(getString(
					R.string.order_pay_remain_money_pay,
					PriceUtil.getPriceString(mNowPrice)));
		}
	}

	private void showWealthPayDialog() {

		CustomDialog.CustomDialogCallBack callBack = new CustomDialog.CustomDialogCallBack() {

			@Override
			public void confirm() {
				LogUtil.d(TAG, "wealth pay.");
				payByWealth();
			}

			@Override
			public void cancel() {
				// Unchecking fires the checkbox listener with false, which resets mNowPrice to the
				// full total.
				mIsSelectWealthCheckBox.setChecked(false);
			}
		};
		CustomDialog.posBtnText = "支 付";
		CustomDialog.titleText = "财富币付款";
		CustomDialog dialog = new CustomDialog(this,
				getString(R.string.order_pay_by_wealth_enlough), callBack);
		// Outside taps are ignored here, but unlike the UnionPay prompt, setCancelable is not
		// turned off.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Handles any request code. A pay_result of success leads to buySucceed, fail and cancel each
	 * show a dialog, and any other value is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*************************************************
		 * 
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		if (data == null) {
			return;
		}

		String str = data.getExtras().getString("pay_result");
		if (TextUtils.equals(str, "success")) {
			LogUtil.e("支付成功");
			buySucceed();
		} else if (TextUtils.equals(str, "fail")) {
			LogUtil.e("支付失败");
			showDialog(getString(R.string.tips), "支付失败。",
					android.R.drawable.ic_dialog_info, null, null);
		} else if (TextUtils.equals(str, "cancel")) {
			LogUtil.e("支付取消");
			showDialog(getString(R.string.tips), "支付取消。",
					android.R.drawable.ic_dialog_info, null, null);
		}
	}
	
	/**
	 * Prebook state, filled from the Intent in onCreate and read only while the views are built.
	 */
	private boolean isComingFromPrebook;
	private LinearLayout mPrebookProductLayout;
	private List<ProductListIndexBean> mPrebookProductList;
	private String prebookTotalPrice;
	private String prebookTime;
	private String prebookBarber;
	
	/**
	 * Receives the server's PayBean; tryPay calls it only when the response parses and reports
	 * success.
	 */
	private interface OnGetPayInfo {
		void onGetPayInfo(PayBean payBean);
	}

	/**
	 * Posts payorder with the device, customer, order id, wealth flag, channel id and price,
	 * covering the request with a loading overlay from onStart to onFinish. A parse failure, a
	 * server notice or a network failure each end in a message, and in those cases the callback is
	 * never called.
	 */
	private void tryPay(boolean useWealth, String mOrderPrice, int payChannel,
			OnGetPayInfo callBack) {
		Bundle bundle = new Bundle();
		bundle.putString("imei", Constants.imei);
		bundle.putString("url", "");

		bundle.putInt("customerid", Constants.user.getCustomerId());
		bundle.putString("mobile", Constants.userMobile);
		bundle.putString("orderid", mOrderId);
		bundle.putBoolean("useblance", useWealth);
		bundle.putInt("paychannelid", payChannel);
		bundle.putString("orderprice", mOrderPrice);
		ResponseClient.post("payorder", bundle, Boolean.valueOf(false),
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						LogUtil.d(TAG, "onSuccess:" + response);
						super.onSuccess(statusCode, response);
						AliWebPayManager.Result payResult = new AliWebPayManager()
								.parseJson(response);
						if (payResult == null) {
							showMsg(R.string.loading_server_failure);
						} else {
							if (payResult.isSucceed()) {
								PayBean payBean = payResult.getPayBean();
								callBack.onGetPayInfo(payBean);
							} else {
								showMsg(payResult.getNotice());
							}
						}
					}

					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						LogUtil.d(TAG, "onError:" + errorResponse);
						super.onFailure(e, errorResponse);
						showMsg(new ResponseStatus(errorResponse).getNotice());
					}

					@Override
					public void onStart() {
						super.onStart();
						showLoading(R.string.please_wait);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LogUtil.d(TAG, "onFailure:" + content);
						super.onFailure(error, content);
						showToast(R.string.loading_server_failure);
					}

				});
	}

	/**
	 * Calls the personal screen's static helpers to reload the profile and balance, so other
	 * screens show the payment.
	 */
	private void reloadUserInfo() {
		PersonalActivity.reloadUserInfo(this, true);
		PersonalActivity.reloadWealthInfo(this, true);
	}

	/**
	 * Marks success before finish so the caller gets RESULT_OK, passes the name, paid status,
	 * order id and quantity to the success screen, then closes this one.
	 */
	private void buySucceed() {
		paySucceed = true;
		reloadUserInfo();
		Intent buySucceedIntent = new Intent(this,
				OrderBuySucceedActivity.class);
		buySucceedIntent.putExtra("name", mName);
		buySucceedIntent.putExtra("status", getString(R.string.order_payed));
		buySucceedIntent.putExtra("order_id", mOrderId);
		buySucceedIntent.putExtra("quantity", mQuantity);
		startActivity(buySucceedIntent);
		finish();
	}
	
	@Override
	public void finish() {
		if (paySucceed) {
			setResult(RESULT_OK);
		}
		super.finish();
	}
}

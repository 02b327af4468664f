/*
 * Lets the user pay an existing order with points. It reads the order details from the launching
 * intent and shows the unit value, quantity and total. It fetches the current point balance from
 * the server and requests an SMS verification code. Confirming compares the MD5 of the typed code
 * with the "code" value from the verification response and checks that the balance covers the
 * total, then posts the pay request. On success it opens the success screen and finishes with
 * RESULT_OK. The balance request and the pay request each keep one in-flight handler in a field,
 * while a background countdown re-enables the send button through the main-thread handler.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.PointUserManager;
import com.evdazo.huilin.yiye.model.PointUser;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;
import com.evdazo.huilin.yiye.widget.HighlightImageView;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONException;
import org.json.JSONObject;

public class PointOrderPayActivity extends BaseActivity implements OnClickListener{

	/**
	 * Log tag passed to every LogUtil call in this screen.
	 */
	private String TAG = PointOrderPayActivity.class.getSimpleName();
	
	private EditText mEt_code;
	/**
	 * Set only by a successful getverificationcode response, so it stays null until a code is
	 * requested; equalsIgnoreCase(null) is false, so confirmPay rejects any entry before that.
	 */
	private String mCode;
	private String phoneNumber;
	private String productName;
	private String productValue;
	private String pointOrderId;
	private int buyNumber;
	/**
	 * Balance string from the last successful getintegral response; while it is empty or null,
	 * confirmPay asks the user to fetch the balance first.
	 */
	private String nowPoint;
	/**
	 * Computed once in initWidget from the intent extras and compared against the balance in
	 * confirmPay.
	 */
	private double totalPointPrice;
	
	private TextView mTv_mypoint;
	
	private HightLightButton btn_send_code;
	private HighlightImageView iv_refresh;
	
	/**
	 * Read by finish() to decide whether to return RESULT_OK to the caller.
	 */
	private boolean buySuccess;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_point_order_pay);
		getIntentParams();
		initWidget();
		
		// The balance fetch starts as soon as the screen opens, so confirmPay normally has a
		// balance to check against.
		getPoint();
		super.onCreate(savedInstanceState);
	}

	private void getIntentParams() {
		Intent mIntent=getIntent();
		pointOrderId=mIntent.getStringExtra("point_order_id");
		productName=mIntent.getStringExtra("point_product_name");
		// Defaults to 0 when the extra is missing, which makes the total 0.
		buyNumber=mIntent.getIntExtra("point_buy_count",0);
		productValue=mIntent.getStringExtra("point_pay_value");
		// The phone comes from the global Constants, not the intent; getCode does nothing when it
		// is empty.
		phoneNumber=Constants.userMobile;
        
        LogUtil.i(TAG, "pointOrderId="+pointOrderId);
        LogUtil.i(TAG, "productName="+productName);
        LogUtil.i(TAG, "buyNumber="+buyNumber);
        LogUtil.i(TAG, "productValue="+productValue);
	}

	private void initWidget() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_title)).setText("积分订单支付");
		
		((TextView)findViewById(R.id.tv_pointpay_mobile)).setText(phoneNumber);
		mEt_code=(EditText) findViewById(R.id.et_pointpay_code);
		btn_send_code=(HightLightButton) findViewById(R.id.btn_pointpay_getcode);
		btn_send_code.setOnClickListener(this);
		TextView mTv_name=(TextView) findViewById(R.id.pointpay_name_textView);
		TextView mTv_point=(TextView) findViewById(R.id.paypoint_unit_price_textView);
		TextView mTv_number=(TextView) findViewById(R.id.paypoint_number_textView);
		TextView mTv_total=(TextView) findViewById(R.id.paypoint_totalprice_textView);
		mTv_mypoint=(TextView) findViewById(R.id.point_now_textView);
		findViewById(R.id.confirm_paypoint_button).setOnClickListener(this);
		iv_refresh =(HighlightImageView) findViewById(R.id.iv_pointpay_refresh);
		iv_refresh.setOnClickListener(this);
		
		mTv_name.setText(productName);
		mTv_point.setText(productValue);
		mTv_number.setText(String.valueOf(buyNumber));
		
		// The total is quantity times the parsed unit value; for example, buyNumber 4 and
		// productValue "2.5" give 10.0.
		double price=ConvertToUtils.toDouble(productValue);
		totalPointPrice=buyNumber*price;
		
		mTv_total.setText(PriceUtil.getPriceString(totalPointPrice));
	}

	
//###########################################################	获取服务器端的可用积分
	/**
     * 获取用户积分
     */
    private void getPoint() {
        Bundle params = new Bundle();
        params.putString("msisdn", Constants.userMobile);
        params.putString("imei", Constants.imei);
        params.putString("version", versionName);
        params.putString("source", "3");
        params.putString("customerid", Constants.userId);
        params.putBoolean("isreadtime", true);
        // A refresh tap while a fetch is running cancels the older handler, so only the newest
        // response updates the balance.
        if (responseHandler != null) {
            responseHandler.cancel();
        }
        responseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            	
            	// The refresh icon spins while the request runs; onFinish clears the animation.
            	ViewUtil.showRoatationView(iv_refresh, PointOrderPayActivity.this);
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.e(TAG, "success Point:" + response);
                PointUserManager.Result result = new PointUserManager().parseJSON(response);
                // A null result means the response could not be parsed, so the balance view is
                // hidden instead of showing stale text.
                if (result == null) {
                    showToast(R.string.analyse_data_failed);
                    mTv_mypoint.setVisibility(View.INVISIBLE);
                } else if (result.isSucceed()) {
                	
                    PointUser poUser = result.getPointUser();
                    // Stored for the sufficiency check in confirmPay.
                    nowPoint=poUser.getPoint();
                    mTv_mypoint.setText(PriceUtil.getPriceStringWithOne(nowPoint));
                    mTv_mypoint.setVisibility(View.VISIBLE);
                    
                } else {
                	mTv_mypoint.setVisibility(View.INVISIBLE);
                    showMsg(result.getNotice());
                }
                super.onSuccess(response);
            }

            @Override
            public void onFinish() {
            	//将刷新按钮的动画停止
				LogUtil.e(TAG, "finish");
                iv_refresh.clearAnimation();
                // Cleared so the next getPoint does not cancel a handler that has already
                // finished.
                responseHandler = null;
                
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only the displayed text changes here, so nowPoint keeps any previously fetched
                // balance.
                mTv_mypoint.setText(getString(R.string.loading_server_failure));
                super.onFailure(error, content);
            }
            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                mTv_mypoint.setText(getString(R.string.point_now_get_failure));
                super.onFailure(error, errorResponse);
            }
        };
        ResponseClient.post("getintegral", params, false, responseHandler);
    }
	
	/**
	 * Handler of the running balance request, or null when none is in flight.
	 */
	private JsonHttpResponseHandler responseHandler;
	/**
	 * Handler of the running pay request, or null when none is in flight.
	 */
	private JsonHttpResponseHandler mResHandler;
	
//############################################################################# click 事件
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pointpay_getcode:
			getCode();
			break;
		case R.id.iv_pointpay_refresh:
			getPoint();
			break;
		case R.id.confirm_paypoint_button:
			confirmPay();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	//--------------------------------------------------------------------------------------
	/**
     * 获取验证码
     */
    private void getCode() {
        if (!TextUtils.isEmpty(phoneNumber)) {
        	// The button is disabled before the countdown starts; the handler's message 1
        	// re-enables it after SEND_TIME_SPACE seconds, even if the request fails.
        	btn_send_code.setClickable(false);
        	
        	//开启一条线程来等待发送  （60s后才可重新点击发送）
        	new Thread(new WaitSendThread(SEND_TIME_SPACE, handler)).start();
        	
            Bundle params = new Bundle();
            params.putString("msisdn", phoneNumber);
            params.putString("imei", Constants.imei);
            params.putString("checktype", "1");
            ResponseClient.post("getverificationcode", params, false, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    showLoading(R.string.getting_validate_code);
                    super.onStart();
                }

                @Override
                public void onSuccess(JSONObject response) {
                    // The success message is shown before parsing, so it appears even when "code"
                    // is missing; in that case mCode keeps its earlier value.
                    showMsg(R.string.register_send_success_content);
            		try {
            			mCode=response.getString("code");
            		} catch (JSONException e) {
            			e.printStackTrace();
            			showToast(R.string.analyse_data_failed);
            		}
                    super.onSuccess(response);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                	String notice;
                	try {
                		// Falls back to the generic server-failure text when the error body has no
                		// "notice".
                		notice=errorResponse.getString("notice");
                	} catch (JSONException e1) {
                		notice=getString(R.string.loading_server_failure);
                	}
                    showMsg(notice);
                    
                    super.onFailure(e, errorResponse);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    showMsg(R.string.loading_server_failure);
                    super.onFailure(error, content);
                }
                @Override
                public void onFinish() {
                    hideLoading();
                    super.onFinish();
                }
            });
            
        }
    }
    
    /**
	 * 获取验证码的文本框里的内容
	 * @return
	 */
	public String getEditContent(){
		// Trimmed, so input made only of spaces counts as empty.
		return mEt_code.getText().toString().trim();
	}
	
	/**
	 * 积分确认支付订单
	 */
	public void confirmPay(){
		// Checks run in this order: code entered, code matches, balance known, balance sufficient,
		// order id present. Each failure shows a message and returns before any network call.
		if (TextUtils.isEmpty(getEditContent())) {
			mEt_code.startAnimation(AnimationUtils
					.loadAnimation(PointOrderPayActivity.this, R.anim.shake));
			showToast(R.string.point_pay_after_getcode);
			return;
		}
    	if(!StringUtil.toMD5(getEditContent()).equalsIgnoreCase(mCode)){
    		showMsg(R.string.input_sendmsg_mistake);
    		return;
    	}
    	
    	//积分充足
    	if(TextUtils.isEmpty(nowPoint)){
    		showMsg(R.string.point_please_get_now);
    		return;
    	}
    	double mPoint=ConvertToUtils.toDouble(nowPoint);
    	// For example, a total of 10.0 against a balance of "8" is rejected here.
    	if(totalPointPrice>mPoint){
    		showMsg(R.string.point_now_is_poor);
    		return;
    	}
    	if(TextUtils.isEmpty(pointOrderId)){
    		showMsg("您的订单号为空,请重新下单");
    		return;
    	}
    	// Reset before the request, so an earlier value cannot leak into this attempt.
    	buySuccess=false;
		Bundle requestParams =new Bundle();
        requestParams.putString("customerid", Constants.userId);
        requestParams.putString("msisdn", Constants.userMobile);
        requestParams.putString("ordereid", pointOrderId);
        
        // A repeated confirm tap cancels the previous pay handler before a new request is posted.
        if (mResHandler != null) {
        	mResHandler.cancel();
        }
        mResHandler = new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoading(R.string.point_pay_confirm);
                super.onStart();
            }

            @Override
            public void onSuccess(JSONObject response) {
                LogUtil.e(TAG, "success:" + response);
                // Set as soon as any JSON response arrives, including a result other than 1, so
                // closing the screen afterwards still returns RESULT_OK.
                buySuccess=true;
				int result=response.optInt("result");
				String notice=response.optString("notice");
				
				// Only result 1 counts as paid; any other value shows the server's notice and
				// stays on this screen.
				if(result==1){         
 
					//刷新个人信息界面
					PersonalActivity.reloadUserInfo(PointOrderPayActivity.this, true);
					
					//去积分支付结果界面
					toSuccessPayPage();
				}else{
					showMsg(notice);
				}
                super.onSuccess(response);
            }

            @Override
            public void onFinish() {
                LogUtil.e(TAG, "finish");
                hideLoading();
                // Cleared so the next confirm does not cancel a finished handler.
                mResHandler = null;
                super.onFinish();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                LogUtil.e(TAG, "errorResponse:" + errorResponse);
                showMsg(errorResponse.optString("notice"));
                super.onFailure(e, errorResponse);
            }
            @Override
            public void onFailure(Throwable error, String content) {
                LogUtil.e(TAG, "failure:" + content);
                showMsg(R.string.loading_server_failure);
                super.onFailure(error, content);
            }
        };
        ResponseClient.post("payorderbyintegral", requestParams,false, mResHandler);
    	
	}
	
	/** 去积分支付的成功页面 */
	protected void toSuccessPayPage() {
		// These extras are the keys PointOrderPaySuccessActivity reads in getIntentData.
		buySuccess=true;
		Intent mIntent=new Intent(this,PointOrderPaySuccessActivity.class);
		mIntent.putExtra("point_pay_name", productName);
		mIntent.putExtra("point_pay_status", "积分支付");
		mIntent.putExtra("point_pay_order_id", pointOrderId);
		mIntent.putExtra("point_pay_buy_count", buyNumber);
		startActivity(mIntent);
		
		// Finishing after the start means Back from the success screen skips this page, and the
		// overridden finish returns RESULT_OK.
		finish();
	}

	/**
	 * 支付成功时返回 RESULT_OK
	 */
	@Override
	public void finish() {
		// RESULT_OK is set only after a pay response; otherwise the caller gets the default
		// result.
		if(buySuccess){
			setResult(RESULT_OK);
		}
		super.finish();
	}




//###########################################################################	用于发送短信验证码的线程 
	
	private final int SEND_TIME_SPACE=60;
	//用于子线程传递信息
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 carries countdown text only. Message 1 carries the restore label and
			// re-enables the button. Both run on the main thread, so the views can be touched
			// here.
			switch(msg.what){
			case 0:
				String timeString=(String)msg.obj;
				btn_send_code.setText(timeString);
				break;
			case 1:
				String btnName=(String)msg.obj;
				btn_send_code.setText(btnName);
				btn_send_code.setClickable(true);
				break;
				default:
					super.handleMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Runs off the main thread and posts a what=0 message each second with the remaining seconds,
	 * then one what=1 message. With sendSpace 60 it posts 60 down to 1, about one second apart,
	 * then the restore message.
	 */
	public class WaitSendThread implements Runnable{

		private int sendSpace;
		private Handler mHandler;
		
		public WaitSendThread(int sendSpace,Handler handler) {
			this.sendSpace=sendSpace;
			this.mHandler=handler;
		}
		
		@Override
		public void run() {
			//倒计时
			for(int i=sendSpace;i>0;i--){
				// An interrupt only cuts that second's sleep short; the loop still posts every
				// remaining count.
				try {
					Message msg=Message.obtain();
					msg.what=0;
					msg.obj=(i+"秒后可重发");
					mHandler.sendMessage(msg);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//时间到之后恢复按钮显示
			Message msg=Message.obtain();
			// what=1 tells the handler to restore this label and make the button clickable again.
			msg.obj="重新发送";
			msg.what=1;
			mHandler.sendMessage(msg);
		}
	}
}

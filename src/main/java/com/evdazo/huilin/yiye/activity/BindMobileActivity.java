/*
 * Lets a user replace the mobile number bound to the account after proving the new number with a
 * verification code. getCode validates the new number and starts a 60-second WaitThread countdown,
 * which drives mHandler to relabel the code button and then re-enable it. It also requests a code
 * and keeps the response's code field together with the number it was sent to. submit checks that
 * the MD5 of the typed code matches that value and that the number is unchanged. It then posts
 * updatecustomerinfo, and on success saves the number to preferences, runs Constants.InitValue and
 * returns RESULT_OK.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = BindMobileActivity.class.getSimpleName();
	/**
	 * 旧手机布局，显示已经绑定的手机号码
	 */
	private EditText mOldBindPhoneClearEditText;
	/**
	 * 新绑定手机号码布局
	 */
	private ClearEditText mNewBindPhoneClearEditText;
	/**
	 * 输入新手机号码验证码布局，包括获取验证码按钮和输入验证码框
	 */
	private HightLightButton mGetCodeButton;
	private ClearEditText mGetCodeClearEditText;
	/**
	 * 提交按钮
	 */
	private HightLightButton mSubmitButton;

	// 已经绑定的手机号码
	private String mBindPhoneNumber;
	/**
	 * 验证码
	 */
	private String mGetCode;
	/**
	 * 验证码对应的手机号码
	 */
	private String mCodePhoneNumber;
	/**
	 * The countdown for the latest code request, interrupted in onDestroy.
	 */
	private WaitThread mWaitThread;
	private PreferencesManagerUtil manager;

	/**
	 * 重新获取验证码间隔时间
	 */
	private final int SEND_SPACE = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		mBindPhoneNumber = getIntent().getStringExtra("update_bind_phone_number");
		LogUtil.d(TAG, "mBindPhoneNumber:" + mBindPhoneNumber);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stopping the countdown and clearing the queued messages keeps mHandler from touching the
		// button after the activity is destroyed.
		if (mWaitThread != null) {
			mWaitThread.interrupt();
		}
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.bind_mobile_phone_number));
		manager = new PreferencesManagerUtil(this);
		mOldBindPhoneClearEditText = (EditText) findViewById(R.id.bind_phonenum_old);
		mOldBindPhoneClearEditText.setText(mBindPhoneNumber);
		mOldBindPhoneClearEditText.setEnabled(false);
		mNewBindPhoneClearEditText = (ClearEditText) findViewById(R.id.bind_phonenum_new);
		mNewBindPhoneClearEditText.requestFocus();
		mGetCodeButton = (HightLightButton) findViewById(R.id.bind_phonenum_new_get_code_btn);
		mGetCodeClearEditText = (ClearEditText) findViewById(R.id.bind_phonenum_new_input_code);
		mSubmitButton = (HightLightButton) findViewById(R.id.bind_phonenum_submit_btn);

		mGetCodeButton.setOnClickListener(this);
		mSubmitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.bind_phonenum_new_get_code_btn:
			getCode(getNewBindMobile());
			break;
		case R.id.bind_phonenum_submit_btn:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交修改内容
	 */
	private void submit(){
		// The checks run in order: a code is present, the number matches the one the code was sent
		// to, and the typed code's MD5 equals the stored value, ignoring case. Before any code has
		// arrived, mCodePhoneNumber is null, so the second check fails and the mismatch toast is
		// shown.
		if(TextUtils.isEmpty(getInputCode())){
			showToast(R.string.register_code_not_null);
		}else if(!getNewBindMobile().equals(mCodePhoneNumber)){
			showToast(R.string.input_sendmsg_mistake);
		}else if(!StringUtil.toMD5(getInputCode()).equalsIgnoreCase(mGetCode)){
			showToast(R.string.input_sendmsg_mistake);
		}else{
			// 应该先向服务器发起修改绑定手机号码请求，如果成功再更新SharedPreferences里的数据
			final String phoneNumber = getNewBindMobile();
			// The customer id comes from Constants.user. The number is captured as final so the
			// callback can save exactly what was sent.
			final int customerId = Constants.user.getCustomerId();

			Bundle bundle = new Bundle();
			bundle.putString("mobile", phoneNumber);
			bundle.putInt("customerid", customerId);
			ResponseClient.post("updatecustomerinfo", bundle, Boolean.valueOf(false), 
					new JsonHttpResponseHandler(){
				@Override
				public void onStart()
				{
					showLoading(R.string.bind_mobile_updating);
					super.onStart();
				}
				
				@Override
				public void onFinish()
				{
					hideLoading();
					super.onFinish();
				}

				@Override
				public void onSuccess(JSONObject response)
				{
					ResponseStatus status = new ResponseStatus(response);
					// Local data changes only when the server reports success. Any other status,
					// or a transport failure, only shows a toast and leaves the screen open.
					if(status.isSucceed()){
						showToast(R.string.bind_mobile_updating_success);
						manager.setUserMobile(phoneNumber);
						Constants.InitValue(BindMobileActivity.this);
						setResult(RESULT_OK);
						BindMobileActivity.this.finish();
					}else{
						showToast(R.string.bind_mobile_updating_failed);
					}
					super.onSuccess(response);
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse)
				{
					showToast(R.string.bind_mobile_updating_failed);
					super.onFailure(e, errorResponse);
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					showToast(R.string.loading_server_failure);
					super.onFailure(error, content);
				}
			});
		}
	}

	/**
	 * 获取新绑定手机号码
	 * @return
	 */
	private String getNewBindMobile(){
		return mNewBindPhoneClearEditText.getText().toString().trim();
	}

	/**
	 * 获取输入的验证码
	 * @return
	 */
	private String getInputCode(){
		return mGetCodeClearEditText.getText().toString().trim();
	}

	/**
	 * 获取验证码
	 * @param phoneNum
	 */
	private void getCode(final String phoneNum)
	{
		// Validation order: not empty, then the pattern of a 1, a digit from 3 to 8 and nine more
		// digits (13812345678 passes, 12812345678 fails on its second digit), then different from
		// the number already bound.
		if (TextUtils.isEmpty(phoneNum))
		{
			showToast(R.string.general_input_phonenum);
		}
		else if (!phoneNum.matches("^[1][3-8]\\d{9}$"))
		{
			showToast(getString(R.string.register_phonenum_style_wrong));
		}
		else if(phoneNum.equals(mBindPhoneNumber)){
			showToast(getString(R.string.bind_mobile_phone_number_need_uniqune));
		}
		else
		{
			//将按钮置成不可点击，并开启等待进度条。
			mWaitThread = new WaitThread(SEND_SPACE, mHandler);
			// The countdown starts and the button is disabled before the request is sent. Repeated
			// taps therefore cannot send new requests during the 60 seconds, whatever the
			// request's outcome.
			mWaitThread.start();
			mGetCodeButton.setClickable(false);

			JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler(){
				@Override
				public void onStart()
				{
					showLoading(R.string.getting_validate_code);
					super.onStart();
				}

				@Override
				public void onFinish()
				{
					hideLoading();
					super.onFinish();
				}

				@Override
				public void onSuccess(JSONObject response)
				{
					// Storing the number with the code ties the code to that number, so submit
					// rejects it if the field is edited afterwards.
					mGetCode = response.optString("code");
					mCodePhoneNumber = phoneNum;
					super.onSuccess(response);
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					showToast(R.string.loading_server_failure);
					super.onFailure(error, content);
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse)
				{
					// A JSON error reply shows the server's notice text. The countdown keeps
					// running either way.
					super.onFailure(e, errorResponse);
					showMsg(errorResponse.optString("notice"));
				}
			};
			RegisterFirstActivity.getCode(phoneNum, 0, responseHandler);
		}
	}

	/**
	 * Counts down from sec on a background thread, posting one what=0 label per second (60, 59 … 1
	 * seconds left) and then a what=1 message. An interrupt ends the thread at once without that
	 * final message.
	 */
	public static class WaitThread extends Thread
	{
		private int sec;
		private Handler mHandler;

		public WaitThread(int sec, Handler handler)
		{
			this.sec = sec;
			mHandler = handler;
		}

		@Override
		public void run()
		{
			super.run();
			for (int i = sec; i > 0; i--)
			{
				try
				{
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = i + "秒后可重获";
					mHandler.sendMessage(msg);
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					return;
				}
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "重新获取";
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 定时器
	 */
	private Handler mHandler = new Handler()
	{
		// Created on the main thread and bound to its looper, so handleMessage runs there and may
		// change the button. what 0 only relabels the button, while what 1 relabels it and makes
		// it clickable again.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				mGetCodeButton.setText((String) msg.obj);
				break;
			case 1:
				mGetCodeButton.setText((String) msg.obj);
				mGetCodeButton.setClickable(true);
				break;
			default:
				break;
			}
		}
	};
}

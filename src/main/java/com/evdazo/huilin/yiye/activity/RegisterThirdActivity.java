/*
 * Runs the last registration or password-reset step; oType 2 relabels the submit button. The
 * password is trimmed, stripped of spaces and encrypted with PasswordUtil, then posted to
 * "registerclient" with the phone number, device imei, plain code and type. On success it picks a
 * toast by oType and finishes with RESULT_OK and an intent carrying the response JSON, the
 * encrypted password and the phone number. Because the second step starts this one with
 * FLAG_ACTIVITY_FORWARD_RESULT, that result goes to the activity that launched the second step for
 * a result.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第三步
 * 
 */

public class RegisterThirdActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = RegisterThirdActivity.class.getSimpleName();

	private ClearEditText mPwdEditText;
	private HightLightButton mSubmitButton;
	private String phoneNumber;
	private String mCode;
	private int oType;
	private TextView mThirdWarningText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_third);

		// Keys match the extras RegisterSecondActivity puts in; oType defaults to 0.
		phoneNumber = getIntent().getStringExtra("register_second_phone_num");
		mCode = getIntent().getStringExtra("register_second_code");
		oType = getIntent().getIntExtra("register_second_otype", 0);

		LogUtil.d(TAG, "phoneNumber:" + phoneNumber);
		LogUtil.d(TAG, "mCode:" + mCode);
		LogUtil.d(TAG, "oType:" + oType);

		initWidget();
	}

	private void initWidget() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("注 册");

		mPwdEditText = (ClearEditText) findViewById(R.id.et_register_inputpassword);
		mSubmitButton = (HightLightButton) findViewById(R.id.btn_register_submit);
		mSubmitButton.setOnClickListener(this);
		mThirdWarningText = (TextView) findViewById(R.id.tv_register_third_warning);

		// type 2: reset password
		if (oType == 2) {
			mSubmitButton.setText(getString(R.string.reset_pwd));
		}
		// The button starts disabled; the watcher below enables it once any text is present.
		mSubmitButton.setEnabled(false);
		mSubmitButton.setBackgroundResource(R.drawable.btn_light_purple);

		mPwdEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Spaces alone enable the button, but submitInfo strips them and shows the
				// empty-password warning.
				if (s.length() == 0) {
					mSubmitButton.setEnabled(false);
					mSubmitButton.setBackgroundResource(R.drawable.btn_light_purple);
				} else {
					mSubmitButton.setEnabled(true);
					mSubmitButton.setBackgroundResource(R.drawable.btn_purple);
				}
			}
		});
	}

	private void showThirdWarningText(String text) {
		mThirdWarningText.setText(text);
		mThirdWarningText.setVisibility(View.VISIBLE);
		// A new Handler created on the calling main thread hides the warning 3000 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mThirdWarningText.setVisibility(View.GONE);
			}
		}, 3000L);
	}

	private String getPwd() {
		// Trims, then removes every remaining space, e.g. " a b " gives "ab"; other whitespace
		// inside the text stays.
		return mPwdEditText.getText().toString().trim().replace(" ", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register_submit:
				submitInfo();
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	private void submitInfo() {
		if (TextUtils.isEmpty(getPwd())) {
			showThirdWarningText(getString(R.string.login_password_not_null));
		} else {
			// Computed once and captured, so the request and the result intent carry the same
			// encrypted value.
			final String encryptPassword = PasswordUtil.getEncryptPassword(getPwd());
			Bundle bundle = new Bundle();
			bundle.putString("msisdn", phoneNumber);
			bundle.putString("imei", Constants.imei);
			bundle.putString("password", encryptPassword);
			bundle.putString("verificationcode", mCode);
			// Sent as a decimal string, e.g. 2 becomes "2".
			bundle.putString("type", String.valueOf(oType));

			ResponseClient.post("registerclient", bundle, false, new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					// The loading view opened here is closed in onFinish.
					showLoading(R.string.registering);
					super.onStart();
				}

				@Override
				public void onSuccess(JSONObject response) {
					parseRegisterResult(response, phoneNumber, encryptPassword);
					LogUtil.d(TAG, "register:" + response);

					super.onSuccess(response);
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					LogUtil.d(TAG, "errorResponse:" + errorResponse);
					String notice;
					try {
						// Shows the server's notice when present, otherwise the generic failure
						// string.
						notice = errorResponse.getString("notice");
					} catch (JSONException e1) {
						notice = getString(R.string.loading_server_failure);
					}
					showToast(notice);
					super.onFailure(e, errorResponse);
				}

				@Override
				public void onFinish() {
					hideLoading();
					super.onFinish();
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					showToast(getString(R.string.loading_server_failure));
				}
			});
			// 提交注册信息
		}

	}

	/**
	 * The response body is not checked here; only oType picks the message, with 0 giving the
	 * register text and any other value the reset text. Any exception is printed and swallowed,
	 * and then no result is set and the activity stays open.
	 */
	protected void parseRegisterResult(JSONObject response, String mobile, String encryptPassword) {

		try {
			String notice;
			// type 0: register
			if (oType == 0) {
				notice = getString(R.string.register_success);
			} else {
				notice = getString(R.string.reset_pwd_success);
			}

			showToast(notice);
			setBackResult(response, mobile, encryptPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setBackResult(JSONObject response, String mobile, String encryptPassword) {
		Intent resultIntent = new Intent(this, LoginActivity.class);
		Bundle bundle = new Bundle();
		// The receiver reads "result", "data", "encrypt_password" and "mobile" from these extras.
		bundle.putString("result", "1");
		bundle.putString("data", response.toString());
		bundle.putString("encrypt_password", encryptPassword);
		bundle.putString("mobile", mobile);

		resultIntent.putExtras(bundle);
		// The result is set before finish so it is delivered when this activity closes.
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}

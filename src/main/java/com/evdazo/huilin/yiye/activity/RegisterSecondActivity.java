/*
 * Runs the second registration step: it reads the phone number, the expected code value and the
 * operation type from the launching intent, and checks the user's entry before moving on. A
 * 60-second countdown on a worker thread sends label texts to mHandler, which runs on the main
 * thread and updates the resend label. A successful resend through RegisterFirstActivity.getCode
 * replaces the expected code and restarts the countdown. A match passes the phone number, the
 * plain entry and the type on to RegisterThirdActivity and finishes this screen.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步
 * 
 */

public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag passed to LogUtil.d for the values read in onCreate and for the resend response.
	 */
	private String TAG = RegisterSecondActivity.class.getSimpleName();

	private TextView mNumText;
	private ClearEditText mCodeEditText;
	private HightLightButton mSubmitCodeButton;
	private TextView mGetCodeAgainText;

	/**
	 * These three hold the intent values; code is overwritten when a resend succeeds, so the
	 * newest sent code is the one checked.
	 */
	private String phoneNum;
	private String code;
	private int oType;
	private TextView mSecondWarningText;

	/**
	 * Countdown length in seconds; SpaceWaitThread sends one label message per second.
	 */
	private final int SPACE_TIME = 60;

	/**
	 * Holds the running countdown so spaceTimeGetCode and onDestroy can interrupt it.
	 */
	private SpaceWaitThread mSpaceWaitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_second);

		// Keys must match the extras the previous step puts in; oType falls back to 0 when the
		// extra is absent.
		phoneNum = getIntent().getStringExtra("register_phone_number");
		code = getIntent().getStringExtra("register_code");
		oType = getIntent().getIntExtra("register_otype", 0);

		LogUtil.d(TAG, "phoneNum:" + phoneNum);
		LogUtil.d(TAG, "code:" + code);
		LogUtil.d(TAG, "oType:" + oType);

		initWidget();
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the thread from sleep, and run then returns without sending its final
		// message.
		if (mSpaceWaitThread != null) {
			mSpaceWaitThread.interrupt();
		}
		// Drops queued countdown texts and the pending warning-hide runnable so neither touches
		// views after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initWidget() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("注 册");

		mCodeEditText = (ClearEditText) findViewById(R.id.et_register_inputcode);
		mSubmitCodeButton = (HightLightButton) findViewById(R.id.btn_register_submitcode);
		mGetCodeAgainText = (TextView) findViewById(R.id.tv_register_getcodeagain);
		mNumText = (TextView) findViewById(R.id.tv_register_code_tips);
		mSecondWarningText = (TextView) findViewById(R.id.tv_register_second_warning);

		mSubmitCodeButton.setOnClickListener(this);
		mGetCodeAgainText.setOnClickListener(this);

		mNumText.setText(getString(R.string.register_code_tips, StringUtil.encryptMiddlePhoneNum(phoneNum)));

		// The countdown starts at once because the previous step has just requested a code.
		spaceTimeGetCode();

		mSubmitCodeButton.setEnabled(false);
		mSubmitCodeButton.setBackgroundResource(R.drawable.btn_light_purple);

		mCodeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks the raw length, so a spaces-only entry enables the button; submitCode
				// trims it and shows the empty-code toast.
				if (s.length() == 0) {
					mSubmitCodeButton.setEnabled(false);
					mSubmitCodeButton.setBackgroundResource(R.drawable.btn_light_purple);
				} else {
					mSubmitCodeButton.setEnabled(true);
					mSubmitCodeButton.setBackgroundResource(R.drawable.btn_purple);
				}

			}
		});
	}

	private void showWarningText(String text) {
		mSecondWarningText.setText(text);
		mSecondWarningText.setVisibility(View.VISIBLE);
		// Posted on mHandler, so the 3000 ms hide is also removed in onDestroy.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mSecondWarningText.setVisibility(View.GONE);
			}
		}, 3000L);
	}

	private void spaceTimeGetCode() {
		// The label stays unclickable until the thread's what=1 message or a failed resend calls
		// resetGetCodeText.
		mGetCodeAgainText.setClickable(false);
		// Stops any earlier countdown so two threads don't write the label in turns.
		if (mSpaceWaitThread != null) {
			mSpaceWaitThread.interrupt();
		}
		mSpaceWaitThread = new SpaceWaitThread(SPACE_TIME, mHandler);
		mSpaceWaitThread.start();
	}

	private void resetGetCodeText() {
		mGetCodeAgainText.setText("重新获取");
		mGetCodeAgainText.setClickable(true);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there; what 0 carries
	 * the seconds-left text, and what 1 carries the final text and makes the label clickable
	 * again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					mGetCodeAgainText.setText((String) msg.obj);
					break;
				case 1:
					mGetCodeAgainText.setText((String) msg.obj);
					mGetCodeAgainText.setClickable(true);
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register_submitcode:
				submitCode();
				break;

			case R.id.tv_register_getcodeagain:
				againGetCode();
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	/**
	 * With spaceTime 60 it sends "60秒后可重获" down to "1秒后可重获" about a second apart, then one what=1
	 * message with "重新获取".
	 */
	private class SpaceWaitThread extends Thread {

		private int spaceTime;
		private Handler handler;

		public SpaceWaitThread(int spaceTime, Handler handler) {
			this.spaceTime = spaceTime;
			this.handler = handler;
		}

		@Override
		public void run() {
			super.run();

			for (int i = spaceTime; i > 0; i--) {
				Message message = Message.obtain();
				message.what = 0;
				message.obj = i + "秒后可重获";
				handler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Returns without the what=1 message, leaving the label unclickable for
					// whoever interrupted it.
					return;
				}
			}
			Message message = Message.obtain();
			message.what = 1;
			message.obj = "重新获取";
			handler.sendMessage(message);
		}
	}

	private String getEditContent() {
		return mCodeEditText.getText().toString().trim();
	}

	private void submitCode() {
		if (TextUtils.isEmpty(getEditContent())) {
			showToast(getString(R.string.register_code_not_null));
		} else {

			// Digests the trimmed entry with StringUtil.toMD5 and compares it to code, ignoring
			// letter case; if code is null, equalsIgnoreCase returns false and the warning shows.
			if (!StringUtil.toMD5(getEditContent()).equalsIgnoreCase(code)) {
				showWarningText(getString(R.string.input_sendmsg_mistake));
			} else { // 下一步
				Intent intent = new Intent(this, RegisterThirdActivity.class);
				intent.putExtra("register_second_phone_num", phoneNum);
				// Passes the plain trimmed entry, not its digest.
				intent.putExtra("register_second_code", getEditContent());
				intent.putExtra("register_second_otype", oType);
				// Makes the result set by the third step reach the activity that started this one
				// for a result, since this one finishes right away.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}
		}
	}

	private void againGetCode() {
		mGetCodeAgainText.setClickable(false);

		RegisterFirstActivity.getCode(phoneNum, oType, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				mGetCodeAgainText.setText(getString(R.string.register_get_code_working));
				super.onStart();
			};

			@Override
			public void onSuccess(JSONObject response) {
				LogUtil.d(TAG, "success:" + response);
				try {
					// If the key is missing, a toast is shown and the old code is kept, but the
					// countdown still restarts.
					code = response.getString("code");
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.analyse_data_failed);
				}
				spaceTimeGetCode();
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);

				String notice;
				try {
					// Uses the server's notice text when present, otherwise a generic failure
					// string.
					notice = errorResponse.getString("notice");
				} catch (JSONException e1) {
					e1.printStackTrace();
					notice = getString(R.string.loading_server_failure);
				}

				showWarningText(notice);
				// A failed resend makes the label clickable again at once, with no countdown.
				resetGetCodeText();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast(R.string.loading_server_failure);
				resetGetCodeText();
				super.onFailure(error, content);
			}
		});

	}

}

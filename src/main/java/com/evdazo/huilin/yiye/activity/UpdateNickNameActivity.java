/*
 * Edits the user's nickname, prefilled from the intent, and saves it through
 * UpdateMyInfoActivity.submitUserInfo together with the sex, province code and city code passed in
 * unchanged. The submit button stays disabled on a light background until the field holds text. On
 * success the trimmed name goes back to the caller as nick_name_after_update with RESULT_OK.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;

import org.json.JSONObject;

/**
 * 更改用户昵称
 */
public class UpdateNickNameActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private String TAG = UpdateNickNameActivity.class.getSimpleName();
	private ClearEditText mNickNameClearEditText;

	/**
	 * Defaults to 1 when the intent has no user_sex_type; it is resent unchanged alongside the new
	 * name.
	 */
	private int mSex;
	private String mDefaultNickName;
	private String mProvinceCode;
	private String mCityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nickname);

		Intent intent = getIntent();
		mDefaultNickName = intent.getStringExtra("user_nick_name");
		mSex = intent.getIntExtra("user_sex_type", 1);
		mProvinceCode = intent.getStringExtra("user_select_province_code");
		mCityCode = intent.getStringExtra("user_select_city_code");
		LogUtil.d(TAG, "mDefaultNickName:" + mDefaultNickName);
		LogUtil.d(TAG, "mSex:" + mSex);
		LogUtil.d(TAG, "mProvinceCode:" + mProvinceCode);
		LogUtil.d(TAG, "mCityCode:" + mCityCode);

		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title))
				.setText(getString(R.string.edit_self_data_update_nickname));
		final Button mSubmitNickName = (Button) findViewById(R.id.btn_submit_nickname);
		mSubmitNickName.setOnClickListener(this);

		mNickNameClearEditText = (ClearEditText) findViewById(R.id.et_update_nickname);
		mNickNameClearEditText.setText(mDefaultNickName);
		// The button starts disabled even when the prefilled name is not empty, because setText
		// ran before the watcher was added; only the first edit can enable it.
		mSubmitNickName.setEnabled(false);
		mSubmitNickName.setBackgroundResource(R.drawable.btn_light_purple);
		mNickNameClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length is checked before trimming, so text of only spaces enables the button and
				// is submitted as an empty string.
				if (s.length() == 0) {
					mSubmitNickName.setEnabled(false);
					mSubmitNickName
							.setBackgroundResource(R.drawable.btn_light_purple);
				} else {
					mSubmitNickName.setEnabled(true);
					mSubmitNickName
							.setBackgroundResource(R.drawable.btn_purple);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_submit_nickname:
			submitNickName();
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	private void submitNickName() {
		showToast("正在修改...");

		// The same trimmed value is both submitted and returned to the caller.
		final String mName = mNickNameClearEditText.getText().toString().trim();

		UpdateMyInfoActivity.submitUserInfo(mName, mSex, mProvinceCode,
				mCityCode, new UpdateMyInfoActivity.UpLoadUserInfoListener() {
					@Override
					public void onSuccess(JSONObject jsObject) {
						// Only this callback closes the screen; on failure the activity stays open
						// so the user can submit again.
						showToast(R.string.edit_self_data_commit_succeed);
						Intent intent = new Intent();
						intent.putExtra("nick_name_after_update", mName);
						UpdateNickNameActivity.this.setResult(Activity.RESULT_OK, intent);
						UpdateNickNameActivity.this.finish();

					}

					@Override
					public void onFailed(String errorStr) {
						LogUtil.d(TAG, errorStr);
						showToast(R.string.loading_server_failure);
					}
				});

	}
}

/*
 * Changes the logged-in user's password. On confirm it checks the three fields in order and marks
 * the first problem on its field with an error icon and message. Only when all fields are filled
 * and the two new entries match does it encrypt both passwords with PasswordUtil and post them
 * with the device id and customer id. A successful status stores the encrypted new password in
 * preferences, sets RESULT_OK and finishes; any other outcome shows a message and keeps the screen
 * open.
 */
package com.evdazo.huilin.yiye.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONObject;

public class UpdatePassWordActivity extends BaseActivity implements
		View.OnClickListener {

	private final String TAG = UpdatePassWordActivity.class.getSimpleName();
	private ClearEditText et_old_pwd, et_new_pwd, et_new_pwd_confirm;
	private HightLightButton btn_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_password);
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "user:" + Constants.user);
		initWidget();
	}

	private void sendRequestForUpdatePassWord(String oldPassword,
			String newPassword) {
		try {
			// Both passwords are encrypted before the JSON body is built; the encrypted new one is
			// kept as final so the success callback can store it.
			final String encryptyOldPassword = PasswordUtil
					.getEncryptPassword(oldPassword);
			final String encryptNewPassword = PasswordUtil
					.getEncryptPassword(newPassword);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("imei", Constants.imei);
			jsonObj.put("customerid", Constants.user.getCustomerId());
			jsonObj.put("oldpassword", encryptyOldPassword);
			jsonObj.put("newpassword", encryptNewPassword);

			ResponseClient.post("modifypassword", jsonObj,
					false, new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							showLoading(R.string.please_wait);
							super.onStart();
						}

						@Override
						public void onSuccess(JSONObject response) {
							LogUtil.d(TAG, "onSuccess:" + response);
							super.onSuccess(response);
							// A successful HTTP response is not enough: the body's status must
							// also report success, otherwise its notice text is shown.
							if (new ResponseStatus(response).isSucceed()) {
								showMsg(R.string.change_password_success);
								// Stores the encrypted form, the same value sent as newpassword,
								// not the plain text.
								new PreferencesManagerUtil(
										UpdatePassWordActivity.this)
										.setUserPassword(encryptNewPassword);
								UpdatePassWordActivity.this
										.setResult(RESULT_OK);
								UpdatePassWordActivity.this.finish();
							} else {
								showMsg(new ResponseStatus(response).getNotice());
							}
						}

						@Override
						public void onFinish() {
							hideLoading();
							super.onFinish();
						}

						@Override
						public void onFailure(Throwable e, JSONObject response) {
							LogUtil.d(TAG, "onFailure:" + response);
							super.onFailure(e, response);
							showMsg(new ResponseStatus(response).getNotice());
						}

						@Override
						public void onFailure(Throwable error, String content) {
							LogUtil.w(TAG, "error:" + content);
							super.onFailure(error, content);
							showMsg(R.string.loading_server_failure);
						}
					});
		} catch (Exception e) {
			// Any exception while encrypting or building the JSON is only printed, so no request
			// is sent and the user sees no message.
			e.printStackTrace();
		}
	}

	private void initWidget() {
		((TextView) findViewById(R.id.tv_title)).setText("修改密码");
		findViewById(R.id.btn_back).setOnClickListener(this);
		et_old_pwd = (ClearEditText) findViewById(R.id.et_old_password);
		et_new_pwd = (ClearEditText) findViewById(R.id.et_new_password);
		et_new_pwd_confirm = (ClearEditText) findViewById(R.id.et_new_password_confirm);
		btn_confirm = (HightLightButton) findViewById(R.id.btn_update_password_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_password_confirm:
			judgeEditTextContent();
			break;
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void judgeEditTextContent() {
		String oldPassword = et_old_pwd.getText().toString().trim();
		String newPassword = et_new_pwd.getText().toString().trim();
		String reNewPassword = et_new_pwd_confirm.getText().toString().trim();

		// The same error icon, bounded to 26 by 26 pixels, is used for every field error.
		Drawable dr = this.getResources().getDrawable(R.drawable.editext_error);
		dr.setBounds(0, 0, 26, 26);
		// Checks stop at the first failure, so each tap flags at most one field, in this order:
		// old password empty, new password empty, confirmation empty, then a mismatch between the
		// two new entries.
		if (TextUtils.isEmpty(oldPassword)) {
			CharSequence tip = Html
					.fromHtml("<font color=#E10979>旧密码不可为空！</font>");
			et_old_pwd.setError(tip, dr);
		} else if (TextUtils.isEmpty(newPassword)) {
			CharSequence tip = Html
					.fromHtml("<font color=#E10979>设置新密码不可为空！</font>");
			et_new_pwd.setError(tip, dr);
		} else if (TextUtils.isEmpty(reNewPassword)) {
			CharSequence tip = Html
					.fromHtml("<font color=#E10979>请确认设置的新密码！</font>");
			et_new_pwd_confirm.setError(tip, dr);
		} else {
			// Comparison happens after trimming, so entries that differ only in surrounding spaces
			// count as equal, and the trimmed value is what gets sent.
			if (!newPassword.equals(reNewPassword)) {
				CharSequence tip = Html
						.fromHtml("<font color=#E10979>两次输入的密码不一致！</font>");
				et_new_pwd_confirm.setError(tip, dr);
			} else {
				sendRequestForUpdatePassWord(oldPassword, newPassword);
			}
		}
	}
}

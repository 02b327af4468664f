/*
 * Shows a login form, enables the login button only while the username field has text, validates
 * both fields on tap, then posts the username and an encrypted password to the server. A
 * successful response is turned into a UserModel, which is saved through PreferencesManagerUtil
 * along with the mobile number, id, encrypted password and province code. The screen then returns
 * RESULT_OK with a "result" extra of "1" and closes. Registration and password reset both open
 * RegisterFirstActivity under the same request code. An OK result from either carries a JSON
 * "data" extra plus "mobile" and "encrypt_password", which go through the same parseLoginResult
 * path as a normal login.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.UserModel;
import com.evdazo.huilin.yiye.util.KeyboardUtil;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PasswordUtil;
import com.evdazo.huilin.yiye.util.PreferencesManagerUtil;
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Shared by the register and reset flows, so onActivityResult cannot tell them apart; both
	 * must return the same extras.
	 */
	private final static int REQUESTCODE_REG = 1;
	private Button btn_back;
	private HightLightButton btn_login;
	private TextView mTextRegister;
	private ClearEditText et_username;
	private ClearEditText et_password;
	private TextView tv_findpwd_back;
	private String username;
	private String password;
	/**
	 * Created in onCreate; parseLoginResult writes through it, so it must exist before any login
	 * or register result is handled.
	 */
	private PreferencesManagerUtil manager;

	private static final String TAG = LoginActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_login);
		TextView title_tv = (TextView) findViewById(R.id.tv_title);
		title_tv.setText("登 录");
		manager = new PreferencesManagerUtil(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_login = (HightLightButton) findViewById(R.id.login);
		mTextRegister = (TextView) findViewById(R.id.register);
		btn_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		mTextRegister.setOnClickListener(this);
		et_username = (ClearEditText) findViewById(R.id.username);
		et_password = (ClearEditText) findViewById(R.id.password);
		tv_findpwd_back = (TextView) findViewById(R.id.loginForgetText);
		tv_findpwd_back.setOnClickListener(this);
		// Must run after btn_login and et_username are looked up, since the watcher setup touches
		// both.
		editTextContentListener();
		super.onCreate(savedInstanceState);
	}

	/**
	 * The button starts disabled with the light background. Only the username field is watched, so
	 * an empty password never disables the button; handleLogin checks the password instead.
	 */
	private void editTextContentListener()
	{

		btn_login.setEnabled(false);
		btn_login.setBackgroundResource(R.drawable.btn_light_purple);
		et_username.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Example: deleting the last character leaves length 0, which disables the button
				// and restores the light background.
				if (s.length() == 0)
				{
					btn_login.setEnabled(false);
					btn_login.setBackgroundResource(R.drawable.btn_light_purple);
				}
				else
				{
					btn_login.setEnabled(true);
					btn_login.setBackgroundResource(R.drawable.btn_purple);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// Compares view references against the stored fields rather than ids, so only these four
		// views are handled.
		if (v == btn_back)
		{
			// Tells the caller no login happened; onBackPressed finishes without setting a result.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
		}
		else if (v == btn_login)
		{
			handleLogin();
		}
		else if (v == mTextRegister)
		{
			gotoRegisterActivity();
		}
		else if (v == tv_findpwd_back)
		{
			gotoFindPwdBackActivity();
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(0, R.anim.push_down_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
		case REQUESTCODE_REG:
			if (resultCode == RESULT_OK)
			{
				try
				{
					// If data is null or "data" is not valid JSON, the exception is caught and the
					// screen stays open with nothing stored.
					parseLoginResult(new JSONObject(data.getStringExtra("data")), data.getStringExtra("mobile"), data
							.getStringExtra("encrypt_password"));
					LogUtil.d(TAG, "num：" + data.getStringExtra("mobile"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void gotoFindPwdBackActivity()
	{
		Intent it = new Intent();
		it.setClass(this, RegisterFirstActivity.class);
		// The "reset" extra puts RegisterFirstActivity in reset mode; its result is still parsed
		// as a login.
		it.putExtra("reset", "reset");
		startActivityForResult(it, REQUESTCODE_REG);
	}

	private void gotoRegisterActivity()
	{
		Intent it = new Intent();
		it.setClass(this, RegisterFirstActivity.class);
		startActivityForResult(it, REQUESTCODE_REG);
	}

	private void handleLogin()
	{
		// Trimming means input of only spaces counts as empty; "  abc " becomes "abc".
		username = et_username.getText().toString().trim();
		password = et_password.getText().toString().trim();
		Drawable dr = getResources().getDrawable(R.drawable.editext_error);
		// setError needs explicit bounds on the drawable; 26x26 is the size used for both fields.
		dr.setBounds(0, 0, 26, 26);
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password))
		{
			KeyboardUtil.hideSoftInput(this);
			sendRequestForLogin(username, password);
		}
		else if (TextUtils.isEmpty(username))
		{
			CharSequence tip = Html.fromHtml("<font color=#E10979>" + getString(R.string.login_empty_error, getString(R.string.login_username)) + "</font>");
			et_username.setError(tip, dr);
		}
		// Checked separately from the branch above, so with both fields empty both error markers
		// appear at once.
		if (TextUtils.isEmpty(password))
		{
			// A toast is added only when the username is filled but focus is still on the username
			// field.
			if (et_username.hasFocus() && !TextUtils.isEmpty(username))
			{
				showToast(getString(R.string.login_password_not_null));
			}
			CharSequence tip = Html.fromHtml("<font color=#E10979>" + getString(R.string.login_empty_error, getString(R.string.login_password)) + "</font>");
			et_password.setError(tip, dr);
		}
	}

	/**
	 * Static so other screens can log in with the same request; the password is sent as given, and
	 * this screen passes it already encrypted. The "source" value is fixed at "3".
	 */
	public static void login(String num, String password, JsonHttpResponseHandler reseponseHandler)
	{
		Bundle bundle = new Bundle();
		bundle.putString("msisdn", num);
		bundle.putString("imei", Constants.imei);
		bundle.putString("password", password);
		bundle.putString("platform", "android");
		bundle.putString("apiversion", versionName);
		bundle.putString("ua", Engine.getUa());
		bundle.putString("source", "3");
		ResponseClient.post("loginclient", bundle, false, reseponseHandler);
	}

	private void sendRequestForLogin(final String username, final String password)
	{
		// The same encrypted value is sent and stored, so the plain password is never written to
		// preferences.
		final String encryptPassword = PasswordUtil.getEncryptPassword(password);
		login(username, encryptPassword, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				showLoading(R.string.logining);
			}

			@Override
			public void onFinish()
			{
				hideLoading();
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				parseLoginResult(response, username.trim(), encryptPassword);
				LogUtil.d(TAG, "onSuccess:" + response);
				super.onSuccess(response);
			}

			// Shows the server's "notice" text; if the JSON lacks it, a generic server-failure
			// message is shown instead.
			@Override
			public void onFailure(Throwable error, JSONObject content)
			{
				super.onFailure(error, content);
				String notice;
				try
				{
					LogUtil.d(content.toString());
					notice = content.getString("notice");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					notice = getString(R.string.loading_server_failure);
				}
				showMsg(notice);
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				showMsg(getString(R.string.loading_server_failure));
			}
		});

	}

	/**
	 * If UserModel throws JSONException, nothing is stored and the screen stays open.
	 * Constants.InitValue runs only after every preference write, and finishing the screen comes
	 * last.
	 */
	protected void parseLoginResult(JSONObject response, String username, String encryptPassword)
	{
		try
		{
			UserModel user = new UserModel(response);
			manager.setUser(user);
			manager.setUserMobile(username);
			manager.setUserId(String.valueOf(user.getCustomerId()));
			manager.setUserPassword(encryptPassword);
			manager.setMobileProvinceCode(user.getMobileProvincecode());
			Constants.InitValue(this);
			setBackResult();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * The caller receives RESULT_OK with "result" set to "1"; the push_down_out animation matches
	 * the back and cancel exits.
	 */
	private void setBackResult()
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", "1");
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(0, R.anim.push_down_out);
	}

}

/*
 * First step of registration or password recovery: it checks a phone number, requests a
 * verification code and forwards the number, code and mode to RegisterSecondActivity. The static
 * oType holds the mode: 0 for registration, and 2 when launched with the reset extra or after
 * tapping the forgot-password link. getCode maps that mode to the checktype field. The get-code
 * button is enabled only while the input is non-empty, and warning tips hide themselves after
 * three seconds.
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
import com.evdazo.huilin.yiye.widget.ClearEditText;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirstActivity extends BaseActivity implements View.OnClickListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_regiter_first);

    // Only the exact string "reset" switches the screen to recovery mode in initWidget.
    reset = getIntent().getStringExtra("reset");
    LogUtil.d(TAG, "reset:" + reset);
    initWidget();
    // Logged after initWidget so it shows the mode just chosen.
    LogUtil.e(TAG, "oType:" + oType);
  }

  private void initWidget() {
    findViewById(R.id.btn_back).setOnClickListener(this);
    ((TextView) findViewById(R.id.tv_title)).setText("注 册");

    mForgetPwdText = (TextView) findViewById(R.id.tv_register_forgetpwd);
    // Recovery mode sets oType to 2 and hides the forgot-password link. Otherwise oType is set
    // back to 0, which matters because the static field keeps any value left by an earlier
    // instance.
    if (reset != null && "reset".equals(reset)) {
      ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.findpwdback_btn));
      oType = 2;
      mForgetPwdText.setVisibility(View.GONE);
    } else {
      oType = 0;
    }

    mContentEditText = (ClearEditText) findViewById(R.id.et_register_getcode);
    mGetCodeButton = (HightLightButton) findViewById(R.id.btn_register_getcode);
    mWarningText = (TextView) findViewById(R.id.tv_register_warning);

    mGetCodeButton.setOnClickListener(this);
    mForgetPwdText.setOnClickListener(this);

    // Disabled until text is entered; the watcher below switches the enabled state and the
    // background together.
    mGetCodeButton.setEnabled(false);
    mGetCodeButton.setBackgroundResource(R.drawable.btn_light_purple);

    mContentEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Checks the untrimmed length, so spaces alone enable the button, but getContent trims
        // them and toGetCode then shows the empty-number toast.
        if (s.length() == 0) {
          mGetCodeButton.setEnabled(false);
          mGetCodeButton.setBackgroundResource(R.drawable.btn_light_purple);
        } else {
          mGetCodeButton.setEnabled(true);
          mGetCodeButton.setBackgroundResource(R.drawable.btn_purple);
        }
      }
    });
  }

  public String getContent() {
    String num = mContentEditText.getText().toString().trim();
    return num;
  }

  private void showWarningTips(String text) {
    mWarningText.setText(text);
    mWarningText.setVisibility(View.VISIBLE);
    // Hides the tip 3000 ms later through a new Handler; each call posts its own hide.
    new Handler().postDelayed(new Runnable() {

      @Override
      public void run() {
        mWarningText.setVisibility(View.GONE);
      }
    }, 3000);
  }

  private String TAG = RegisterFirstActivity.class.getSimpleName();

  private ClearEditText mContentEditText;
  private HightLightButton mGetCodeButton;

  private TextView mWarningText;
  private TextView mForgetPwdText;

  @Override
  public void onClick(View v) {
    int id = v.getId();
    String NumStr = null;
    switch (id) {

      case R.id.btn_register_getcode:
        NumStr = getContent();
        LogUtil.d(TAG, "NumStr:" + NumStr);
        toGetCode(NumStr);
        break;

      case R.id.tv_register_forgetpwd:
        forGetPassWord();
        break;

      case R.id.btn_back:
        finish();
        break;
    }
  }

  /**
   * Static, so the last received code outlives this activity instance.
   */
  private static String mValidCode;
  /**
   * Static mode read by getCode and toSecondRegiater: 0 means registration and 2 means recovery.
   */
  private static int oType = 0;
  private String reset;

  public static void getCode(String phoneNum, int type, JsonHttpResponseHandler responseHandler) {
    LogUtil.e("click type", "oType:" + type);

    Bundle bundle = new Bundle();
    bundle.putString("msisdn", phoneNum);
    bundle.putString("imei", Constants.imei);
    // Types 0 and 1 send checktype "0"; any other type, such as recovery's 2, sends "1".
    bundle.putString("checktype", type != 0 && type != 1 ? "1" : "0");
    ResponseClient.post("getverificationcode", bundle, false, responseHandler);
  }

  public void toGetCode(final String phoneNum) {
    if (TextUtils.isEmpty(phoneNum)) {
      showToast(getString(R.string.register_phone_not_null));
    } else if (!phoneNum.matches("^[1][3-8]\\d{9}$")) {

      showWarningTips(getString(R.string.register_phonenum_style_wrong));
    } else {
      JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
          showWarningTips(getString(R.string.getting_validate_code));
          super.onStart();
        }

        @Override
        public void onSuccess(JSONObject response) {
          super.onSuccess(response);
          // 响应中含验证码，不写入日志
          LogUtil.d(TAG, "onSuccess");
          try {
            // A response without code throws JSONException, which is caught below and shown as a
            // parse failure.
            mValidCode = response.getString("code");

            toSecondRegiater(phoneNum, mValidCode);
          } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.analyse_data_failed);
          }
        }

        @Override
        public void onFailure(Throwable error, String content) {
          super.onFailure(error, content);
          showWarningTips(getString(R.string.loading_server_failure));
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
          super.onFailure(e, errorResponse);
          LogUtil.d(TAG, "onFailure:" + errorResponse);
          String notice;
          try {
            // Falls back to the generic server-failure text when the error body has no notice.
            notice = errorResponse.getString("notice");
          } catch (JSONException e1) {
            e1.printStackTrace();
            notice = getString(R.string.loading_server_failure);
          }
          showWarningTips(notice);
        }
      };
      getCode(phoneNum, oType, responseHandler);
    }
  }

  private void toSecondRegiater(String phoneNum, String code) {
    Intent intent = new Intent(this, RegisterSecondActivity.class);
    intent.putExtra("register_phone_number", phoneNum);
    intent.putExtra("register_code", code);
    intent.putExtra("register_otype", oType);
    // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target on to the next screen, and
    // finish() removes this step from the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
    startActivity(intent);
    finish();
  }

  private void forGetPassWord() {
    ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.findpwdback_btn));
    // Switches to recovery in place without hiding the link, so the next code request sends
    // checktype "1".
    oType = 2;
  }
}

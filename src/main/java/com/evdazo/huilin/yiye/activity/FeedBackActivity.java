/*
 * Collects free-text feedback, shows a character count while typing, and sends the trimmed text as
 * a message through ResponseClient's "cosendmessage" call. Submitting empty or whitespace-only
 * text shakes the field instead; submitting while logged out opens LoginActivity for a result and
 * resends the current text once login returns RESULT_OK. The response handler shows a loading
 * dialog during the request, clears the field on success, and shows the server's notice or a
 * generic failure message otherwise.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = FeedBackActivity.class.getSimpleName();
    private EditText mContentEditText;
    private TextView tv_number;
    //登录页面的请求码
    private final int FEED_LOGIN_CODE = 77;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feed_back);
        super.onCreate(savedInstanceState);
        ((TextView)findViewById(R.id.tv_title)).setText("意见反馈");
        findViewById(R.id.btn_back).setOnClickListener(this);
        HightLightButton commitButton = (HightLightButton) findViewById(R.id.btn_feedback_submit); 
        commitButton.setOnClickListener(this);
        mContentEditText = (EditText) findViewById(R.id.content_editText);
        tv_number = (TextView) findViewById(R.id.tv_wordNumber);
        mContentEditText.addTextChangedListener(new TextWatcher(){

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
			   // The count uses the untrimmed length, so spaces are counted even though submission
			   // trims them; the label is hidden when the field is empty.
			   if(s.length()>0){ 
				    tv_number.setVisibility(View.VISIBLE);
				    tv_number.setText(getString(R.string.feedback_count,s.length()));
			   }else{
				    tv_number.setVisibility(View.GONE);
			   }
			}});
    }
    
    /**
     * Trimming makes whitespace-only input count as empty for the submit check.
     */
    private String getContentStr(){
    	return (mContentEditText.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_feedback_submit:
                if (TextUtils.isEmpty(getContentStr())) {
                    Animation aShake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    mContentEditText.startAnimation(aShake);
                    showToast(R.string.feed_back_please_input_content);
                } else {
                	if(hasLogin()){
                   commit(getContentStr());
                	}else{
                		// The text is not stored aside; onActivityResult re-reads the field after
                		// login.
                		showToast("请登录~");
                     	Intent i = new Intent(FeedBackActivity.this,LoginActivity.class);
						startActivityForResult(i,FEED_LOGIN_CODE);
                	}
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
    
    /**
     * Sends content as a message from the current user to one recipient entry; the sender fields
     * come from the static Constants.
     */
    public void commit(String content){
    	try {
    		JSONObject bundle = new JSONObject();     
			bundle.put("misdn", Constants.userMobile);
			bundle.put("imei", Constants.imei);
			bundle.put("customerid", ConvertToUtils.toInt(Constants.userId));
			bundle.put("customernickname", Constants.user.getNickName());
			bundle.put("msgtype", 1);
			bundle.put("title", "用户反馈");

			bundle.put("content", content);    
			// touser is an array holding a single recipient object.
			JSONArray jArr = new JSONArray();
			JSONObject jObj = new JSONObject();
			jObj.put("touserId", "103");  
			jObj.put("tonickname", "审核人员");  
			jArr.put(jObj);
			bundle.put("touser", jArr);
			
			ResponseClient.post("cosendmessage", bundle, false, new JsonHttpResponseHandler() {

	            @Override
	            public void onSuccess(int statusCode, JSONObject response) {
	                LogUtil.d(TAG, "onSuccess:" + response);
	                super.onSuccess(statusCode, response);
	                ResponseStatus responseStatus = new ResponseStatus(response);
	                if (responseStatus.isSucceed()) {
	                    showToast(R.string.feed_back_commit_succeed);
	                    // Clearing the field also hides the counter through afterTextChanged.
	                    mContentEditText.setText(null);
	                } else {
	                    showMsg(responseStatus.getNotice());
	                }
	            }

	            // A JSON error body shows the server's notice; the plain-text overload below shows
	            // the generic server-failure string instead.
	            @Override
	            public void onFailure(Throwable e, JSONObject errorResponse) {
	                LogUtil.d(TAG, "onFailure:" + errorResponse);
	                super.onFailure(e, errorResponse);
	                showMsg(new ResponseStatus(errorResponse).getNotice());
	            }

	            @Override
	            public void onStart() {
	                super.onStart();
	                showLoading("反馈中...");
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
	                showMsg(R.string.loading_server_failure);
	            }
	        });
			
		} catch (Exception e) {
			// An exception while building the payload or starting the request is only printed, and
			// the user gets no message.
			e.printStackTrace();
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
    	case FEED_LOGIN_CODE:
    		// Any other result sends nothing.
    		if(resultCode==RESULT_OK){
    			commit(getContentStr());
    		}
    		break;
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
}

/*
 * Lets the user edit a text handed in through the "share_text" extra and post it to Sina or
 * Tencent Weibo, whichever the "share_way" extra picks. onCreate reads both extras and closes at
 * once when no way is given. Otherwise it binds the views, creates the manager that matches the
 * way, and installs a watcher that caps the text at 140 characters and shows how many remain. The
 * send button hands the edited text to that manager; the activity closes on a reported success and
 * stays open after a failure.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.openapi.models.Status;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.sina.SinaWeiboManager;
import com.evdazo.huilin.yiye.util.tencent.TencentWeiboManager;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = ShareActivity.class.getSimpleName();
	private Button btn_back;
	private Button btn_send;
	private String mPrimeShareText;
	private EditText et_sharedContent;
	private TextView tv_remainWord;
	private final int MAX_WORDNUMBER = 140;
	private TextView tv_title;
	/**
	 * Values expected in the "share_way" extra; onCreate sees -1 when the extra is absent.
	 */
	public final static int SHARE_TO_SINA_WEIBO = 1;
	public final static int SHARE_TO_TENCENT_WEIBO = 2;
	private int mShareWay;
	private SinaWeiboManager mSinaWeiboManager;
	private TencentWeiboManager mTencentWeiboManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shared);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mPrimeShareText = intent.getStringExtra("share_text");
		mShareWay = intent.getIntExtra("share_way", -1);
		// Without a way there is no manager to post with, so the activity closes before any view
		// is bound.
		if (mShareWay == -1) {
			showMsg("缺少分享方式的参数");
			finish();
		} else {
			init();
			setLisenter();
			// Setting the text runs the watcher, so an incoming text longer than the limit is cut
			// here and the count label gets its first value.
			et_sharedContent.setText(mPrimeShareText);
			// the watcher may have cut the text, so place the cursor by what is shown
			et_sharedContent.setSelection(et_sharedContent.getText().length());
		}
	}

	private void init() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_send = (Button) findViewById(R.id.btn_shared);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("分 享");
		et_sharedContent = (EditText) findViewById(R.id.et_shared_content);
		tv_remainWord = (TextView) findViewById(R.id.tv_sharedContent_wordNumber);
		titleShow();
	}

	private void titleShow() {
		// Only the manager for the chosen way is created; the other field stays null, which
		// onClick checks before sending.
		switch (mShareWay) {
		case SHARE_TO_SINA_WEIBO:
			mSinaWeiboManager = new SinaWeiboManager(this);
			tv_title.setText("分享到新浪微博");
			break;
		case SHARE_TO_TENCENT_WEIBO:
			mTencentWeiboManager = new TencentWeiboManager();
			tv_title.setText("分享到腾讯微博");
			break;
		default:
			break;
		}
	}

	private void setLisenter() {
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		MyTextWatcher watcher = new MyTextWatcher();
		et_sharedContent.addTextChangedListener(watcher);
	}

	public String getEditContent() {
		return et_sharedContent.getText().toString();
	}

	public class MyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.d("shared+" + s);

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: 150 characters give -10, so the text is cut to its first 140 and the cursor
			// goes to the end; that setText calls this method again with 140 characters, which
			// gives 0 and updates the label.
			int remainNumber = MAX_WORDNUMBER - s.length();
			if (remainNumber < 0) {
				et_sharedContent.setText(s.toString().substring(0,
						MAX_WORDNUMBER));
				et_sharedContent.setSelection(MAX_WORDNUMBER);
			} else {
				tv_remainWord.setText(getString(R.string.share_left_text_number,
						remainNumber));
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_shared:
			String shareText = getEditContent();
			// Empty text is refused with a tip and nothing is sent.
			if (TextUtils.isEmpty(shareText)) {
				showMsg(R.string.share_no_content_tip);
				return;
			}
			switch (mShareWay) {
			case SHARE_TO_SINA_WEIBO:
				if (mSinaWeiboManager != null) {
					WeiboAuth mWeiboAuth = mSinaWeiboManager.getmWeiboAuth();
					mSinaWeiboManager.shareToWeibo(this, shareText, mWeiboAuth,
							new SinaWeiboManager.WeiboSharedListener() {

								@Override
								public void success(Status status) {
									LogUtil.d(TAG, "status:" + status.text);
									finish();
								}

								@Override
								public void failed(String error) {
									LogUtil.d(TAG, error);
								}

							});
				}
				break;
			case SHARE_TO_TENCENT_WEIBO:
				if (mTencentWeiboManager != null) {
					mTencentWeiboManager.sharedToWeibo(this, shareText,
							new TencentWeiboManager.SharedStatusListener() {
						@Override
						public void sharedSucess() {
								finish();
							}

							@Override
							public void sharedFailed(String errMsg) {
								LogUtil.d(TAG, errMsg);
							}

						});
				}
				break;
			}
			break;
		}
	}
}

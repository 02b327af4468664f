/*
 * Shows a merchant's extra details from the Intent: a description paragraph and an others string
 * that is split into title and content rows. onCreate reads both extras and calls init, which
 * binds the title, back button and description view. fillData runs after init because it writes
 * into that view. When others is empty, nothing is filled, not even the description.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.LogUtil;

/**
 * 显示其他信息
 *
 */
public class OtherInfoActivity extends BaseActivity implements View.OnClickListener{
	private final String TAG = OtherInfoActivity.class.getSimpleName(); 
	private TextView tv_other_introduce;
	private String others;
	private String description;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherpartner_info);
		others = getIntent().getStringExtra("others");
		description = getIntent().getStringExtra("description");
		init();
		fillData();
	}
	/**
	 * Items are separated by the full-width semicolon, and each item is split at its first
	 * full-width colon; for example, "A：B" becomes a row titled A with content B.
	 */
	private void fillData() {
		if(!TextUtils.isEmpty(others)){
			if(TextUtils.isEmpty(description)){
				// An empty description hides the introduction block, but its text is still set.
				findViewById(R.id.lin_othersinfo_introduce).setVisibility(View.GONE);
			}
			tv_other_introduce.setText(description);
			// Any exception is printed and stops the loop, and the rows added so far stay on
			// screen.
			try {
				String[] items = others.split("；");
				for(String string:items){
					LogUtil.d(TAG, "item:"+string);
				}
				LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
				LayoutInflater inflater = LayoutInflater.from(this);
				for(String itemStr:items){
					int index = itemStr.indexOf("：");
					// The colon must come after the first character and before the last, so items
					// with no colon, an empty title or an empty content are skipped.
					if(index > 0 && index < itemStr.length() -1){
						String title = itemStr.substring(0,index);
						String content = itemStr.substring(index+1);
						if(TextUtils.isEmpty(content)){
							content = "暂无";
						}
						View itemView = inflater.inflate(R.layout.otherpartner_info_item, contentLayout,false);
						((TextView) itemView.findViewById(R.id.title_textView)).setText(title);
						((TextView) itemView.findViewById(R.id.content_textView)).setText(content);
						contentLayout.addView(itemView);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		((TextView)findViewById(R.id.tv_title)).setText("商户其他信息");
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_other_introduce = (TextView) findViewById(R.id.introduce_textView);
		LogUtil.d(TAG, "others:"+others);
		LogUtil.d(TAG, "description:"+description);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}
	

}

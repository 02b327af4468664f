/*
 * Shows the confirmation of a points payment, using the name, status, order id and quantity passed
 * by PointOrderPayActivity. The detail button opens MyGroupTicketActivity for quantities above
 * one, or otherwise opens the single order's detail page through OpenPageManager with the id
 * converted to an int. Both paths close this screen.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.util.ConvertToUtils;

/**
 * <p>
 * Desc:积分支付成功界面
 */
public class PointOrderPaySuccessActivity extends BaseActivity implements
		OnClickListener {
	
	private String proName;
	private String proStatus;
	private String orderId;
	
	/**
	 * Defaults to 0 when the extra is missing, which sends the detail button down the single-order
	 * path.
	 */
	private int buyNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_point_pay_success);
		getIntentData();
		initView();
		super.onCreate(savedInstanceState);
	}

	private void getIntentData() {
		Intent mIntent=getIntent();
		proName=mIntent.getStringExtra("point_pay_name");
		proStatus=mIntent.getStringExtra("point_pay_status");
		orderId=mIntent.getStringExtra("point_pay_order_id");
		buyNumber=mIntent.getIntExtra("point_pay_buy_count",0);
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.order_buy_succeed_title));
		
		((TextView)findViewById(R.id.point_success_contact_phone_textView)).setText("12580");
		((TextView)findViewById(R.id.point_success_name_textView)).setText(proName);
		((TextView)findViewById(R.id.point_success_status_textView)).setText(proStatus);
		((TextView)findViewById(R.id.point_success_order_id_textView)).setText(orderId);
		findViewById(R.id.point_success_order_detail_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.point_success_order_detail_button:
			checkDetailOrder();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void checkDetailOrder() {
			// For example, a quantity of 3 opens the ticket list, while 1 or 0 opens one order's
			// detail.
			if(buyNumber>1){
			    Intent mIntent=new Intent(this,MyGroupTicketActivity.class);
			    startActivity(mIntent);
			}else{
			    OpenPageManager.openOrderDetail(this, ConvertToUtils.toInt(orderId));
			}
			// Finishing after the start means Back from the detail page does not return to this
			// confirmation.
			finish();
	}
}

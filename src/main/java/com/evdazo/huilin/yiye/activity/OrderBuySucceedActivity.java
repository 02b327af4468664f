/*
 * Shows the confirmation screen after an order is placed, filling the product name, status and
 * order id from the launching intent's extras and logging them. The detail button picks its target
 * by quantity: more than one opens the ticket list screen, otherwise the single order's detail
 * page. Both that button and back close this screen.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.LogUtil;

public class OrderBuySucceedActivity extends BaseActivity implements
		View.OnClickListener {
	private final String TAG = OrderBuySucceedActivity.class.getSimpleName();
	private String mName;
	private String mStatus;
	private String mOrderId;
	private int mQuantity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_buy_succeed);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title))
				.setText(getString(R.string.order_buy_succeed_title));
		findViewById(R.id.btn_back).setOnClickListener(this);
		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mStatus = intent.getStringExtra("status");
		mOrderId = intent.getStringExtra("order_id");
		// A missing extra gives 0, which sends the detail button down the single-order branch.
		mQuantity = intent.getIntExtra("quantity", 0);

		LogUtil.d(TAG, "mName:" + mName);
		LogUtil.d(TAG, "mStatus:" + mStatus);
		LogUtil.d(TAG, "mOrderId:" + mOrderId);

		((TextView) findViewById(R.id.name_textView)).setText(mName);
		((TextView) findViewById(R.id.status_textView)).setText(mStatus);
		((TextView) findViewById(R.id.order_id_textView)).setText(mOrderId);
		((TextView) findViewById(R.id.contact_phone_textView))
				.setText("000-00000000");

		findViewById(R.id.view_order_detail_button).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_order_detail_button:
			// For example, quantity 3 opens MyGroupTicketActivity with no extras, while quantity 1
			// opens the order detail for mOrderId converted to an int.
			if (mQuantity > 1){
				Intent intent = new Intent(this, MyGroupTicketActivity.class);
				startActivity(intent);
			}else {
				OpenPageManager.openOrderDetail(this,
						ConvertToUtils.toInt(mOrderId));
			}
			// Finishing after the launch keeps this confirmation out of the back stack, so back
			// from the next screen does not return here.
			finish();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}

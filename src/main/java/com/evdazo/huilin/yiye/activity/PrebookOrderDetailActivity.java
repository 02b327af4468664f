/*
 * Shows the detail of one prebooked order. onCreate reads the order group id and the product image
 * URL from the launching Intent, and loadData posts the id with the user's identifiers to
 * "getyudingorderdetail". On a reply, showData parses it into PrebookOrderDetail and either fills
 * the content views or shows the empty view. A failed request puts a notice in the empty view
 * instead. The partner id kept from a successful reply is read later by onClick.
 */
package com.evdazo.huilin.yiye.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.PrebookOrderDetail;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.Date;

import org.json.JSONObject;

/**
 * 预约订单详情页
 */
public class PrebookOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = PrebookOrderDetailActivity.class.getSimpleName();
	private View mContentLayout;
	private View mEmptyView;
	private TextView mEmptyText;
	/**
	 * Defaults to 0 when the Intent lacks the extra, and the request is still sent with that 0.
	 */
	private int mOrderGroupId;
	/**
	 * Set only in showData after a successful reply and read by onClick for the partner button.
	 */
	int contractPartnerId;  //合作方Id
	int groupPurchaseId;  //团购ID
	/**
	 * Comes from the Intent, not from the server reply, and is handed to ImageLoader unchanged.
	 */
	private String imageUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prebook_order_detail);
		
		mOrderGroupId = getIntent().getIntExtra("prebook_order_group_id", 0);
		imageUrl = getIntent().getStringExtra("prebook_order_product_imageurl");
		LogUtil.i(TAG, "mOrderGroupId: " + mOrderGroupId);
		
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("预约订单详情");
		
		
		mContentLayout = findViewById(R.id.content_layout);
		mEmptyView = findViewById(R.id.empty_layout);
		mEmptyText = (TextView) findViewById(R.id.empty_tip);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Called last so every view field is already bound before any response callback can use
		// it.
		loadData();
	}

	private void loadData() {
		Bundle bundle = new Bundle();
		bundle.putString("imei", Constants.imei);
		bundle.putString("msisdn", Constants.userMobile);
		bundle.putString("customerid", Constants.userId);
		bundle.putInt("ordergroupid", mOrderGroupId);
		// onStart shows the loading dialog and onFinish hides it. Which of the success or failure
		// callbacks runs between them decides whether content or the empty view appears.
		ResponseClient.post("getyudingorderdetail", bundle, false, 
				new JsonHttpResponseHandler(){
			
					@Override
					public void onStart() {
						super.onStart();
						showLoading(R.string.loading_please_wait);
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						LogUtil.d(TAG, "prebook-order_detail: " + response);
						showData(response);
					}
					@Override
					public void onFinish() {
						super.onFinish();
						hideLoading();
					}
					
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
						LogUtil.d(TAG, "errorResponse: " + errorResponse);
						// Only the empty view is made visible here; the content layout keeps
						// whatever visibility the layout file gives it.
						mEmptyView.setVisibility(View.VISIBLE);
						mEmptyText.setText(new ResponseStatus(
								errorResponse).getNotice());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LogUtil.d(TAG, "onFailure: " + content);
						mEmptyView.setVisibility(View.VISIBLE);
						// This is the string-content failure path, so there is no JSON to build a
						// notice from and a fixed server-failure message is shown.
						mEmptyText.setText(getString(R.string.loading_server_failure));
					}
		});
	}

	
	protected void showData(JSONObject response) {
		PrebookOrderDetail detail = new PrebookOrderDetail(response);
		
			// Hides the empty view and shows the content only on success.
			if(detail.isSucceed()) {
				mEmptyView.setVisibility(View.GONE);
				mContentLayout.setVisibility(View.VISIBLE);
				contractPartnerId = detail.getContractPartnerId();
				groupPurchaseId = detail.getGroupPurchaseId();
				// The listener is attached only after success, so onClick never opens the partner
				// page with the unset default id.
				findViewById(R.id.btn_prebook_order_detail_scan_partner).setOnClickListener(this);
				((TextView)findViewById(R.id.prebook_order_detail_product_name)).setText(detail.getContractPartnerName());
				((TextView)findViewById(R.id.prebook_order_detail_product_label)).setText(detail.getGroupPurchaseName());
			
			
			String tdCode = detail.getCode();
			// The code is reformatted by StringUtil before it is put into the coupon code string
			// resource.
			String mBarCode = StringUtil.indexSpaceOfStringNum(tdCode);
			TextView codeTextView = (TextView)findViewById(R.id.prebook_order_detail_quancode);
			TextView statusTextView = (TextView)findViewById(R.id.prebook_order_detail_status);
			codeTextView.setText(getString(R.string.my_coupon_code_number, mBarCode));
			setQuanStatus(detail.getQuanStatus(), statusTextView);
			
			//设置订单编码 
			((TextView)findViewById(R.id.text_order_detail_number)).setText(String.valueOf(mOrderGroupId));
			
			LogUtil.i(TAG, "下单时间： " + detail.getOrderTime());
			//设置 下单时间
			Date orderDate = TimeUtil.getDateFromDateString(detail.getOrderTime());
			 ((TextView)findViewById(R.id.text_order_detail_time)).setText(TimeUtil.getTimeString(this, orderDate));
			//设置预约时间
			String time = TimeUtil.getDateString(TimeUtil.getDateFromDateString(detail.getContractTime()), "MM-dd E HH:mm");
			((TextView)findViewById(R.id.text_order_detail_prebooktime)).setText(time);
			
			//设置理发师
			((TextView)findViewById(R.id.text_order_detail_barber)).setText(detail.getContractBarberName());

			//设置图片
			ImageView imageView = (ImageView)findViewById(R.id.prebook_order_detail_product_imageview);
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
			
			} else {
				//失败，显示空视图
				mEmptyView.setVisibility(View.VISIBLE);
				// Hiding the content keeps half-filled views from showing beside the empty view.
				mContentLayout.setVisibility(View.GONE);
			}

		}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			//查看合作方详情
			case R.id.btn_prebook_order_detail_scan_partner : {
				OpenPageManager.openPartnerDetail(this, String.valueOf(contractPartnerId));
				break;
			}
			
			case R.id.btn_back : {
				finish();
				break;
			}
		}
	}

	
	/**
	 * Every status except 1 leaves the view selected, so only the usable state (可使用) is drawn
	 * unselected. For example, 32 gives "已使用" with the view selected. A code not listed clears the
	 * text.
	 */
	private void setQuanStatus(int status,TextView mTextView) {
		mTextView.setSelected(true);
		switch (status) {
		case -1:
			mTextView.setText("已取消");
			break;
		case 0:
			mTextView.setText("待生成券");
			break;
		case 16:
			mTextView.setText("部分使用");
			break;
		case 1:
			mTextView.setSelected(false);
			mTextView.setText("可使用");
			break;
		case 32:
			mTextView.setText("已使用");
			break;
		case 2:
			mTextView.setText("已过期");
			break;
		case 128:
			mTextView.setText("已退款");
			break;
		default :
			mTextView.setText("");
			break;
		}
	}

}

/*
 * Shows one order's details: onCreate reads the order and coupon ids from the launching intent,
 * binds the views and posts a "getorderdetail" request. The response handler parses the reply and,
 * when it succeeds with at least one coupon, stores the detail in mOrderDetail and fills the
 * product, time and coupon rows. mOrderDetail is shared state: the product and partner click
 * handlers act only once it is set, and a load that ends without it turns the empty icon into a
 * retry button. Every call to finish reports RESULT_OK to the caller.
 */
package com.evdazo.huilin.yiye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.manager.OrderDetailManager;
import com.evdazo.huilin.yiye.model.OrderDetailBean;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements
View.OnClickListener {
	private final String TAG = OrderDetailActivity.class.getSimpleName();	
	private int mOrderId;
	private int mCouponId;
	private View mContentLayout;
	private View mEmptyView;
	private TextView mEmptyText;
	private ImageView mImageview;
	private TextView mName;
	private TextView mLableName;
	private OrderDetailBean mOrderDetail;
	private LinearLayout mCouponInfoLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already runs with
		// this content view in place.
		setContentView(R.layout.activity_order_detail);
		super.onCreate(savedInstanceState);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText("我的订单详情");
		Intent intent = getIntent();
		// Missing extras default to 0, and that 0 is sent unchanged as the request id.
		mOrderId = intent.getIntExtra("order_id", 0);
		mCouponId = intent.getIntExtra("coupon_id", 0);
		LogUtil.d(TAG, "mOrderId = " + mOrderId);
		LogUtil.d(TAG, "mCouponId = " + mCouponId);
		mContentLayout = findViewById(R.id.content_layout);
		
		mEmptyView = findViewById(R.id.empty_layout);
		mEmptyText = ((TextView) findViewById(R.id.empty_tip));
		
		findViewById(R.id.order_detail_product_layout).setOnClickListener(this);
		findViewById(R.id.btn_order_detail_scan_partner).setOnClickListener(this);
		
		mImageview = (ImageView) findViewById(R.id.order_detail_product_imageview);
		mName = (TextView) findViewById(R.id.order_detail_product_name);
		mLableName = (TextView) findViewById(R.id.order_detail_product_label);
		mCouponInfoLayout = (LinearLayout) findViewById(R.id.layout_order_detail_code_number);
		
		loadOrderDetail();
	}
	
	/**
	 * Called from onCreate and again from the empty icon's click, so a repeat load must rebuild
	 * the coupon rows rather than add to them.
	 */
	private void loadOrderDetail() {
		Bundle data = new Bundle();
		data.putString("customerid", Constants.userId);
		data.putInt("orderid", mOrderId);
		data.putInt("couponid", mCouponId);
		ResponseClient.post("getorderdetail",data,false,new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int sc, JSONObject response) {
				LogUtil.d(TAG, "onSuccess:" + response);
				super.onSuccess(sc, response);
				OrderDetailManager manager = new OrderDetailManager();
				OrderDetailManager.Result mResult = manager.parseResult(response);
				// A null result means the reply could not be parsed, so the empty view shows the
				// parse-failure text.
				if(mResult == null) {
					mEmptyView.setVisibility(View.VISIBLE);
					mEmptyText.setText(getString(R.string.analyse_data_failed));
				} else {
					if(mResult.isSucceed()) {	
						// A successful reply with no coupons only shows a message and leaves
						// mOrderDetail as it was, which is null on the first load, so onFinish
						// still arms the retry.
						if(mResult.getOrderDetail().getCoupons().isEmpty()){
							showMsg("缺少券码信息");
						}else{
							mOrderDetail = mResult.getOrderDetail();
							fillDataToView();
						}
					} else {
						showMsg(mResult.getNotice());
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				LogUtil.d(TAG, "onFailure:" + errorResponse);
				super.onFailure(e, errorResponse);
				// This failure variant shows the empty view but keeps whatever tip text it already
				// had.
				mEmptyView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				showLoading(R.string.loading_please_wait);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				hideLoading();
				// onFinish runs after both success and failure; while no detail has been stored,
				// the empty icon is routed to onClick, whose empty_icon case calls loadOrderDetail
				// again.
				if (mOrderDetail == null) {
					findViewById(R.id.empty_icon).setOnClickListener(OrderDetailActivity.this);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				LogUtil.d(TAG, "onFailure:" + content);
				super.onFailure(error, content);
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyText.setText(getString(R.string.loading_server_failure));
			}
		});
	}
	
	

	private void fillDataToView(){
		
		// The list size becomes the loop bound in showEMZCouponInfo, so one row is built for each
		// coupon.
		int couponSize = mOrderDetail.getCoupons().size();
		LogUtil.e(TAG, "couponSize: " + couponSize);
		// The empty view is hidden here because an earlier failed attempt may have made it
		// visible.
		mEmptyView.setVisibility(View.GONE);
		mContentLayout.setVisibility(View.VISIBLE);
		mName.setText(mOrderDetail.getPartnerName());
		mLableName.setText(mOrderDetail.getDetail());
		showEMZCouponInfo(couponSize);
		((TextView) findViewById(R.id.text_order_detail_number)).setText(String.valueOf(mOrderId));
		((TextView) findViewById(R.id.text_order_detail_time)).setText(TimeUtil.getTimeString(this,mOrderDetail.getAddTime()));
		
		((TextView) findViewById(R.id.text_order_detail_endtime)).setText(TimeUtil.getDateString(mOrderDetail.getEndDate(), "yyyy-MM-dd"));
		ImageLoader.getInstance().displayImage(mOrderDetail.getImageUrl(), mImageview);
	}

	private class KeyValue {
		private String key;
		private String value;

		public KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}
	
	
	
	 
	
	
	 /**显示多张券码当布局要填充的View*/
	 private void showEMZCouponInfo(int len){	
			    LayoutInflater inflater = LayoutInflater.from(this);		   
			    // Clearing first keeps a reload from stacking a second set of rows under the
			    // first.
			    mCouponInfoLayout.removeAllViews();
			    List<OrderDetailBean.CouponInfo> mCouponInfos = mOrderDetail.getCoupons();
			    for (int i = 0; i < len; i++) {
			    	OrderDetailBean.CouponInfo coupon = mCouponInfos.get(i);
			    	int status = coupon.getCouponStatus();
			    	View itemView = inflater.inflate(R.layout.order_detail_pay_couponinfo_item, mCouponInfoLayout, false);
			        TextView code = (TextView) itemView.findViewById(R.id.textview_myalready_payorder_item_quancode);
			        TextView lable = (TextView) itemView.findViewById(R.id.textview_myalready_payorder_item_status);
			        String codeNumber = coupon.getCouponCode();
			        DecimalFormat df = new DecimalFormat("00"); 
			        // The one-based index is padded to two digits: the third coupon (i = 2) shows
			        // "03", the tenth shows "10", and past 99 three digits appear.
			        String strIndex = df.format(i + 1);
			        // The raw code goes through StringUtil.indexSpaceOfStringNum before it is put
			        // into the my_coupon_code_index_number string with the index.
			        String mBarCode = StringUtil.indexSpaceOfStringNum(codeNumber);
			        code.setText(getString(R.string.my_coupon_code_index_number, strIndex, mBarCode));
			        setQuanStatus(status,lable);			      
			        mCouponInfoLayout.addView(itemView);
			    }				    
			    
	 }
	 
	 /**
	  * Maps a coupon status code to its label; only status 1 clears the selected state, while
	  * every other listed code sets it. A code not listed, such as 4, leaves the label as the
	  * inflated layout had it.
	  */
	 private void setQuanStatus(int status,TextView mTextView) {
			switch(status) {
				case -1:
					mTextView.setSelected(true);
					mTextView.setText("已取消");
					break;
				case 0:
					mTextView.setSelected(true);
					mTextView.setText("待生成");
					
					break;
				case 1:
					mTextView.setSelected(false);
					mTextView.setText("可使用");
					
					break;
				case 2: // 已过期，灰色
					mTextView.setSelected(true);
					mTextView.setText("已过期");
					
					break;
				case 16:
					mTextView.setSelected(true);
					mTextView.setText("部分使用");
					
					break;
					
				case 32: // 已使用，灰色
					mTextView.setSelected(true);
					mTextView.setText("已使用");
					
					break;
				case 128:
					mTextView.setSelected(true);
					mTextView.setText("已退款");
					
					break;
			}
			
		}

	@Override
	public void finish() {
		// RESULT_OK is set whether or not the load succeeded, so the caller gets the same result
		// from every exit.
		setResult(RESULT_OK);
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.order_detail_product_layout: {//产品
				// Before a successful load mOrderDetail is null, so taps on the product area do
				// nothing.
				if(mOrderDetail != null){				
					OpenPageManager.openProductInfo(this, mOrderDetail.getProductId(), mOrderDetail.getProductType());
					
				}
				break;
			} 
			case R.id.btn_order_detail_scan_partner: {//商户
				if(mOrderDetail != null){				
					// The partner id is converted to a String because openPartnerDetail is called
					// with one here.
					OpenPageManager.openPartnerDetail(this, String.valueOf(mOrderDetail.getPartnerId()));	
				}
				break;
			}
			// Reached only after onFinish has attached this listener to the empty icon following a
			// load that stored no detail.
			case R.id.empty_icon:
				loadOrderDetail();
				break;
			case R.id.btn_back:
				finish();
				break;
 			default:
				break;
			
		}
	}


}

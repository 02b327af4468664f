/*
 * Lists unpaid orders, with a pay button, a cancel button and a tap on the whole row that opens
 * the product's detail page. Pay starts OrderPayActivity for a result with
 * MyOrderWaitingPayActivity.REQUESTCODE_PAY. Cancel shows a CustomDialog, and its cancel()
 * callback posts a "cancelorder" request. On a successful reply the order is removed from the
 * list, the list is refreshed and the user info is reloaded. The isCanceling flag keeps a second
 * request from being sent while one is running.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.BaseActivity;
import com.evdazo.huilin.yiye.activity.MyOrderWaitingPayActivity;
import com.evdazo.huilin.yiye.activity.OrderPayActivity;
import com.evdazo.huilin.yiye.activity.PersonalActivity;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.MyOrderListBean;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.ConvertToUtils;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrderWaitingPayAdapter extends BaseAdapter {
	
	/**
	 * Holds rows in display order; addData appends and getMyOrderList exposes this same instance.
	 */
	private List<MyOrderListBean> myOrderList = new ArrayList<MyOrderListBean>();
	/**
	 * BaseActivity is needed because the adapter calls its showLoading, hideLoading, showToast and
	 * showMsg, and starts the pay screen for a result.
	 */
	private BaseActivity activity;
	public MyOrderWaitingPayAdapter(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param myOrderList the items to add to myOrderList
	 */
	public void addData(List<MyOrderListBean> myOrderList) {
		// Appends without notifying the list.
		this.myOrderList.addAll(myOrderList);
	}

	/**
	 * @return the myOrderList
	 */
	public List<MyOrderListBean> getMyOrderList() {
		return myOrderList;
	}

	@Override
	public int getCount() {
		return myOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		// Views are looked up only when a new row is inflated; recycled rows take the holder from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.myorder_item_waiting_pay, null);
			viewHolder = new ViewHolder();
			viewHolder.couponName = (TextView) convertView.findViewById(R.id.text_pay_not_productname);
			viewHolder.couponValue = (TextView) convertView.findViewById(R.id.text_pay_not_total_price);
			viewHolder.count = (TextView) convertView.findViewById(R.id.text_pay_not_count);
			viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.pay_not_imageview);
			viewHolder.pay = (HightLightButton) convertView.findViewById(R.id.btn_to_pay_order);
			viewHolder.cancel = (Button) convertView.findViewById(R.id.btn_to_cancel_order);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final MyOrderListBean myOrder = myOrderList.get(position);
		
		String[] names = ProductNameAndIntroductionUtil.getNameAndIntroduction(myOrder.getProductName());
		// The title is built as "[" + part 0 + "]" + part 1. A null part prints as "null" through
		// string concatenation.
		viewHolder.couponName.setText("[" + names[0] + "]" + names[1]);
		// Totals are per-unit values times the count. For example, a unit price of 12.5 and a
		// count of 3 give 37.5, which is then formatted by PriceUtil.
		String totalPrice = PriceUtil.getPriceStringWithOne(myOrder.getSellingPrice() * myOrder.getCount());
		String totalPoint = PriceUtil.getPriceStringWithOne(ConvertToUtils.toDouble(myOrder.getPoint()) * myOrder.getCount());
		if (myOrder.isPointBuy()) {	// 显示积分和金额
			viewHolder.couponValue.setText(activity.getString(R.string.order_product_total_price_and_point, totalPoint, totalPrice));
		} else {	// 只显示金额
			viewHolder.couponValue.setText(activity.getString(R.string.order_product_total_price, totalPrice));
		}
		viewHolder.count.setText(activity.getString(R.string.order_product_count, myOrder.getCount()));
		// When images are turned off, any pending load for this recycled view is cancelled and the
		// image is cleared.
		if (ShowImageUtil.isShowImage(activity)) {
			ImageLoader.getInstance().displayImage(myOrder.getImageUrl(), viewHolder.imageIcon);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageIcon);
			viewHolder.imageIcon.setImageDrawable(null);
		}
		
		// pay
		viewHolder.pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay(myOrder);
			}
		});
		
		// cancel
		viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel(myOrder);
			}
		});
		
		// to group purchase
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenPageManager.openGroupBydetail(activity, myOrder.getProductId());
			}
		});
		
		return convertView;
	}
	
	/**
	 * pay order
	 * @param myOrder pay order item
	 */
	protected void pay(MyOrderListBean myOrder) {
		// The order's id, name, count, unit price, unit point and point-buy flag go to
		// OrderPayActivity, and the result comes back to the hosting activity under
		// REQUESTCODE_PAY.
		Intent payIntent = new Intent(activity, OrderPayActivity.class);
		payIntent.putExtra("order_id", myOrder.getOrderId());	// order id
		payIntent.putExtra("name", myOrder.getProductName());	// product name
		payIntent.putExtra("quantity", myOrder.getCount());	// product count
		payIntent.putExtra("unit_price", myOrder.getSellingPrice());	// product unit price
		payIntent.putExtra("unit_point", myOrder.getPoint());	// product singleUnit point
		payIntent.putExtra("is_support_point", myOrder.isPointBuy());	// product is support point buy
		activity.startActivityForResult(payIntent, MyOrderWaitingPayActivity.REQUESTCODE_PAY);
	}
	
	/**
	 * Set true in onStart and false in onFinish of the cancel request; cancelOrder sends nothing
	 * while it is true.
	 */
	private boolean isCanceling = false;
	/**
	 * cancel order
	 * @param myOrder cancel order item
	 */
	protected void cancel(final MyOrderListBean myOrder) {
		// Title and positive-button text are static fields on CustomDialog, assigned here before
		// the dialog is built.
		CustomDialog.titleText = "订单取消";
		CustomDialog.posBtnText = "不,谢谢";
		// Only the dialog's cancel() callback starts the request; confirm() does nothing.
		CustomDialog.CustomDialogCallBack callBack = new CustomDialog.CustomDialogCallBack() {
			@Override
			public void confirm() {
			}

			@Override
			public void cancel() {
				cancelOrder(myOrder);
			}
		};
		CustomDialog dialog = new CustomDialog(activity, activity
				.getString(R.string.order_product_cancel_confirm_tips), callBack);
		// The back key can dismiss the dialog, but a touch outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * cancel order
	 * @param myOrder cancel order item
	 */
	protected void cancelOrder(final MyOrderListBean myOrder) {
		// A repeat tap while a cancel request is running is ignored silently.
		if (!isCanceling) {
			Bundle bundle = new Bundle();
			bundle.putString("customerid", Constants.userId);
			bundle.putString("orderid", myOrder.getOrderId());
			bundle.putString("couponid", "0");
			// The request carries the user id from Constants, the order id and a couponid of "0".
			ResponseClient.post("cancelorder", bundle, false, new JsonHttpResponseHandler(){
				
				@Override
				public void onStart() {
					super.onStart();
					isCanceling = true;
					activity.showLoading(R.string.loading_canceling);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					activity.hideLoading();
					isCanceling = false;
				}
				
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					// Success is decided by ResponseStatus parsed from the JSON reply, not only by
					// the HTTP call succeeding.
					ResponseStatus status = new ResponseStatus(response);
					if (status.isSucceed()) {
						activity.showToast(R.string.loading_cancel_success);
						// List.remove(Object) removes the first element equal to this bean.
						// notifyDataSetChanged then redraws the list without it.
						myOrderList.remove(myOrder);
						
						notifyDataSetChanged();
						
						PersonalActivity.reloadUserInfo(activity, true);
						// After the last order is removed, a message takes the place of the empty
						// list.
						if (myOrderList.size() == 0) {
							activity.showMsg("当前无待付款订单");
						}
					} else {
						// A reply that is not a success shows the server's notice text, and the
						// list is left unchanged.
						activity.showToast(status.getNotice());
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					// The two failure overloads show different string resources: one receives a
					// raw content string and the other a JSON error body.
					super.onFailure(error, content);
					activity.showToast(R.string.loading_server_failure);
				}
				
				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					activity.showToast(R.string.analyse_data_failed);
				}
			});
		}
	}

	private static class ViewHolder {
		TextView couponName;
		TextView couponValue;
		TextView count;
		ImageView imageIcon;
		HightLightButton pay;
		Button cancel;
	}
}

/*
 * Shows prebook orders as list rows. Each row is one order, with its sub-orders drawn as inflated
 * child views, a summed price, and buttons that depend on the order's status. getView fills a row,
 * then hands the order and its formatted total to setButton, which picks labels, visibility and
 * click actions from the first sub-order's status code. Cancelling goes through cancel, which
 * shows a confirmation dialog, and then cancelOrder, which posts the request. On success,
 * cancelOrder removes the order from the backing list and refreshes the adapter. The isCanceling
 * flag is shared by all rows and blocks new cancel requests from a request's onStart until its
 * onFinish.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.activity.BaseActivity;
import com.evdazo.huilin.yiye.activity.OrderPayActivity;
import com.evdazo.huilin.yiye.activity.PrebookOrderDetailActivity;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.model.PrebookOrderList;
import com.evdazo.huilin.yiye.model.ResponseStatus;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.widget.CustomDialog;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrebookOrderListAdapter extends BaseAdapter {

	private BaseActivity context;
	/**
	 * True from a cancel request's onStart to its onFinish; while it is set, cancelOrder sends
	 * nothing for any row.
	 */
	private boolean isCanceling;

	/**
	 * Backing list for the rows. add appends without clearing, so repeated calls accumulate, and a
	 * successful cancel removes entries. getPrebookOrderlist returns this same list object, so
	 * outside changes appear after notifyDataSetChanged.
	 */
	List<PrebookOrderList> mPrebookOrderlist = new ArrayList<PrebookOrderList>();

	public PrebookOrderListAdapter(BaseActivity mContext) {
		this.context = mContext;
	}

	public void add(List<PrebookOrderList> prebookOrderlist) {
		this.mPrebookOrderlist.addAll(prebookOrderlist);
	}

	public List<PrebookOrderList> getPrebookOrderlist() {
		return mPrebookOrderlist;
	}

	@Override
	public int getCount() {

		return mPrebookOrderlist.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// View-holder pattern: a new row inflates the layout once and caches its child views in
		// the tag, and a recycled row reuses them. That reuse is why every branch below must reset
		// each field it touches.
		final ViewsHolder holder;
		if (convertView == null) {
			holder = new ViewsHolder();
			convertView = View.inflate(context, R.layout.prebook_order_list_item,
					null);
			holder.prebookTime = (TextView) convertView
					.findViewById(R.id.prebook_order_header_time_text);
			holder.prebookBarberName = (TextView) convertView
					.findViewById(R.id.prebook_order_header_barber_text);
			holder.cancelBtn = (Button) convertView
					.findViewById(R.id.btn_to_cancel_prebook_order);
			holder.payBtn = (HightLightButton) convertView
					.findViewById(R.id.btn_to_pay_prebook_order);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.prebook_order_total_price_text);
			holder.mOrderListLayout = (LinearLayout) convertView
					.findViewById(R.id.prebook_order_list_item_content_layout);
			holder.mOverlayFrameView = (View) convertView
					.findViewById(R.id.prebook_order_list_overlay_view);
			convertView.setTag(holder);

		} else {
			holder = (ViewsHolder) convertView.getTag();
		}

		final PrebookOrderList mOrder = mPrebookOrderlist.get(position);
		List<PrebookOrderList.PrebookSubOrderList> mSubOrderList = mPrebookOrderlist
				.get(position).getmPrebookSubOrderlist();

		// A recycled row still holds the previous order's sub-item views, so they are cleared
		// before rebuilding.
		holder.mOrderListLayout.removeAllViews();
		String toatalPrice;
		double sumPrice = 0;
		// An order with no sub-orders gets a placeholder row with a blank header, price and
		// buttons, and returns early. setButton is skipped here because it reads the first
		// sub-order.
		if (mSubOrderList == null || mSubOrderList.isEmpty()) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setText("暂无数据!");
			textView.setPadding(10, 10, 10, 10);
			textView.setBackgroundColor(Color.parseColor("#BB000000"));
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			holder.mOrderListLayout.addView(textView);
			holder.prebookTime.setText("");
			holder.prebookBarberName.setText("");
			holder.totalPrice.setText("");
			// The overlay stays shown and both buttons are made unclickable, so a recycled row
			// cannot keep the previous order's actions.
			holder.mOverlayFrameView.setVisibility(View.VISIBLE);
			holder.payBtn.setVisibility(View.GONE);
			holder.payBtn.setClickable(false);
			holder.cancelBtn.setClickable(false);
			holder.cancelBtn.setText("");

			return convertView;
		} else {

			int count = mSubOrderList.size();
			// One sub-item view is inflated per sub-order on every bind, and each selling price is
			// added to the total. For sub-orders priced 30 and 45.5, sumPrice becomes 75.5 before
			// PriceUtil formats it.
			for (int i = 0; i < count; i++) {
				View itemView = View.inflate(context,
						R.layout.prebook_order_list_sub_item, null);
				PrebookOrderList.PrebookSubOrderList mSubOrder = mSubOrderList.get(i);
				TextView mName = (TextView) itemView
						.findViewById(R.id.prebook_order_list_name);
				mName.setText(mSubOrder.getProductName());
				String time = TimeUtil.getTimeString(context,
						TimeUtil.getDateFromDateString(mSubOrder
								.getOrderTime()));
				TextView mTime = (TextView) itemView
						.findViewById(R.id.prebook_order_list_time);
				mTime.setText("时间: " + time);
				TextView mPrice = (TextView) itemView
						.findViewById(R.id.prebook_order_list_price);
				mPrice.setText("单价: "
						+ PriceUtil.getPriceString(mSubOrder.getSellingPrice())
						+ "元");
				ImageView mImage = (ImageView) itemView
						.findViewById(R.id.prebook_order_list_image);
				ImageLoader.getInstance().displayImage(
						mSubOrder.getImageUrl(), mImage);
				holder.mOrderListLayout.addView(itemView);
				sumPrice = sumPrice + mSubOrder.getSellingPrice();
			}
			// A null barber name shows as an empty value after the label rather than as the text
			// null.
			holder.prebookBarberName.setText("美发师: "
					+ (mOrder.getBarberName() == null ? "" : mOrder
							.getBarberName()));
			String time = TimeUtil.getDateString(
					TimeUtil.getDateFromDateString(mOrder.getContractTime()),
					"MM-dd E HH:mm");
			holder.prebookTime.setText("预约时间: " + time);
			toatalPrice = PriceUtil.getPriceString(sumPrice);
			holder.totalPrice.setText(toatalPrice);
			setButton(mOrder, toatalPrice, holder.payBtn, holder.cancelBtn,
					holder.mOverlayFrameView);
			return convertView;
		}
	}

	/**
	 * Resets both buttons and the overlay to a locked default, then unlocks them per status.
	 * Resetting first matters because rows are recycled, and a previous order's status could
	 * otherwise leave buttons active. Only the first sub-order's status is read, so it stands for
	 * the whole order; getView only calls this when that list is non-empty. A status with no case,
	 * such as 3, keeps the default: overlay shown, pay hidden, and cancel showing its default text
	 * and unclickable.
	 */
	private void setButton(final PrebookOrderList mOrder,
			final String totalPrice, Button btnToPay, Button btnToCancel,
			View mOverlayView) {
		mOverlayView.setVisibility(View.VISIBLE);
		btnToPay.setVisibility(View.GONE);
		btnToPay.setBackgroundResource(R.drawable.btn_purple);
		btnToPay.setText("付 款");
		btnToCancel.setVisibility(View.VISIBLE);
		btnToCancel.setText("取 消");
		btnToCancel.setClickable(false);
		btnToPay.setClickable(false);
		int status = mOrder.getmPrebookSubOrderlist().get(0).getStatus();
		LogUtil.e("订单状态", "status= " + status);
		switch (status) {
		case 0:// 无状态，不可取消
			btnToCancel.setText("无状态");
			break;
		// Status 1 is the only case where both pay and cancel become active and the overlay is
		// hidden.
		case 1:// 等待付款, 可取消
			mOverlayView.setVisibility(View.GONE);
			btnToCancel.setClickable(true);
			btnToPay.setClickable(true);
			btnToPay.setVisibility(View.VISIBLE);
			btnToPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pay screen receives the first sub-order's id as a string, a fixed
					// quantity of 1, and the total already formatted in getView rather than a
					// recomputed one.
					Intent intent = new Intent(context, OrderPayActivity.class);
					intent.putExtra("prebook_order_coming", true);
					intent.putExtra("order_id",
							String.valueOf(mOrder.getmPrebookSubOrderlist()
									.get(0).getOrderId()));
					intent.putExtra("name", mOrder.getPartnerName());
					intent.putExtra("quantity", 1);
					intent.putExtra("prebook_total_price", totalPrice);
					intent.putExtra(
							"prebook_time",
							TimeUtil.getDateString(
									TimeUtil.getDateFromDateString(mOrder
											.getContractTime()),
									"MM-dd E HH:mm"));
					intent.putExtra("prebook_barber", mOrder.getBarberName());
					context.startActivity(intent);
				}
			});
			btnToCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancel(mOrder);
				}
			});
			break;
		case 2:// 支付成功
			btnToCancel.setText("支付成功");
			break;
		case 4:// 已退款
			btnToCancel.setText("已退款");
			break;
		// Status 8 turns the pay button into a view-order button with its own background and hides
		// cancel. The detail screen receives the order group id and the first sub-order's image
		// URL.
		case 8:// 可查看订单
			mOverlayView.setVisibility(View.GONE);
			btnToPay.setClickable(true);
			btnToPay.setVisibility(View.VISIBLE);
			btnToPay.setBackgroundResource(R.drawable.btn_buy_pure);
			btnToCancel.setVisibility(View.GONE);
			btnToPay.setText("查看订单");
			btnToPay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PrebookOrderDetailActivity.class);
					intent.putExtra("prebook_order_group_id",
							mOrder.getOrderGroupId());
					intent.putExtra("prebook_order_product_imageurl", mOrder
							.getmPrebookSubOrderlist().get(0).getImageUrl());
					context.startActivity(intent);
				}
			});
			break;
		case 64:// 已使用
			btnToCancel.setText("已使用");
			break;
		case 256:// 订单取消
			btnToCancel.setText("订单取消");
			break;
		case 1024:// 订单过期
			btnToCancel.setText("已过期");
			break;
		default:
			break;
		}
	}

	/**
	 * Only shows a confirmation. The request is sent from the dialog's cancel callback, while
	 * confirm does nothing. The title and positive-button text are assigned as static fields on
	 * CustomDialog before the dialog is built, so they change shared class state.
	 */
	protected void cancel(final PrebookOrderList myOrder) {

		CustomDialog.titleText = "订单取消";
		CustomDialog.posBtnText = "不,谢谢";
		CustomDialog.CustomDialogCallBack callBack = new CustomDialog.CustomDialogCallBack() {
			@Override
			public void confirm() {

			}

			@Override
			public void cancel() {
				cancelOrder(myOrder);
			}
		};
		CustomDialog dialog = new CustomDialog(context,
				context.getString(R.string.prebook_order_cancel_confirm_tips),
				callBack);
		dialog.setCancelable(true);
		// The back button can dismiss the dialog, but touching outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	protected void cancelOrder(final PrebookOrderList myOrder) {

		// Taps made while a request is running are dropped, not queued.
		if (!isCanceling) {

			Bundle bundle = new Bundle();
			bundle.putString("customerid", Constants.userId);
			bundle.putString("ordergroupid", String.valueOf(myOrder.getOrderGroupId()));
			bundle.putString("couponid", "0");// 不使用优惠券

			ResponseClient.post("cancelorder", bundle, false,
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {

							super.onStart();
							isCanceling = true;
							context.showLoading(R.string.loading_canceling);
						}

						@Override
						public void onFinish() {

							super.onFinish();
							context.hideLoading();
							isCanceling = false;
						}

						@Override
						public void onSuccess(JSONObject response) {

							super.onSuccess(response);

							ResponseStatus status = new ResponseStatus(response);
							if (status.isSucceed()) {
								context.showToast(R.string.loading_cancel_success);
								// Removal by object needs myOrder to be the same instance held in
								// the list. The rows are then redrawn, and when this was the last
								// order a message is shown as well as the toast.
								mPrebookOrderlist.remove(myOrder);
								notifyDataSetChanged();
								if(mPrebookOrderlist.size() == 0){
									context.showMsg("当前无预约订单");
								}
							} else {
								// A parsed response that reports failure shows the server's notice
								// text, and the order stays in the list.
								context.showToast(status.getNotice());
							}

						}

						// This overload receives raw text content and shows the server-failure
						// string; the overload below receives a JSON error body and shows the
						// parse-failure string.
						@Override
						public void onFailure(Throwable error, String content) {

							super.onFailure(error, content);
							context.showToast(R.string.loading_server_failure);
						}

						@Override
						public void onFailure(Throwable e,
								JSONObject errorResponse) {

							super.onFailure(e, errorResponse);
							context.showToast(R.string.analyse_data_failed);
						}

					});
		}

	}

	/**
	 * Child views cached per row by getView. payBtn is declared as HightLightButton, while
	 * setButton handles it as a plain Button.
	 */
	static class ViewsHolder {
		TextView prebookTime;
		TextView prebookBarberName;
		Button cancelBtn;
		HightLightButton payBtn;
		TextView totalPrice;
		LinearLayout mOrderListLayout;
		View mOverlayFrameView;
	}

}

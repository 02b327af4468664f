/*
 * Binds a list of used group-purchase coupon records to list rows, one record per row. Each row
 * shows the product name split into a title and a detail, the paid amount, the last use time, and
 * either a comment button or an already-commented icon. Callers append pages through addMoreData
 * and must call notifyDataSetChanged themselves, because adding data does not refresh the list.
 * Tapping the comment button starts AddCommentAfterConsumeActivity for a result with
 * MyGroupTicketActivity.REQUESTCODE_COMMENT, so the adapter's context has to be an Activity.
 */
package com.evdazo.huilin.yiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.activity.AddCommentAfterConsumeActivity;
import com.evdazo.huilin.yiye.activity.MyGroupTicketActivity;
import com.evdazo.huilin.yiye.model.MyCouponUsedListBean;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled through ViewHolder, so every bind sets every field and visibility it uses, on
 * both branches.
 */
public class MyGroupTicketUsedAdapter extends BaseAdapter{

	/**
	 * Used to inflate rows and format strings, and cast to Activity when the comment button is
	 * tapped; any other Context type fails that cast with a ClassCastException.
	 */
	private Context context;
	
	public MyGroupTicketUsedAdapter(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Holds rows in display order. getGroupPurchaseLists returns this same list, so changes made
	 * by a caller show up on the next refresh.
	 */
	private List<MyCouponUsedListBean> myGroupPurchaseUsedList = new ArrayList<MyCouponUsedListBean>();

	/**
	 * @param myGroupPurchaseUsedLists the items to add to myGroupPurchaseUsedList
	 */
	public void addMoreData(List<MyCouponUsedListBean> myGroupPurchaseUsedLists) {
		// Appends after the existing rows and does not notify the list.
		this.myGroupPurchaseUsedList.addAll(myGroupPurchaseUsedLists);
	}

	/**
	 * @return the myGroupPurchaseUsedList
	 */
	public List<MyCouponUsedListBean> getGroupPurchaseLists() {
		return myGroupPurchaseUsedList;
	}

	@Override
	public int getCount() {
		return myGroupPurchaseUsedList.size();
	}

	@Override
	public Object getItem(int position) {
		return myGroupPurchaseUsedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift when earlier items are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered; a recycled view brings back
		// its cached holder through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mygroup_item_used, null);
			holder.couponName = (TextView) convertView.findViewById(R.id.mycoupon_item_used_last_partner_name);
			holder.couponDetail = (TextView) convertView.findViewById(R.id.mycoupon_item_used_product_name);
			holder.couponValue = (TextView) convertView.findViewById(R.id.mycoupon_item_used_coupon_value);
			holder.lastUseTime = (TextView) convertView.findViewById(R.id.mycoupon_item_used_use_date);
			holder.comment = (HightLightButton) convertView.findViewById(R.id.mycoupon_item_used_gotocomment);
			holder.alreadyCommentIc = (ImageView) convertView.findViewById(R.id.mycoupon_item_used_hadcomment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MyCouponUsedListBean myGroupPurchase = myGroupPurchaseUsedList.get(position);
		
		// Indices 0 and 1 of the array become the title and the detail line.
		String[] product = ProductNameAndIntroductionUtil.getNameAndIntroduction(myGroupPurchase.getProductName());
		// TextUtils.isEmpty is true for both null and "", and the explicit "" clears text left
		// behind by the row's previous item.
		if (!TextUtils.isEmpty(product[0])) {
			holder.couponName.setText(product[0]);
		} else {
			holder.couponName.setText("");
		}
		if (!TextUtils.isEmpty(product[1])) {
			holder.couponDetail.setText(product[1]);
		} else {
			holder.couponDetail.setText("");
		}
		
		// A price of zero or less hides the amount, for example 0 for a free coupon. Otherwise it
		// is formatted by PriceUtil into the my_group_consume_money string.
		if (myGroupPurchase.getPayPrice() <= 0) {
			holder.couponValue.setVisibility(View.GONE);
		} else {
			holder.couponValue.setVisibility(View.VISIBLE);
			holder.couponValue.setText(context.getString(R.string.my_group_consume_money, PriceUtil.getPriceString(myGroupPurchase.getPayPrice())));
		}
		holder.lastUseTime.setText(TimeUtil.getValidDateString(context, myGroupPurchase.getLatestUseTime()));
		
		// Any status other than 0 takes the else branch and shows the already-commented icon.
		if (myGroupPurchase.getCommentStatus() == 0) {	// 未评论，显示评论按钮
			holder.alreadyCommentIc.setVisibility(View.GONE);
			holder.comment.setVisibility(View.VISIBLE);
			// comment
			holder.comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AddCommentAfterConsumeActivity.class);
					// Every id and name is passed as text through String.valueOf, so a null object
					// value reaches the comment screen as the string "null".
					intent.putExtra("product_id", String.valueOf(myGroupPurchase.getProductId()));
					intent.putExtra("product_name", String.valueOf(myGroupPurchase.getProductName()));
					intent.putExtra("partner_id", String.valueOf(myGroupPurchase.getLatestPartnerId()));
					intent.putExtra("partner_name", String.valueOf(myGroupPurchase.getLatestPartnerName()));
					intent.putExtra("order_id", String.valueOf(myGroupPurchase.getOrderId()));
					intent.putExtra("consume_id", String.valueOf(myGroupPurchase.getTransId()));
					// The score-name list is cast to Serializable, so its runtime type must
					// implement it or the cast throws before the activity is started.
					intent.putExtra("score_name_list", (Serializable)myGroupPurchase.getScoreNameList());
					((Activity)context).startActivityForResult(intent, MyGroupTicketActivity.REQUESTCODE_COMMENT);
				}
			});
		} else {
			holder.alreadyCommentIc.setVisibility(View.VISIBLE);
			holder.comment.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	

	/**
	 * Caches the child views that are looked up once per inflated row.
	 */
	public static class ViewHolder {
		TextView couponName;
		TextView couponDetail;
		TextView couponValue;
		TextView lastUseTime;
		ImageView alreadyCommentIc;
		HightLightButton comment;
	}
}

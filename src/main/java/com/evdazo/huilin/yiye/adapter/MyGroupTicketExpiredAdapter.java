/*
 * Shows expired group-buy coupons. Each row has the product name, the end date as yyyy-MM-dd, the
 * coupon code (spaced by StringUtil and put into a string resource) and the icon when images are
 * enabled. Data only grows through addMoreData, or through edits to the list from
 * getMyGroupExpiredLists; either way the caller must notify. Rows reuse their child views through
 * a ViewHolder kept in the view's tag.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.MyCouponListBean;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyGroupTicketExpiredAdapter extends BaseAdapter {
	
	private List<MyCouponListBean> myGroupPurchaseExpireds = new ArrayList<MyCouponListBean>();
	private Context ctx;

	public MyGroupTicketExpiredAdapter(Context ctx){
		this.ctx=ctx;
	}
	/**
	 * Appends in order without redrawing; a null argument makes addAll throw.
	 */
	public void addMoreData(List<MyCouponListBean> myGroupExpireds){
		myGroupPurchaseExpireds.addAll(myGroupExpireds);
	}
	
	public List<MyCouponListBean> getMyGroupExpiredLists(){
		return myGroupPurchaseExpireds;
	}

	@Override
	public int getCount() {
		return myGroupPurchaseExpireds.size();
	}

	@Override
	public Object getItem(int position) {
		return myGroupPurchaseExpireds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(ctx,
					R.layout.mygroup_item_expired, null);
			viewHolder = new ViewHolder();
			viewHolder.couponName = (TextView) convertView
					.findViewById(R.id.mycoupon_item_expired_product_name);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.mycoupon_item_expired_image);
			viewHolder.remainday = (TextView) convertView
					.findViewById(R.id.tv_coupon_expired_time);//团购券到期时间
			viewHolder.couponCode=(TextView)convertView.findViewById(R.id.mycoupon_expired_item_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCouponListBean myGroupPurchase = myGroupPurchaseExpireds.get(position);
		viewHolder.couponName.setText(myGroupPurchase.getProductName());
		// Only the day part of the end date is shown, in the fixed pattern, with no time of day.
		viewHolder.remainday.setText(TimeUtil.getDateString(myGroupPurchase.getEndDate(), "yyyy-MM-dd"));
		// The spaced code becomes the format argument of my_coupon_code_number.
		String code=StringUtil.indexSpaceOfStringNum(myGroupPurchase.getCouponCode());
		viewHolder.couponCode.setText(ctx.getString(R.string.my_coupon_code_number, code));
		// With images turned off, no image load starts for this row and the image is cleared.
		if (ShowImageUtil.isShowImage(ctx)) {
			String imageUrl=myGroupPurchase.getIconUrl();
			ImageLoader.getInstance().displayImage(imageUrl,viewHolder.image);
		} else {
			// Cancels any load still pending from the row's previous item, then clears the image
			// with no placeholder, so the row shows no icon.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
			viewHolder.image.setImageDrawable(null);
		}
		return convertView;
	}
	private static class ViewHolder {
		ImageView image;
		TextView couponName;
		TextView couponCode;
		TextView remainday;
	}
}

/*
 * Shows unused group-buy coupons. Each row has the product name, the end date as yyyy-MM-dd, the
 * formatted coupon code and the icon when images are enabled. The end date is put in the selected
 * state when the coupon ends within a few days. Data only grows through addMoreData or through the
 * list from getMyCouponLists, and callers must notify. Rows reuse their child views through a
 * ViewHolder kept in the view's tag.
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
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyGroupTicketUnUsedAdapter extends BaseAdapter {

	private List<MyCouponListBean> myCouponLists = new ArrayList<MyCouponListBean>();
	private Context ctx;

	public MyGroupTicketUnUsedAdapter(Context ctx){
		this.ctx=ctx;
	}
	
	public List<MyCouponListBean> getMyCouponLists(){
		return myCouponLists;
	}

	/**
	 * Appends in order without redrawing; a null argument makes addAll throw.
	 */
	public void addMoreData(List<MyCouponListBean> myCouponListBeans) {
		myCouponLists.addAll(myCouponListBeans);
	}
	
	@Override
	public int getCount() {
		return myCouponLists.size();
	}

	@Override
	public Object getItem(int position) {
		return myCouponLists.get(position);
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
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.mygroup_item_unused,
					null);
			viewHolder.couponName = (TextView) convertView
					.findViewById(R.id.mycoupon_item_notused_product_name);
			viewHolder.validDate = (TextView) convertView
					.findViewById(R.id.mycoupon_item_notused_valid_date);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.mycoupon_item_image);
			viewHolder.couponCode=(TextView)convertView.findViewById(R.id.mycoupon_notused_item_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyCouponListBean myGroupPurchase = myCouponLists.get(position);
		viewHolder.couponName.setText(myGroupPurchase.getProductName());
		// Reset on every bind, because without it a recycled row that last showed a coupon near
		// its end would keep the selected state.
		viewHolder.validDate.setSelected(false);
		viewHolder.validDate.setText(TimeUtil.getDateString(myGroupPurchase.getEndDate(), "yyyy-MM-dd"));
		int remainDays = TimeUtil.getLeftDaysNumber(myGroupPurchase.getEndDate());
		LogUtil.d("remain days: " + remainDays);
		// Only 1 to 4 days left selects the date: 3 selects it, while 5, 0 or a negative count
		// leave it unselected.
		if(remainDays>0 && remainDays < 5){
			viewHolder.validDate.setSelected(true);
		}
		// The spaced code becomes the format argument of my_coupon_code_number.
		String code=StringUtil.indexSpaceOfStringNum(myGroupPurchase.getCouponCode());
		viewHolder.couponCode.setText(ctx.getString(R.string.my_coupon_code_number, code));
		if (ShowImageUtil.isShowImage(ctx)) {
			String imageUrl=myGroupPurchase.getIconUrl();
			ImageLoader.getInstance().displayImage(imageUrl,viewHolder.image);
		} else {
			// Cancels any load still pending from the row's previous item before clearing the
			// image, so a late load cannot fill it in.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.image);
			viewHolder.image.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Holds one row's child views; getView looks them up once, when the row is inflated.
	 */
	public static class ViewHolder {
		ImageView image;
		TextView couponName;
		TextView couponCode;
		TextView validDate;
	}
}

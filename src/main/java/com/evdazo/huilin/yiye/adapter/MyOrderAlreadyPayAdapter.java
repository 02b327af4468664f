/*
 * Binds a list of already-paid orders to rows that show the product name, coupon count, order
 * number, a formatted order time and the product icon. Rows are appended with addData, and the
 * caller must notify the list afterwards. Whether an icon is loaded depends on
 * ShowImageUtil.isShowImage for the current context.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.AlreadyPayOrderListBean;
import com.evdazo.huilin.yiye.util.ShowImageUtil;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderAlreadyPayAdapter extends BaseAdapter{

	/**
	 * Holds rows in display order; getmOrderLists returns this same instance rather than a copy.
	 */
	private List<AlreadyPayOrderListBean> mOrderLists = new ArrayList<AlreadyPayOrderListBean>();
	private Context context;
	
	public MyOrderAlreadyPayAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Appends without notifying the list.
	 */
	public void addData(List<AlreadyPayOrderListBean> mOrderLists) {
		this.mOrderLists.addAll(mOrderLists);
	}

	public List<AlreadyPayOrderListBean> getmOrderLists() {
		return mOrderLists;
	}

	@Override
	public int getCount() {
		return mOrderLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderLists.get(position);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A recycled row reuses its holder from the tag, so every bind below overwrites each
		// view's text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.myorder_item_already_pay, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.payorder_imageview);
			holder.mName = (TextView) convertView.findViewById(R.id.text_payorder_productname);
			holder.mOrderNum = (TextView) convertView.findViewById(R.id.text_payorder_number);
			holder.mCount = (TextView) convertView.findViewById(R.id.text_payorder_count);
			holder.mOrderTime = (TextView) convertView.findViewById(R.id.text_payorder_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AlreadyPayOrderListBean mOrder = mOrderLists.get(postion);
		
		holder.mName.setText(mOrder.getProductName());
		// Count and order id are turned into strings with String.valueOf before being placed into
		// the formatted string resources.
		holder.mCount.setText(context.getString(R.string.order_already_pay_order_counts, String.valueOf(mOrder.getCouponCount())));
		holder.mOrderNum.setText(context.getString(R.string.order_already_pay_order_number, String.valueOf(mOrder.getOrderId())));
		// An order time that is empty or null clears the time text instead of parsing. A present
		// time is parsed into a Date and reformatted by TimeUtil.
		if (!TextUtils.isEmpty(mOrder.getOrderTime())) {
			Date date = TimeUtil.getDateFromDateString(mOrder.getOrderTime());
			holder.mOrderTime.setText(context.getString(R.string.order_already_pay_order_time, TimeUtil.getTimeString(context, date)));
		} else {
			holder.mOrderTime.setText("");
		}
		
		// An image load is requested only when ShowImageUtil.isShowImage returns true. Otherwise
		// no load is started for this row and its image is cleared.
		if (ShowImageUtil.isShowImage(context)) {
			ImageLoader.getInstance().displayImage(mOrder.getIconUrl(), holder.mImage);
		} else {
			// Cancelling first stops a pending load started for this recycled view's previous
			// item, so that load cannot fill the image after it has been cleared.
			ImageLoader.getInstance().cancelDisplayTask(holder.mImage);
			holder.mImage.setImageDrawable(null);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView mName;
		private TextView mOrderNum;
		private TextView mCount;
		private TextView mOrderTime;
		private ImageView mImage;
	}
}

/*
 * Binds nearby products to rows showing the product name, a struck-through original price in 元,
 * the sale price, a summary, an order count in 人, the distance and an icon. Product type 1 shows a
 * download icon in place of the prices, and type 2 shows the prices. Tapping a row opens the
 * product info page through OpenPageManager with the product id and type. Data is appended with
 * addMoreData, and the caller must notify the list.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.DistanceUtils;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class NearGroupListAdapter extends BaseAdapter{

	/**
	 * Holds rows in display order; getmGroupLists returns this same instance.
	 */
	private List<ProductListIndexBean> mGroupLists = new ArrayList<ProductListIndexBean>();
	private Context context;
	public NearGroupListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @return the mGroupLists
	 */
	public List<ProductListIndexBean> getmGroupLists() {
		return mGroupLists;
	}

	public void addMoreData(List<ProductListIndexBean> mGroupLists) {
		// Appends without notifying the list.
		this.mGroupLists.addAll(mGroupLists);
	}

	@Override
	public int getCount() {
		return mGroupLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, autoboxed, and not the bean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The bean is read before the holder is set up; the click listener below captures it.
		final ProductListIndexBean bean = mGroupLists.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.near_group_list_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.home_group_purchase_image);
			holder.groupPurchaseName = (TextView) convertView
					.findViewById(R.id.home_group_purchase_name);
			holder.primePrice = (TextView) convertView
					.findViewById(R.id.home_prime_price);
			holder.salePrice = (TextView) convertView
					.findViewById(R.id.home_sale_price);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.home_tv_group_productdetail);
			holder.distance = (TextView) convertView
					.findViewById(R.id.home_group_purchase_distance);
			holder.joinPeople = (TextView) convertView
					.findViewById(R.id.home_group_purchase_person_number);
			holder.downloadIcon = (ImageView) convertView
					.findViewById(R.id.home_coupon_download_ic);
			holder.priceLayout = convertView
					.findViewById(R.id.home_lin_group_price);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only part 0 of the split name is shown here; the summary line comes from getSummary
		// instead.
		String[] names = ProductNameAndIntroductionUtil.getNameAndIntroduction(bean.getProductName());
		holder.groupPurchaseName.setText(names[0]);
		// Only the original price carries the 元 suffix; the sale price is shown as PriceUtil
		// formats it.
		holder.primePrice.setText(PriceUtil.getPriceString(bean.getPrimePrice())+"元");
		holder.salePrice.setText(PriceUtil.getPriceString(bean.getSalePrice()));
		// setFlags replaces the paint's flags with strike-through plus anti-alias, which are set
		// again on every bind.
		holder.primePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG);
		
		int mProductType = bean.getProductType();
		
		// Type 1 hides the prices and shows the download icon, and type 2 does the reverse. Any
		// other type leaves whatever visibility the recycled row last had.
		switch (mProductType) {
			case 1:
				holder.priceLayout.setVisibility(View.GONE);
				holder.downloadIcon.setVisibility(View.VISIBLE);
				break;
			
			case 2:
				holder.priceLayout.setVisibility(View.VISIBLE);
				holder.downloadIcon.setVisibility(View.GONE);
				break;
	
			default:
				break;
		}
		
		
		holder.tv_detail.setText(bean.getSummary());
		// The order count gets a 人 suffix, for example 25 becomes "25人".
		holder.joinPeople.setText(bean.getOrderNumber() + "人");
		holder.distance.setText(DistanceUtils.getDistance(context, bean.getDistances()));
		// With images turned off, a pending load is cancelled and the image_bg drawable is shown
		// instead of an empty image.
		if (ShowImageUtil.isShowImage(context)) {
			String iconUrl = bean.getIconUrl();
			ImageLoader.getInstance().displayImage(iconUrl, holder.imageView);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.image_bg);
		}
		
		// Id and type are read from the bean when the row is tapped and passed to openProductInfo.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int mProductId = bean.getProductId();
				int mProductType = bean.getProductType();
				OpenPageManager.openProductInfo(context, mProductId,mProductType);
			}
		});
		return convertView;
	}
	/**
	 * Non-static inner class that caches the row's child views; priceLayout is a plain View
	 * because only its visibility is changed.
	 */
	private class ViewHolder {
		ImageView imageView;
		TextView groupPurchaseName;
		TextView primePrice;
		TextView salePrice;
		TextView distance;
		TextView joinPeople;
		TextView tv_detail;
		ImageView downloadIcon;
		View priceLayout;
	}
}

/*
 * Shows product summaries on the home list: the name, the sale price and the struck-through
 * original price, a summary, the order count, the distance and an icon. A click on a row opens
 * that product's page. Pages of data arrive through addMoreData, which appends them. getView
 * rebinds recycled rows through a tagged ViewHolder, so each visibility must be set again on every
 * bind. No image is loaded when the image setting is off, and the product type decides whether the
 * price block or a download icon is shown.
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

public class HomeListAdapter extends BaseAdapter {
	private List<ProductListIndexBean> mGroupLists = new ArrayList<ProductListIndexBean>();

	private Context context;

	public HomeListAdapter(Context context) {
		this.context = context;
	}

	public List<ProductListIndexBean> getmGroupLists() {
		return mGroupLists;
	}

	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged afterwards for the new
	 * rows to appear.
	 */
	public void addMoreData(List<ProductListIndexBean> data) {
		this.mGroupLists.addAll(data);
	}

	@Override
	public int getCount() {

		return mGroupLists.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself rather than the bean; callers that need the data read it
		// from getmGroupLists.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductListIndexBean bean = mGroupLists.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.home_products_list_item, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.home_group_purchase_image);
			holder.groupPurchaseName = (TextView) convertView
					.findViewById(R.id.home_group_purchase_name);
			holder.primePrice = (TextView) convertView
					.findViewById(R.id.home_prime_price);
			holder.salePrice = (TextView) convertView
					.findViewById(R.id.home_sale_price);
			holder.tv_detail = (TextView) convertView
					.findViewById(R.id.home_tv_group_productdetail);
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
		// The utility splits the product name, and only the first part is shown as the title.
		String[] names = ProductNameAndIntroductionUtil
				.getNameAndIntroduction(bean.getProductName());
		holder.groupPurchaseName.setText(names[0]);
		holder.primePrice.setText(PriceUtil.getPriceString(bean.getPrimePrice())+"元");
		holder.salePrice.setText(PriceUtil.getPriceString(bean.getSalePrice()));
		// setFlags replaces the paint's flags with exactly strike-through plus anti-aliasing, so
		// the original price is drawn crossed out.
		holder.primePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		// Type 1 hides the price block and shows the download icon, and type 2 does the reverse;
		// any other type leaves both as the recycled row had them.
		int mProductType = bean.getProductType();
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
		// An order count of 0 hides the label; a count of 12, for example, shows as "12人".
		if (bean.getOrderNumber() == 0) {
			holder.joinPeople.setVisibility(View.GONE);
		} else {
			holder.joinPeople.setVisibility(View.VISIBLE);
			holder.joinPeople.setText(bean.getOrderNumber()+"人");
		}
		holder.distance.setText(DistanceUtils.getDistance(context,
				bean.getDistances()));

		// With images turned off, nothing is loaded and the image view is cleared.
		if (ShowImageUtil.isShowImage(context)) {
			String iconUrl = bean.getIconUrl();
			ImageLoader.getInstance().displayImage(iconUrl, holder.imageView);
		} else {
			// Cancelling first stops a request started earlier for this recycled view from filling
			// it after it has been cleared.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageDrawable(null);
		}
		// The listener is replaced on each bind, so a recycled row opens the product it now shows,
		// read from the captured bean.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int mProductId = bean.getProductId();
				int mProductType = bean.getProductType();
				OpenPageManager.openProductInfo(context, mProductId,
						mProductType);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView groupPurchaseName;
		TextView primePrice;
		TextView salePrice;
		TextView tv_detail;
		TextView distance;
		TextView joinPeople;
		ImageView downloadIcon;
		View priceLayout;
	}
}

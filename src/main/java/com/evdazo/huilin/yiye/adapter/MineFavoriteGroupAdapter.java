/*
 * Lists the user's favourite products with an icon, name, order count, summary, sale price and
 * crossed-out original price, and appends pages through addData. getView inflates or recycles a
 * row with a tagged ViewHolder and passes it to initProductListUI, which fills every field from
 * the product at that position. The product type chooses between the price block and a download
 * icon. The distance is always hidden, and images load only when the image setting allows.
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
import com.evdazo.huilin.yiye.model.MyFavoritesProduct;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class MineFavoriteGroupAdapter extends BaseAdapter {
	private List<MyFavoritesProduct> productList = new ArrayList<MyFavoritesProduct>();
	private Context context;

	public MineFavoriteGroupAdapter(Context context) {
		this.context = context;
	}

	public List<MyFavoritesProduct> getProductList() {
		return productList;
	}

	/**
	 * Appends without refreshing; the caller must notify the list view after adding.
	 */
	public void addData(List<MyFavoritesProduct> productList) {
		this.productList.addAll(productList);
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {

		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.group_like_list_item,
					null);
			holder.fav_product_icon = (ImageView) convertView
					.findViewById(R.id.fav_product_image);
			holder.fav_product_name = (TextView) convertView
					.findViewById(R.id.fav_product_name);
			holder.fav_product_person = (TextView) convertView
					.findViewById(R.id.fav_product_person_number);
			holder.fav_product_desc = (TextView) convertView
					.findViewById(R.id.tv_fav_productdetail);
			holder.fav_product_saleprice = (TextView) convertView
					.findViewById(R.id.fav_sale_price);
			holder.fav_product_primeprice = (TextView) convertView
					.findViewById(R.id.fav_prime_price);
			holder.fav_product_distance = (TextView) convertView
					.findViewById(R.id.fav_product_distance);
			holder.fav_product_download = (ImageView) convertView
					.findViewById(R.id.fav_download_ic);
			holder.fav_price_layout = convertView
					.findViewById(R.id.lin_fav_price_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding is kept apart from inflation, so the same fill-in runs for fresh and recycled
		// rows.
		initProductListUI(position, productList, holder);
		return convertView;
	}

	private void initProductListUI(int position,
			List<MyFavoritesProduct> productList, ViewHolder mHolder) {
		MyFavoritesProduct products = productList.get(position);
		// Only the first part of the split product name is shown.
		String[] names = ProductNameAndIntroductionUtil
				.getNameAndIntroduction(products.getProductName());
		mHolder.fav_product_name.setText(names[0]);
		// The order count is inserted into a string resource format rather than concatenated.
		mHolder.fav_product_person.setText(context.getString(
				R.string.product_list_sale_count, products.getOrderNumber()));
		mHolder.fav_product_desc.setText(products.getSummary());

		// Type 1 shows the download icon instead of the prices, and type 2 shows the prices
		// instead of the icon; other types keep the recycled row's visibility.
		switch (products.getProductType()) {
		case 1:
			mHolder.fav_price_layout.setVisibility(View.GONE);
			mHolder.fav_product_download.setVisibility(View.VISIBLE);

			break;
		case 2:
			mHolder.fav_price_layout.setVisibility(View.VISIBLE);
			mHolder.fav_product_download.setVisibility(View.GONE);

			break;

		default:
			break;
		}
		mHolder.fav_product_saleprice.setText(PriceUtil
				.getPriceString(products.getSalePrice()));
		// The original price is formatted first and then placed into the unit string resource.
		mHolder.fav_product_primeprice
				.setText(context.getString(
						R.string.product_list_price_unit_n, PriceUtil
								.getPriceString(products.getPrimePrice())));
		// setFlags overwrites the paint flags with exactly strike-through and anti-aliasing.
		mHolder.fav_product_primeprice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// The distance view is hidden for every favourite, whatever the data holds.
		mHolder.fav_product_distance.setVisibility(View.GONE);
		// With images turned off, nothing is loaded and the icon is reset to its placeholder.
		if (ShowImageUtil.isShowImage(context)) {
			ImageLoader.getInstance().displayImage(products.getIconUrl(),
					mHolder.fav_product_icon);
		} else {
			// Cancelling stops an earlier load for this recycled view from replacing the
			// placeholder afterwards.
			ImageLoader.getInstance().cancelDisplayTask(mHolder.fav_product_icon);
			mHolder.fav_product_icon.setImageResource(R.drawable.image_bg);
		}
	}

	/**
	 * Static holder for the nine views found once per inflated row.
	 */
	private static class ViewHolder {
		ImageView fav_product_icon;
		TextView fav_product_name;
		TextView fav_product_desc;
		TextView fav_product_person;
		TextView fav_product_saleprice;
		TextView fav_product_primeprice;
		TextView fav_product_distance;
		ImageView fav_product_download;
		View fav_price_layout;
	}

}

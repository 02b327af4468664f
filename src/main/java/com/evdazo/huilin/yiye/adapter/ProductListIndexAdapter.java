/*
 * Binds a list of partners, each carrying several products, into list rows. getView reuses row
 * views through a ViewsHolder and hands each bean to initData, which fills in the partner name and
 * distance and then builds one sub-view per product inside the row's content layout. A row first
 * shows at most two products, plus a "see more" bar that says how many remain. Tapping the bar
 * calls initData again on the same holder with isAll set, which rebuilds the row with every
 * product. The expanded state is stored nowhere, so the next bind of that row shows it collapsed
 * again.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ProductListIndexAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds every partner bean shown; addData appends to it, and getCount, getItem and getView
	 * read it by position.
	 */
	private List<ProductListIndexBean> beans = new ArrayList<ProductListIndexBean>();
	private Context context;

	public ProductListIndexAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<ProductListIndexBean> getBeans() {
		return beans;
	}

	public void addData(List<ProductListIndexBean> beans) {
		this.beans.addAll(beans);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public ProductListIndexBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewsHolder holder;
		// A new row inflates the layout once and caches its child views in a holder kept as the
		// view tag; a recycled row reads the holder back instead of searching for the views again.
		if (convertView == null) {
			holder = new ViewsHolder();
			convertView = View.inflate(context, R.layout.product_list_item,
					null);
			holder.mContentLayout = (LinearLayout) convertView
					.findViewById(R.id.partner_products_content_layout);
			holder.mPartnerName = (TextView) convertView
					.findViewById(R.id.product_list_partner_name);
			holder.mPartnerDistance = (TextView) convertView
					.findViewById(R.id.product_list_partner_distance);

			holder.mScanMoreLayout = convertView
					.findViewById(R.id.layout_lin_scan_more);
			holder.mScanMoreText = (TextView) convertView
					.findViewById(R.id.text_scan_more_product_list);

			convertView.setTag(holder);
		} else {
			holder = (ViewsHolder) convertView.getTag();
		}
		// Rows always bind in collapsed form, since isAll is false here.
		initData(beans.get(position), holder, position, false);

		return convertView;
	}
	private static class ViewsHolder {
		LinearLayout mContentLayout;
		TextView mPartnerName;
		TextView mPartnerDistance;
		/**查看更多view**/
		View mScanMoreLayout;
		TextView mScanMoreText;
	}

	/**
	 * Fills one row from a partner bean. With isAll false it shows up to two products and sets up
	 * the "see more" bar; with isAll true it shows all of them and leaves the bar as the click
	 * handler left it. A null bean leaves the row unchanged.
	 */
	private void initData(final ProductListIndexBean bean,final ViewsHolder holder,final int pos,final boolean isAll) {
		if (bean != null) {
			// Recycled rows still hold the product views of their previous bean, so they are
			// cleared before new ones are added.
			holder.mContentLayout.removeAllViews();
			final List<ProductListIndexBean.PartnerProductList> mIndexList = bean.getPartnerProductList();
			holder.mPartnerName.setText(bean.getPartnerName());
			holder.mPartnerDistance.setText(DistanceUtils.getDistance(context,
					bean.getDistances()));
			final int size = mIndexList.size();
			if(!isAll) {
				// Example: five products show the bar with text for 3 more, while two products
				// hide it.
				holder.mScanMoreLayout.setVisibility(size > 2 ? View.VISIBLE : View.GONE);
				if(size > 2) {
					holder.mScanMoreText.setText("查看其他"+(size-2)+"个团购");
				}
			}
			// show at most two products until "scan more" is clicked
			final int count = isAll ? size : (size < 3 ? size : 2);
			for (int i = 0; i < count; i++) {
				final ProductListIndexBean.PartnerProductList list = mIndexList
						.get(i);

				View itemView = inflater.inflate(R.layout.product_list_sub_item,
						holder.mContentLayout, false);
				ImageView mImageView = (ImageView) itemView
						.findViewById(R.id.product_list_image);
				TextView mProductName = (TextView) itemView
						.findViewById(R.id.product_list_name);
				TextView mPrimePrice = (TextView) itemView
						.findViewById(R.id.prime_price_product_list);
				TextView mSalePrice = (TextView) itemView
						.findViewById(R.id.sale_price_product_list);
				TextView mDetail = (TextView) itemView
						.findViewById(R.id.text_product_list_productdetail);
				TextView mJoinPeople = (TextView) itemView
						.findViewById(R.id.product_list_salenum);

				View mPriceLayout = itemView.findViewById(R.id.layout_lin_group_price);
				// 下载优惠券图标
				ImageView mDownlaodImage = (ImageView) itemView
						.findViewById(R.id.ic_coupon_download_product_list);

				mProductName.setText(ProductNameAndIntroductionUtil
						.getNameAndIntroduction(list.getProductName_())[1]);
				mDetail.setText(list.getSummary_());
				mPrimePrice.setText(context.getString(
						R.string.product_list_price_unit_n,
						PriceUtil.getPriceString(list.getPrimePrice_())));
				// setFlags replaces the paint flags with strike-through plus anti-aliasing, so the
				// original price is drawn crossed out.
				mPrimePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				mSalePrice.setText(PriceUtil.getPriceString(list.getSalePrice_()));

				final int mProductType = list.getProductType_();
				// Type 1 hides the price block and shows the coupon icon, and type 2 does the
				// reverse; any other type keeps the visibility set in the inflated layout.
				switch (mProductType) {
				case 1://优惠券
					mPriceLayout.setVisibility(View.GONE);
					mDownlaodImage.setVisibility(View.VISIBLE);
					break;
				case 2://团购

					mPriceLayout.setVisibility(View.VISIBLE);
					mDownlaodImage.setVisibility(View.GONE);
					break;
				}
				mJoinPeople.setText(context.getString(
						R.string.product_list_sale_count,
						list.getOrderNumber_()));

				// Icons load only when ShowImageUtil allows it; otherwise the ImageView keeps what
				// the freshly inflated sub-item layout gives it.
				if (ShowImageUtil.isShowImage(context)) {
					String iconUrl = list.getIconUrl_();
					ImageLoader.getInstance().displayImage(iconUrl, mImageView);
				}
				// The id and type are copied into finals so the click listener opens the page for
				// this exact product.
				final int id = list.getProductId_();
				final int type = list.getProductType_();
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OpenPageManager.openProductInfo(context, id, type);
					}
				});

				holder.mContentLayout.addView(itemView);
				// A one-pixel divider goes between products but not after the last one.
				if (i != count - 1) {
					ImageView imageView = new ImageView(context);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 1));
					imageView.setBackgroundResource(R.drawable.line_real);
					holder.mContentLayout.addView(imageView);
				}
				// The listener is set again on each pass of the loop with the same effect. A tap
				// hides the bar and rebuilds the row with every product. When the product list is
				// empty, no listener is set here.
				holder.mScanMoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.mScanMoreLayout.setVisibility(View.GONE);
						initData(bean, holder, pos, true);
					}
				});
			}
		}
	}
}

/*
 * Shows a list of a partner's products that arrives as the intent extra
 * "partner_detail_more_group". Each row shows the name, description, prices, optional points and
 * an image, and tapping a row opens that product's page through OpenPageManager with its id and
 * type. onCreate reads the list first and then calls initViews, which binds the adapter and click
 * handler only when the list exists. The adapter reads the activity's products field directly, and
 * rows are recycled through a Holders object kept in each row view's tag.
 */
package com.evdazo.huilin.yiye.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.PartnerDetailBean.Product;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.List;

public class OtherSelfMoreGroupActivity extends BaseActivity{

	private String TAG = OtherSelfMoreGroupActivity.class.getSimpleName();
	private ListView mListView;
	private List<Product> products;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_self_more_group);
		
		// A missing extra yields null, which the check below handles; the element type inside the
		// list is not checked at runtime.
		products = (List<Product>) getIntent().getSerializableExtra("partner_detail_more_group");
		
		// With no list, initViews sets only the title and the back button: the adapter is never
		// set, so the message appears over an empty list.
		if(products == null){
			showMsg("缺少信息");
		}else{
			LogUtil.d(TAG, "products:"+products.toString());
		}
		// initViews must run after products is assigned, because it decides from that field
		// whether to build the adapter.
		initViews();
		
	}

	private void initViews() {
		
		((TextView) findViewById(R.id.tv_title)).setText("商户全部团购");
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		if (products == null) {
			return;
		}
		
		mListView = (ListView) findViewById(R.id.other_self_group_listview);
		
		final PartnerGroupAdapter adapter = new PartnerGroupAdapter();
		mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter indexes products directly, so the tapped position maps to the same
				// element that row displayed.
				Product product = adapter.getItem(position);
				int type = product.getProuductType();
				String mId = product.getProuductId();
				OpenPageManager.openProductInfo(OtherSelfMoreGroupActivity.this, mId, type);
			}
		});
	}

	/**
	 * Caches the child views of one inflated row so that a recycled row can be rebound without
	 * calling findViewById again.
	 */
	private class Holders {
		ImageView icon;
		TextView name;
		TextView desc;
		TextView online;
		TextView prime;
		TextView point;
		View pointLayout;
		View priceLayout;
		ImageView downLoadImage;
	}

	/**
	 * 适配器。
	 *
	 */
	private class PartnerGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getCount reads products with no null check; the adapter is only made once initViews
			// has found the list non-null.
			return products.size();
		}

		@Override
		public Product getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since products carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holders holders;
			// A row is inflated only when the ListView offers no recycled view, and its new holder
			// is stored as the tag that the else branch reads back.
			if (convertView == null) {
                holders = new Holders();
                convertView = View.inflate(OtherSelfMoreGroupActivity.this,
                        R.layout.partner_detail_self_group_item, null);
                holders.icon = (ImageView) convertView
                        .findViewById(R.id.partner_detail_self_group_icon);
                holders.name = (TextView) convertView
                        .findViewById(R.id.partner_detail_self_group_name);
                holders.desc = (TextView) convertView
                        .findViewById(R.id.tv_partner_detail_group_productdetail);
                holders.online = (TextView) convertView
                        .findViewById(R.id.partner_detail_group_sale_price);
                holders.prime = (TextView) convertView
                        .findViewById(R.id.partner_detail_group_prime_price);
                holders.point = (TextView) convertView
                        .findViewById(R.id.tv_partner_detail_group_point);
                holders.pointLayout = convertView
                        .findViewById(R.id.lin_partner_detail_point_layout);
                holders.priceLayout = convertView
                        .findViewById(R.id.lin_partner_detail_group_price);
                holders.downLoadImage = (ImageView) convertView
                        .findViewById(R.id.partner_detail_download_ic);
                convertView.setTag(holders);
            } else {
                holders = (Holders) convertView.getTag();
            }
			Product product = products.get(position);
			// Only element 0 of the split name is shown, and the description text comes from
			// getProductDesc instead.
			final String[] nameAndDesc = ProductNameAndIntroductionUtil
					.getNameAndIntroduction(product.getProuductName());
			holders.name.setText(nameAndDesc[0]);

			holders.desc.setText(product.getProductDesc());
			holders.online.setText(PriceUtil.getPriceString(product.getProductOnlinePrice()));

			holders.prime.setText(getString(R.string.product_list_price_unit_n, PriceUtil.getPriceString(product.getProductPrimePrice())));
			// setFlags replaces every paint flag with strike-through plus anti-alias, and it runs
			// on each bind, so recycled rows keep the crossed-out original price.
			holders.prime.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			// Visibility is set in both branches so that a recycled row from a point product does
			// not keep a stale point line.
			if (product.isProductAllowPoint()) {
				holders.pointLayout.setVisibility(View.VISIBLE);
				holders.point.setText(PriceUtil.getPriceStringWithOne(product.getProductPoint()));
			} else {
				holders.pointLayout.setVisibility(View.GONE);
			}

			// Type 1 hides the price and shows the download icon, and type 2 does the reverse. Any
			// other type leaves both views as the previous product in that recycled row set them.
			switch (product.getProuductType()) {
			case 1:
				holders.priceLayout.setVisibility(View.GONE);
				holders.downLoadImage.setVisibility(View.VISIBLE);
				break;
			case 2:
				holders.priceLayout.setVisibility(View.VISIBLE);
				holders.downLoadImage.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// When images are off, the pending load is cancelled and the drawable cleared, so a
			// recycled row neither shows the previous product's image nor receives a late one.
			if (ShowImageUtil.isShowImage(OtherSelfMoreGroupActivity.this)) {
				ImageLoader.getInstance().displayImage(
						product.getProductImageUrl(), holders.icon);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holders.icon);
				holders.icon.setImageDrawable(null);
			}
            return convertView;
		}

	}
}

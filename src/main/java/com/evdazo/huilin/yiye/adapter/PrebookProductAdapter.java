/*
 * Lists prebook products as rows showing an image, name, summary, sale price and struck-through
 * original price, each with a checkbox. Checked state is kept per position in mSelectMap rather
 * than in the recycled views. getView rebinds a row from the bean at that position and restores
 * the stored check state. It then attaches a listener that records later changes and plays a scale
 * animation when a box becomes checked.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrebookProductAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Check state is keyed by list position, and a missing key means unchecked. addData only
	 * appends, so existing positions keep their meaning.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	
	private List<ProductListIndexBean> mIndexBeans = new ArrayList<ProductListIndexBean>();

	public PrebookProductAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public void addData(List<ProductListIndexBean> indexBeans) {
		this.mIndexBeans.addAll(indexBeans);
	}

	@Override
	public int getCount() {
		return mIndexBeans.size();
	}

	@Override
	public ProductListIndexBean getItem(int position) {
		return mIndexBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ProductListIndexBean mProductListIndexBean = mIndexBeans.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(
					context,
					R.layout.prebook_products_list_item,
					null);
			holder.image = (ImageView) convertView.findViewById(R.id.prebook_product_image);
			holder.name = (TextView) convertView.findViewById(R.id.prebook_product_name);
			holder.desc = (TextView) convertView.findViewById(R.id.prebook_product_desc);
			holder.soldPrice = (TextView) convertView.findViewById(R.id.prebook_product_sale_price);
			holder.primePrice = (TextView) convertView.findViewById(R.id.prebook_product_prime_price);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.prebook_product_checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String mNameTemp = mProductListIndexBean.getProductName();
		
		// Only the second element returned by the helper is shown as the name.
		String[] names = ProductNameAndIntroductionUtil.getNameAndIntroduction(mNameTemp);
		
		holder.name.setText(names[1]);

		holder.desc.setText(mProductListIndexBean.getSummary());

		holder.soldPrice.setText(PriceUtil.getPriceString(mProductListIndexBean.getSalePrice()));

		holder.primePrice.setText(PriceUtil.getPriceString(mProductListIndexBean.getPrimePrice())+"元");
		// setFlags replaces all paint flags, so anti-aliasing is set again alongside the
		// strikethrough.
		holder.primePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 加删除线
		
		String iconUrl = mProductListIndexBean.getIconUrl();

		ImageLoader.getInstance().displayImage(iconUrl, holder.image);

		// The box ignores its own clicks, so its state changes only through code that sets it.
		holder.checkBox.setClickable(false);
		
		// The stored state is restored while no listener is attached, so restoring a recycled row
		// runs no listener.
		holder.checkBox.setOnCheckedChangeListener(null);
		// A position never stored shows unchecked.
		boolean bool = mSelectMap.containsKey(position) ? mSelectMap.get(position) : false;
		holder.checkBox.setChecked(bool);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The animation plays unless the stored state was already true. For example, if
				// position 3 is absent or false and becomes true, it animates; if it was stored
				// true and becomes false, it does not. The map is updated only afterwards, so this
				// compares against the previous state.
				if(mSelectMap.containsKey(position)){
					//防止动画显示多次
					if(!mSelectMap.get(position)){
						ViewUtil.addScaleAnimation(holder.checkBox);
					}
				} else {
					ViewUtil.addScaleAnimation(holder.checkBox);
				}
				mSelectMap.put(position, isChecked);
			}
			
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		CheckBox checkBox;
		TextView name;
		TextView desc;
		TextView soldPrice;
		TextView primePrice;
	}
	

}

/*
 * Lists products with a name part, summary, sale price, sold count and icon, and highlights the
 * selected position with a tinted background. Items are appended with addMore, which turns on
 * refesh_, so every bind reloads icons. setSelectedPosition turns refesh_ off, so that redraw
 * reloads an icon only when the row's recorded URL differs from the item's. Rows are recycled
 * through a holder kept in the view tag.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;

import java.util.ArrayList;
import java.util.List;

public class PrebookMainProductAdapter extends BaseAdapter {
    private List<ProductListIndexBean> mIndexBeans = new ArrayList<ProductListIndexBean>();
    private Context context;

    public PrebookMainProductAdapter(Context context) {
        this.context = context;
        this.refesh_ = true;
    }

    /**
     * Set by the constructor and addMore, cleared by setSelectedPosition.
     */
    private boolean refesh_;
    /**
     * -1 matches no row, so nothing is highlighted at first.
     */
    private int selectedPosition = -1;


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // The redraw after a selection keeps icons already shown for the same URL instead of
        // loading them again.
        refesh_ = false;
    }

    public List<ProductListIndexBean> getmIndexBeans() {
        return mIndexBeans;
    }

    /**
     * Appends and forces icon reloads on the next redraw. The caller must call
     * notifyDataSetChanged.
     */
    public void addMore(List<ProductListIndexBean> mIndexBeans) {
        this.mIndexBeans.addAll(mIndexBeans);
        refesh_ = true;
    }

    public int getCount() {
        return mIndexBeans.size();
    }

    /**
     * Returns the typed bean, so callers need no cast.
     */
    public ProductListIndexBean getItem(int position) {
        return mIndexBeans.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ProductListIndexBean bean = mIndexBeans.get(position);

        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.prebook_main_products_list_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.prebook_product_image);
            holder.name = (TextView) convertView.findViewById(R.id.prebook_product_name);
            holder.desc = (TextView) convertView.findViewById(R.id.prebook_product_desc);
            holder.soldPrice = (TextView) convertView.findViewById(R.id.prebook_product_sale_price);
            holder.saleNum = (TextView) convertView.findViewById(R.id.prebook_product_sale_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a background, so a recycled row never keeps a highlight from another
        // position.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#66D94BA5"));
        } else {
            convertView.setBackgroundResource(R.drawable.transparent);
        }

        // The product name string is split by ProductNameAndIntroductionUtil, and the second part
        // is shown as this row's name.
        String[] names = ProductNameAndIntroductionUtil.getNameAndIntroduction(bean.getProductName());
        holder.name.setText(names[1]);
        holder.desc.setText(bean.getSummary());
        holder.soldPrice.setText(PriceUtil.getPriceString(bean.getSalePrice()));

        // A zero count hides the sold label. Otherwise the label is made visible again, because a
        // recycled row may have been hidden by an earlier item.
        if (bean.getOrderNumber() == 0) {
            holder.saleNum.setVisibility(View.GONE);
        } else {
            holder.saleNum.setVisibility(View.VISIBLE);
            holder.saleNum.setText("已售: " + bean.getOrderNumber());
        }

        // The icon loads while refesh_ is true, or when the row now shows a different icon.
        String iconUrl = bean.getIconUrl();
        if (refesh_ || !TextUtils.equals(iconUrl, holder.iconUrl)) {
            holder.iconUrl = iconUrl;
            ImageLoader.getInstance().displayImage(iconUrl, holder.image);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView desc;
        TextView soldPrice;
        TextView saleNum;
        /**
         * The URL last sent to the loader for this row view. It is null on a fresh row, which
         * forces a load unless the item's URL is null too.
         */
        String iconUrl;
    }
}

/*
 * Binds point-shop products to list rows: a title, the original price drawn struck through, a
 * points-based price, a summary, a buyer count and an icon. Items are appended with addData, and
 * the list then calls getCount and getView. Rows are recycled through a holder kept in the view
 * tag. Every branch below sets or clears its view, so a reused row shows only the current item.
 * Icon loading depends on the app-wide show-image setting.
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
import com.evdazo.huilin.yiye.model.ProductListIndexBean;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ProductNameAndIntroductionUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class PointShopAdapter extends BaseAdapter {
    private List<ProductListIndexBean> beans = new ArrayList<ProductListIndexBean>();
    private Context context;

    public PointShopAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live backing list; edits made through it affect what the list shows.
     */
    public List<ProductListIndexBean> getBeans() {
        return beans;
    }

    /**
     * Appends only; the caller must call notifyDataSetChanged afterwards.
     */
    public void addData(List<ProductListIndexBean> beans) {
        this.beans.addAll(beans);
    }

    public int getCount() {
        return beans.size();
    }

    public Object getItem(int position) {
        return beans.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its children are looked up only when no recycled view is
        // passed in.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.point_shop_item, null);

            holder.imageView = (ImageView) convertView.findViewById(R.id.point_shop_image);
            holder.productName = (TextView) convertView.findViewById(R.id.text_point_shop_name);
            holder.primePrice = (TextView) convertView.findViewById(R.id.text_point_shop_prime_value);
            holder.salePrice = (TextView) convertView.findViewById(R.id.text_point_shop_value);
            holder.tv_detail = (TextView) convertView.findViewById(R.id.text_point_shop_desc);
            holder.joinPeople = (TextView) convertView.findViewById(R.id.text_point_shop_order_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductListIndexBean o = beans.get(position);

        // ProductNameAndIntroductionUtil splits the product name string, and only the first part
        // is used as the title here.
        String[] names = ProductNameAndIntroductionUtil.getNameAndIntroduction(o.getProductName());
        holder.productName.setText(names[0]);
        holder.primePrice.setText(context.getString(R.string.point_shop_prime_price, PriceUtil.getPriceString(o.getPrimePrice())));

        // setFlags replaces every paint flag, so anti-aliasing is passed again together with
        // strike-through. The flag is set on each bind.
        holder.primePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // A zero order count hides the buyer label. Otherwise the label is made visible again,
        // because a recycled row may have been hidden by an earlier item.
        if (o.getOrderNumber() == 0) {
            holder.joinPeople.setVisibility(View.GONE);
        } else {
            holder.joinPeople.setVisibility(View.VISIBLE);
            holder.joinPeople.setText(o.getOrderNumber() + "人");
        }

        holder.tv_detail.setText(o.getSummary());
        // Point-buy items show points plus the cash price when the sale price is nonzero. A sale
        // price of 0 selects the points-only string. Other items get an empty string, so a
        // recycled row does not keep an old price.
        if (o.isAllowPointBuy()) {
            String pointprice;
            if (o.getSalePrice() != 0) {
                pointprice = context.getString(R.string.point_shop_point_and_price,
                        PriceUtil.getPriceStringWithOne(o.getPoint()), PriceUtil.getPriceString(o.getSalePrice()));
            } else {
                pointprice = context.getString(R.string.point_shop_point, PriceUtil.getPriceStringWithOne(o.getPoint()));
            }
            holder.salePrice.setText(pointprice);
        } else {
            holder.salePrice.setText("");
        }


        if (ShowImageUtil.isShowImage(context)) {
            ImageLoader.getInstance().displayImage(o.getIconUrl(), holder.imageView);
        } else {
            // Cancelling the pending load keeps a late download from replacing the placeholder on
            // a recycled row.
            ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_bg);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView productName;
        TextView primePrice;
        TextView salePrice;
        TextView tv_detail;
        TextView joinPeople;
    }
}

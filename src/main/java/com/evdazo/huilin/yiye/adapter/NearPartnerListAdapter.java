/*
 * Binds nearby partner records to list rows for an Android list view, showing name, address,
 * per-person price, distance, a star rating and an icon. Data arrives through setParterListBeans
 * or addData, and the list then calls getCount and getView for each visible row. Rows are
 * recycled: a new row is inflated only when no convertView is given, and its child views are
 * cached in a ViewHolder stored as the view's tag. Every bind sets each field again, so a reused
 * row never keeps text from its earlier item.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.util.DistanceUtils;
import com.evdazo.huilin.yiye.util.PriceUtil;
import com.evdazo.huilin.yiye.util.ShowImageUtil;

import java.util.ArrayList;
import java.util.List;

public class NearPartnerListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before any data arrives. setParterListBeans swaps in the
     * caller's own list, and later addData calls append to that same list.
     */
    private List<PartnerListBean> parterListBeans = new ArrayList<PartnerListBean>();
    private Context context;

    public NearPartnerListAdapter(Context context) {
        this.context = context;
    }

    public void setParterListBeans(List<PartnerListBean> parterListBeans) {
        this.parterListBeans = parterListBeans;
    }

    /**
     * Returns the live backing list, so any change the caller makes shows on the next redraw.
     */
    public List<PartnerListBean> getParterListBeans() {
        return parterListBeans;
    }

    /**
     * Appends without notifying the list; the caller must call notifyDataSetChanged before the new
     * rows appear.
     */
    public void addData(List<PartnerListBean> parterListBeans) {
        this.parterListBeans.addAll(parterListBeans);
    }

    public int getCount() {
        return parterListBeans.size();
    }

    public Object getItem(int position) {
        return parterListBeans.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child lookups happen only on a fresh inflate. A recycled view brings its holder back
        // from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.near_partner_list_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.image_near_partner);
            holder.name = (TextView) convertView.findViewById(R.id.text_near_partner_name);
            holder.average = (TextView) convertView.findViewById(R.id.text_near_partner_average);
            holder.addr = (TextView) convertView.findViewById(R.id.text_near_partner_address);
            holder.distance = (TextView) convertView.findViewById(R.id.text_near_partner_distance);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.near_partner_item_ratingbar_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PartnerListBean bean = parterListBeans.get(position);
        PartnerListBean.PartnerScore score = bean.getPartnerScore();
        holder.name.setText(bean.getPartnerName());
        holder.addr.setText(bean.getAddress());

        // PriceUtil formats the average price, and the per-person label and currency suffix are
        // wrapped around it.
        holder.average.setText("人均：" + PriceUtil.getPersonalAvarege(score.getAveragePrice()) + "元");
        holder.distance.setText(DistanceUtils.getDistance(context, bean.getDistance()));

        int goodNum = score.getGoodNumber();
        int countNum = score.getCommentNumber();
        // PriceUtil derives the star value from the comment count and the good-review count,
        // passed in that order.
        float rating = PriceUtil.getRatingScore(countNum, goodNum);
        holder.ratingBar.setRating(rating);

        // With images turned off, nothing is loaded and the icon is reset to its placeholder.
        if (ShowImageUtil.isShowImage(context)) {
            ImageLoader.getInstance().displayImage(bean.getIconUrl(), holder.image);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.drawable.image_bg);
        }

        return convertView;
    }

    /**
     * Holds one inflated row's child views, so findViewById runs once per row view rather than on
     * every bind.
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView average;
        TextView addr;
        TextView distance;
        RatingBar ratingBar;
    }
}

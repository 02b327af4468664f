/*
 * Lists partner shops with name, phone, address, distance and icon, and highlights the selected
 * position with a tinted background. Rows are recycled through a holder that also records the icon
 * URL last loaded into it. The refesh_ flag ties the calls together: addData sets it, so every
 * bind reloads icons, while setSelectedPosition clears it, so a redraw for a new selection reloads
 * only the rows whose recorded URL differs from the current item's.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

public class PrebookMainPartnerAdapter extends BaseAdapter {
    private List<PartnerListBean> parterListBeans = new ArrayList<PartnerListBean>();
    private Context context;

    public PrebookMainPartnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * -1 leaves every row unhighlighted until a selection is made.
     */
    private int selectedPosition = -1;
    private boolean refesh_ = true;

    /**
     * Clearing the flag means the redraw that shows the new highlight leaves icons whose URL is
     * unchanged alone.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        refesh_ = false;
    }

    /**
     * Replaces the backing list with the caller's list itself; refesh_ is not changed here.
     */
    public void setParterListBeans(List<PartnerListBean> parterListBeans) {
        this.parterListBeans = parterListBeans;
    }

    /**
     * Returns the live backing list.
     */
    public List<PartnerListBean> getParterListBeans() {
        return parterListBeans;
    }

    /**
     * Appends, then sets refesh_ so every icon loads again on the next redraw. The caller must
     * still notify the list.
     */
    public void addData(List<PartnerListBean> parterListBeans) {
        this.parterListBeans.addAll(parterListBeans);
        refesh_ = true;
    }

    public int getCount() {
        return parterListBeans.size();
    }

    public Object getItem(int position) {
        return parterListBeans.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.prebook_main_partner_list_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.image_prebook_partner);
            holder.name = (TextView) convertView.findViewById(R.id.text_prebook_partner_name);
            holder.phone = (TextView) convertView.findViewById(R.id.text_prebook_partner_phone);
            holder.addr = (TextView) convertView.findViewById(R.id.text_prebook_partner_address);
            holder.distance = (TextView) convertView.findViewById(R.id.text_prebook_partner_distance);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.prebook_partner_item_ratingbar_score);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set a background, so a recycled row loses a highlight from its earlier
        // position.
        if (selectedPosition == position) {
            convertView.setBackgroundColor(Color.parseColor("#66D94BA5"));
        } else {
            convertView.setBackgroundResource(R.drawable.transparent);
        }

        PartnerListBean bean = parterListBeans.get(position);
        holder.name.setText(bean.getPartnerName());
        holder.addr.setText(bean.getAddress());
        holder.phone.setText(bean.getPhone());
        holder.distance.setText(DistanceUtils.getDistance(context, bean.getDistance()));

        // The icon loads while refesh_ is true, or when the row last showed another item's icon.
        if (refesh_ || !TextUtils.equals(holder.iconUrl, bean.getIconUrl())) {
            holder.iconUrl = bean.getIconUrl();
            ImageLoader.getInstance().displayImage(bean.getIconUrl(), holder.image);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView phone;
        TextView addr;
        TextView distance;
        RatingBar ratingBar;
        /**
         * The URL last passed to the image loader for this row view. It is null on a fresh row, so
         * that row's first bind loads unless both URLs are null.
         */
        String iconUrl;
    }
}

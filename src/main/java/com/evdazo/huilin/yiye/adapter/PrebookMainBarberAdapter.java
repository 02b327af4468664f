/*
 * Lists barbers with photo, name, description and like count, plus a per-row button for choosing
 * one. The selected position turns its button into a disabled already-chosen state. Taps go to an
 * optional ClickBarberListener, which gets the button and position, with the tapped BarberInfoBean
 * set as the button's tag. Rows are recycled through a tag-stored holder, and the click listener
 * is replaced on every bind.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.widget.HightLightButton;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class PrebookMainBarberAdapter extends BaseAdapter {
    private Context context;


    public PrebookMainBarberAdapter(Context context) {
        this.context = context;
    }

    /**
     * -1 matches no row, so every button offers selection until setSelectPosition is called and
     * the list is redrawn.
     */
    private int selectPosition = -1;

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    /**
     * Optional; while it is null, button taps have no effect.
     */
    ClickBarberListener clickBarber;

    public void setClickBarberListener(ClickBarberListener clickBarber) {
        this.clickBarber = clickBarber;
    }

    public static interface ClickBarberListener {

        /**
         * The view is the tapped button; at call time its tag holds the BarberInfoBean for that
         * row.
         */
        public void onSelectBarber(View v, int position);
    }


    private List<BarberInfoBean> barbers = new ArrayList<BarberInfoBean>();

    /**
     * Appends only; notifyDataSetChanged is up to the caller.
     */
    public void addBarberData(List<BarberInfoBean> barbers) {
        this.barbers.addAll(barbers);
    }

    /**
     * Returns the live list backing the rows.
     */
    public List<BarberInfoBean> getBarbers() {
        return barbers;
    }

    public int getCount() {
        return barbers.size();
    }

    public BarberInfoBean getItem(int position) {
        return barbers.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row is inflated and searched; a recycled row takes its holder from the tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.prebook_main_barbers_list_item, null);

            holder.image = (ImageView) convertView.findViewById(R.id.prebook_barber_image);
            holder.desc = (TextView) convertView.findViewById(R.id.prebook_barber_desc);
            holder.name = (TextView) convertView.findViewById(R.id.prebook_barber_name);
            holder.likeNum = (TextView) convertView.findViewById(R.id.prebook_barber_like_num);
            holder.selected = (HightLightButton) convertView.findViewById(R.id.barber_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The selected row's button gets the chosen background and label. Other rows get the
        // normal background and the choose label.
        if (selectPosition == position) {
            holder.selected.setBackgroundResource(R.drawable.btn_prebook_selected);
            holder.selected.setText("已选");
            holder.selected.setClickable(false);
        } else {
            holder.selected.setBackgroundResource(R.drawable.btn_prebook_nor);
            holder.selected.setText("选择Ta");
            holder.selected.setClickable(true);
        }

        final BarberInfoBean bean = barbers.get(position);
        BarberInfoBean.EmployeePrivatePhoto o = bean.getEmployeePrivatePhoto();
        holder.name.setText(bean.getRealName());
        // A null or empty description falls back to a fixed no-introduction text.
        String s = TextUtils.isEmpty(o.getDescription()) ? "暂无介绍" : o.getDescription();
        holder.desc.setText(s);
        holder.likeNum.setText(o.getLikeNum() + "人喜欢");
        ImageLoader.getInstance().displayImage(o.getPhotoUrl(), holder.image);

        // A new listener is set on each bind and captures this bind's position and bean, so a
        // recycled button reports the item it now shows.
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickBarber) {
                    v.setTag(bean);
                    clickBarber.onSelectBarber(v, position);
                }
            }
        });
        // setOnClickListener makes the button clickable again, so the rule that the selected row
        // is not clickable is applied again here.
        holder.selected.setClickable(selectPosition != position);

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
        TextView desc;
        TextView name;
        TextView likeNum;
        HightLightButton selected;
    }

}

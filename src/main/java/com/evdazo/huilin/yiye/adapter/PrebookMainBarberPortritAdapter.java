/*
 * Shows barber portraits as square-ish cells sized from the screen width, marking the selected
 * position with a stroked background and a visible pointer image. Data comes in through add, and
 * clear empties the list. The isRefesh_ flag gates whether a bind starts loading the portrait
 * photo. Rows are recycled through a holder kept in the view tag.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.BarberInfoBean;

import java.util.ArrayList;
import java.util.List;

public class PrebookMainBarberPortritAdapter extends BaseAdapter {
    private Context context;

    public PrebookMainBarberPortritAdapter(Context context) {
        this.context = context;
        // Set here and in add. While it is true, each bind starts a photo load.
        isRefesh_ = true;
    }

    private boolean isRefesh_;

    /**
     * Starts at 0, so the first portrait is highlighted before any selection is made.
     */
    private int selectPosition = 0;

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private List<BarberInfoBean> barberIcons = new ArrayList<BarberInfoBean>();

    /**
     * Empties the list without notifying; the caller must redraw. The load flag is left as it was.
     */
    public void clear() {
        barberIcons.clear();
    }

    public void add(List<BarberInfoBean> barbers) {
        // New data turns photo loading back on for every bind.
        isRefesh_ = true;
        barberIcons.addAll(barbers);
    }

    public int getCount() {
        return barberIcons.size();
    }

    public Object getItem(int position) {
        return barberIcons.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Views holder = null;
        if (null == convertView) {
            holder = new Views();
            convertView = View.inflate(context, R.layout.barber_portrit_image_item, null);
            holder.sharp = (ImageView) convertView.findViewById(R.id.barber_icon_right_sharp);
            holder.icon = (ImageView) convertView.findViewById(R.id.barber_icon);
            holder.image = convertView.findViewById(R.id.barber_icon_layout);
            convertView.setTag(holder);
        } else {
            holder = (Views) convertView.getTag();
        }

        // A quarter of the screen width: 1080 gives 270. The icon's existing params are cast to
        // RelativeLayout.LayoutParams and changed in place, so the icon must sit inside a
        // RelativeLayout.
        int height = Constants.screenWidth / 4;
        RelativeLayout.LayoutParams pas = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
        pas.height = height;

        // INVISIBLE rather than GONE keeps the pointer's space, so selected and unselected cells
        // keep the same layout.
        if (selectPosition == position) {
            holder.image.setBackgroundResource(R.drawable.barber_item_round_stoken_2_bg);
            holder.sharp.setVisibility(View.VISIBLE);
        } else {
            holder.image.setBackgroundColor(Color.parseColor("#DDB5CF"));
            holder.sharp.setVisibility(View.INVISIBLE);
        }
        BarberInfoBean barberInfo = barberIcons.get(position);
        // The photo URL is read from the nested private-photo object, which must be non-null.
        if (isRefesh_)
            ImageLoader.getInstance().displayImage(barberInfo.getEmployeePrivatePhoto().getPhotoUrl(), holder.icon);
        return convertView;
    }

    private static class Views {
        ImageView icon;
        View image;
        ImageView sharp;
    }
}

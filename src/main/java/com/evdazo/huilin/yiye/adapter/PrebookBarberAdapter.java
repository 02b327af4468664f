/*
 * Shows barbers as cells, each with a portrait area whose height is fixed from the screen width
 * when the adapter is built. The cell at the selected position gets a stroked background. Barbers
 * are appended with addBarberData, and each getView call inflates a fresh row, binds the barber's
 * real name and loads the photo from the nested private-photo object.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.BarberInfoBean;

import java.util.ArrayList;
import java.util.List;

public class PrebookBarberAdapter extends BaseAdapter {
    private String TAG = PrebookBarberAdapter.class.getSimpleName();
    private Context context;
    private int height;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectPosition is called and the
     * list is redrawn.
     */
    private int selectPosition = -1;

    public PrebookBarberAdapter(Context context) {
        this.context = context;
        int screenWidth = Constants.screenWidth;
        // Half the screen width times 0.75, with the integer division done first: 1080 gives 540,
        // then 405. Constants.screenWidth must already be set when the adapter is constructed,
        // because this value is never recomputed.
        height = (int) ((screenWidth / 2) * 0.75);
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private List<BarberInfoBean> barbers = new ArrayList<BarberInfoBean>();

    public void addBarberData(List<BarberInfoBean> barbers) {
        // Appends without notifying; the caller must call notifyDataSetChanged.
        this.barbers.addAll(barbers);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == holder) {
            holder = new ViewHolder();
        }

        // The convertView argument is not reused. Each bind inflates a new row and looks up its
        // children again.
        convertView = View.inflate(context, R.layout.prebook_barber_item, null);

        holder.image = (ImageView) convertView.findViewById(R.id.barber_logo);
        holder.name = (TextView) convertView.findViewById(R.id.barber_name);
        holder.age = (TextView) convertView.findViewById(R.id.barber_age);
        holder.addr = (TextView) convertView.findViewById(R.id.barber_addr);

        holder.imageLayout = convertView.findViewById(R.id.barber_image_layout);
        // Width fills the parent, and the height is the one computed in the constructor.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
        );
        holder.imageLayout.setLayoutParams(params);

        // Only the selected cell gets the stroked drawable. Every other cell gets a flat fixed
        // color.
        if (selectPosition == position) {
            convertView.setBackgroundResource(R.drawable.barber_item_round_stoken_bg);
        } else {
            convertView.setBackgroundColor(Color.parseColor("#F0F0F0"));
        }

        final BarberInfoBean barberBean = barbers.get(position);
        // getEmployeePrivatePhoto must return a non-null object, because the photo URL is read
        // from it.
        BarberInfoBean.EmployeePrivatePhoto barberInfo = barberBean.getEmployeePrivatePhoto();

        holder.name.setText(barberBean.getRealName());
        ImageLoader.getInstance().displayImage(barberInfo.getPhotoUrl(), holder.image);

        return convertView;
    }


    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView age;
        TextView addr;
        View imageLayout;
    }

}

/*
 * Builds the fixed menu grid from two parallel arrays of icons and label strings, both indexed by
 * position. The count comes from ICONS, so NAMES must be at least as long and in the same order,
 * or binding throws ArrayIndexOutOfBoundsException. getItem returns the position itself, since an
 * entry carries no data beyond its index.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

/**
 * The nine fixed entries of the home menu grid. The order must match the position switch in
 * HomeActivity's item click listener.
 */
public class HomeMenuAdapter extends BaseAdapter {

	/**
	 * Adding, removing or reordering an entry here means changing NAMES the same way, and also the
	 * position switch that handles clicks.
	 */
	private static final int[] ICONS = { R.drawable.home_ic_food,
			R.drawable.home_ic_entertainment, R.drawable.home_ic_traveling,
			R.drawable.home_ic_hotel, R.drawable.home_ic_shopping,
			R.drawable.home_ic_prebook, R.drawable.home_ic_hotarea,
			R.drawable.home_ic_cuthair, R.drawable.home_ic_pointshop };

	private static final int[] NAMES = { R.string.home_menu_food,
			R.string.home_menu_entertainment, R.string.home_menu_traveling,
			R.string.home_menu_hotel, R.string.home_menu_shopping,
			R.string.home_menu_prebook, R.string.home_menu_hotarea,
			R.string.home_menu_cuthair, R.string.home_menu_pointshop };

	private Context context;

	public HomeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ICONS.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.home_menu_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_home_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_home_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// ICONS and NAMES hold resource ids, so both setters resolve them directly. For example,
		// position 0 shows home_ic_food with the home_menu_food text.
		holder.icon.setImageResource(ICONS[position]);
		holder.name.setText(NAMES[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}

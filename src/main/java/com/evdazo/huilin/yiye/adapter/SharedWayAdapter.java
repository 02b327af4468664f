/*
 * Supplies five fixed share targets, each row showing the icon and the label found at the same
 * index of two parallel arrays.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

public class SharedWayAdapter extends BaseAdapter {

	private Context context;
	/**
	 * names and icons are read at the same position, and getCount uses the length of names, so
	 * both arrays must keep the same length and order.
	 */
	private String[] names = { "新浪", "微信", "朋友圈", "短信", "更多" };
	private int[] icons = { R.drawable.shared_sina, R.drawable.shared_weixin,
			R.drawable.shared_weixin_friends, R.drawable.shared_msg, R.drawable.shared_more };

	public SharedWayAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holders holders;
		// Only a new view inflates the layout and looks up its children; a recycled view carries
		// its holder in the tag.
		if (convertView == null) {
			holders = new Holders();
			convertView = View.inflate(context, R.layout.shared_way_item, null);
			holders.icon = (ImageView) convertView
					.findViewById(R.id.iv_shared_icon);
			holders.name = (TextView) convertView
					.findViewById(R.id.tv_shared_name);
			convertView.setTag(holders);
		} else {
			holders = (Holders) convertView.getTag();
		}
		holders.icon.setImageResource(icons[position]);
		holders.name.setText(names[position]);
		return convertView;
	}

	private class Holders {

		ImageView icon;
		TextView name;
	}
}

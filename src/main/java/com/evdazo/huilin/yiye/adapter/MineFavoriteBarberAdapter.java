/*
 * Lists the user's favourite barbers with a photo, name, description and like count, and appends
 * each loaded page through addData. getView reuses rows through a ViewHolder stored in the view's
 * tag. It rebinds every field, including the photo URL, on each call.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.BarberFavoriteBean;

import java.util.ArrayList;
import java.util.List;

public class MineFavoriteBarberAdapter extends BaseAdapter {
	
	private List<BarberFavoriteBean> favoriteBeans = new ArrayList<BarberFavoriteBean>();
	private Context context;

	public MineFavoriteBarberAdapter(Context context) {
		this.context = context;
	}
	
	public List<BarberFavoriteBean> getFavoriteBeans() {
		return favoriteBeans;
	}

	/**
	 * Appends to the existing list without refreshing the view; callers must call
	 * notifyDataSetChanged afterwards.
	 */
	public void addData(List<BarberFavoriteBean> favoriteBeans) {
		this.favoriteBeans.addAll(favoriteBeans);
	}
	
	@Override
	public int getCount() {
	 
		return favoriteBeans.size();
	}

	@Override
	public Object getItem(int position) {
 
		return favoriteBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
 
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up only when no recycled row is passed in.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.favorite_barbers_list_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.favorite_barber_image);
			holder.name = (TextView) convertView.findViewById(R.id.favorite_barber_name);
			holder.desc = (TextView) convertView.findViewById(R.id.favorite_barber_desc);
			holder.like = (TextView) convertView.findViewById(R.id.favorite_barber_like_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BarberFavoriteBean o = favoriteBeans.get(position);
		holder.name.setText(o.getBarberName());
		holder.desc.setText(o.getDescription());
		// A like count of 5 displays as "5人喜欢".
		holder.like.setText(o.getLikeNum() + "人喜欢");
		// A load is requested on each bind, so a recycled row's image view is pointed at the new
		// barber's photo.
		ImageLoader.getInstance().displayImage(o.getPhotoUrl(),holder.image);
		return convertView;
	}
	
	/**
	 * Declared static so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView desc;
		TextView like;
	}
	
}

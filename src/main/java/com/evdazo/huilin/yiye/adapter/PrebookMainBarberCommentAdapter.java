/*
 * Binds each comment on the chosen barber to a recycled row. A ViewHolder kept as the row's tag
 * holds the four child views, so findViewById runs only when a row is first inflated. The time is
 * formatted by TimeUtil.getTimeString from the comment's add time, and the avatar is loaded
 * asynchronously from getUseUrl. The list is the caller's own, so changes to it show once the
 * adapter is notified.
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
import com.evdazo.huilin.yiye.model.BarberInfoBean;
import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.List;

/**
 * Comments on the chosen barber: user avatar, name, time and text.
 */
public class PrebookMainBarberCommentAdapter extends BaseAdapter {

	private Context context;
	private List<BarberInfoBean.BarberComment> comments;

	public PrebookMainBarberCommentAdapter(Context context, List<BarberInfoBean.BarberComment> comments) {
		this.context = context;
		this.comments = comments;
	}

	@Override
	public int getCount() {
		// The comment list must not be null. An empty list simply shows no rows.
		return comments.size();
	}

	@Override
	public BarberInfoBean.BarberComment getItem(int position) {
		return comments.get(position);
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
			convertView = View.inflate(context, R.layout.barber_other_comments_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.barber_other_comments_avatr);
			holder.name = (TextView) convertView.findViewById(R.id.barber_other_comments_name);
			holder.time = (TextView) convertView.findViewById(R.id.barber_other_comments_time);
			holder.content = (TextView) convertView.findViewById(R.id.barber_other_comments_conetnt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, so a recycled row never keeps text from an earlier
		// comment.
		BarberInfoBean.BarberComment comment = comments.get(position);
		holder.name.setText(comment.getUserName());
		holder.time.setText(TimeUtil.getTimeString(context, comment.getAddTime()));
		holder.content.setText(comment.getDescription());
		// The loader ties the request to this ImageView, so on a recycled row the new avatar
		// replaces the earlier request.
		ImageLoader.getInstance().displayImage(comment.getUseUrl(), holder.avatar);
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		TextView content;
	}
}

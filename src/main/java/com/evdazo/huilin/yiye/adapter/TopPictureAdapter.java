/*
 * Feeds an endless loop of top ad images. getCount reports Integer.MAX_VALUE, and getItem maps a
 * position onto the ad list by modulo, so the same ads repeat as the flow advances. Each bind also
 * sets a click listener that opens that position's ad through OpenPageManager.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.model.ADListBean;

import java.util.List;

/**
 * Top ad pictures for the home ViewFlow. The count is endless so the flow can loop; position
 * modulo the number of ads picks the ad, so the list must not be empty.
 */
public class TopPictureAdapter extends BaseAdapter {

	private Context context;
	private List<ADListBean> adList;

	public TopPictureAdapter(Context context, List<ADListBean> adList) {
		this.context = context;
		this.adList = adList;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public ADListBean getItem(int position) {
		// For example, with 3 ads, position 7 gives 7 % 3 = 1, which is the second ad. An empty
		// list makes the modulo throw ArithmeticException.
		return adList.get(position % adList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView = imageView;
		} else {
			imageView = (ImageView) convertView;
		}
		final ADListBean bean = getItem(position);
		ImageLoader.getInstance().displayImage(bean.getImageUrl(), imageView);
		// The listener is replaced on every bind, so a recycled view always opens the ad it
		// currently shows.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenPageManager.setClickAdImage(context, bean);
			}
		});
		return convertView;
	}
}

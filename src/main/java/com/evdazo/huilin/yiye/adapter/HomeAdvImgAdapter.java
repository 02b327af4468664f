/*
 * Appends ads to its own list through addData, so repeated loads accumulate unless the caller
 * first clears the live list that getmListBeans returns. Neither method notifies the adapter, so
 * the caller must do it. Each cell keeps its ImageView as the view's tag, which skips the
 * findViewById call when the view is recycled.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.ADListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad images of the home page's second header, one image per cell. Ads are appended with
 * addData; the caller clears getmListBeans() before a reload.
 */
public class HomeAdvImgAdapter extends BaseAdapter {

	private List<ADListBean> mListBeans = new ArrayList<ADListBean>();

	private Context context;

	public HomeAdvImgAdapter(Context context) {
		this.context = context;
	}

	public List<ADListBean> getmListBeans() {
		return mListBeans;
	}

	public void addData(List<ADListBean> data) {
		// data must not be null. The list is not cleared here.
		this.mListBeans.addAll(data);
	}

	@Override
	public int getCount() {
		return mListBeans.size();
	}

	@Override
	public ADListBean getItem(int position) {
		return mListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_adv_item, null);
			imageView = (ImageView) convertView.findViewById(R.id.home_adv_img);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		// The loader binds the new URL to the recycled ImageView, so the image shown matches this
		// position.
		ImageLoader.getInstance().displayImage(mListBeans.get(position).getImageUrl(), imageView);
		return convertView;
	}
}

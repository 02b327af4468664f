/*
 * Shows partner icons as image cells, one per bean in the list given to setBeans, and loads each
 * icon URL through the shared image loader. Every getView call inflates a fresh cell with no view
 * reuse, and all items report id 0.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.PartnerListBean;
import com.evdazo.huilin.yiye.widget.HighlightImageView;

import java.util.ArrayList;
import java.util.List;

public class HotImageAdapter extends BaseAdapter {
	
	private List<PartnerListBean> beans = new ArrayList<PartnerListBean>();
	
	
	private Context context;

	public HotImageAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy; changes to it show after the next
	 * refresh.
	 */
	public void setBeans(List<PartnerListBean> beans) {
		this.beans = beans;
	}
	
	
	public List<PartnerListBean> getBeans() {
		return beans;
	}

	@Override
	public int getCount() {
	 
		return beans.size();
	}

	@Override
	public PartnerListBean getItem(int position) {
 
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
 
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.hot_image_item, null);
		HighlightImageView img_hot_image = (HighlightImageView) view.findViewById(R.id.img_hot_image);
		 
		// The loader fetches the icon in the background and fills this cell's image view when the
		// image arrives.
		ImageLoader.getInstance().displayImage(beans.get(position).getIconUrl(), img_hot_image);
		
		return view;
	}

	 

}

/*
 * Lists category names as text cells in the same layout the hot-area list uses, showing at most
 * the first six categories. Each getView call inflates a new cell, and all items report id 0; the
 * list comes from setmCatagoryAll.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.CatagoryAll;

import java.util.ArrayList;
import java.util.List;

public class HotKeyTypeAdapter extends BaseAdapter {
	
	/**
	 * The field is package-private, so classes in this package can read or replace the list
	 * directly.
	 */
	List<CatagoryAll> mCatagoryAll = new ArrayList<CatagoryAll>();
	
	
	private Context context;

	public HotKeyTypeAdapter(Context context) {
		this.context = context;
	}
	
	public void setmCatagoryAll(List<CatagoryAll> mCatagoryAll) {
		this.mCatagoryAll = mCatagoryAll;
	}
	
	
	public List<CatagoryAll> getmCatagoryAll() {
		return mCatagoryAll;
	}

	@Override
	public int getCount() {
	 
		// Ten categories give 6 cells; three give 3.
		return mCatagoryAll.size() <= 6 ? mCatagoryAll.size() : 6;
	}

	@Override
	public CatagoryAll getItem(int position) {
 
		return mCatagoryAll.get(position);
	}

	@Override
	public long getItemId(int position) {
 
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.hot_area_item, null);
		TextView text_hot_area = (TextView) view.findViewById(R.id.text_hot_area);
		final CatagoryAll bizzoneinfo = mCatagoryAll.get(position);
		// A null category shows as an empty label.
		if (bizzoneinfo!=null) {
			text_hot_area.setText(bizzoneinfo.getCatagoryName());
		} else {
			text_hot_area.setText("");
		}
		return view;
	}

	 

}

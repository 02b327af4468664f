/*
 * Lists business-zone names as plain text cells, showing at most the first six zones of the list
 * passed to setBizzoneinfos. Each getView call inflates a new cell, so nothing is carried over
 * between calls.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.model.Bizzoneinfo;

import java.util.ArrayList;
import java.util.List;

public class HotAreaAdapter extends BaseAdapter {
	
	private List<Bizzoneinfo> bizzoneinfos = new ArrayList<Bizzoneinfo>();
	private Context context;

	public HotAreaAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Stores the given list itself, not a copy, so later changes to it show up on the next
	 * refresh.
	 */
	public void setBizzoneinfos(List<Bizzoneinfo> bizzoneinfos) {
		this.bizzoneinfos = bizzoneinfos;
	}
	
	
	public List<Bizzoneinfo> getBizzoneinfos() {
		return bizzoneinfos;
	}

	@Override
	public int getCount() {
	 
		// Caps the count at six: ten zones yield 6 cells, and four zones yield 4.
		return bizzoneinfos.size() <= 6 ? bizzoneinfos.size() : 6;
	}

	@Override
	public Bizzoneinfo getItem(int position) {
 
		return bizzoneinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
 
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.hot_area_item, null);
		TextView text_hot_area = (TextView) view.findViewById(R.id.text_hot_area);
		final Bizzoneinfo bizzoneinfo = bizzoneinfos.get(position);
		// A null entry gives an empty label instead of an exception.
		if (bizzoneinfo!=null) {
			text_hot_area.setText(bizzoneinfo.getbName());
		} else {
			text_hot_area.setText("");
		}
		return view;
	}
}

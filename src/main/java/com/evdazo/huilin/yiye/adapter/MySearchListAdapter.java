/*
 * Shows a list of keyword strings, one TextView per row, from the list passed to the constructor
 * or later to setKeyWords. Both store the caller's list itself, so that list must be non-null and
 * the caller must refresh the list view after replacing it.
 */
package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;

import java.util.ArrayList;
import java.util.List;

public class MySearchListAdapter extends BaseAdapter {

	private Context context;
	private List<String> keyWords = new ArrayList<String>();

	public MySearchListAdapter(Context context,List<String> list) {
		this.context = context;
		// The field's initial ArrayList is replaced by the caller's list, which is used directly.
		this.keyWords = list;
	}

	/**
	 * Swaps in the reference only; it does not call notifyDataSetChanged.
	 */
	public void setKeyWords(List<String> keyWords) {
		this.keyWords = keyWords;
	}

	@Override
	public int getCount() {
		// Both branches give size(), so an empty list gives 0, the same as size().
		return keyWords.size()!=0?keyWords.size():0;
	}

	@Override
	public String getItem(int position) {
		return keyWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TextViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.search_keywords_item,
					null);
			holder = new TextViewHolder();
			holder.tv_keyWords = (TextView) convertView.findViewById(R.id.tv_keywords);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}

		// Each row's text is the keyword at its position, set on every bind so recycled rows show
		// the current word.
		holder.tv_keyWords.setText(keyWords.get(position));

		return convertView;
	}

	private static class TextViewHolder {
		TextView tv_keyWords;
	}

}

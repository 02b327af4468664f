package com.evdazo.huilin.yiye.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.util.List;

/**
 * Provinces (and, through its subclasses, cities and districts) to pick from, sectioned by the
 * first pinyin letter. The list must already be sorted by sort letter; the first row of each letter
 * shows that letter as a section title.
 */
public class ProvinceAdapter extends BaseAdapter {

	private List<SortModel> list;
	private Context context;

	public ProvinceAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Stores the caller's list itself. The caller notifies the adapter afterwards.
	 */
	public void setSortModel(List<SortModel> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = View.inflate(context, R.layout.province_city_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_province_city_title);
			holder.name = (TextView) convertView.findViewById(R.id.tv_province_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortModel model = list.get(position);
		// 该位置是其首字母的第一项时显示字母标题(列表已排好序, 同一字母的行相邻,
		// 所以只看上一行; 结果与 position == getPositionForSection(section) 相同)
		int section = getSectionForPosition(position);
		if (upperFirstLetter(position) == section
				&& (position == 0 || upperFirstLetter(position - 1) != section)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(model.getSortLetters());
		} else {
			holder.title.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		return convertView;
	}

	/**
	 * 根据位置获取首字母的char值
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据首字母的char值获取其第一次出现的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (upperFirstLetter(i) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 该位置首字母的大写, getPositionForSection 按它找
	 */
	private char upperFirstLetter(int position) {
		return list.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	private static class ViewHolder {
		TextView title;
		TextView name;
	}
}

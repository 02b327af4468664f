package com.evdazo.huilin.yiye.adapter;

import android.content.Context;

import com.evdazo.huilin.yiye.widget.listfilter.SortModel;

import java.util.List;

/**
 * Cities to change to, sectioned by the first pinyin letter. The list must already be sorted by
 * sort letter; the first row of each letter shows that letter as a section title.
 */
public class CityChangeAdapter extends ProvinceAdapter {

	public CityChangeAdapter(Context context, List<SortModel> list) {
		super(context, list);
	}
}

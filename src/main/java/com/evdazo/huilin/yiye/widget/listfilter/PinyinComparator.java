package com.evdazo.huilin.yiye.widget.listfilter;

import java.util.Comparator;

/**
 * Orders SortModels by section letter, A to Z, with "#" last, and rows with the same letter by
 * the full pinyin of their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return o1.getPinyin().compareTo(o2.getPinyin());
		}
		// "#" 排在最后
		if (l1.equals("#")) {
			return 1;
		}
		if (l2.equals("#")) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}

package com.evdazo.huilin.yiye.widget.listfilter;

import java.util.Comparator;

/**
 * Orders SortModels by section letter, A to Z, with "#" last. Rows with the same letter keep
 * their order (Collections.sort is stable).
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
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

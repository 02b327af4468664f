package com.evdazo.huilin.yiye.widget.listfilter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音, using pinyin4j, in lower case without tones ("ü" as "v"); other characters are
 * kept as they are. For example "北京" gives "beijing". A word in pinyin4j's word list takes its
 * reading there ("重庆" gives "chongqing"); other characters give their first listed reading.
 */
public class CharacterParser {

	private static CharacterParser sInstance = new CharacterParser();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return sInstance;
	}

	/**
	 * 把一个词转成拼音, e.g. "广州" gives "guangzhou".
	 */
	public String getSelling(String chs) {
		try {
			return PinyinHelper.toHanYuPinyinString(chs, mFormat, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// 上面的格式组合是合法的, 不会走到这里
			return chs;
		}
	}
}

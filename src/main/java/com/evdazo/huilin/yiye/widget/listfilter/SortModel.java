package com.evdazo.huilin.yiye.widget.listfilter;

/**
 * One row of a letter-grouped list: the name shown, a code (province, city or district code)
 * and the section letter, "A" to "Z" or "#".
 */
public class SortModel {

	private String name;
	private String code;
	/** 显示数据拼音的首字母 */
	private String sortLetters;
	/** The name's full pinyin, for ordering within a letter; converted once, when first asked. */
	private String pinyin;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getPinyin() {
		if (pinyin == null) {
			pinyin = CharacterParser.getInstance().getSelling(name);
		}
		return pinyin;
	}
}

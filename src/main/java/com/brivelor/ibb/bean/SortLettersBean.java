/*
 * Holds the letter an item is sorted and grouped under, as a string; Serializable so it can be
 * passed in an Intent.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 按首字母排序的列表项，保存拼音首字母（A-Z 或 #）
 *
 */
public class SortLettersBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sortLetters;// 拼音首字母

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}

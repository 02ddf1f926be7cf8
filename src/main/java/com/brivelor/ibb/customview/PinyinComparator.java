/*
 * Orders friends by their sort letters using plain string comparison, and puts every "#" entry
 * after all the others; two "#" entries compare as equal.
 */
package com.brivelor.ibb.customview;

import com.brivelor.ibb.bean.Friend;

import java.util.Comparator;

/**
 * 好友按首字母排序，"#"（非字母开头）排在最后
 */
public class PinyinComparator implements Comparator<Friend> {

	@Override
	public int compare(Friend o1, Friend o2) {
		boolean other1 = "#".equals(o1.getSortLetters());
		boolean other2 = "#".equals(o2.getSortLetters());
		if (other1 || other2) {
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}

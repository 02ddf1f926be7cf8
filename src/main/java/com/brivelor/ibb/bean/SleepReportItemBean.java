/*
 * Holds one row of the sleep report: a label, a value text and an int index that selects the
 * explanation text. The label and value are set only in the constructor, while type is a public
 * field.
 */
package com.brivelor.ibb.bean;

/**
 * 睡眠报告列表的一行：左边名称，右边数值，type 是说明文字的下标
 *
 */
public class SleepReportItemBean {

	private String left;// 项目名称，如“睡眠时长”
	private String right;// 项目数值，如“7.5小时”
	public int type;// 说明文字下标

	public SleepReportItemBean(String left, String right, int type) {
		this.left = left;
		this.right = right;
		this.type = type;
	}

	public String getLeft() {
		return left;
	}

	public String getRight() {
		return right;
	}
}

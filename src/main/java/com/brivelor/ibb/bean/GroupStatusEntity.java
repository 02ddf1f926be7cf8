/*
 * Wraps one group of call records; the list is stored and returned by reference, with no copy.
 */
package com.brivelor.ibb.bean;

import java.util.List;

/**
 * 呼叫记录分组（一组下的呼叫记录）
 *
 */
public class GroupStatusEntity {

	private List<CallDetailBean> childList;// 组内的呼叫记录

	public List<CallDetailBean> getChildList() {
		return childList;
	}

	public void setChildList(List<CallDetailBean> childList) {
		this.childList = childList;
	}
}

/*
 * Orders chat messages by their tm text parsed as a long, earliest first; a tm that is not a
 * number throws NumberFormatException.
 */
package com.brivelor.ibb.tools;

import com.brivelor.ibb.bean.MessageBean;

import java.util.Comparator;

/**
 * 聊天消息按时间先后排序
 */
public class TimeComparator implements Comparator<MessageBean> {

	@Override
	public int compare(MessageBean lhs, MessageBean rhs) {
		long l = Long.parseLong(lhs.getTm());
		long r = Long.parseLong(rhs.getTm());
		return l < r ? -1 : (l == r ? 0 : 1);
	}
}

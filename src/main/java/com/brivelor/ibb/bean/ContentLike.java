/*
 * Holds one like on a memory post: the liker's nickname and avatar and the time of the like, as
 * strings; Serializable so it can be passed in an Intent.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 记忆内容的一个赞
 *
 */
public class ContentLike implements Serializable {

	private static final long serialVersionUID = 1L;
	/*
	 * {"na":"点赞人昵称","ic":"点赞人头像","tm":"点赞时间"}
	 */
	private String na;// 点赞人昵称
	private String ic;// 点赞人头像
	private String tm;// 点赞时间

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}
}

/*
 * Holds one comment on a memory post: comment id, commenter's nickname and avatar, text and time
 * in seconds. It is Serializable so it can be passed between screens. toString prints every field
 * except the avatar, for logging.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 记忆内容的一条评论
 *
 */
public class ContentComment implements Serializable {

	private static final long serialVersionUID = 1L;
	/*
	 * {"id":"评论id","na":"评论人昵称","ic":"评论人头像","txt":"评论内容","tm":"时间(秒)"}
	 */
	private String id;// 评论id，加载更多时取最小的作为 cmtid
	private String na;// 评论人昵称
	private String ic;// 评论人头像
	private String txt;// 评论内容
	private String tm;// 评论时间(秒)

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	@Override
	public String toString() {
		return "ContentComment [id=" + id + ", na=" + na + ", txt=" + txt + ", tm=" + tm + "]";
	}
}

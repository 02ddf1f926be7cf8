/*
 * Holds one friend request or suggested friend: the other user's id, nickname, avatar, message and
 * a state code, all strings as in the JSON. Unlike most beans here it does not implement
 * Serializable, so it cannot be put into an Intent as it is.
 */
package com.brivelor.ibb.bean;

/**
 * 待验证的好友请求 / 推荐的好友
 *
 */
public class CheckFriend {

	/*
	 * {"id":"对方用户id","na":"昵称","ic":"头像","mes":"留言","state":"0未处理 1等待验证 3已拒绝"}
	 */
	private String id;// 对方用户id
	private String na;// 对方昵称
	private String ic;// 对方头像
	private String mes;// 留言
	private String state;// 状态：0未处理 1等待验证 3已拒绝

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

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}

/*
 * Holds one call record of a pager device as the server sends it: record id, acting user's id,
 * nickname, avatar, state code and a time in seconds, all as strings. It is Serializable so it can
 * be placed in an Intent or Bundle.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 呼叫器的一条呼叫记录（呼叫、响应、完成）
 *
 */
public class CallDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/*
	 * {"dlid":"记录id","uid":"操作用户id","nm":"用户昵称","ic":"用户头像","st":"2呼叫 3响应 4完成","tm":"时间(秒)"}
	 */
	private String dlid;// 记录id，响应/完成时回传给服务器
	private String uid;// 操作用户id
	private String nm;// 用户昵称
	private String ic;// 用户头像地址
	/**
	 * Kept as a string, so states are compared as "2", "3" and "4", not as numbers.
	 */
	private String st;// 状态：2呼叫中 3已响应 4已完成
	private String tm;// 时间(秒)

	public String getDlid() {
		return dlid;
	}

	public void setDlid(String dlid) {
		this.dlid = dlid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}
}

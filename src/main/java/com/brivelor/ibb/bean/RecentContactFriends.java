/*
 * Stores one row per recently chatted friend in the ORMLite table recent_contact_friends, with the
 * friend's account, avatar, nickname and remark and the last message and its time. The friend
 * field has no DatabaseField annotation, so it lives only in memory and is never saved.
 */
package com.brivelor.ibb.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 最近聊天的好友（本地数据库，每个好友一条，保存最后一条消息）
 *
 */
@DatabaseTable(tableName = "recent_contact_friends")
public class RecentContactFriends {

	/**
	 * id = true makes the friend uid the table's id column, so ORMLite looks up, updates and
	 * deletes rows by it and each uid has at most one row.
	 */
	@DatabaseField(id = true)
	private String id;// 好友uid
	@DatabaseField
	private String at;// 好友账号
	@DatabaseField
	private String ic;// 好友头像
	@DatabaseField
	private String nm;// 好友昵称
	@DatabaseField
	private String remark;// 好友备注
	@DatabaseField
	private String msg;// 最后一条消息
	@DatabaseField
	private String time;// 最后一条消息的时间(秒)
	private Friend friend;// 对应的好友，不存数据库

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAt() {
		return at;
	}

	public void setAt(String at) {
		this.at = at;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFriend(Friend friend) {
		this.friend = friend;
	}
}

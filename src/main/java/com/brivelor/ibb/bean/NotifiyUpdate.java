package com.brivelor.ibb.bean;

/**
 * socket 推送的通知（命令 3200）
 *
 */
public class NotifiyUpdate {

	/*
	 * {"ty":"1新内容 2评论 3评论的回复 4点赞 5/9新好友 6新群组 7群成员加入 8群成员退出"}
	 */
	private String ty;// 通知类型

	/**
	 * Text, not a number; "5" and "9" both mean a new friend.
	 */
	public String getTy() {
		return ty;
	}

	public void setTy(String ty) {
		this.ty = ty;
	}

	@Override
	public String toString() {
		return "NotifiyUpdate [ty=" + ty + "]";
	}
}

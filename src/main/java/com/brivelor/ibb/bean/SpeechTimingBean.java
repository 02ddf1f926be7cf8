/*
 * Holds one timed task of the voice assistant: id, reminder time as HH:mm:ss text, reminder
 * content and an on/off state, all strings as sent by the server. It is Serializable for passing
 * between screens.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 语音管家的一条定时任务
 *
 */
public class SpeechTimingBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/*
	 * {"id":"任务id","rem":"提醒时间 HH:mm:ss","des":"提醒内容","sta":"0开 1关"}
	 */
	private String id;// 任务id
	private String rem;// 提醒时间
	private String des;// 提醒内容
	/**
	 * "0" means on and "1" means off, so the usual flag sense is reversed.
	 */
	private String sta;// 状态：0开 1关

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRem() {
		return rem;
	}

	public void setRem(String rem) {
		this.rem = rem;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getSta() {
		return sta;
	}

	public void setSta(String sta) {
		this.sta = sta;
	}
}

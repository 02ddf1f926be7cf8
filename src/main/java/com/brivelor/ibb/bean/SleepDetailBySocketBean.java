/*
 * Serializable holder for one socket message about a device's live readings: an int result flag
 * plus string device id, heart rate, breathing, alert, time and bat values.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 一夜睡眠心率的呼吸数据，Socket协议的
 *
 */
public class SleepDetailBySocketBean implements Serializable{

	private static final long serialVersionUID = 6719584145086160835L;
	//{"z":0/1,"did":"设备ID","bre":"呼吸","hit":"心率","alt":"提醒","tm":"时间"}
	private int z;
	private String did;
	private String hit;
	private String bre;
	private String alt;
	private String tm;
	/**
	 * bat has no key in the format comment above, but it has its own getter and setter.
	 */
	private String bat;
	
	public int getZ() {
		return z;
	}
	public void setZ(int z) {
		this.z = z;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getHit() {
		return hit;
	}
	public void setHit(String hit) {
		this.hit = hit;
	}
	public String getBre() {
		return bre;
	}
	public void setBre(String bre) {
		this.bre = bre;
	}
	public String getAlt() {
		return alt;
	}
	public void setAlt(String alt) {
		this.alt = alt;
	}
	public String getTm() {
		return tm;
	}
	public void setTm(String tm) {
		this.tm = tm;
	}
	/**
	 * Prints only did and alt; the readings are omitted.
	 */
	@Override
	public String toString() {
		return "did="+did+",alt="+alt;
	}
	public String getBat() {
		return bat;
	}
	public void setBat(String bat) {
		this.bat = bat;
	}
}

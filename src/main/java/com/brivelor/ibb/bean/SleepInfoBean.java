/*
 * Holds one interval record of a night's care readings as strings. Comparable lets lists be sorted
 * by the tm string.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 一夜睡眠中间段看护指标
 *
 */
public class SleepInfoBean implements Serializable,Comparable<SleepInfoBean> {
	private static final long serialVersionUID = -6207874901076208774L;
//	[{"devst":"","tm":"yyyy-MM-dd hh:mm:ss","
//	hit":"心率(每隔10分钟一个周期数据的30s的心率均值)","br":"呼吸(每隔10分钟一个周期数据的30s的呼吸均值)"}]，
	private String devst;
	private String hit;
	private String br;
	private String tm;
	
	public String getHit() {
		return hit;
	}
	public void setHit(String hit) {
		this.hit = hit;
	}
	public String getBr() {
		return br;
	}
	public void setBr(String br) {
		this.br = br;
	}
	public String getTm() {
		return tm;
	}
	public void setTm(String tm) {
		this.tm = tm;
	}
	public String getDevst() {
		return devst;
	}
	public void setDevst(String devst) {
		this.devst = devst;
	}
	@Override
	public String toString() {
		return "devst="+devst+",tm="+",hit="+hit+",br="+br;
	}
	//实现排序时重写的方法compareTo
	@Override
	public int compareTo(SleepInfoBean another) {
	    //按时间字符串比较
	    if (another!=null&&another instanceof SleepInfoBean) {
	    	// Compares tm as plain strings, which matches time order only for fixed-width,
	    	// zero-padded timestamps like the format above. A null tm on this object throws
	    	// NullPointerException.
	    	String tm=this.getTm();
	    	String another_tm=another.getTm();
			return tm.compareTo(another_tm);
		}else {
			// A null argument is treated as equal.
			return 0;
		}
	}
}

/*
 * One heart-rate event of a sleep report, filled by SleepReportBean.objectFromString from an sli
 * entry.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.Calendar;

/*
 * 睡眠报告的心率事件
 * */
public class SleepReportHitBean implements Serializable{

	private static final long serialVersionUID = 9131468561005133888L;
	public int hits=0;//心率事件值
	public Calendar hTime=Calendar.getInstance();//实际时间
}

/*
 * One out-of-bed interval, filled by SleepReportBean.objectFromString from an lli entry's lea and
 * bac seconds scaled to milliseconds.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.Calendar;

/*
 * 睡眠报告中的离床信息
 * */
public class SleepReportLeaveBean implements Serializable{

	private static final long serialVersionUID = -3258075505310542951L;
	
	public Calendar start_time=Calendar.getInstance();//离开时间
	public Calendar end_time=Calendar.getInstance();//返回时间
}

/*
 * Weekly speech result holder that adds public string fields for the keys listed below, plus spd,
 * and a list of timing entries to DiscoverListBean.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一周语音结果bean
 *
 */
public class SpeechInfoBean extends DiscoverListBean implements Serializable{
	private static final long serialVersionUID = -1487060177187632774L;
	/*
	 * "tm":"yyyy-MM-dd","wor":"语速","voi":"音量","ton":"语调","spe":"用语规范"}
	 */
	public String wor;
	public String voi;
	public String ton;
	public String spe;
	public String spd;
	
	/**
	 * Starts as an empty list rather than null, so entries can be added directly.
	 */
	public ArrayList<SpeechTimingBean> timings=new ArrayList<SpeechTimingBean>();
	
}

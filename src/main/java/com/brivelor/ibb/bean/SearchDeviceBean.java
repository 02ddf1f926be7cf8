/*
 * Plain serializable holder for one device entry in a device-search reply, with getters and
 * setters mirroring the JSON keys listed below.
 */
package com.brivelor.ibb.bean;

import java.io.Serializable;

/**
 * 搜索设备--通信协议传送的Bean
 */
public class SearchDeviceBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/*
	 * "ic":"电器ID","seq":"SN地址","z":0/1,"nm":"电器名称","vc":"电量"}
	 */
	
	private int z;
	private String ic;
	private String seq;
	private String nm;
	private String vc;
	/**
	 * Leaves z out of the output.
	 */
	@Override
	public String toString() {
		
		return "ic="+ic+","+"seq="+seq+",vc="+vc+",nm="+nm;
	}
	public String getIc() {
		return ic;
	}
	public void setIc(String ic) {
		this.ic = ic;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public int getZ() {
		return z;
	}
	public void setZ(int z) {
		this.z = z;
	}
	public String getNm() {
		return nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
	public String getVc() {
		return vc;
	}
	public void setVc(String vc) {
		this.vc = vc;
	}
	
}

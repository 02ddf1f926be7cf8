/*
 * Describes one hotspot seen by the camera in two forms: readable strings for display, and the raw
 * bytes the camera reported, kept to be sent back when the hotspot is chosen. Equality and hash
 * use only the ssid, so two entries with the same name count as one hotspot in lists and sets,
 * whatever their other fields hold.
 */
package com.brivelor.ibb.bean;

import java.util.Arrays;

/**
 * 摄像头看到的一个 WiFi 热点
 */
public class WifiInfo {
	/** 热点名称 */
	private String ssid;
	/** 热点模式 */
	private String mode;
	/** 加密类型 */
	private String enctype;
	/** 信号强度 */
	private String signal;
	/** 连接状态 1表示已连接 0表示未连接 */
	private String status;
	/** 原始字节，设置热点时发回摄像头 */
	private byte[] bssid;
	/**
	 * The raw mode, encryption, signal and status bytes as reported by the camera, separate from
	 * their string forms above.
	 */
	private byte bmode;
	private byte benctype;
	private byte bsignal;
	private byte bstatus;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setEnctype(String enctype) {
		this.enctype = enctype;
	}

	public void setSignal(String signal) {
		this.signal = signal;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public byte[] getBssid() {
		return bssid;
	}

	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}

	public byte getBmode() {
		return bmode;
	}

	public void setBmode(byte bmode) {
		this.bmode = bmode;
	}

	public byte getBenctype() {
		return benctype;
	}

	public void setBenctype(byte benctype) {
		this.benctype = benctype;
	}

	public void setBsignal(byte bsignal) {
		this.bsignal = bsignal;
	}

	public void setBstatus(byte bstatus) {
		this.bstatus = bstatus;
	}

	/** 热点名称相同即为同一个热点 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WifiInfo)) {
			return false;
		}
		String other = ((WifiInfo) o).ssid;
		// Two entries with a null ssid are equal, which matches hashCode returning 0 for null.
		return ssid == null ? other == null : ssid.equals(other);
	}

	@Override
	public int hashCode() {
		return ssid == null ? 0 : ssid.hashCode();
	}

	@Override
	public String toString() {
		// Arrays.toString prints the bssid bytes themselves instead of the array reference.
		return "WifiInfo [ssid=" + ssid + ", mode=" + mode + ", enctype=" + enctype + ", signal=" + signal
				+ ", status=" + status + ", bssid=" + Arrays.toString(bssid) + ", bmode=" + bmode + ", benctype="
				+ benctype + ", bsignal=" + bsignal + ", bstatus=" + bstatus + "]";
	}
}

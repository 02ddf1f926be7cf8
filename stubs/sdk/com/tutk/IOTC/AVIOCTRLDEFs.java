/*
 * Stand-in for com.tutk.IOTC.AVIOCTRLDEFs of the TUTK IOTC camera SDK, which no registry serves:
 * the IOCTRL message types and the byte layouts of the requests the app sends (little-endian C structs),
 * with only the members the app and the stand-in Camera use.
 */
package com.tutk.IOTC;

public class AVIOCTRLDEFs {

	/** 设置码流质量 SMsgAVIoctrlSetStreamCtrlReq / Resp */
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP = 0x0321;
	/** 热点列表 SMsgAVIoctrlListWifiApReq / Resp */
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
	public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP = 0x0341;
	/** 设置热点 SMsgAVIoctrlSetWifiReq / Resp */
	public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
	public static final int IOTYPE_USER_IPCAM_SETWIFI_RESP = 0x0343;
	/** 云台控制 SMsgAVIoctrlPtzCmd，没有应答 */
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;

	/**
	 * 云台命令：control, speed, point, limit, aux, channel, reserved[2]
	 */
	public static class SMsgAVIoctrlPtzCmd {
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			byte[] result = new byte[8];
			result[0] = control;
			result[1] = speed;
			result[2] = point;
			result[3] = limit;
			result[4] = aux;
			result[5] = channel;
			return result;
		}
	}

	/**
	 * 视频模式/码流质量：int channel, byte mode, reserved[3]
	 */
	public static class SMsgAVIoctrlSetVideoModeReq {
		public static byte[] parseContent(int channel, byte mode) {
			byte[] result = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(channel), 0, result, 0, 4);
			result[4] = mode;
			return result;
		}
	}

	/**
	 * 请求热点列表：reserved[4]
	 */
	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/**
	 * 设置热点：ssid[32], password[32], mode, enctype, reserved[10]
	 */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] result = new byte[76];
			System.arraycopy(ssid, 0, result, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, result, 32, Math.min(password.length, 32));
			result[64] = mode;
			result[65] = enctype;
			return result;
		}
	}

	/**
	 * 热点列表应答里的一个热点：ssid[32], mode, enctype, signal, status
	 */
	public static class SWifiAp {
		public byte[] ssid = new byte[32];
		public byte mode;
		public byte enctype;
		public byte signal;
		public byte status;

		public SWifiAp(byte[] ssid, byte mode, byte enctype, byte signal, byte status) {
			System.arraycopy(ssid, 0, this.ssid, 0, Math.min(ssid.length, 32));
			this.mode = mode;
			this.enctype = enctype;
			this.signal = signal;
			this.status = status;
		}

		/** 结构体的字节数 */
		public static int getTotalSize() {
			return 36;
		}
	}
}

/*
 * Stand-in for com.tutk.IOTC.Packet of the TUTK IOTC camera SDK, which no registry serves:
 * the byte conversions of the IOCTRL structures (little-endian, as the camera sends them),
 * with only the members the app and the stand-in Camera use.
 */
package com.tutk.IOTC;

public class Packet {

	/** 从 offset 起的 4 个字节（小端）转成 int */
	public static final int byteArrayToInt_Little(byte[] data, int offset) {
		return (data[offset] & 0xff)
				| (data[offset + 1] & 0xff) << 8
				| (data[offset + 2] & 0xff) << 16
				| (data[offset + 3] & 0xff) << 24;
	}

	/** int 转成 4 个字节（小端） */
	public static final byte[] intToByteArray_Little(int value) {
		return new byte[] { (byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24) };
	}
}

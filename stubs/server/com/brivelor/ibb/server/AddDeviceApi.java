package com.brivelor.ibb.server;

/**
 * 添加设备: 查找设备、关注设备
 */
class AddDeviceApi {

	static void register() {
	}
}

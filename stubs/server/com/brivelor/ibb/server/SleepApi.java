package com.brivelor.ibb.server;

/**
 * 睡眠设备: 实时数据 (socket 3008)、设备事件 (3007)、某天的睡眠数据、报警响应
 */
class SleepApi {

	static void register() {
	}
}

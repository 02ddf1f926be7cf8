package com.brivelor.ibb.server;

/**
 * 七天睡眠改善计划、分享设备
 */
class PlanApi {

	static void register() {
	}
}

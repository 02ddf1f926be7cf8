package com.brivelor.ibb.server;

/**
 * 睡眠报告
 */
class ReportApi {

	static void register() {
	}
}

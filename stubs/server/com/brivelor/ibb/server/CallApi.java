package com.brivelor.ibb.server;

/**
 * 呼叫器: 呼叫记录、响应呼叫
 */
class CallApi {

	static void register() {
	}
}

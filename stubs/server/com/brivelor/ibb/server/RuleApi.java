package com.brivelor.ibb.server;

/**
 * 通知规则: 条件、行为、事件数据, 用户自定义规则
 */
class RuleApi {

	static void register() {
	}
}

package com.brivelor.ibb.server;

/**
 * 回忆: 内容、评论、点赞
 */
class MemoryApi {

	static void register() {
	}
}

package com.brivelor.ibb.server;

/**
 * 语音管家: 定时、声音
 */
class VoiceApi {

	static void register() {
	}
}

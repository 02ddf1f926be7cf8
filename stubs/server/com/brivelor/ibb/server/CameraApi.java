package com.brivelor.ibb.server;

/**
 * 摄像头与语音管家: 语音管家定时
 */
class CameraApi {

	static void register() {
	}
}

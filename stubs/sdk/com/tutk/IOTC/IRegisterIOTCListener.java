/*
 * Stand-in for com.tutk.IOTC.IRegisterIOTCListener of the TUTK IOTC camera SDK, which no registry serves:
 * the callbacks through which the stand-in Camera reports sessions, channels, frames and IOCTRL responses.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {

	/** 视频帧 */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	/** 视频帧的统计信息 */
	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	/** 会话状态，resultCode 为 Camera.CONNECTION_STATE_* */
	void receiveSessionInfo(Camera camera, int resultCode);

	/** 通道状态，resultCode 为 Camera.CONNECTION_STATE_* */
	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	/** IOCTRL 应答，avIOCtrlMsgType 为 AVIOCTRLDEFs 的 *_RESP */
	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}

/*
 * Stand-in for com.tutk.IOTC.Monitor of the TUTK IOTC camera SDK, which no registry serves:
 * the live-view widget, a plain View here. attachCamera registers it for the camera's frames; it draws
 * the last frame of its channel fitted into its bounds (the stand-in Camera sends a plain frame, there is
 * no real video) and unregisters itself when it leaves the window.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View implements IRegisterIOTCListener {

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();
	private Camera mCamera;
	private int mAVChannel;
	private volatile Bitmap mFrame;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 绑定摄像头的某个通道，接收它的画面 */
	public void attachCamera(Camera camera, int avChannel) {
		mCamera = camera;
		mAVChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = mFrame;
		if (frame == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// 按比例缩放并居中
		float scale = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
		int w = (int) (frame.getWidth() * scale);
		int h = (int) (frame.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		mDst.set(left, top, left + w, top + h);
		canvas.drawBitmap(frame, null, mDst, mPaint);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (avChannel == mAVChannel) {
			mFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}

/*
 * Scans a QR code from the camera preview and opens SearchDeviceActivity with the decoded text in
 * the "result" extra. Once the preview surface exists, the camera starts and one preview frame is
 * requested. onPreviewFrame hands that frame to a background "decode" HandlerThread, which runs
 * the reader and posts success or failure to the main-thread handler. Each failed decode requests
 * exactly one more frame, and a success starts the search page and finishes this one. The camera
 * is released when the surface is destroyed, and the decode thread stops in onDestroy.
 */
package com.brivelor.ibb.activity.scan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.InputDidSearchDeviceActivity;
import com.brivelor.ibb.activity.SearchDeviceActivity;
import com.brivelor.ibb.tools.MyLog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivevel.ibb.R;

import java.io.IOException;

/**
 * 扫描设备二维码：从摄像头预览帧中解码，得到设备串码后进入 SearchDeviceActivity；
 * 右上角进入手动输入串码
 */
@SuppressLint("HandlerLeak")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, View.OnClickListener {
	private static final String TAG = "CaptureActivity";
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Used only from the decode thread through decode(), and reset after every attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	/** 界面线程：解码结果 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				Intent intent = new Intent(CaptureActivity.this, SearchDeviceActivity.class);
				intent.putExtra("result", (String) msg.obj);
				startActivity(intent);
				finish();
				break;
			// Asks for the next frame, so scanning continues until a code is read or the page
			// closes.
			case R.id.decode_failed:
				requestPreviewFrame();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		MyApplication.getInstance().addActivity(this);
		ImageView main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageResource(R.drawable.img_back_on);
		main_left_icon.setOnClickListener(this);
		ImageView main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setImageResource(R.drawable.scan_fromdid);
		main_right_icon.setOnClickListener(this);
		((TextView) findViewById(R.id.tx_TopBarTitle)).setText(R.string.capture_head_title);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

		// start() must come before getLooper(), which waits until the thread's looper is ready;
		// decoding here keeps slow frames off the UI thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		// Opening manual serial input also closes the scanner.
		case R.id.main_right_icon:// 手动输入串码
			startActivity(new Intent(this, InputDidSearchDeviceActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview must be running before a one-shot callback can deliver a frame, so
			// requestPreviewFrame comes last.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			requestPreviewFrame();
		} catch (IOException e) {
			MyLog.e(TAG, e.toString());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			// Setting camera to null turns a later decode failure's requestPreviewFrame into a
			// no-op.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void requestPreviewFrame() {
		if (camera != null) {
			// A one-shot callback is removed after it delivers one frame, so each call here yields
			// at most one onPreviewFrame.
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview size travels as arg1 and arg2, so the decode thread never touches the camera
		// object.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/** 在解码线程中解码一帧 (YUV 预览数据) */
	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame (left 0, top 0, full width and height) with no horizontal
		// flip; for a 640x480 preview the first 307200 bytes, the luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				0, 0, width, height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			MyLog.i(TAG, "decode: " + result.getText());
			// The text is trimmed of surrounding whitespace before it is passed on as the device
			// serial.
			handler.obtainMessage(R.id.decode_succeeded, result.getText().trim()).sendToTarget();
		} catch (ReaderException e) {
			handler.sendEmptyMessage(R.id.decode_failed);
		} finally {
			// Clears the reader's state between frames, whether the decode succeeded or threw.
			reader.reset();
		}
	}

	@Override
	protected void onDestroy() {
		// quit() stops the decode looper and drops any decode messages still queued.
		decodeThread.quit();
		super.onDestroy();
	}
}

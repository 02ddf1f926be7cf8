/*
 * Stand-in for com.tutk.IOTC.Camera of the TUTK IOTC camera SDK (the Java wrapper of IOTCAPIs/AVAPIs),
 * which no registry serves. The camera device is not rebuilt: connect() opens a session to the device of
 * that UID and reports it to the registered listeners; start() opens an AV channel; each IOCTRL request gets
 * its *_RESP, built from the request and from what earlier set requests stored on the device (stream quality,
 * the Wi-Fi network set with its password); the networks the camera sees are a small fixed list. There is
 * no video or audio: startShow delivers one plain frame of the size the stored quality gives.
 * As in the SDK, the callbacks come from the SDK's own thread, in the order of the calls.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs every session, channel and IOCTRL request on one shared daemon thread, and keeps each UID's
 * settings in a static map, so they last for the process and a later Camera with the same UID sees
 * them. The TUTK SDK's sendIOCtrl passes any message type on to the camera, but here only the four
 * types in the switch are handled; any other type is only logged and gets no response.
 * startListening and startSpeaking only log, since this stub has no audio.
 */
public class Camera {

	private static final String TAG = "IOTCamera";

	public static final int DEFAULT_AV_CHANNEL = 0;

	/** receiveSessionInfo / receiveChannelInfo 的状态 */
	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;

	/** 会话模式：本机的设备按局域网连接 */
	private static final int SESSION_MODE_LAN = 2;

	/** 码流质量 AVIOCTRL_QUALITY_MAX(1) ~ AVIOCTRL_QUALITY_MIN(5) 对应的画面大小 */
	private static final int[][] FRAME_SIZES = { { 1280, 720 }, { 960, 540 }, { 640, 360 }, { 480, 270 },
			{ 320, 180 } };
	private static final int QUALITY_MIDDLE = 3;

	/** 热点模式与加密方式 */
	private static final byte WIFIAPMODE_MANAGED = 1;
	private static final byte WIFIAPENC_NONE = 1;
	private static final byte WIFIAPENC_WPA_TKIP = 3;
	private static final byte WIFIAPENC_WPA2_AES = 6;

	/** 摄像头周围能看到的热点（固定的几个） */
	private static final WifiAp[] SURROUNDINGS = {
			new WifiAp("ibb-home", WIFIAPENC_WPA2_AES, 86),
			new WifiAp("TP-LINK_5A3C", WIFIAPENC_WPA2_AES, 64),
			new WifiAp("ChinaNet-8F2D", WIFIAPENC_WPA_TKIP, 47),
			new WifiAp("Guest", WIFIAPENC_NONE, 30) };

	/** SDK 线程：所有会话、通道和 IOCTRL 的处理按调用顺序在这里进行 */
	private static final ExecutorService sSdkThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "IOTC");
			t.setDaemon(true);
			return t;
		}
	});

	/** 设备端保存的状态，按 UID（只在 SDK 线程中访问） */
	private static final Map<String, Device> sDevices = new HashMap<String, Device>();
	/** 已连接的会话（只在 SDK 线程中访问） */
	private static final List<Camera> sSessions = new ArrayList<Camera>();

	private final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final Set<Integer> mChannels = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	private final Set<Integer> mShowing = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>());
	private volatile int mSessionState = CONNECTION_STATE_DISCONNECTED;
	private Device mDevice;

	/** 断开所有会话 */
	public static void uninit() {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				for (Camera camera : new ArrayList<Camera>(sSessions)) {
					camera.closeSession();
				}
			}
		});
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!mIOTCListeners.contains(listener)) {
			mIOTCListeners.add(listener);
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		mIOTCListeners.remove(listener);
	}

	public boolean isSessionConnected() {
		return mSessionState == CONNECTION_STATE_CONNECTED;
	}

	public boolean isChannelConnected(int avChannel) {
		return isSessionConnected() && mChannels.contains(avChannel);
	}

	public int getSessionMode() {
		return isSessionConnected() ? SESSION_MODE_LAN : -1;
	}

	/** 连接 UID 对应的设备：先报告连接中，再报告已连接；已有会话时不再连接 */
	public void connect(final String uid) {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				if (mSessionState != CONNECTION_STATE_DISCONNECTED) {
					return;
				}
				mSessionState = CONNECTION_STATE_CONNECTING;
				reportSession(CONNECTION_STATE_CONNECTING);
				mDevice = sDevices.get(uid);
				if (mDevice == null) {
					mDevice = new Device();
					sDevices.put(uid, mDevice);
				}
				sSessions.add(Camera.this);
				mSessionState = CONNECTION_STATE_CONNECTED;
				Log.i(TAG, "session connected: " + uid);
				reportSession(CONNECTION_STATE_CONNECTED);
			}
		});
	}

	public void disconnect() {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				closeSession();
			}
		});
	}

	/** 打开 AV 通道 */
	public void start(final int avChannel, final String viewAccount, final String viewPasswd) {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				if (!isSessionConnected()) {
					Log.w(TAG, "start channel " + avChannel + ": no session");
					return;
				}
				mChannels.add(avChannel);
				Log.i(TAG, "channel " + avChannel + " started by " + viewAccount);
				for (IRegisterIOTCListener listener : mIOTCListeners) {
					listener.receiveChannelInfo(Camera.this, avChannel, CONNECTION_STATE_CONNECTED);
				}
			}
		});
	}

	public void stop(final int avChannel) {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				mShowing.remove(avChannel);
				mChannels.remove(avChannel);
			}
		});
	}

	/** 开始显示：没有真实视频，按当前码流质量送出一帧纯色画面 */
	public void startShow(final int avChannel) {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				if (!isChannelConnected(avChannel)) {
					Log.w(TAG, "startShow " + avChannel + ": channel not started");
					return;
				}
				mShowing.add(avChannel);
				deliverFrame(avChannel);
			}
		});
	}

	public void stopShow(final int avChannel) {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				mShowing.remove(avChannel);
			}
		});
	}

	/** 没有音频设备：监听和对讲只记日志 */
	public void startListening(int avChannel) {
		Log.i(TAG, "listening on channel " + avChannel + " (no audio)");
	}

	public void stopListening(int avChannel) {
		Log.i(TAG, "stop listening on channel " + avChannel);
	}

	public void startSpeaking(int avChannel) {
		Log.i(TAG, "speaking on channel " + avChannel + " (no audio)");
	}

	public void stopSpeaking(int avChannel) {
		Log.i(TAG, "stop speaking on channel " + avChannel);
	}

	/** 发送 IOCTRL 请求，设备的应答通过 receiveIOCtrlData 送回 */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		sSdkThread.execute(new Runnable() {
			@Override
			public void run() {
				if (!isChannelConnected(avChannel)) {
					Log.w(TAG, "IOCtrl 0x" + Integer.toHexString(type) + ": channel " + avChannel + " not started");
					return;
				}
				switch (type) {
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ:
					setStreamCtrl(avChannel, data);
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ:
					reportIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP, listWifiAp());
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ:
					reportIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP, result(setWifi(data)));
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
					// 云台命令没有应答
					Log.i(TAG, "PTZ control " + data[0] + " speed " + data[1]);
					break;
				default:
					Log.w(TAG, "IOCtrl 0x" + Integer.toHexString(type) + " not supported");
					break;
				}
			}
		});
	}

	/** SMsgAVIoctrlSetStreamCtrlReq：int channel, byte quality；质量 1~5 有效 */
	private void setStreamCtrl(int avChannel, byte[] data) {
		int quality = data[4];
		int ok = -1;
		if (quality >= 1 && quality <= FRAME_SIZES.length) {
			mDevice.quality = quality;
			ok = 0;
		}
		Log.i(TAG, "stream quality of channel " + Packet.byteArrayToInt_Little(data, 0) + ": " + quality);
		reportIOCtrl(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP, result(ok));
		if (ok == 0 && mShowing.contains(avChannel)) {
			deliverFrame(avChannel);
		}
	}

	/** SMsgAVIoctrlListWifiApResp：int number, SWifiAp[number]；已设置的热点 status 为 1 */
	private byte[] listWifiAp() {
		int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
		byte[] resp = new byte[4 + SURROUNDINGS.length * size];
		System.arraycopy(Packet.intToByteArray_Little(SURROUNDINGS.length), 0, resp, 0, 4);
		for (int i = 0; i < SURROUNDINGS.length; i++) {
			WifiAp ap = SURROUNDINGS[i];
			int pos = 4 + i * size;
			byte[] ssid = utf8(ap.ssid);
			System.arraycopy(ssid, 0, resp, pos, Math.min(ssid.length, 32));
			resp[pos + 32] = WIFIAPMODE_MANAGED;
			resp[pos + 33] = ap.enctype;
			resp[pos + 34] = (byte) ap.signal;
			resp[pos + 35] = (byte) (ap.ssid.equals(mDevice.wifiSsid) ? 1 : 0);
		}
		return resp;
	}

	/**
	 * SMsgAVIoctrlSetWifiReq：ssid[32], password[32], mode, enctype。
	 * 热点须在周围的热点中，加密方式须同设备扫描到的；WPA 的密码须 8~63 字节。
	 */
	private int setWifi(byte[] data) {
		String ssid = cString(data, 0, 32);
		String password = cString(data, 32, 32);
		for (WifiAp ap : SURROUNDINGS) {
			if (ap.ssid.equals(ssid)) {
				int len = utf8(password).length;
				if (data[65] != ap.enctype) {
					Log.w(TAG, "set wifi " + ssid + ": wrong encryption type " + data[65]);
					return -1;
				}
				if (ap.enctype != WIFIAPENC_NONE && (len < 8 || len > 63)) {
					Log.w(TAG, "set wifi " + ssid + ": password rejected");
					return -1;
				}
				mDevice.wifiSsid = ssid;
				mDevice.wifiPassword = password;
				Log.i(TAG, "wifi set to " + ssid);
				return 0;
			}
		}
		Log.w(TAG, "set wifi " + ssid + ": not in range");
		return -1;
	}

	private void closeSession() {
		if (mSessionState == CONNECTION_STATE_DISCONNECTED) {
			return;
		}
		mShowing.clear();
		mChannels.clear();
		sSessions.remove(this);
		mSessionState = CONNECTION_STATE_DISCONNECTED;
		reportSession(CONNECTION_STATE_DISCONNECTED);
	}

	/** 一帧纯色画面，大小按设备当前的码流质量 */
	private void deliverFrame(int avChannel) {
		int[] size = FRAME_SIZES[mDevice.quality - 1];
		Bitmap frame = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565);
		frame.eraseColor(0xFF303030);
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			listener.receiveFrameData(this, avChannel, frame);
		}
	}

	private void reportSession(int state) {
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			listener.receiveSessionInfo(this, state);
		}
	}

	private void reportIOCtrl(int avChannel, int type, byte[] data) {
		for (IRegisterIOTCListener listener : mIOTCListeners) {
			listener.receiveIOCtrlData(this, avChannel, type, data);
		}
	}

	/** 结果类应答：int result, reserved[4] */
	private static byte[] result(int result) {
		byte[] resp = new byte[8];
		System.arraycopy(Packet.intToByteArray_Little(result), 0, resp, 0, 4);
		return resp;
	}

	/** 以 0 结尾的定长字符串 */
	private static String cString(byte[] data, int offset, int length) {
		int end = offset;
		while (end < offset + length && data[end] != 0) {
			end++;
		}
		return new String(data, offset, end - offset, StandardCharsets.UTF_8);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** 设备端保存的设置 */
	private static class Device {
		int quality = QUALITY_MIDDLE;
		/** 设备连着的热点，开始时是家里的网络 */
		String wifiSsid = SURROUNDINGS[0].ssid;
		String wifiPassword;
	}

	private static class WifiAp {
		final String ssid;
		final byte enctype;
		final int signal;

		WifiAp(String ssid, byte enctype, int signal) {
			this.ssid = ssid;
			this.enctype = enctype;
			this.signal = signal;
		}
	}
}

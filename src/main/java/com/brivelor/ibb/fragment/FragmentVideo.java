/*
 * Shows one camera device as a pager page: its picture, a saved thumbnail and a connection
 * indicator, with taps opening CameraDetailActivity. initVideoView loads the thumbnail.
 * connectToCamera then takes the camera from the shared MyApplication.cameras cache or creates and
 * caches one, registers this fragment as its listener and, when it is not connected, connects on a
 * background thread. Session-state callbacks arrive in receiveSessionInfo, which posts them to
 * CameraHandler to update the icon and text. stop unregisters the listener and drops the camera
 * and handler references.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.CameraDetailActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.tools.MyLog;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.mivevel.ibb.R;

import java.io.File;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class FragmentVideo extends VpSimpleFragment implements IRegisterIOTCListener {
	/* CONSTANSTS FOR CAMERA */
	private static final String DEF_NAME = "root";
	// Login name and password given to every camera this page creates.
	private static final String DEF_PWD = "root";
	/** 最小的Fragement页面摄像头相关的连接对象 */
	private MyCamera mCamera;
	private String cam_name;
	private String cam_id;
	private String cam_password;
	private Handler handler;
	/** 显示摄像头缩略图的image */
	private ImageView thumb_img;
	/** 显示设备连接状态的ImageView */
	private ImageView connect_status_icon;
	/** 显示设备连接状态的TextView */
	private TextView connect_status_text;

	public FragmentVideo() {
		this.discoverListItem = null;
		this.type = null;
		this.did = null;
	}

	public FragmentVideo(DiscoverListBean disListItem) {
		this.discoverListItem = disListItem;
		this.type = disListItem.getDeviceType();
		this.did = disListItem.getDid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; a later call returns the cached view without reconnecting.
		if (rootView == null && discoverListItem != null) {
			rootView = inflater.inflate(R.layout.descover_video_layout, null);// 加载抽象成的view
			initVideoView(rootView);
		}
		return rootView;
	}

	// Shared by the device picture and the play button. It shows the main wait dialog if one
	// exists, stores the item in share_devices under its did, and opens CameraDetailActivity with
	// that did in a Bundle, request code 0.
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (MainActivity.waitDialog != null) {
				MainActivity.waitDialog.show();
			}
			if (discoverListItem != null) {
				String tmpdid = discoverListItem.getDid();
				if (tmpdid != null) {
					MyApplication.share_devices.put(tmpdid, discoverListItem);
					Intent detailIntent = new Intent(getActivity(), CameraDetailActivity.class);
					Bundle b = new Bundle();
					b.putString("did", tmpdid);
					detailIntent.putExtras(b);
					startActivityForResult(detailIntent, 0);
				}
			}
		}
	};

	/**
	 * 加载界面
	 */
	private void initVideoView(View rootView) {
		big_device_img = (RoundImageView) rootView.findViewById(R.id.big_device_img);
		loadingIcon(discoverListItem.getPic() + "");
		connect_status_icon = (ImageView) rootView.findViewById(R.id.connect_status_icon);
		connect_status_text = (TextView) rootView.findViewById(R.id.connect_status_text);

		big_device_img.setOnClickListener(listener);
		rootView.findViewById(R.id.play_video_img).setOnClickListener(listener);
		thumb_img = (ImageView) rootView.findViewById(R.id.thumb_img);

		// The thumbnail is read from a file before the connection starts, so it does not depend on
		// the camera being reachable.
		getValue();

		handler = new CameraHandler();
		connectToCamera();
		// 判断实时连接状态
		if (mCamera != null && mCamera.isSessionConnected()) {
			connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.strong));
			connect_status_text.setText(getString(R.string.connected));
		} else {
			connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.break_line));
			connect_status_text.setText(getString(R.string.notConnect));
		}
	}

	/**
	 * 获取缩略图
	 * 
	 */
	private void getValue() {
		String filepath = "file://" + Environment.getExternalStorageDirectory().toString() + "/ibb/images/"
				+ discoverListItem.getDid().substring(6) + ".jpg";
		filepath = filepath.substring(7);
		File file = new File(filepath);
		// A missing file leaves thumb_img unchanged; inSampleSize 1 decodes the image at full
		// size.
		if (file.exists()) {
			MyLog.i("VpSimpleFragment", filepath);
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inSampleSize = 1;
			Bitmap bm = BitmapFactory.decodeFile(filepath, newOpts);
			thumb_img.setImageBitmap(bm);
		}
	}

	@Override
	public void stop() {
		// Unregistering keeps the cached camera, which stays in MyApplication.cameras, from
		// calling back into this page.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera = null;
		}
		handler = null;
	}

	/**
	 * 建立连接
	 * 
	 */
	private void connectToCamera() {
		try {
			// The camera id is the did minus its first six characters, the same key used for the
			// thumbnail file and the shared camera cache.
			String did = discoverListItem.getDid().substring(6);
			this.cam_name = DEF_NAME;
			this.cam_id = did;
			this.cam_password = DEF_PWD;
			mCamera = MyApplication.cameras.get(cam_id);
			if (mCamera == null) {
				mCamera = new MyCamera(cam_name, cam_id, cam_password);
				MyApplication.cameras.put(cam_id, mCamera);
			}
			mCamera.registerIOTCListener(this);

			// Connects when either the session or channel 0 is down. The worker re-checks mCamera,
			// so a stop() that ran first makes it skip the connect.
			if (!mCamera.isSessionConnected() || !mCamera.isChannelConnected(0)) {
				new Thread(new Runnable() {
					public void run() {
						if (mCamera != null) {
								mCamera.connect(mCamera.getUID());
								mCamera.startListening(0);
						}
					}
				}).start();
			} else {
				// When the camera is already connected, this branch shows the connecting state,
				// which initVideoView then replaces with connected.
				connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.weak));
				connect_status_text.setText(getString(R.string.connecting));
			}

			// Reached only if nothing above threw; any exception skips this step and is swallowed.
			MyApplication.flagMap.put(did, did);

		} catch (Exception e) {
		}
	}

	@Override
	public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {
		MyLog.d("receiveFrameData", "==arg1= " + arg1 + "  ==arg2= " + arg2);
	}

	@Override
	public void receiveFrameData(Camera arg0, int arg1, Bitmap arg2) {
		MyLog.d("receiveFrameData", "=== " + arg1);
	}

	@Override
	public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3, int arg4, int arg5, int arg6) {
		MyLog.d("receiveFrameInfo", "==arg1= " + arg1 + "  ==arg2= " + arg2 + " =====================");
	}

	@Override
	public void receiveIOCtrlData(Camera arg0, int arg1, int arg2, byte[] arg3) {
		MyLog.d("receiveIOCtrlData", "==arg1= " + arg1 + "  ==arg2= " + arg2 + " =====================");
	}

	@Override
	public void receiveSessionInfo(Camera arg0, int arg1) {
		MyLog.d("receiveSessionInfo", "==arg1= " + arg1);
		// Connecting, connected and state 8 are each packed as CAM_RECEIVE with the state in obj,
		// so the view update runs on CameraHandler's thread.
		Message msg = new Message();
		// 通过返回信息判断建立连接的状态
		if (Camera.CONNECTION_STATE_CONNECTING == arg1) {
			msg.what = CAM_RECEIVE;
			msg.obj = arg1;
		} else if (Camera.CONNECTION_STATE_CONNECTED == arg1) {
			msg.what = CAM_RECEIVE;
			msg.obj = arg1;
		} else if (8 == arg1) {
			msg.what = CAM_RECEIVE;
			msg.obj = arg1;
		}

		handler.sendMessage(msg);
	}

	class CameraHandler extends Handler {
		public CameraHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAM_RECEIVE:
				// Connecting shows weak and connected shows strong; state 8 and any other value
				// show break_line with not connected.
				int status = (int) msg.obj;
				if (status == Camera.CONNECTION_STATE_CONNECTING) {
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.weak));
					connect_status_text.setText(getString(R.string.connecting));
				} else if (status == Camera.CONNECTION_STATE_CONNECTED) {
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.strong));
					connect_status_text.setText(getString(R.string.connected));
				} else if (status == 8) {
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.break_line));
					connect_status_text.setText(getString(R.string.notConnect));
				} else {
					connect_status_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.break_line));
					connect_status_text.setText(getString(R.string.notConnect));
				}
				break;
			default:
				break;
			}
		}
	}
}

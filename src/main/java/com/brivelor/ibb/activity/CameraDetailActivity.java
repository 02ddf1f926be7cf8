/*
 * Shows a live view of one networked camera chosen by the "did" intent extra; the user can pan it
 * by swiping, toggle audio listening, hold a button to talk, and share a screenshot through WeChat
 * or an in-app memory post. onCreate registers the WeChat API and builds the popup menu entries.
 * initView then resolves the device bean, finds or creates a MyCamera shared through
 * MyApplication.cameras, and connects it to the Monitor view. Incoming frames refresh cur_bitmap
 * at most once per five-second window set by the handler runnable, and killCamera saves that
 * bitmap before releasing the camera.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.MyAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.fragment.VpSimpleFragment;
import com.brivelor.ibb.tools.BitmapTools;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.Util;
import com.brivelor.ibb.tools.weiXinUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.mivevel.ibb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click, touch, menu-item and IOTC listener, so every callback reads and writes
 * the same mCamera, flag and cur_bitmap fields.
 */
public class CameraDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		IRegisterIOTCListener, AdapterView.OnItemClickListener {
	public static final String FLAG = "camera";
	private static final String DEF_NAME = "root";
	private static final String DEF_PWD = "root";
	public static final String TAG = "CameraDetailActivity";
	public static final int REQUESTCODE = 10086;
	private DiscoverListBean bean = null;
	/**
	 * Static, so it is shared by every instance; goback sets it to null, after which showLoading
	 * and killCamera no longer show a dialog.
	 */
	public static Dialog waitDialog = null;
	/**
	 * Gate for frame capture: receiveFrameData keeps a frame only while this is false, and the
	 * runnable clears it every five seconds.
	 */
	private boolean flag = false;
	private Button speak_bt;
	/**
	 * Latest frame kept for the snapshot that killCamera writes to external storage.
	 */
	private Bitmap cur_bitmap = null;
	private Handler mHandler = new Handler();
	/**
	 * Starts false, so the first tap on turnOn stops listening; each later tap flips between
	 * stopping and starting.
	 */
	private boolean isListener = false;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private ImageView turnOn;
	private PopupWindow pop;
	private Monitor monitor;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;
	private TextView yunyanName;
	private RoundImageView device_icon;
	private String cam_name;
	private String cam_id;
	private String cam_password;
	public MyCamera mCamera;
	private GestureDetector mGestureDetector;
	ArrayList<PopAdapterBean> popWindowList = new ArrayList<PopAdapterBean>();
	Map<String, ArrayList<String>> maps = new HashMap<String, ArrayList<String>>();
	public static final String QUALITY = "quality";
	private RelativeLayout titleBar;
	private MyAdapter adapter;


	/** 微信开发API **/
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private static final String APP_ID = "YOUR_WX_APP_ID";

	@Override
	public int getContentViewResourceID() {
		return R.layout.activity_camera_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The menu entries are filled before the views so the popup adapter built in onclicks
		// already has all four items.
		super.onCreate(savedInstanceState);
		// 微信API初始化
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		loadData();
		initView();

		// Closes the loading dialog left open by the calling screen before this screen creates its
		// own.
		if (MainActivity.waitDialog != null) {
			MainActivity.waitDialog.cancel();
		}
		CameraDetailActivity.waitDialog = DialogFactory
				.createDialogForLoadingSameStyle(this);
	}

	@Override
	protected void onResume() {
		// Starts the five-second flag reset loop only while the screen is visible; onPause removes
		// it so frames stop being re-captured in the background.
		mHandler.post(runnable);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mHandler.removeCallbacks(runnable);
		super.onPause();
	}
	/**
	 * Finishes the screen instead of sending the task to the back, so the camera teardown in
	 * onDestroy runs.
	 */
	@Override
	public boolean moveTaskToBack(boolean nonRoot) {
		finish();
		return false;
	}


	/**
	 * Order matters: the view is attached and this listener registered before the session
	 * connects, so the first frames reach both the Monitor and receiveFrameData. Any failure is
	 * only logged, leaving the view blank.
	 */
	private void connectToCamera() {
		try {
			monitor.attachCamera(mCamera, Camera.DEFAULT_AV_CHANNEL);
			mCamera.registerIOTCListener(this);
			if (mCamera.isSessionConnected() == false) {
				// Reuses a session already open from an earlier visit, since MyCamera objects are
				// kept in MyApplication.cameras between screens.
				mCamera.connect(mCamera.getUID());
			}
			MyLog.e(cam_id + "", mCamera.getUID());
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, CameraDetailActivity.DEF_NAME,
					mCamera.getPassword());
			mCamera.startShow(Camera.DEFAULT_AV_CHANNEL);
		} catch (Exception e) {
			MyLog.e("----- camera -----", e.toString());
		}
	}

	/**
	 * Needs the "did" extra to resolve bean; initCamera reads bean directly.
	 */
	private void initView() {
		final String tmpdid = getIntent().getStringExtra("did");
		if (tmpdid != null) {
			bean = MyApplication.share_devices.get(tmpdid);
		}
		titleBar = (RelativeLayout) findViewById(R.id.bar);
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(this.getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setImageDrawable(this.getResources().getDrawable(
				R.drawable.more_button_status));
		main_right_icon.setOnClickListener(this);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.hoyi_camera));

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));
		yunyanName = (TextView) findViewById(R.id.yunyanName);
		device_icon = (RoundImageView) findViewById(R.id.device_icon);

		turnOn = (ImageView) findViewById(R.id.turnOn);
		turnOn.setOnClickListener(this);

		monitor = (Monitor) findViewById(R.id.monitor);
		mGestureDetector = new GestureDetector(this, og);
		monitor.setOnTouchListener(ot);
		speak_bt = (Button) findViewById(R.id.speak_bt);
		speak_bt.setOnTouchListener(this);

		if (bean != null) {
			String name = bean.getNm();
			// Falls back to the generic camera label when the stored name is empty or the literal
			// text "null".
			if (name != null && "".equals(name) || "null".equals(name)) {
				name = getString(R.string.camera);
			}
			yunyanName.setText(name);
			ImageLoader.getInstance().displayImage(bean.getPic(), device_icon);
		}

		initCamera();
		if (mCamera != null ) {
			connectToCamera();
		}
	}

	/**
	 * Drops the first six characters of the device id to get the camera id; for a 20-character did
	 * this leaves a 14-character id. An existing MyCamera under that id is reused, otherwise a new
	 * one with the default name and password is created and stored for later screens.
	 */
	private void initCamera() {
		cam_name = DEF_NAME;
		cam_id = bean.getDid().substring(6);
		cam_password = DEF_PWD;
		if(MyApplication.cameras.size() > 0){
			mCamera = MyApplication.cameras.get(cam_id);
			if (mCamera != null) {
				MyLog.e(TAG, "mcamera="+mCamera.getName());
			}
		}
		if (mCamera == null) {
			mCamera = new MyCamera(cam_name, cam_id, cam_password);
			MyApplication.cameras.put(cam_id, mCamera);
			MyLog.e(TAG, "mcamera="+mCamera.getName());
		}
	}

	@Override
	public void onDestroy() {
		goback();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.turnOn:
			// After onLowMemory has run killCamera, mCamera is null and the audio toggle does
			// nothing.
			if (mCamera == null) {// 内存不足时摄像头已释放
				break;
			}
			if (!isListener) {
				turnOn.setImageDrawable(this.getResources().getDrawable(
						R.drawable.yunyan_off));
				mCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
				isListener = true;
			} else {
				turnOn.setImageDrawable(this.getResources().getDrawable(
						R.drawable.yunyan_on));
				mCamera.startListening(Camera.DEFAULT_AV_CHANNEL);
				isListener = false;
			}
			break;
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_icon: {
			this.onclicks();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Push-to-talk: pressing starts sending microphone audio and releasing stops it. Returning
		// false lets the button keep its normal pressed-state handling.
		if (v.getId() == R.id.speak_bt && mCamera != null) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mCamera.startSpeaking(Camera.DEFAULT_AV_CHANNEL);
			}
		}
		return false;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Keeps only the first non-empty frame in each window; later frames are ignored until the
		// runnable resets flag.
		if (flag != true && bmp != null && bmp.getHeight() > 0
				&& bmp.getWidth() > 0) {
			cur_bitmap = bmp;
			flag = true;
		}
		System.gc();
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		switch (avIOCtrlMsgType) {
		default:
			break;
		}

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	/** 手势控制云台 **/
	View.OnTouchListener ot = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	GestureDetector.OnGestureListener og = new GestureDetector.OnGestureListener() {

		// Horizontal swipes need more than 100 pixels and a speed over 100; vertical swipes need
		// only 20 pixels and a speed over 50.
		private int verticalMinistance = 100;
		private int minVelocity = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent m1, MotionEvent m2, float velocityX,
				float velocityY) {
			// Horizontal checks come first, so a diagonal swipe that meets both thresholds pans
			// sideways. For example, a start x of 400 and an end x of 250 gives 150, which is over
			// 100, so with velocityX of -800 the left command is sent.
			if (m1.getX() - m2.getX() > verticalMinistance
					&& Math.abs(velocityX) > minVelocity) {
				// PTZ_LEFT:
				if (mCamera != null) {
					byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3,
							(byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, msg);
				}
			} else if (m2.getX() - m1.getX() > verticalMinistance
					&& Math.abs(velocityX) > minVelocity) {
				// PTZ_RIGHT:
				if (mCamera != null) {
					byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6,
							(byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, msg);
				}
			} else if (m1.getY() - m2.getY() > 20
					&& Math.abs(velocityY) > 50) {
				// PTZ_DOWN:
				if (mCamera != null) {
					byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2,
							(byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, msg);
				}
			} else if (m2.getY() - m1.getY() > 20
					&& Math.abs(velocityY) > 50) {
				// PTZ_UP:
				if (mCamera != null) {
					byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1,
							(byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
					mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND, msg);
				}
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	};

	// 弹出详情页面
	@SuppressLint("NewApi")
	private void onclicks() {
		// The menu button toggles the popup: a second press while it is showing closes it.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		} else {
			int screedWidth = Util.getScreenWidth(this);
			// Popup width is half the screen plus 120 pixels; on a 1080-pixel screen that is 540 +
			// 120 = 660.
			int width = (screedWidth / 2) + 120;
			ListView listview = new ListView(this);
			listview.setCacheColorHint(Color.parseColor("#00000000"));
			listview.setDivider(new ColorDrawable(Color.parseColor("#C3C8CE")));
			listview.setDividerHeight(2);
			pop = new PopupWindow(listview, width, LayoutParams.WRAP_CONTENT,
					true);
			pop.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#C3C8CE")));
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			// This background replaces the one set just above, so the popup shows the translucent
			// dark color.
			pop.setBackgroundDrawable(dw);
			adapter = new MyAdapter(this, popWindowList, pop);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
			int titleBarHeight = titleBar.getHeight();
			int rightButtonHeight = main_right_icon.getHeight();
			// Offsets the dropdown by the gap between the icon and the bar's bottom edge; a
			// 96-pixel bar with a 48-pixel icon gives (96 - 48) / 2 = 24.
			int marginHeight = (titleBarHeight - rightButtonHeight) / 2;
			pop.showAsDropDown(main_right_icon, 20, marginHeight);

		}
	}

	/**
	 * The type strings set here ("nao", "friend", "weixin", "setting") are the keys that
	 * onItemClick dispatches on.
	 */
	private void loadData() {
		PopAdapterBean bean = new PopAdapterBean("nao",
				getString(R.string.shareToMemorry), R.drawable.share_nao);
		popWindowList.add(bean);

		PopAdapterBean bean1 = new PopAdapterBean("friend",
				getString(R.string.shareToFriends), R.drawable.share_friend);
		popWindowList.add(bean1);

		PopAdapterBean bean2 = new PopAdapterBean("weixin",
				getString(R.string.shareToChat), R.drawable.share_weixin);
		popWindowList.add(bean2);

		PopAdapterBean bean3 = new PopAdapterBean("setting",
				getString(R.string.action_settings),
				R.drawable.tab_setting_selected);
		popWindowList.add(bean3);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ("nao".equals(popWindowList.get(position).getType().trim())) {
			shareImage("nao");
		} else if ("weixin".equals(popWindowList.get(position).getType().trim())) {
			shareImage("weixin");
		} else if ("friend".equals(popWindowList.get(position).getType().trim())) {
			shareImage("friend");
		} else if ("share".equals(popWindowList.get(position).getType().trim())) {
		} else if ("setting".equals(popWindowList.get(position).getType().trim())) {
			// Settings get both the full device id and the shortened camera id. The result comes
			// back in onActivityResult under REQUESTCODE.
			final String tmpdid = bean.getDid();
			if (tmpdid != null) {
				Intent settingCall = new Intent(this,SettingCamActivity.class);
				settingCall.putExtra("tmpdid",tmpdid);
				settingCall.putExtra("did",cam_id);
				Log.e("CameraDetailActivity","tmpdid");
				startActivityForResult(settingCall, REQUESTCODE);
			}
		}

		// The popup closes after any choice, including ones that start another screen.
		if (pop != null) {
			pop.dismiss();
		}
	}

	/**
	 * 分享到朋友圈或聊天界面
	 * @param type (nao,weixin,friend, )
	 */
	private void shareImage(final String type) {
		// Only the in-app "nao" share works without WeChat installed; the two WeChat targets just
		// show a toast.
		if (!api.isWXAppInstalled() && !type.equals("nao")) {
			Toast.makeText(this, R.string.tip_wx_notinstall,Toast.LENGTH_SHORT).show();
		} else {
			UIHelper.addScreenShot(this, new ScreenShotView.OnScreenShotListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onComplete(Bitmap bm) {
					
					// 取得剪切好的照片
					String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
					// WeChat shares read the image from the fixed share path and attach a 150 by
					// 150 thumbnail scaled from it. "friend" posts to the timeline and "weixin" to
					// a chat.
					if (type.equals("friend") || type.equals("weixin")) {
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(mCutImagePath);

						// 创建一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						// 生成一个压缩的缩略图
						Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
						// The full-size bitmap is released once the thumbnail is made; the
						// thumbnail is passed to bmpToByteArray with true.
						bmp.recycle();
						msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);

						// 构造一个Req
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						if (type.equals("friend")) { //微信朋友圈入口
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
						} else {  //微信好友入口
							req.scene = SendMessageToWX.Req.WXSceneSession;
						}
						// 调用api接口发送数据到微信
						api.sendReq(req);		
					}else if(type.equals("nao")){
						Intent intent = new Intent(CameraDetailActivity.this, MemoryPublishContentActivity.class);
						intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
						// Writes the captured bitmap to the share path before the publish screen
						// opens, so that screen finds the file it was given. A write failure is
						// only printed, and the screen still opens.
						try {
							ImageUtils.saveImageToSD(
									CameraDetailActivity.this,
									ScreenShotView.TEMP_SHARE_FILE_NAME,
									bm, 100);
						} catch (IOException e) {
							e.printStackTrace();
						}
						startActivity(intent);
					}

				}
			});
			
		}
	}
	
	private String buildTransaction(final String type) {
		// Tags each WeChat request with a unique transaction id made from the type and the current
		// time; "img" at 12345 ms gives "img12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	

	/**
	 * Releases the camera in a fixed order: save the last frame, stop callbacks, stop audio out
	 * and in, stop video, stop the channel, then disconnect. It clears mCamera so a later call
	 * does nothing. Errors are logged, and a failed snapshot save is ignored so teardown
	 * continues.
	 */
	private void killCamera() {

		if (CameraDetailActivity.waitDialog != null) {
			CameraDetailActivity.waitDialog.show();
		}
		try {
			if (mCamera != null) {
				try {
					if (cur_bitmap != null && cur_bitmap.getHeight() > 0
							&& cur_bitmap.getWidth() > 0) {
						// The snapshot file is named by the camera UID under ibb/images on
						// external storage, so each camera keeps one latest picture.
						BitmapTools.saveBitmapToSDCard(cur_bitmap,
								Environment.getExternalStorageDirectory()
										.toString() + "/ibb/images/",
								mCamera.getUID());
					}
				} catch (Exception e) {
				}
				mCamera.unregisterIOTCListener(this);
				mCamera.stopListening(Camera.DEFAULT_AV_CHANNEL);
				mCamera.stopSpeaking(Camera.DEFAULT_AV_CHANNEL);
				mCamera.stopShow(Camera.DEFAULT_AV_CHANNEL);
				mCamera.stop(Camera.DEFAULT_AV_CHANNEL);
				mCamera.disconnect();
				mCamera = null;
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK from settings, the title shows the new "deviceName" and the same data is
		// passed to the parent with VpSimpleFragment.Refresh as the result code.
		Log.e("CameraDetailActivity", "123requestCode="+requestCode+";resultCode="+resultCode);
		switch (requestCode) {
		case REQUESTCODE:
			switch (resultCode) {
			case RESULT_OK:
				String name = data.getStringExtra("deviceName");

				tx_TopBarTitle.setText(name);
				setResult(VpSimpleFragment.Refresh, data);   //返回父Acticity对应的标签
				Log.e("CameraDetailActivity", "123");
				break;
			}
			break;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Frees caches first, then releases the camera, so the audio toggle and talk button stop
		// acting.
		CacheTools.clearAppCache(CameraDetailActivity.this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader != null) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
		System.gc();
		// 杀camera
		killCamera();
		android.util.Log.w("---get memeory----", "---get memory-----");
	}

	/**
	 * Runs killCamera off the main thread between showing and hiding the loading dialog, then
	 * finishes the screen.
	 */
	private class ServiceAysnTask extends AsyncTask<Object, Object, String> {
		private CameraDetailActivity serviceClass;

		public ServiceAysnTask(CameraDetailActivity serviceC, String method) {
			this.serviceClass = serviceC;
		}

		/**
		 * 重写AsyncTask中的后台运行方法
		 */
		@Override
		protected String doInBackground(Object... params) {
			if (serviceClass != null
					&& serviceClass instanceof CameraDetailActivity) {
				serviceClass.killCamera();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (serviceClass != null
					&& serviceClass instanceof CameraDetailActivity) {
				serviceClass.showLoading(false);
				serviceClass.actiFinish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (serviceClass != null
					&& serviceClass instanceof CameraDetailActivity) {
				serviceClass.showLoading(true);
			}
		}

	}

	/**
	 * Does nothing once waitDialog is null, which is the case after goback.
	 */
	public void showLoading(boolean isshow) {
		if (CameraDetailActivity.waitDialog != null) {
			if (isshow) {
				CameraDetailActivity.waitDialog.show();
			} else {
				CameraDetailActivity.waitDialog.cancel();
			}
		}
	}

	// 关闭activity
	public boolean backing = false;

	/**
	 * The backing flag makes teardown start only once. The camera is released on a new thread so
	 * onDestroy does not wait for the disconnect, and the static dialog is cleared first so
	 * killCamera does not try to show it.
	 */
	public void goback() {
		if (backing == false) {
			backing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					CameraDetailActivity.waitDialog = null;
					killCamera();
				}
			}).start();

		}
	}

	public void actiFinish() {
		finish();
	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Reopens the capture window so receiveFrameData can take a fresh frame, then
			// schedules the next reset 5000 ms later.
			CameraDetailActivity.this.flag = false;
			mHandler.postDelayed(this, 5000);
		}
	};

	/**
	 * Connects and starts video for the camera it is given, using its own mCamera field instead of
	 * the activity's. It skips connect when the session mode is 2 and only logs failures.
	 */
	class GetCameraImageThread implements Runnable {
		private MyCamera mCamera;

		public GetCameraImageThread(MyCamera camera) {
			mCamera = camera;
		}

		public void run() {

			// connectToCamera
			try {
				if (mCamera.getSessionMode() != 2) {
					mCamera.connect(mCamera.getUID());
				}
				mCamera.start(Camera.DEFAULT_AV_CHANNEL, CameraDetailActivity.DEF_NAME,
						mCamera.getPassword());
				mCamera.startShow(Camera.DEFAULT_AV_CHANNEL);
			} catch (Exception e) {
				MyLog.i("CameraDetailActivity", e.toString());
			}
		}

	}

}

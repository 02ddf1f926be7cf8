/*
 * Lists the Wi-Fi access points a camera can see and lets the user join it to one. initData looks
 * up the camera by the "did" extra, registers this activity as its IOTC listener and sends the
 * list request while a loading dialog shows. receiveIOCtrlData parses the list reply into wifiList
 * and the set-Wi-Fi reply into a result, and posts each as a Message to mHandler, which closes the
 * dialog, refreshes the adapter or shows a toast. Tapping a row asks for a password and sends the
 * set request; setSsid carries the chosen name from that tap to the reply so a success can be
 * saved under "wifi_" plus did.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.adapter.WifiListViewAdapter;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.bean.WifiInfo;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.mivevel.ibb.R;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class SettingCameraWifiActivity extends Activity implements View.OnClickListener,IRegisterIOTCListener {

	/**
	 * Codes carried in Message.arg1 and switched on in mHandler.
	 */
	public static final int NOT_C_WIFILIST = 1;
	public static final int SET_WIFI_FAIL = -2;
	public static final int SET_WIFI_SUCCESS = 2;
	/**
	 * LOGE 打印Log
	 */
	public final static String TAG = "CameraDetailActivity";
	public static final String T = "CameraDetailActivity";
	public static final String QUALITY = "quality";
	public static final String WIFI = "wifi";
	private ListView wifiListView;
	/**
	 * Filled by the list reply and shared with the adapter; item taps rewrite each entry's status.
	 */
	private List<WifiInfo> wifiList = new ArrayList<WifiInfo>();
	private WifiListViewAdapter mAdapter;
	private Dialog mDialog;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private AppPreference appPreference;
	private TextView main_right_text;
	private TextView tx_TopBarTitle;
	
	MyCamera mCamera = null;
	private String did = "";
	/** 正在设置的热点名称，设置成功后保存 */
	private String setSsid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_camerasetting_layout);
		// Created before initData because sendGetWifiListCMD shows it straight away.
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		initData();
		initview();
		super.onCreate(savedInstanceState);
	}
	private void initview() {//UI操作必须在主线程中完成
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText("WIFI "+getString(R.string.hujiaoqishezhi));
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(R.string.submit);
		main_right_text.setOnClickListener(this);
		wifiListView = (ListView) findViewById(R.id.mWifiListView);
		mAdapter = new WifiListViewAdapter(SettingCameraWifiActivity.this, wifiList);
		wifiListView.setAdapter(mAdapter);
		wifiListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						// vh is the row's tag as set by WifiListViewAdapter; its checkbox is
						// checked directly after the data refresh.
						WifiListViewAdapter.ViewHolder vh = (WifiListViewAdapter.ViewHolder) view.getTag();
						// Marks only the tapped entry with status "1" and all others "0", e.g.
						// tapping position 2 of four entries gives 0,0,1,0.
						for (int i = 0; i < wifiList.size(); i++) {
							wifiList.get(i).setStatus(i == position ? "1" : "0");
						}
						mAdapter.updateData(wifiList);
						vh.wifi_checkbox.setChecked(true);
						final WifiInfo wifiInfo = (WifiInfo) wifiListView.getAdapter().getItem(position);
						final LinearLayout setPasswordDialogView = (LinearLayout)LayoutInflater.from(SettingCameraWifiActivity.this).inflate(R.layout.dialog_setwifipassword_layout, null);
						new AlertDialog.Builder(SettingCameraWifiActivity.this)
								.setTitle(getString(R.string.connecting)+wifiInfo.getSsid() + "?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setView(setPasswordDialogView)
								.setPositiveButton(getString(R.string.dateDialog_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												 EditText wifi_password = (EditText) setPasswordDialogView.findViewById(R.id.wifi_password);
												 String p = wifi_password.getText().toString();
												 // The typed password is converted to the fixed
												 // 32-byte field the request carries.
												 byte[] password = getPassword(p);
												 // Stored before sending so the SETWIFI reply handler
												 // can report this name on success.
												 setSsid = wifiInfo.getSsid();
												 
												 // Sends the raw SSID bytes, not the trimmed string,
												 // plus the mode and encryption bytes exactly as the
												 // camera listed them.
												 mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 
														 AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, 
														 AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
														 .parseContent(wifiInfo.getBssid(),
																 	   password, 
																 	   wifiInfo.getBmode(),
																 	   wifiInfo.getBenctype()));
												 
											}
										})
								.setNegativeButton(getString(R.string.cancel), null).create()
								.show();
					}
				});
	}

	private void initData() {
		appPreference = AppPreference.getAppPreference(this);
		did = getIntent().getStringExtra("did");
		mCamera = MyApplication.cameras.get(did);
		// Registered before the request is sent so the list reply reaches receiveIOCtrlData.
		mCamera.registerIOTCListener(this);
		
		sendGetWifiListCMD();
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.main_left_icon:
			finish();
			break;
		}
	}
	

	/**
	 * Created with the activity on the main thread, so handleMessage does the UI work for replies
	 * that arrive through the SDK callback.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Switches on arg1, not what; messages from receiveIOCtrlData set only arg1 and obj.
			switch (msg.arg1) {
			case NOT_C_WIFILIST:
				mDialog.cancel();
				mDialog.dismiss();
				// Redraws with whatever the parser appended, and runs even when the reply held no
				// entries.
				mAdapter.updateData(wifiList);
				break;
			case SET_WIFI_FAIL:
				Toast.makeText(getApplicationContext(), getString(R.string.fail), Toast.LENGTH_SHORT).show();
				break;
			case SET_WIFI_SUCCESS:
				Toast.makeText(getApplicationContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
				if(msg.obj!=null){
					// obj is the SSID set by the reply parser; it is saved under wifi_<did>, e.g.
					// did X gives key wifi_X.
					appPreference.commitString(WIFI+"_"+did, msg.obj.toString());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 主要对SDK回调传来的数据进行处理，
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int cmd, byte[] data) {
		switch (cmd) {
		/*
		 * 首先是请求WiFi设备的热点列表，当回调返回这个cmd指令时，解析字节数据，将解析后的数据添加到列表list中，
		 * 这里用到的是AVIOCTRLDEFs类。
		 */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
		{
			// Reply layout: a 4-byte count, then cnt entries of size bytes each, starting at
			// offset 4.
			int cnt = Packet.byteArrayToInt_Little(data, 0);// 热点的个数
			int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();//每个热点的结构体的总大小
			// 40 bytes is room for the count plus one 36-byte entry; shorter or zero-count replies
			// skip parsing but still post NOT_C_WIFILIST.
			if (cnt > 0 && data.length >= 40) {//开始循环解析每个热点信息
				int pos = 4;//字节数组下标 开始的地方是从4开始(除去4个字节的个数)
				// Entry i starts at 4 + i*size, and the loop stops before an entry whose 36 read
				// bytes would pass data.length; e.g. for i = 1 the SSID spans bytes 4+size to
				// 35+size.
				for (int i = 0; i < cnt && i * size + pos + 36 <= data.length; i++) {//解析结构体
					byte[] ssid = new byte[32];
					// The first 32 bytes are the zero-padded SSID; bytes 32 to 35 hold mode,
					// enctype, signal and status.
					System.arraycopy(data, i * size + pos,ssid, 0, 32);
					byte mode = data[i * size + pos + 32];
					byte enctype = data[i * size + pos + 33];
					byte signal = data[i * size + pos + 34];
					byte status = data[i * size + pos + 35];
					AVIOCTRLDEFs.SWifiAp wifi = new AVIOCTRLDEFs.SWifiAp(
							ssid, mode, enctype, signal, status);
					/**
					 * 获取每个热点信息成功后，将其存入数据类 WifiInfo 中并且填充到
					 * 适配器的数据源集合即可
					 */
					WifiInfo w = new WifiInfo();
					// byteArrayToString turns zero padding into spaces in the array it is given,
					// then trims.
					w.setSsid(byteArrayToString(wifi.ssid));// 热点名称
					w.setMode(byteToString(wifi.mode));// 热点模式 SetWifiAPMode
					w.setEnctype(byteToString(wifi.enctype));// 加密类型
					w.setSignal(byteToString(wifi.signal));// 热点信号强度
					w.setStatus(byteToString(wifi.status));// 连接状态 1表示已连接 0表示未连接
					// Raw fields are kept alongside their strings because the set request sends
					// the original bytes.
					w.setBssid(ssid);
					w.setBmode(mode);
					w.setBsignal(signal);
					w.setBenctype(enctype);
					w.setBstatus(status);
					// Duplicates are judged by WifiInfo.equals, so a repeated list reply appends
					// only entries not already matched.
					if (!isContainsValues(wifiList, w)) {// 如果原集合中已经包含热点名词则不进行添加
						wifiList.add(w);
					}
					MyLog.i(TAG, wifiList.toString());
				}
			}
			// Posted from the callback so the adapter update runs on mHandler's thread.
			Message msg = new Message();//发送获取到wifi列表消息
			msg.arg1 = NOT_C_WIFILIST;
			mHandler.sendMessage(msg);
		}
		break;
		
		/**
		 * 设置WiFi热点后会收到835这个cmd返回信息
		 */
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP:
			//SMsgAVIoctrlSetWifiResp
			MyLog.i(TAG, data.length+"");
			MyLog.i(TAG, data.toString());
			// The first 4 bytes are the result and the next 4 are copied as reserved; bytes past 8
			// are ignored here, and a reply under 8 bytes leaves the rest zero.
			byte[] result = new byte[4];
			byte[] reserved = new byte[4];
			for (int i = 0; i < data.length; i++) {
				if(i<4){
					result[i] = data[i];
				}
				if(i>=4&&i<8){
					reserved[i -4] = data[i];
				}
			}
			// Read little-endian through bytesToInt; 0 means success, any other value failure.
			int result_flag = bytesToInt(result);
			getChars(reserved);
			
			Message msgg = new Message();
			if(result_flag == 0){
				msgg.arg1 = SET_WIFI_SUCCESS;
				msgg.obj = setSsid;// 应答只有结果，连上的是所设置的热点
			}else{
				msgg.arg1 = SET_WIFI_FAIL;
			}
			
			/**
			 * 热点同步代码，只解析第一个热点
			 */
			int cnt = Packet.byteArrayToInt_Little(data, 0);// 热点的个数
			int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();//每个热点的结构体的总大小
			if (cnt > 0 && data.length >= 40) {
				int pos = 4;//字节数组下标 开始的地方是从4开始(除去4个字节的个数)
				int i = 0;
				if (i < cnt) {//解析结构体
					byte[] ssid = new byte[32];
					System.arraycopy(data, i * size + pos,ssid, 0, 32);
					byte mode = data[i * size + pos + 32];
					byte enctype = data[i * size + pos + 33];
					byte signal = data[i * size + pos + 34];
					byte status = data[i * size + pos + 35];
					AVIOCTRLDEFs.SWifiAp wifi = new AVIOCTRLDEFs.SWifiAp(
							ssid, mode, enctype, signal, status);
					/**
					 * 获取每个热点信息成功后，将其存入数据类 WifiInfo 中
					 */
					WifiInfo w = new WifiInfo();
					w.setSsid(byteArrayToString(wifi.ssid));// 热点名称
					w.setMode(byteToString(wifi.mode));// 热点模式 SetWifiAPMode
					w.setEnctype(byteToString(wifi.enctype));// 加密类型
					w.setSignal(byteToString(wifi.signal));// 热点信号强度
					w.setStatus(byteToString(wifi.status));// 连接状态 1表示已连接 0表示未连接
					w.setBssid(ssid);
					w.setBmode(mode);
					w.setBsignal(signal);
					w.setBenctype(enctype);
					w.setBstatus(status);
					if(msgg.arg1 == SET_WIFI_SUCCESS){
						msgg.obj = w.getSsid();
					}
				}
			}
			mHandler.sendMessage(msgg);
			break;
		}
	}
	
	/**
	 * Only IO control replies are used; the other listener callbacks do nothing.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}
	
	/**
	 * 字节数组转字符串
	 * 
	 * @param data
	 * @return
	 */
	public String byteArrayToString(byte[] data) {
		// Modifies the caller's array in place; e.g. bytes 'a','b',0,0 become "ab  " and trim to
		// "ab", while an interior zero becomes a space that trim keeps.
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {//把空字节替换成空格，以便trim去掉
				data[i] = 0x20;
			}
		}
		String word = "";
		// If UTF-8 were unsupported, the result would stay an empty string.
		try {
			word = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return word.trim();
	}
	
	/**
	 * 字节转字符串
	 * 
	 * @param data
	 * @return
	 */
	public String byteToString(byte data) {
		// Signed decimal text, e.g. byte 0xFF gives "-1".
		return data + "";
	}
	
	/**
	 * 请求热点列表
	 */
	public void sendGetWifiListCMD() {
		// The dialog stays up until the list reply's NOT_C_WIFILIST message cancels it.
		mDialog.show();
		mCamera.sendIOCtrl(
				Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
	}
	
	/**
	 * 判断集合中是否有相同的热点
	 * @param wifiList
	 * @param w
	 * @return
	 */
	public boolean isContainsValues(List<WifiInfo> wifiList,WifiInfo w) {
		boolean isTrue = false;
		for (WifiInfo wifiInfo : wifiList) {
			if (wifiInfo.equals(w)) {
				isTrue = true;
				break;
			}
		}
		return isTrue;
	}
	
	/**
	 * 设置密码时，密码以byte[32]格式发送。
	 * @param password 密码是用户在输入对话框里填写的密码
	 * @return 返回32位的byte[]，不足32位的部分补0；密码不少于32位时返回全0数组。
	 */
	public byte[] getPassword(String password){
		byte[] bytes = new byte[32];
		// Bytes use the platform default charset and the length test counts bytes, so 31 ASCII
		// characters fit while 11 three-byte characters (33 bytes) do not.
		byte[] pbytes = password.getBytes();
		if(bytes.length>pbytes.length){
			for (int i = 0; i < pbytes.length; i++) {
				bytes[i] = pbytes[i];
			}
			return bytes;
		}else {
			return bytes;
		}
	}
	/**
	 * 将byte数组数据转换成int
	 * @param bytes
	 * @return
	 */
	public int bytesToInt(byte[] bytes) {   
		// Little-endian: bytes {0x01,0x02,0x00,0x00} give 0x0201 = 513; each byte is masked so its
		// sign bit does not spread.
		int addr = bytes[0] & 0xFF;
		addr |= ((bytes[1] << 8) & 0xFF00);
		addr |= ((bytes[2] << 16) & 0xFF0000);
		addr |= ((bytes[3] << 24) & 0xFF000000);
		return addr;   
	}
	/**
	 * 将int转换成byte
	 * @param i
	 * @return
	 */
	public byte[] intToByte(int i){
		// Inverse of bytesToInt, e.g. 513 gives {0x01,0x02,0x00,0x00}.
		byte[] bytes = {
				(byte) (0xff & i), 
				(byte) ((0xff00 & i) >> 8),   
		        (byte) ((0xff0000 & i) >>16),   
		        (byte) ((0xff000000 & i) >>24) };   
		return bytes; 
	}
	/**
	 * 将两位byte数据转换成char
	 * @param b
	 * @return
	 */
	public char byteToChar(byte[]b){
		// Big-endian, unlike bytesToInt: {0x12,0x34} gives char 0x1234.
		return (char) (((b[0]&0xff)<<8)|b[1]&0xff);
	}
	/**
	 * 将char数据转换成两位byte
	 * @param a
	 * @return
	 */
	public byte[] charToByte(char a){
		// Inverse of byteToChar: 0x1234 gives {0x12,0x34}.
		byte[] b = {
				(byte) ((a&0xff00)>>8),
				(byte) (a&0xff)
		} ;
		return b;
	}
	private byte[] getBytes(char[] chars) {
		// Encodes with UTF-8; the returned array is the encoded buffer's whole backing array.
		Charset cs = Charset.forName ("UTF-8");
		CharBuffer cb = CharBuffer.allocate (chars.length);
		cb.put (chars);
		((Buffer) cb).flip ();
		ByteBuffer bb = cs.encode (cb);
		
		return bb.array();
	}
	private char[] getChars ( byte[] bytes ) {
		 Charset cs = Charset.forName ("UTF-8");
		 // flip is called through the Buffer type so the call links to the method Buffer declares;
		 // it sets the limit to the bytes just put before decoding.
		 ByteBuffer bb = ByteBuffer.allocate (bytes.length);
		 bb.put (bytes);
		 ((Buffer) bb).flip ();
		 // Decodes as UTF-8 and returns the decoded buffer's whole backing array.
		 CharBuffer cb = cs.decode (bb);
		 return cb.array();
	 }
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers after onPause removed the listener; onCreate already registered once
		// through initData.
		mCamera.registerIOTCListener(this);
	}
	
	@Override
	protected void onPause() {
		// Stops callbacks while paused, so replies arriving then are not handled by this activity.
		mCamera.unregisterIOTCListener(this);
		super.onPause();
	}
	
}

/*
 * Looks up a device by the serial typed into the field and, when the server finds it, opens the
 * detail screen for its type. A tap on the search button or the top-bar icon shows a loading
 * dialog and posts the current user's id and the upper-cased serial. The network callback parses
 * the reply into a SearchDeviceBean and passes it to handler as a Message. The handler runs the UI
 * work: it picks the detail activity from the first five characters of the returned seq, or shows
 * a toast, and dismisses the dialog.
 */
package com.brivelor.ibb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.SearchDeviceBean;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

public class InputDidSearchDeviceActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int INTENTSEARCHADD = 1001;
	private static final int FAIL = 1002;
	private static final int TIME = 1003;
	private HttpPostData mHttpClient;
	private Dialog dialog;
	private ImageView main_left_icon, main_right_icon;
	private TextView main_right_text, tx_TopBarTitle;
	private EditText inputDeviceKey;
	private final Timer timer = new Timer();

	/**
	 * Neither method touches views. Each one wraps its outcome in a Message for handler, so the
	 * dialog and toast work runs on the handler's thread, whichever thread the callback runs on.
	 */
	HttpRequestResultCallback findDeviceCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {

			// The whole reply body is mapped onto SearchDeviceBean by fastjson. The handler reads
			// getZ() and getSeq() from it.
			SearchDeviceBean searchDevice = JSON.parseObject(resultStr,
					SearchDeviceBean.class);
			Message msg = new Message();
			msg.what = INTENTSEARCHADD;
			msg.obj = searchDevice;
			handler.sendMessage(msg);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	@Override
	public int getContentViewResourceID() {
		return R.layout.input_did_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHttpClient = HttpPostData.getInstance();
		initView();
	}

	private void initView() {
		main_left_icon = (ImageView) this.findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setOnClickListener(this);
		main_right_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.main_navigation_search));
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.add_device));

		inputDeviceKey = (EditText) findViewById(R.id.inputDeviceKey);
		findViewById(R.id.search).setOnClickListener(this);
	}

	/**
	 * Both search controls share one path. A new loading dialog is created and assigned to dialog
	 * on every tap, so later dismiss calls act on the most recent one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			this.finish();
			break;
		case R.id.search:
		case R.id.main_right_icon:

			dialog = DialogFactory.createDialogForLoadingSameStyle(
					InputDidSearchDeviceActivity.this);
			dialog.show();
			searchDeviceAction();
			break;
		}
	}

	private void searchDeviceAction() {
		// When no user is signed in, no request is sent.
		if (MyApplication.APP_USER != null) {
			String UID = MyApplication.APP_USER.getId();

			String deviceNum = inputDeviceKey.getText().toString().trim();
			if (!TextUtils.isEmpty(deviceNum)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", UID);
				// The serial is trimmed and upper-cased with the device's default locale. For
				// example, " 80102abc " is sent as "80102ABC".
				map.put("seq", inputDeviceKey.getText().toString().trim()
						.toUpperCase(Locale.getDefault()));
				mHttpClient.asyncUploadStr(Config.host_findDevice,
						ParamsUtils.toPostStr(map), findDeviceCallBack);
			} else {
				// An empty or blank field sends nothing and just closes the loading dialog.
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				timer.cancel();
			}
		}
	}

	/**
	 * Declared as a field initialiser with the no-argument Handler constructor, so it binds to the
	 * looper of the thread that builds the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case INTENTSEARCHADD:
				SearchDeviceBean searchDevice = (SearchDeviceBean) msg.obj;
				// Only a getZ() of 1 leads to a detail screen. A value of 30 gives the "not exist"
				// toast, and any other value gives the generic failure toast.
				if (searchDevice.getZ() == 1) {
					Intent intent = null;
					String devType = searchDevice.getSeq();
					// The seq must be longer than six characters, but only its first five are
					// compared. For example, "801080001" has length 9 and prefix "80108", so it
					// opens DeviceCamDetailActivity. A six-character seq never matches and ends in
					// the failure toast.
					if (devType != null && devType.length() > 6) {
						devType = devType.substring(0, 5);
						if (devType != null) {
							if (devType.equals("80102")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCallDetailActivity.class);
							} else if (devType.equals("80108")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCamDetailActivity.class);
							}else if (devType.equals("80201")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceSleepDetailActivity.class);
							}
						}
					}
					// When no prefix matched, break leaves the switch at once, so the shared
					// dismiss-and-cancel steps further down are skipped on this path.
					if (intent == null) {
						Toast.makeText(InputDidSearchDeviceActivity.this,
								getString(R.string.fail), Toast.LENGTH_SHORT)
								.show();
						dialog.dismiss();
						break;
					}
					// The bean goes to the detail activity as the "item" extra, so
					// SearchDeviceBean must stay serialisable for Intent extras.
					intent.putExtra("item", searchDevice);
					if (dialog != null || dialog.isShowing()) {
						dialog.dismiss();
					}
					timer.cancel();
					startActivity(intent);
					// Finishing removes the search screen, so Back from the detail screen skips
					// it.
					finish();
				} else if (searchDevice.getZ() == 30) {
					Toast.makeText(InputDidSearchDeviceActivity.this,
							getString(R.string.finddev_notexist),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(InputDidSearchDeviceActivity.this,
							getString(R.string.fail), Toast.LENGTH_SHORT)
							.show();
				}
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				if (timer != null){
					timer.cancel();
				}
				break;

			// A transport failure reaches here without a bean, so only the dialog and a fixed
			// toast are handled.
			case FAIL:
				if (dialog != null || dialog.isShowing()) {
					dialog.dismiss();
				}
				timer.cancel();
				Toast.makeText(InputDidSearchDeviceActivity.this, "查找设备失败！",
						Toast.LENGTH_SHORT).show();
				break;
			case TIME:
				SearchDeviceBean search = (SearchDeviceBean) msg.obj;
				if (search.getZ() == 1) {
					Intent intent = null;
					String devType = inputDeviceKey.getText().toString();
					if (devType != null && devType.length() > 6) {
						devType = devType.substring(0, 5);
						if (devType != null) {
							if (devType.equals("80102")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCallDetailActivity.class);
							} else if (devType.equals("80108")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceCamDetailActivity.class);
							}else if (devType.equals("80201")) {
								intent = new Intent(
										InputDidSearchDeviceActivity.this,
										DeviceSleepDetailActivity.class);
							}
						}
					}
					if (intent != null) {
						intent.putExtra("item", search);
						if (dialog != null || dialog.isShowing()) {
							dialog.dismiss();
						}
						timer.cancel();
						startActivity(intent);
						finish();
					} else {
						dialog.dismiss();
						Toast.makeText(InputDidSearchDeviceActivity.this,
								getString(R.string.fail), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (search.getZ() == 30) {
					if (dialog != null || dialog.isShowing()) {
						dialog.dismiss();
					}
					if (timer != null){
						timer.cancel();
					}
					Toast.makeText(InputDidSearchDeviceActivity.this,
							getString(R.string.finddev_notexist),
							Toast.LENGTH_SHORT).show();
				} else {
					if (dialog != null || dialog.isShowing()) {
						dialog.dismiss();
					}
					if (timer != null){
						timer.cancel();
					}
					Toast.makeText(InputDidSearchDeviceActivity.this,
							getString(R.string.finddev_notexist),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * The dialog is dismissed before super.onDestroy() so it is not left attached to a destroyed
	 * window.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null){
			dialog.dismiss();
		}
		timer.cancel();
		super.onDestroy();
	}
}

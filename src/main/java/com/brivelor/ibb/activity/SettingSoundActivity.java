/*
 * Lets the user pick a notification sound for one device and save it to the server. onCreate looks
 * up the device by the "did" extra and starts the selection from its vc value. It then builds a
 * list whose taps preview each sound through a single MediaPlayer. The save action stops playback,
 * shows a loading dialog and posts the choice. The upload callback turns the JSON reply into a
 * message for web_handler, which closes the dialog and then either shows an error or stores the
 * choice on the device and finishes.
 */
package com.brivelor.ibb.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.SettingSoundCellAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PushSoundObject;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingSoundActivity extends BaseActivity {
	/**
	 * Message codes passed from the upload callback to web_handler; only their being distinct
	 * matters.
	 */
	private static final int web_set_fail = 100;
	private static final int web_set_done = 101;

	private TextView tx_TopBarTitle;
	private ImageView main_right_icon;
	private ImageView main_left_icon;
	private TextView main_right_text;

	private ListView list_view;
	private SettingSoundCellAdapter list_adapter;
	private DiscoverListBean intentData;

	/**
	 * Act name of the currently selected sound; it starts as the device's saved value, changes on
	 * each list tap, and is what gets sent and stored on success.
	 */
	private String sel_soundName = "";
	/**
	 * At most one preview player exists at a time; it is released before being replaced and set to
	 * null after stopping, so later null checks treat it as gone.
	 */
	private MediaPlayer media_player = null;
	private Dialog load_Dialog = null;
	private HttpPostFiles mHttpPostFiles;

	@Override
	protected void onPause() {
		if (media_player != null && media_player.isPlaying()) {
			media_player.stop();
			media_player.release();
			media_player = null;
		}
		super.onPause();
	}

	@Override
	public int getContentViewResourceID() {
		return R.layout.setting_sound_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device comes from the app-wide share_devices map by its id; without the extra
		// intentData stays null, and initData reads it right away.
		String tmpdid = getIntent().getStringExtra("did");
		if (tmpdid != null) {
			this.intentData = MyApplication.share_devices.get(tmpdid);
		}
		// initData must run before initView because the adapter is seeded with sel_soundName.
		initData();
		initView();
	}

	private void initData() {
		sel_soundName = intentData.getVc();
		mHttpPostFiles = HttpPostFiles.getInstance();
	}

	private void initView() {
		// 加载动画
		load_Dialog = DialogFactory
				.createDialogForLoadingSameStyle(SettingSoundActivity.this);

		// 设置头
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.img_back_on));
		main_left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.setting_Sound_title));
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setText(getString(R.string.setting_Sound_save));
		main_right_text.setVisibility(View.VISIBLE);
		main_right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback is stopped before saving so no preview keeps sounding while the request
				// runs.
				if (media_player != null && media_player.isPlaying()) {
					media_player.stop();
					media_player.release();
					media_player = null;
				}
				// The dialog stays up until web_handler handles either outcome.
				load_Dialog.show();
				goSetSound();
			}
		});

		// 设备声音列表
		list_view = (ListView) findViewById(R.id.setting_sound_listlayout);
		if (list_view != null) {
			list_adapter = new SettingSoundCellAdapter(this,
					PushSoundObject.shareSoundList());
			list_adapter.setSel_sound(sel_soundName);
			list_view.setAdapter(list_adapter);
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Ignores a row position past the end of the shared sound list; with 5 sounds,
					// position 5 does nothing.
					if (arg2 < PushSoundObject.shareSoundList().size()) {
						PushSoundObject onesnd = PushSoundObject
								.shareSoundList().get(arg2);
						if (onesnd != null && onesnd instanceof PushSoundObject) {
							// The previous preview is released first, so tapping rows quickly
							// never leaves two players holding audio resources.
							if (media_player != null) {
								media_player.release();
								media_player = null;
							}
							media_player = MediaPlayer.create(
									SettingSoundActivity.this, onesnd.res_id);
							media_player.start();
							// The selection follows the tapped row, and notifyDataSetChanged
							// redraws the list so the adapter's mark moves to it.
							sel_soundName = onesnd.act_name;
							list_adapter.setSel_sound(sel_soundName);
							list_adapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	private void goSetSound() {
		// Form fields are the user id, device id, device name and the chosen sound name under vc;
		// the device name is resent unchanged.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", MyApplication.APP_USER.getId());
		map.put("did", intentData.getDid());
		map.put("dnm", intentData.getNm());
		map.put("vc", sel_soundName);
		Map<String, String> files = new HashMap<String, String>();
		// A single "pic" entry is passed in the files map alongside the form fields.
		files.put("pic", "");
		mHttpPostFiles.asynUplaodFiles(Config.host_setDeviceInfo2, files, map,
				callback);		
	}

	// 上传接口回调
	private HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {
		
		@Override
		public void uploadFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			// Network failures and rejected replies both end as web_set_fail, so the user sees the
			// same error toast either way.
			web_handler.sendEmptyMessage(web_set_fail);
		}
		@Override
		public void uploadSuccess(String urlStr, Object resultData) {
			Message msg = new Message();
			// The reply must be a JSON object whose z field equals 1. For example, {"z":1} sends
			// web_set_done, while {"z":0}, a missing z or unparsable text falls through to
			// web_set_fail.
			JSONTokener jt = new JSONTokener((String) resultData);
			try {
				JSONObject line = (JSONObject) jt.nextValue();
				// 服务器是否更新信息
				if (line.getInt("z") == 1) {
					msg.what = web_set_done;
					web_handler.sendMessage(msg);
					return;
				}
			} catch (JSONException e) {
			}
			msg.what = web_set_fail;
			web_handler.sendMessage(msg);
		}
		@Override
		public void onUploadSuccessFile(String key, String fileUrl) {
		}
		@Override
		public void onUploadProcess(long uploadSize, String key, String fileUrl) {
		}
		@Override
		public void initUpload(long fileSize, String key, String fileUrl) {
		}
		@Override
		public void fileUrl(String key, String fileUrl, String msg) {
			
		}
	};

	// 处理设置
	private Handler web_handler = new Handler() {
		// The handler is created on the activity's thread during construction, so the dialog and
		// toast calls run there whatever thread the upload callback uses.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before the switch so both outcomes close it.
			load_Dialog.dismiss();
			switch (msg.what) {
			case web_set_fail:
				Toast.makeText(SettingSoundActivity.this,
						getString(R.string.setting_Sound_webfail),
						Toast.LENGTH_LONG).show();
				break;
			case web_set_done:
				// The new sound is written onto the device object looked up in onCreate only after
				// the server confirms it, then the screen closes.
				intentData.setVc(sel_soundName);
				finish();
				break;
			}
		}
	};
}

/*
 * Lets the user write a memory post with text, an optional photo and an open or private setting,
 * then upload it. The photo path comes from the launching intent or from MemorySelectPicActivity's
 * result, and is shown as a reduced preview. Tapping the preview opens
 * MemoryPublishPreviewActivity. The right title icon shows a loading dialog and calls postData,
 * which sends the fields and the picture through HttpPostFiles. callback reads "z" from the reply
 * and posts POST_SUCCESS or POST_FAIL to mHandler, which cancels the dialog, shows a toast, and on
 * success sets result 100 and finishes. isOpen holds the visibility choice, and the two checkboxes
 * only mirror it.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.PhotoUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/***
 * 录忆流年-添加录忆
 */
public class MemoryPublishContentActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = MemoryPublishContentActivity.class
			.getSimpleName();

	/**
	 * Request code for MemorySelectPicActivity, matched again in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	/**
	 * Extra key under which a launching intent may pass an initial photo path.
	 */
	public static final String SELECT_PHOTO_PATH = "SELECT_PHOTO_PATH";
	/**
	 * Values placed in Message.arg1 for mHandler.
	 */
	public static final int POST_SUCCESS = 100;
	public static final int POST_FAIL = -100;

	private TextView tx_TopBarTitle;
	private ImageView main_left_icon, main_right_icon;

	private ImageView memory_publish_addpic_imageview,
			memory_publish_preview_imageview;
	private LinearLayout memory_publish_open_linearlayout,
			memory_publish_private_linearlayout;
	private CheckBox memory_publish_open_checkbox,
			memory_publish_private_checkbox;
	private EditText memory_publish_edittext;

	private HttpPostFiles mHttpPostFiles;

	private Dialog mDialog = null;

	/**
	 * Path of the chosen photo. The intent extra can replace it with null, and the picker result
	 * replaces it again; the preview code treats null and "" alike as no photo.
	 */
	private String PHOTO_PATH = "";
	/**
	 * Sent as "lv": true gives "0" and false gives "1".
	 */
	private boolean isOpen = true;// true 公开，false 私密

	private Intent mIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_memory_publishcontent_layout);
		MyApplication.getInstance().addActivity(this);

		mIntent = getIntent();
		if (mIntent != null) {
			PHOTO_PATH = mIntent.getStringExtra(SELECT_PHOTO_PATH);
			MyLog.i(TAG, PHOTO_PATH);
		}

		initData();
		initView();
		super.onCreate(savedInstanceState);
	}
	
	private void showNotice(String text) {
		Toast.makeText(MemoryPublishContentActivity.this, text,
				Toast.LENGTH_SHORT).show();
	}

	private void initView() {
		// 获取titlebar控件
		main_left_icon = (ImageView) this.findViewById(R.id.main_left_icon);
		main_right_icon = (ImageView) this.findViewById(R.id.main_right_icon);
		// 设置图片资源
		main_left_icon.setImageResource(R.drawable.memory_publish_navigationbar_left);
		main_right_icon
				.setImageResource(R.drawable.memory_publish_navigationbar_right);
		// 设置控件监听
		main_left_icon.setOnClickListener(this);
		main_right_icon.setOnClickListener(this);

		memory_publish_addpic_imageview = (ImageView) this
				.findViewById(R.id.memory_publish_addpic_imageview);
		memory_publish_addpic_imageview.setOnClickListener(this);

		memory_publish_preview_imageview = (ImageView) this
				.findViewById(R.id.memory_publish_preview_imageview);
		memory_publish_preview_imageview.setOnClickListener(this);

		memory_publish_open_linearlayout = (LinearLayout) this
				.findViewById(R.id.memory_publish_open_linearlayout);
		memory_publish_private_linearlayout = (LinearLayout) this
				.findViewById(R.id.memory_publish_private_linearlayout);
		memory_publish_open_linearlayout.setOnClickListener(this);
		memory_publish_private_linearlayout.setOnClickListener(this);

		memory_publish_open_checkbox = (CheckBox) this
				.findViewById(R.id.memory_publish_open_checkbox);
		memory_publish_open_checkbox.setOnCheckedChangeListener(this);
		// The checkboxes are not clickable, so only the two row layouts change the choice, and the
		// boxes just show isOpen.
		memory_publish_open_checkbox.setClickable(false);

		memory_publish_private_checkbox = (CheckBox) this
				.findViewById(R.id.memory_publish_private_checkbox);
		memory_publish_private_checkbox.setClickable(false);
		memory_publish_private_checkbox.setOnCheckedChangeListener(this);

		memory_publish_edittext = (EditText) this
				.findViewById(R.id.memory_publish_edittext);

		// 设置标题
		tx_TopBarTitle = (TextView) this.findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.memory_add);

		// The same dialog is shown in onClick before posting and cancelled by mHandler on either
		// outcome.
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);

		memory_publish_open_checkbox.setChecked(isOpen);

		if (mIntent != null && !TextUtils.isEmpty(PHOTO_PATH)) {
			// The photo is decoded with PhotoUtils.getSmallBitmap using 720 and 1280 as its size
			// arguments, then made visible.
			Bitmap b = PhotoUtils.getSmallBitmap(PHOTO_PATH, 720, 1280);
			memory_publish_preview_imageview.setVisibility(View.VISIBLE);
			memory_publish_preview_imageview.setImageBitmap(b);
		}
	}

	private void initData() {
		mHttpPostFiles = HttpPostFiles.getInstance();
	}

	/**
	 * Only uploadSuccess and uploadFail send messages; the other hooks only log or do nothing.
	 */
	HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {

		@Override
		public void uploadSuccess(String urlStr, Object resultData) {
			MyLog.i(TAG, resultData + "");

			// Concatenation turns a null result into "null". JSONTokener reads that as
			// JSONObject.NULL, the cast then throws ClassCastException, and the catch turns it
			// into POST_FAIL.
			String resultStr = resultData + "";

			Message msg = new Message();

			try {
				// 服务器返回数据
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int code = jsonObject.getInt("z");

				// 请求成功
				if (code == 1) {
					msg.arg1 = POST_SUCCESS;
				} else {
					msg.arg1 = POST_FAIL;// 请求失败
				}

			} catch (JSONException | ClassCastException e) {
				MyLog.i(TAG, e.getMessage());
				msg.arg1 = POST_FAIL;
			}

			// Each reply sends exactly one message, whether it succeeded, was refused or could not
			// be parsed.
			mHandler.sendMessage(msg);
		}

		@Override
		public void uploadFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			// Only the HTTP response code is logged; errCode and errMsg are dropped.
			MyLog.i(TAG, httpResponseCode + "");

			Message msg1 = new Message();
			msg1.arg1 = POST_FAIL;
			mHandler.sendMessage(msg1);
		}

		@Override
		public void onUploadSuccessFile(String key, String fileUrl) {

		}

		@Override
		public void onUploadProcess(long uploadSize, String key, String fileUrl) {
			MyLog.i(TAG, fileUrl + "");
		}

		@Override
		public void initUpload(long fileSize, String key, String fileUrl) {

		}

		@Override
		public void fileUrl(String key, String fileUrl, String msg) {

		}
	};

	private void postData() {
		if (MyApplication.APP_USER != null) {
			// The text is sent as typed, and may be empty.
			String postStr = memory_publish_edittext.getText().toString();

			Map<String, String> params = new HashMap<String, String>();
			params.put("id", MyApplication.APP_USER.getId());
			// For example a post marked private sends lv = "1".
			params.put("lv", "" + (isOpen ? 0 : 1));
			params.put("txt", postStr);
			// type is fixed at "1" and url is empty for every post made here.
			params.put("type", "1");
			params.put("url", "");

			Map<String, String> files = new HashMap<String, String>();
			// 用户选择的图片
			files.put("pic", PHOTO_PATH);

			// The upload runs asynchronously, and its outcome comes back through callback.
			mHttpPostFiles.asynUplaodFiles(Config.host_publishcontent, files,
					params, callback);
		} else {
			// With no logged-in user the post fails at once, so mHandler still cancels the dialog
			// that onClick just showed.
			Message msg = new Message();
			msg.arg1 = POST_FAIL;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Both branches cancel mDialog, which onClick shows before calling postData.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case POST_SUCCESS:
				mDialog.cancel();
				showNotice(getString(R.string.success));
				// Gives the caller result code 100 before the screen closes.
				MemoryPublishContentActivity.this.setResult(100);
				MemoryPublishContentActivity.this.finish();
				break;
			case POST_FAIL:
				mDialog.cancel();
				showNotice(getString(R.string.fail));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.memory_publish_addpic_imageview:// 添加图片
			intent = new Intent(this, MemorySelectPicActivity.class);
			// The chosen path comes back in onActivityResult under the "photo_path" extra.
			startActivityForResult(intent, TO_SELECT_PHOTO);
			break;
		case R.id.memory_publish_preview_imageview:// 预览图片
			intent = new Intent(this, MemoryPublishPreviewActivity.class);
			// Passes the current path, which may be empty if no photo has been chosen.
			intent.putExtra("photo_path", PHOTO_PATH);
			startActivity(intent);
			break;
		case R.id.memory_publish_open_linearlayout:
			// Each row tap sets isOpen and then syncs both boxes so that exactly one is checked;
			// isOpen ? false : true is just !isOpen.
			isOpen = true;
			memory_publish_open_checkbox.setChecked(isOpen);
			memory_publish_private_checkbox.setChecked(isOpen ? false : true);
			break;
		case R.id.memory_publish_private_linearlayout:
			isOpen = false;
			memory_publish_open_checkbox.setChecked(isOpen);
			memory_publish_private_checkbox.setChecked(isOpen ? false : true);
			break;
		case R.id.main_left_icon:// 返回
			finish();
			break;
		case R.id.main_right_icon:// 发表
			// The dialog must be showing before postData, because every outcome, including the
			// immediate no-user failure, cancels it.
			mDialog.show();
			postData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.memory_publish_open_checkbox:// 公开 isChecked;

			break;
		case R.id.memory_publish_private_checkbox:// 私密 isChecked;

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data is handled; a cancelled picker keeps the earlier path and
		// preview.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TO_SELECT_PHOTO && data != null) {
				// 显示图片
				PHOTO_PATH = data.getStringExtra("photo_path");
				if (!TextUtils.isEmpty(PHOTO_PATH)) {
					Bitmap b = PhotoUtils.getSmallBitmap(PHOTO_PATH, 720, 1280);
					memory_publish_preview_imageview.setVisibility(View.VISIBLE);
					memory_publish_preview_imageview.setImageBitmap(b);
				}
				MyLog.i(TAG, PHOTO_PATH);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Edits the signed-in user's display name and sends it to the server. initView fills the field
 * with the current name from MyApplication.APP_USER. Pressing the modify button validates the text
 * and posts id, at, nm and an empty ic as a form string through HttpPostData. The network callback
 * turns the JSON reply into a SUCCESS or FAIL message for the handler, which on success updates
 * the cached user's name and closes the screen. The button stays greyed while a request is pending
 * and is re-enabled by the next edit.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingNameActivity extends Activity implements View.OnClickListener {

	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;

	private Button modifyAccount;
	private EditText editAccount;
	/**
	 * Message codes passed from the HTTP callback to handler.
	 */
	private static final int SUCCESS = 1001;
	private static final int FAIL = 1002;
	/**
	 * Text read on the last save click; the handler copies it into APP_USER on success.
	 */
	private String editname = "";
	private HttpPostData mHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_name_layout);
		mHttpClient = HttpPostData.getInstance();
		initView();
	}

	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button_status));
		main_left_icon.setOnClickListener(this);

		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);

		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.settingName);

		modifyAccount = (Button) findViewById(R.id.modifyAccount);
		modifyAccount.setTextSize(18);
		modifyAccount.setOnClickListener(this);
		editAccount = (EditText) findViewById(R.id.editAccount);

		editAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			// Any edit re-enables the button that modifyAccountAction greyed out, restoring its
			// normal size and colour.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				modifyAccount.setEnabled(true);
				modifyAccount.setTextSize(18);
				modifyAccount.setTextColor(Color.parseColor("#000000"));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		String hint = "";
		if (MyApplication.APP_USER != null) {
			MyLog.v("8888888888 = ", MyApplication.APP_USER.toString());
			// Concatenating with "" turns a null name into "null", which the check below treats as
			// no name.
			hint = MyApplication.APP_USER.getNa() + "";
		}

		if (TextUtils.isEmpty(hint) || "null".equals(hint)) {
			editAccount.setHint(getString(R.string.enterNewName));
		} else {
			editAccount.setText(hint);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.modifyAccount:
			editname = editAccount.getText().toString();
			if (!TextUtils.isEmpty(editname)) {
				// Length is checked before trimming, so surrounding spaces count toward the
				// 10-character limit; e.g. "Anna" passes, while an 11-character entry shows the
				// toast.
				if (editname.length() > 0 && editname.length() < 11) {
					modifyAccountAction(editname.trim());
				} else {
					Toast.makeText(SettingNameActivity.this,
							"The maximum name length is 10!", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(SettingNameActivity.this,
						"Please enter your name!", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void modifyAccountAction(String nm) {
		// Without a signed-in user nothing is sent and the button stays enabled.
		if (MyApplication.APP_USER != null) {
			String UID = MyApplication.APP_USER.getId();
			String at = MyApplication.APP_USER.getAt();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("at", at);
			map.put("nm", nm);
			map.put("ic", "");
			mHttpClient.asyncUploadStr(Config.host_setUserInfo,
					ParamsUtils.toPostStr(map), setUserInfoCallBack);

			// Greyed and disabled so the same name is not sent again while the request is pending;
			// editing the text re-enables it.
			modifyAccount.setEnabled(false);
			modifyAccount.setTextSize(16);
			modifyAccount.setTextColor(Color.parseColor("#817E7E"));
		}
	}

	/**
	 * Reports outcomes only by posting messages to handler rather than touching views itself;
	 * success requires a JSON object reply whose "z" field is 1.
	 */
	HttpRequestResultCallback setUserInfoCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jt = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				// A reply that is not a JSON object throws ClassCastException on this cast, which
				// is caught and reported as FAIL just like malformed JSON.
				JSONObject jo = (JSONObject) jt.nextValue();
				int code = jo.getInt("z");
				if (code == 1) {
					msg.what = SUCCESS;
				} else {
					msg.what = FAIL;
				}
				handler.sendMessage(msg);
			} catch (JSONException | ClassCastException e) {
				MyLog.e(urlStr, resultStr);
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	/**
	 * On SUCCESS it updates the cached name before finishing, so the cached user carries the new
	 * name after this screen closes; FAIL only shows a toast and keeps the screen open.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				MyApplication.APP_USER.setNa(editname);
				finish();
				Toast.makeText(SettingNameActivity.this, getString(R.string.mns), Toast.LENGTH_LONG)
						.show();
				break;
			case FAIL:
				Toast.makeText(SettingNameActivity.this, getString(R.string.mnf), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

}

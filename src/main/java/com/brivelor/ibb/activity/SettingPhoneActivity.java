/*
 * Binds a phone number to the logged-in user through a two-step server exchange: request a
 * verification code for the entered number, then submit the number with the code. Each network
 * callback reads the integer field "z" of the JSON reply, where 1 means success, and sends one of
 * four message codes to handler. The handler shows a toast and, when binding succeeds, stores the
 * number on the app user and closes the screen. Editing either input field re-enables the bind
 * button that a submit disabled.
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
import com.brivelor.ibb.tools.VerificationTools;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingPhoneActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private HttpPostData mHttpClient;
	private ImageView main_left_icon, main_right_icon;
	private TextView tx_TopBarTitle;
	private EditText phoneNumber, et_authCode;
	private TextView tv_authCode;
	private Button binderNumber;

	/**
	 * UID is filled only when a code is requested, so a bind request sends whatever id was set by
	 * the last code request.
	 */
	private String UID = "", tel="";

	/**
	 * Message codes that the network callbacks send to handler; each one selects a branch in
	 * handleMessage.
	 */
	private static final int GETAUTHCODESUCESS = 10001;
	private static final int GETAUTHCODEFAIL = 10002;
	private static final int SUCESS = 10003;
	private static final int FAIL = 10004;

	public static final int TIME = 60;// 倒计时的总时间
	/**
	 * Seconds shown so far in the countdown; it goes back to 0 when the countdown ends.
	 */
	private int cnt = 0;
	private Handler mHandler = new Handler();
	/**
	 * Counts up once a second; the first run comes straight from post, so the label shows 1 at
	 * once and cnt reaches 60 about 59 seconds later. At that point the label and clickability are
	 * restored and no further run is posted.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			cnt++;
			tv_authCode.setText("请稍等(" + cnt + ")s");
			if (cnt == TIME) {
				cnt = 0;
				tv_authCode.setClickable(true);
				tv_authCode.setText("获取验证码");
			} else {
				mHandler.postDelayed(runnable, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_phone_layout);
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
		tx_TopBarTitle.setText(R.string.settingPhone);
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		phoneNumber.addTextChangedListener(this);

		et_authCode = (EditText) findViewById(R.id.et_authCode);
		et_authCode.addTextChangedListener(this);
		tv_authCode = (TextView) findViewById(R.id.tv_authCode);
		binderNumber = (Button) findViewById(R.id.binderNumber);
		binderNumber.setTextSize(18);

		tv_authCode.setOnClickListener(this);
		binderNumber.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			SettingPhoneActivity.this.finish();
			break;
		case R.id.tv_authCode:
			getAuthCodeAction();
			break;
		case R.id.binderNumber:
			binderNumberAction();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getAuthCodeAction() {
		// With no logged-in user the tap does nothing, with no toast.
		if (MyApplication.APP_USER != null) {
			UID = MyApplication.APP_USER.getId();
			String phoneNums = phoneNumber.getText().toString();
			if (VerificationTools.isMobileNO(phoneNums)) {
				if (!TextUtils.isEmpty(phoneNums)) {
					// The code link is locked and the countdown started before the request is
					// sent, so a failed request still keeps the link locked until the countdown
					// ends.
					tv_authCode.setClickable(false);
					mHandler.post(runnable);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", UID);
					map.put("ph", phoneNums);
					mHttpClient
							.asyncUploadStr(Config.host_getCaptcha,
									ParamsUtils.toPostStr(map),
									getAuthCodeCallBack);

				} else {
					Toast.makeText(SettingPhoneActivity.this, "电话号码不能为空！", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(SettingPhoneActivity.this, "请输入正确的电话号码！", Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * A reply that is not a JSON object fails the cast, and a missing or non-numeric "z" throws
	 * JSONException; both are reported as a failed code request.
	 */
	HttpRequestResultCallback getAuthCodeCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			Message msg = new Message();
			JSONObject jsonObject;
			try {
				JSONTokener jt = new JSONTokener(resultStr);
				jsonObject = (JSONObject) jt.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					msg.what = GETAUTHCODESUCESS;
					// Results go through handler so the toasts run on the thread that created this
					// activity.
					handler.sendMessage(msg);

				} else {
					msg.what = GETAUTHCODEFAIL;
					handler.sendMessage(msg);

				}
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
				msg.what = GETAUTHCODEFAIL;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = GETAUTHCODEFAIL;
			handler.sendMessage(msg);

		}
	};

	/**
	 * 绑定电话号码
	 */
	private void binderNumberAction() {
		// The number is trimmed here before it is checked and sent, and the three checks run in
		// order: empty, then format, then code.
		String phoneNums = phoneNumber.getText().toString().trim();
		if (!TextUtils.isEmpty(phoneNums)) {
			if (VerificationTools.isMobileNO(phoneNums)) {
				String code = et_authCode.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", UID);
					map.put("ph", phoneNums);
					map.put("cp", code);
					mHttpClient.asyncUploadStr(Config.host_bindPhone,
							ParamsUtils.toPostStr(map), binderPhoneCallBack);
					// The button is disabled with smaller grey text while the request is pending.
					// Only onTextChanged restores it, so after a failure the user must edit a
					// field before trying again.
					binderNumber.setEnabled(false);
					binderNumber.setTextSize(16);
					binderNumber.setTextColor(Color.parseColor("#817E7E"));
				} else {
					Toast.makeText(SettingPhoneActivity.this, "请输入验证码！", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(SettingPhoneActivity.this, "请输入正确的电话号码！", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(SettingPhoneActivity.this, "电话号码不能为空！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Parses the bind reply the same way as the code reply, but logs parse errors with the URL as
	 * the tag.
	 */
	HttpRequestResultCallback binderPhoneCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			Message msg = new Message();
			try {
				JSONTokener jt = new JSONTokener(resultStr);
				JSONObject jsonObject = (JSONObject) jt.nextValue();
				int z = jsonObject.getInt("z");
				if (z == 1) {
					msg.what = SUCESS;
					handler.sendMessage(msg);
				}else{
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (JSONException | ClassCastException e) {
				MyLog.e(urlStr, e.toString());
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Created when the activity is constructed, so its messages run on that thread's looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GETAUTHCODESUCESS:
				Toast.makeText(SettingPhoneActivity.this, "验证码已发送，请注意查收！", Toast.LENGTH_LONG).show();
				break;
			case GETAUTHCODEFAIL:
				Toast.makeText(SettingPhoneActivity.this, "获取验证码失败！", Toast.LENGTH_LONG).show();
				break;
			case SUCESS:
				// The stored number is read from the field again at this point rather than taken
				// from the value that was sent.
				tel = phoneNumber.getText().toString();
				MyApplication.APP_USER.setPh(tel);
				finish();
				Toast.makeText(SettingPhoneActivity.this, "电话号码绑定成功！", Toast.LENGTH_LONG)
						.show();
				break;
			case FAIL:
				Toast.makeText(SettingPhoneActivity.this, "绑定电话号码失败！", Toast.LENGTH_LONG)
						.show();
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Any change in either the phone or code field resets the bind button to enabled, 18-size
	 * black text, undoing the pending state set in binderNumberAction.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		binderNumber.setEnabled(true);
		binderNumber.setTextSize(18);
		binderNumber.setTextColor(Color.parseColor("#000000"));

	}
}

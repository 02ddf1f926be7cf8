/*
 * Signs the user in and then registers the device's Baidu push channel for that account. On start
 * it loads the first stored User into MyApplication.APP_USER and prefills the form from it. The
 * login request posts the name, the encoded password, the app version and a fixed "dty". The
 * callback maps the "z" field of the reply to one of the LOGIN_ constants carried in Message.arg1.
 * mHandler then closes the dialog, and on success it reconciles the stored preId, submits the
 * channel id and opens MainActivity.
 */
package com.brivelor.ibb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.BaiduServiceUtils;
import com.brivelor.ibb.tools.IsFirstTimeSharedPreferences;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.encrypt.MD5;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The four public constants travel in arg1, not what, and mHandler switches on that field.
 */
public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	public static final int LOGIN_SUCCESS = 100;
	public static final int LOGIN_FAIL = -100;
	public static final int LOGIN_USER_NULL = -101;
	public static final int LOGIN_PASSWORD_FAIL = -102;

	/** ** ui components ** */
	private String tag = LoginActivity.class.getSimpleName();
	private TextView login_forgetpassword_tv;
	private Button login_login_bt, login_register_bt;
	private EditText login_username_et, login_password_et;
	/** ** ui components end ** */

	/** ** network ** */
	private HttpPostData mHttpPostData;
	/** ** network end ** */

	/** ** local data ** */
	private String userName;
	private String passWord;

	private Context mContext;
	private DaoHelper<User> userDao;
	/**
	 * Set when a stored user was found at start-up. Nothing in this class reads it afterwards.
	 */
	private boolean isDBFlag = false;
	private Dialog mDialog;

	@Override
	public int getContentViewResourceID() {
		return R.layout.activity_login_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// iniDatas must run first, because initView reads MyApplication.APP_USER to prefill the
		// fields.
		iniDatas();
		initView();
	}

	private void initView() {
		// One loading dialog is built up front and reused for every attempt. mHandler closes it
		// with cancel() on each outcome.
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		login_login_bt = (Button) super.findViewById(R.id.login_login_bt);
		login_register_bt = (Button) super.findViewById(R.id.login_register_bt);
		login_forgetpassword_tv = (TextView) super
				.findViewById(R.id.login_forgetpassword_tv);

		login_username_et = (EditText) super
				.findViewById(R.id.login_username_et);
		login_password_et = (EditText) super
				.findViewById(R.id.login_password_et);
		// 设置下划线
		login_forgetpassword_tv.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);

		login_forgetpassword_tv.getPaint().setAntiAlias(true);

		login_login_bt.setOnClickListener(this);
		login_register_bt.setOnClickListener(this);

		login_forgetpassword_tv.setOnClickListener(this);

		if (MyApplication.APP_USER != null) {
			login_username_et.setText(MyApplication.APP_USER.getAt());
			login_password_et.setText(MyApplication.APP_USER.getPwd());
		}

		// A "username" extra in the starting Intent overrides the name taken from the stored user.
		String username = getIntent().getStringExtra("username");
		if (username != null) {
			login_username_et.setText(username);
		}

		login_username_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void iniDatas() {
		mHttpPostData = HttpPostData.getInstance();
		mContext = this;
		userDao = new DaoHelper<User>(this, User.class);
		// This replaces any in-memory user with the first stored record, which may be null.
		MyApplication.APP_USER = userDao.queryForFristRecord();
		if (MyApplication.APP_USER != null) {
			isDBFlag = true;
		}

	}

	private void login() {
		userName = login_username_et.getText().toString().trim();
		passWord = login_password_et.getText().toString().trim();
		// A blank name or password returns silently: no dialog is shown and nothing is sent.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
			return;
		}

		mDialog.show();

		MD5 md5 = new MD5();
		// Only the output of MD5.encode goes into the request, never the typed password.
		String passWord2 = md5.encode(passWord);
		Map<String, String> params = new HashMap<String, String>();
		params.put("at", userName);
		params.put("pwd", passWord2);
		params.put("aty", AppTools.getVersion(mContext));
		params.put("dty", "2");

		mHttpPostData.asyncUploadStr(Config.host_login,
				ParamsUtils.toPostStr(params), httpCallBack);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_login_bt:
			login();
			break;
		case R.id.login_register_bt:
			Intent intent = new Intent(mContext, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_forgetpassword_tv:
			intent = new Intent(mContext, ResetPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.i(resultStr, resultStr);
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			Message msg;
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				// getInt throws JSONException when "z" is missing or not numeric. The catch below
				// turns that into LOGIN_FAIL.
				int resultCode = jsonObject.getInt("z");

				msg = new Message();
				// The reply codes map as follows: 1 is success, 0 is an unknown user, 10 is a
				// wrong password, and any other value is a plain failure.
				if (resultCode == 1) {
					msg.arg1 = LOGIN_SUCCESS;
					// The same reply body is parsed a second time, as a User, and becomes the
					// global current user before the handler runs.
					MyApplication.APP_USER = JSON.parseObject(resultStr,
							User.class);
					// 不在本地数据库保存密码
					MyApplication.APP_USER.setPwd(null);
					boolean saved = userDao
							.createOrUpdate(MyApplication.APP_USER);
					// If the upsert reports failure, the table is emptied and the user is written
					// again. The table then holds only this user, and queryForFristRecord returns
					// them at the next start.
					if (!saved) {
						userDao.deleteAll();
						userDao.createOrUpdate(MyApplication.APP_USER);
					}
				} else if (resultCode == 0) {
					msg.arg1 = LOGIN_USER_NULL;
				} else if (resultCode == 10) {
					msg.arg1 = LOGIN_PASSWORD_FAIL;
				} else {
					msg.arg1 = LOGIN_FAIL;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				MyLog.e(tag, e.getMessage());
				msg = new Message();
				msg.arg1 = LOGIN_FAIL;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.arg1 = LOGIN_FAIL;
			mHandler.sendMessage(msg);
			MyLog.e(tag, errMsg + httpResponseCode);
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case LOGIN_SUCCESS:
				final String pre = AppPreference.getAppPreference(LoginActivity.this).getString("preId", "");
				// preId records which account last registered the push channel. If a different
				// account logged in before, its channel is deleted first, and preId moves to the
				// new id only when that delete request succeeds.
				if (pre.equals("") || pre.equals(MyApplication.APP_USER.getId())) { // 第一次使用上半部分,否则下半部分
					AppPreference.getAppPreference(LoginActivity.this)
							.commitString("preId", MyApplication.APP_USER.getId());
				} else {
					BaiduServiceUtils.delBaiduChannelId(LoginActivity.this,
							new HttpRequestResultCallback() {
								
								@Override
								public void requestSuccess(String urlStr,
										String resultStr) {
									MyLog.e("tag", "preid="+pre+"---result-->"+resultStr);
									AppPreference.getAppPreference(LoginActivity.this)
											.commitString("preId", MyApplication.APP_USER.getId());
								}
								
								@Override
								public void requestFail(String urlStr, int errCode, int httpResponseCode,
										String errMsg) {
								}
							});
				}
				// This starts without waiting for the delete callback above, so the two requests
				// are not ordered.
				submitChannelId();
				mDialog.cancel();
				IsFirstTimeSharedPreferences.putBoolean(LoginActivity.this,
						true);
				show(getString(R.string.login_success));
				Intent intent = new Intent(mContext, MainActivity.class);
				// MainActivity receives newMain=true. Finishing here takes the login screen off
				// the back stack.
				intent.putExtra("newMain", true);
				startActivity(intent);
				finish();
				break;
			case LOGIN_FAIL:
				mDialog.cancel();
				show(getString(R.string.login_fail));
				break;
			case LOGIN_USER_NULL:
				mDialog.cancel();
				show(getString(R.string.login_user_null));
				break;
			case LOGIN_PASSWORD_FAIL:
				show(getString(R.string.login_password_fail));
				mDialog.cancel();
				break;

			default:
				break;
			}
			// super.handleMessage is called after the switch for every message, including the
			// default case.
			super.handleMessage(msg);
		};
	};

	private void show(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Both MyApplication.channelId and MyApplication.userId must be non-empty. If either is
	 * missing, nothing is sent and login still completes.
	 */
	private void submitChannelId() {

		String channelId = MyApplication.channelId;
		String userId = MyApplication.userId;
		if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
			return;
		}
		submitIdToServiceAction(channelId, userId);

	}

	/**
	 * This posts the account id as "id", the push user id as "uid" and the channel id as "cid". It
	 * does nothing when the current user has no id.
	 */
	private void submitIdToServiceAction(String channelId, String userId) {
		String UID = MyApplication.APP_USER.getId();
		if (UID == null || TextUtils.isEmpty(UID)) {
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("id", UID);
		map.put("uid", userId);
		map.put("cid", channelId);
		mHttpPostData.asyncUploadStr(Config.host_setBaiduUserChannel,
				ParamsUtils.toPostStr(map), setBaiduUserChannelCallBack);
	}

	/**
	 * The reply is only logged, and failures are ignored, so channel registration never affects
	 * the login flow.
	 */
	private HttpRequestResultCallback setBaiduUserChannelCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.e("LoginActivity", "=============" + resultStr);
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
		}
	};

	/**
	 * Back does not simply close the screen. It asks for confirmation, and only the positive
	 * button calls MyApplication's exit(). The negative button just closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.warm_prompt)
				.setMessage(R.string.if_exit_activity)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyApplication.getInstance().exit();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}

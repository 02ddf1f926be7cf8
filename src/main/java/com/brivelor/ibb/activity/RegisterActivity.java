/*
 * Implements the account registration screen: it validates the form, then posts account data to
 * the register, captcha and account-check endpoints through the shared HttpPostData instance. Each
 * endpoint has its own HttpRequestResultCallback, which reads the integer field "z" from the JSON
 * reply and maps it to a local status code. The callbacks do not touch the UI themselves; they
 * send a Message whose arg1 carries that code to mHandler, which shows toasts, closes the loading
 * dialog or recolours the account notice. initData must run before initView so that mContext
 * exists for showToast, and mDialog exists only after initView.
 */
package com.brivelor.ibb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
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
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.VerificationTools;
import com.brivelor.ibb.tools.encrypt.MD5;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	private EditText register_account_et;
	private EditText register_password_et;
	private EditText register_confirm_password_et;
	private EditText register_phone_et;
	private EditText register_cerification_code_et;
	private Button register_register_bt;
	private Button register_get_cerification_code_bt;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;
	private String tag = RegisterActivity.class.getSimpleName();
	private HttpPostData mHttpPostData;
	private Dialog mDialog;
	private Context mContext;
	private String account;
	private String password;
	private String confirm_password;
	private String phone;
	private String cerification_code;
	/**
	 * Status codes travel in Message.arg1, not Message.what, so every sender and the switch in
	 * mHandler must agree on that field; positive values are successes or availability, negative
	 * values are failures.
	 */
	private static final int REGISTER_SUCCESS = 1001;
	private static final int REGISTER_FAIL = -1001;
	private static final int REGISTER_FAIL_UNKNOW = -1002;
	private static final int Account_Unavailable = -1004;
	private static final int Account_Available = 1004;
	private static final int GET_CODE_SUCCESS = 1000;
	private static final int GET_CODE_FAIL = -1000;
	private static final int GET_CODE_FAIL_UNKNOW = -1003;
	private static final int CODE_FAIL = -1013;    //验证失败
	private static final int PHONE_IS_REGISTER = -1015;  //手机号已注册
	private TextView register_account_notice_tx;
	/**
	 * Seconds left before the captcha button becomes clickable again; 300 is both the start value
	 * and the value it is reset to when the countdown ends.
	 */
	private int cnt = 300;
	/**
	 * Ticks once per second by re-posting itself to mHandler. Starting from 300, the first run
	 * shows "(299)s", and the run that reaches 0 resets cnt to 300 and re-enables the button
	 * instead of posting again.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			cnt--;
			register_get_cerification_code_bt.setText("("+cnt+")s");
			if(cnt==0){
				cnt = 300;
				register_get_cerification_code_bt.setClickable(true);
			}else{
				mHandler.postDelayed(runnable, 1000);
			}
		}
	};
	/**
	 * Created during activity construction, so it is bound to that thread's looper; the network
	 * callbacks send messages here so that toasts and view changes run on that thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.arg1){
			case REGISTER_SUCCESS:
				showToast(getString(R.string.success));
				mDialog.cancel();
				finish();
				break;
			case REGISTER_FAIL:
				showToast(getString(R.string.fail));
				mDialog.cancel();
				break;
			case REGISTER_FAIL_UNKNOW:
				showToast(getString(R.string.fail));
				mDialog.cancel();
				break;
			case GET_CODE_SUCCESS:
				showToast(getString(R.string.get_verification_success));
				mDialog.cancel();
				break;
			case GET_CODE_FAIL:
				showToast(getString(R.string.get_verification_fail));
				mDialog.cancel();
				break;
			case GET_CODE_FAIL_UNKNOW:
				showToast(getString(R.string.get_verification_fail));
				mDialog.cancel();
				break;
			case Account_Unavailable:
				// The account-check results only recolour and relabel the notice text; unlike the
				// other cases they do not cancel mDialog, because checkAccountIsAvailable never
				// shows it.
				ColorStateList red = getBaseContext().getResources().getColorStateList(R.color.red);
				register_account_notice_tx.setTextColor(red);
				register_account_notice_tx.setText(getString(R.string.account_unavailable));
				break;
			case Account_Available:
				ColorStateList green = getBaseContext().getResources().getColorStateList(R.color.green);
				register_account_notice_tx.setTextColor(green);
				register_account_notice_tx.setText(getString(R.string.account_available));
				break;
			case CODE_FAIL:                         //验证失败
				showToast(getString(R.string.verification_fail));
				mDialog.cancel();
				break;
			case PHONE_IS_REGISTER:               /*电话已注册*/
				showToast(getString(R.string.phone_already));
				mDialog.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Handles the register request. A "z" of 1 is success, 15 means the phone is already
	 * registered, 13 means the verification code failed, and any other value is a generic failure.
	 */
	private HttpRequestResultCallback httpCallBack = new HttpRequestResultCallback() {		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			Message msg;
			try{
				MyLog.i(tag, resultStr);
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				msg = new Message();
				if(z==1){
					msg.arg1 = REGISTER_SUCCESS;
				}else if(z==15){
					msg.arg1 = PHONE_IS_REGISTER;
				}else if(z==13){
					msg.arg1 = CODE_FAIL;
				}else{
					msg.arg1 = REGISTER_FAIL;
				}
				mHandler.sendMessage(msg);
			}catch(JSONException e){
				msg = new Message();
				msg.arg1 = REGISTER_FAIL_UNKNOW;
				mHandler.sendMessage(msg);
				MyLog.e(tag, e.getMessage());
			}
			
		}
		
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			// A transport or HTTP failure is reported the same way as an unparsable reply.
			Message msg = new Message();
			msg.arg1 = REGISTER_FAIL_UNKNOW;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Same mapping pattern for the captcha request: 1 is success, 15 is phone already registered,
	 * and any other value is GET_CODE_FAIL.
	 */
	private HttpRequestResultCallback getCodeCallBack = new HttpRequestResultCallback() {		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			Message msg;
			try{
				JSONTokener jsonTokener = new JSONTokener(resultStr);
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				msg = new Message();
				if(z==1){
					msg.arg1 = GET_CODE_SUCCESS;
				}else if(z==15){
					msg.arg1 = PHONE_IS_REGISTER;
				}else{
					msg.arg1 = GET_CODE_FAIL;
				}
				mHandler.sendMessage(msg);
			}catch(JSONException e){
				msg = new Message();
				msg.arg1 = GET_CODE_FAIL_UNKNOW;
				mHandler.sendMessage(msg);
				MyLog.e(tag, e.getMessage());
			}
		}
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message msg = new Message();
			msg.arg1 = GET_CODE_FAIL_UNKNOW;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Server semantics are inverted compared with the other endpoints: z == 1 means the account
	 * already exists (unavailable) and z == 0 means it is free.
	 */
	private HttpRequestResultCallback checkAccountCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonTokener = new JSONTokener(resultStr);
			try {
				JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
				int z = jsonObject.getInt("z");
				Message msg = new Message();
				if(z==1){
					msg.arg1 = Account_Unavailable;
				}else if(z==0){
					msg.arg1 = Account_Available;
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
			}
			
		}
		
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			
		}
	};

	@Override
	public int getContentViewResourceID() {
		return R.layout.activity_register_layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData first, because initView's listeners can reach showToast, which needs mContext.
		initData();
		initView();
	}
	
	private void initView(){
		mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
		main_left_icon = (ImageView)findViewById(R.id.main_left_icon);
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView)findViewById(R.id.main_right_icon);
		tx_TopBarTitle = (TextView)findViewById(R.id.tx_TopBarTitle);
		main_left_icon.setImageResource(R.drawable.memory_publish_navigationbar_left);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle.setText(R.string.register_register_account);
		register_account_et = (EditText)findViewById(R.id.register_account_et);
		register_password_et = (EditText)findViewById(R.id.register_password_et);
		register_confirm_password_et = (EditText)findViewById(R.id.register_confirm_password_et);
		register_phone_et = (EditText)findViewById(R.id.register_phone_et);
		register_cerification_code_et = (EditText)findViewById(R.id.register_cerification_code_et);
		register_account_notice_tx = (TextView)findViewById(R.id.register_account_notice_tx);
		// A single space rather than an empty string keeps the notice view's text height before
		// any message is shown.
		register_account_notice_tx.setText(" ");
		register_register_bt = (Button)findViewById(R.id.register_register_bt);
		register_register_bt.setOnClickListener(this);
		register_get_cerification_code_bt = (Button)findViewById(R.id.register_get_cerification_code_bt);
		register_get_cerification_code_bt.setOnClickListener(this);
		register_account_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, giving local feedback first. For example, "abc12" (5 chars)
				// shows the size limit, "123456" is rejected as all-numeric, and "abc123" passes
				// to a server availability check, one request per keystroke.
				if(s.toString().trim().length()<6){
					Resources res = getBaseContext().getResources();
					ColorStateList red = res.getColorStateList(R.color.red);
					register_account_notice_tx.setTextColor(red);
					register_account_notice_tx.setText(getString(R.string.limit_account_size));
				}else if(VerificationTools.isNumeric(s.toString().trim())){
					Resources res = getBaseContext().getResources();
					ColorStateList red = res.getColorStateList(R.color.red);
					register_account_notice_tx.setTextColor(red);
					register_account_notice_tx.setText(getString(R.string.limit_account_type));
				}else{
					checkAccountIsAvailable(s.toString().trim());
				}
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
	private void initData(){
		mHttpPostData = HttpPostData.getInstance();
		mContext = this;
	}
	
	/**
	 * Validation order matters: account and password must be non-empty, the two passwords must
	 * match, the account needs at least 6 characters and may not be all digits, and the password
	 * needs at least 6 characters. The first failing check stops the method.
	 */
	private void register(){
		account = register_account_et.getText().toString().trim();
		password = register_password_et.getText().toString().trim();
		confirm_password = register_confirm_password_et.getText().toString().trim();
		phone = register_phone_et.getText().toString().trim();
		cerification_code = register_cerification_code_et.getText().toString().trim();
		if(TextUtils.isEmpty(account)){
			showToast(getString(R.string.account_can_not_be_empty));
			return;
		}
		if(TextUtils.isEmpty(password)){
			showToast(getString(R.string.password_can_not_be_empty));
			return;
		}
		// An empty confirmation field ends the method with no toast.
		if(TextUtils.isEmpty(confirm_password)){//验证
			return;
		}
		if(!password.equals(confirm_password)){
			showToast(getString(R.string.two_password_no_the_same));
			return;
		}
		if(account.length()<6){
			showToast(getString(R.string.limit_account_size));
			return;
		}
		if(VerificationTools.isNumeric(account)){
			showToast(getString(R.string.limit_account_type));
			return;
		}
		if(password.length()<6){//验证
			showToast(getString(R.string.limit_password_size));
			return;
		}
		Map<String, String> pramas = new HashMap<String, String>();
		MD5 md5 = new MD5();
		pramas.put("at", account);
		// Only the MD5 encoding of the trimmed password is sent, under "pwd"; the account goes in
		// plain form under "at".
		pramas.put("pwd", md5.encode(password));
		// Phone is optional. Without it, only "at" and "pwd" are posted. With it, a verification
		// code and a valid mobile number are both required, and "ph" and "ca" are added.
		if(TextUtils.isEmpty(phone)){
			mDialog.show();
			mHttpPostData.asyncUploadStr(Config.host_register, ParamsUtils.toPostStr(pramas), httpCallBack);
		}else{
			if(TextUtils.isEmpty(cerification_code)){
				showToast(getString(R.string.please_enter_the_verification_code));
				return;
			}
				
			if(!VerificationTools.isMobileNO(phone)){
				showToast(getString(R.string.correct_phone_number));
				return;
			}
			mDialog.show();
			pramas.put("ph", phone);
			pramas.put("ca", cerification_code);
			mHttpPostData.asyncUploadStr(Config.host_register, ParamsUtils.toPostStr(pramas), httpCallBack);
		}
	}
	
	
	/**
	 * Shows a toast and returns without a request if the phone field is empty or fails isMobileNO.
	 */
	private void getCerificationCode(){
		phone = register_phone_et.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			showToast(getString(R.string.correct_phone_number));
			return;
		}
		if(VerificationTools.isMobileNO(phone)){
			mDialog.show();
			// The countdown starts as soon as the request is sent, whatever the server later
			// answers, and the button stays unclickable until cnt reaches 0.
			mHandler.post(runnable);
			register_get_cerification_code_bt.setClickable(false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("ph", phone);
			mHttpPostData.asyncUploadStr(Config.host_getCaptcha, ParamsUtils.toPostStr(params), getCodeCallBack);
		}else{
			showToast(getString(R.string.correct_phone_number));
		}
	}
	
	/**
	 * Posts only the trimmed account under "at"; the reply is handled by checkAccountCallBack,
	 * which may arrive after the user has typed further.
	 */
	private void checkAccountIsAvailable(String account){
		Map<String, String> params = new HashMap<String, String>();
		params.put("at", account);
		mHttpPostData.asyncUploadStr(Config.host_isregister, ParamsUtils.toPostStr(params), checkAccountCallBack);
	}
	
	/**
	 * Uses mContext, which is set in initData, with a long display duration.
	 */
	private void showToast(String message){
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. Register and captcha buttons start their flows, and the left
		// top-bar icon closes the screen.
		switch(v.getId()){
		case R.id.register_register_bt:
			register();
			break;
		case R.id.register_get_cerification_code_bt:
			getCerificationCode();
			break;
		case R.id.main_left_icon:
			finish();
			break;
		default:
			break;
		}
	}
}

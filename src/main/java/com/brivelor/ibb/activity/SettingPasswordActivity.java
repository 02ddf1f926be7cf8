/*
 * Changes the logged-in user's password using three fields: old, new and confirm. Typing in any
 * field enables the button once all three hold at least six characters. A tap then checks that the
 * old field is not empty, that new matches confirm, and that it is 6 to 16 characters long. The
 * old and new values are MD5-encoded and posted with the user id. handler receives the reply: on
 * success it sets a result for MainActivity and closes, and on failure it clears all fields.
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
import com.brivelor.ibb.tools.encrypt.MD5;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingPasswordActivity extends Activity implements View.OnClickListener,TextWatcher {
	private TextView tx_TopBarTitle;
	private ImageView main_left_icon, main_right_icon;
	private EditText password, newPassword, confirmPassword;
	private Button modifyPassword;
    private HttpPostData mHttpClient;
    /**
     * Message codes passed from modifyPasswordCallBack to handler.
     */
    private final static int SUCESS = 10003;
    private final static int FAIL = 10004;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_layout);
        mHttpClient =HttpPostData.getInstance();
		initViews();
	}

	private void initViews() {
		main_left_icon = (ImageView) this.findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(
				R.drawable.back_button_status));
		main_left_icon.setOnClickListener(this);

		main_right_icon = (ImageView) this.findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);

		// title
		tx_TopBarTitle = (TextView) this.findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.settingPassword);
		
		password=(EditText)findViewById(R.id.password);
		password.setOnClickListener(this);
		// The same watcher is attached to all three fields.
		password.addTextChangedListener(this);
		
		newPassword=(EditText)findViewById(R.id.newPassword);
		newPassword.setOnClickListener(this);
		newPassword.addTextChangedListener(this);
		
		confirmPassword=(EditText)findViewById(R.id.confirmPassword);
		confirmPassword.setOnClickListener(this);
		confirmPassword.addTextChangedListener(this);
		
		modifyPassword=(Button)findViewById(R.id.modifyPassword);
		modifyPassword.setTextSize(18);
		modifyPassword.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_left_icon:
			finish();
			break;		
		case R.id.modifyPassword:
			verifyPassword();
			break;
		}
	}

	private void verifyPassword() {
		String pw=password.getText().toString();
		String newPw=newPassword.getText().toString();
		String confirmPw=confirmPassword.getText().toString();

		// Checks run in this order and only the first failure shows a toast. For example, "abc12"
		// in both new fields passes the match but fails the 6 to 16 length check.
		if(!TextUtils.isEmpty(pw)){
			if(newPw.equals(confirmPw)){
				if(confirmPw.length() >= 6&&confirmPw.length()<=16){
                    modifyPasswordAction(pw, newPw, confirmPw);
				}else {
					Toast.makeText(this, "长度有问题", Toast.LENGTH_LONG).show();					
				}
			}else {
				Toast.makeText(this, "前后输入不一致", Toast.LENGTH_LONG).show();				
			}
		}else {
			Toast.makeText(this, "输入旧密码", Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * 该处修改密码
	 * */
	private void modifyPasswordAction(String password, String newPassw,
			String confirmPassword) {
        if (MyApplication.APP_USER != null) {
            String UID = MyApplication.APP_USER.getId();
            MD5 md5 = new MD5();
            String encodepassword = md5.encode(password);
            // After verifyPassword, confirmPassword equals the new password, so its hash is sent
            // as npwd.
            String encodeconfirmPassword = md5.encode(confirmPassword);

            Map<String, String> map = new HashMap<String, String>();
            map.put("id", UID);
            map.put("opwd", encodepassword);
            map.put("npwd", encodeconfirmPassword);
            mHttpClient.asyncUploadStr(Config.host_getAlterPwd, ParamsUtils.toPostStr(map),
                modifyPasswordCallBack);
            
        }else {
            // With no logged-in user, the app exits instead of sending the request.
            MyApplication.getInstance().exit();
        }
	}
     
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SUCESS:
                    Toast.makeText(SettingPasswordActivity.this, "Change password succeed!", Toast.LENGTH_LONG).show();
                    // Tells the calling screen that the password changed.
                    setResult(MainActivity.CHANGE_PWD_SUESSCE);
                    finish();
                    break;
                case FAIL:
                    Toast.makeText(SettingPasswordActivity.this, "Change password failed!", Toast.LENGTH_LONG).show();
                    // Clearing the fields fires onTextChanged, which disables the button because
                    // each field is now shorter than six characters.
                    password.setText("");
                    newPassword.setText("");
                    confirmPassword.setText("");
                    break;                
            }

        }
    };
    HttpRequestResultCallback modifyPasswordCallBack = new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            Message msg = new Message();
            try {
                JSONTokener jt = new JSONTokener(resultStr);
                JSONObject jsonObj = (JSONObject)jt.nextValue();
                // A z of 1 maps to SUCESS and any other z maps to FAIL.
                if(jsonObj.getInt("z") == 1) {
                    msg.what = SUCESS;
                    handler.sendMessage(msg);
                }else {
                    msg.what = FAIL;
                    handler.sendMessage(msg);
                }
            }catch(JSONException e) {
                MyLog.e(urlStr, resultStr);
            }
            
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.what = FAIL;
            handler.sendMessage(msg);
        }

    };

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Checks all three fields, not only the one that changed. A length over 5 means at least 6
		// characters, which matches the lower bound in verifyPassword; for example, "abc123" in
		// every field enables the button.
		if(password.getText().toString().length()>5&&newPassword.getText().toString().length()>5&&confirmPassword.getText().toString().length()>5){
			enableModifyButton(true);
		}else {
			enableModifyButton(false);
		}
	}
	
	void enableModifyButton(boolean enable){
		// Enabled shows black text at size 18; disabled shows grey text at size 16.
		if(enable){
			modifyPassword.setEnabled(enable);
			modifyPassword.setTextSize(18);
			modifyPassword.setTextColor(Color.parseColor("#000000"));
		}else {
			modifyPassword.setEnabled(enable);
			modifyPassword.setTextSize(16);
			modifyPassword.setTextColor(Color.parseColor("#817E7E"));
		}
	}
}

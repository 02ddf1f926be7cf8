/*
 * Drives a two-step password reset screen: the user asks for an SMS verification code for a phone
 * number, then submits that code with a new password. Both requests go through the shared
 * HttpPostData instance. Their callbacks never touch the UI directly. Each one turns the server's
 * "z" result into a status code in Message.arg1 and sends it to mHandler, which cancels the
 * loading dialog and shows a toast. The loading dialog mDialog is shown before each request, and
 * every handler case cancels it. While a code request is pending, the code button is disabled for
 * a 300-second countdown driven by runnable on the same handler.
 */
package com.brivelor.ibb.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.VerificationTools;
import com.brivelor.ibb.tools.encrypt.MD5;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Status codes carried in Message.arg1 from the two callbacks to mHandler; the negative ones
     * are failures. Each value must match a case in handleMessage, or the loading dialog is never
     * cancelled.
     */
    private static final int GET_CODE_FAIL = -1000;
    private static final int REGISTER_FAIL = -1001;
    private static final int REGISTER_FAIL_UNKNOW = -1002;
    private static final int GET_CODE_FAIL_UNKNOW = -1003;
    private static final int GET_CODE_SUCCESS = 1000;
    private static final int REGISTER_SUCCESS = 1001;
    /**
     * Seconds left on the code-button countdown. It is set back to 300 when it reaches 0, so the
     * next request starts a fresh countdown.
     */
    private int cnt = 300;

    private EditText register_phone_et, register_cerification_code_et,
            register_password_et, register_confirm_password_et;
    private Button register_get_cerification_code_bt, register_register_bt;
    private Context mContext;
    private TextView tx_TopBarTitle;
    private ImageView main_left_icon, main_right_icon;
    private HttpPostData mHttpPostData;
    private Dialog mDialog;
    private String phone, password, cpassword, confirm_code;

    // 验证码按钮倒计时，每秒更新一次
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The decrement comes before the label is set, so the first tick, which mHandler.post
            // runs at once, shows "(299)s". The button becomes clickable again about 299 seconds
            // later, when cnt hits 0.
            cnt--;
            register_get_cerification_code_bt.setText("(" + cnt + ")s");
            if (cnt == 0) {
                cnt = 300;
                register_get_cerification_code_bt.setClickable(true);
            } else {
                // Re-posting one second later keeps the loop going; the branch above ends it by
                // not re-posting.
                mHandler.postDelayed(runnable, 1000);
            }

        }
    };
    /**
     * Created on the thread that builds the activity, so handleMessage runs there and can show
     * toasts and finish the screen even when the HTTP callbacks arrive on another thread. It also
     * runs the countdown runnable. Dispatch is on msg.arg1, not msg.what.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
                case GET_CODE_SUCCESS:
                    mDialog.cancel();
                    showToast(getString(R.string.get_verification_success));
                    break;
                case REGISTER_SUCCESS:
                    mDialog.cancel();
                    showToast(getString(R.string.success));
                    // Only a successful reset closes the screen; every failure leaves the form
                    // filled in for another try.
                    finish();
                    break;
                case GET_CODE_FAIL:
                    mDialog.cancel();
                    showToast(getString(R.string.get_verification_fail));
                    break;
                case REGISTER_FAIL:
                    mDialog.cancel();
                    showToast(getString(R.string.verification_fail));
                    break;
                case REGISTER_FAIL_UNKNOW:
                    mDialog.cancel();
                    showToast(getString(R.string.fail));
                    break;
                case GET_CODE_FAIL_UNKNOW:
                    mDialog.cancel();
                    showToast(getString(R.string.get_verification_fail));
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // 获取验证码的回调
    private HttpRequestResultCallback httpCallBack2 = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            // A reply whose top-level value is not a JSON object makes the cast throw
            // ClassCastException, and a missing or non-integer "z" throws JSONException. Both end
            // as GET_CODE_FAIL_UNKNOW.
            try {
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                JSONObject j = (JSONObject) jsonTokener.nextValue();
                int z = j.getInt("z");
                Message msg = new Message();
                // Any "z" other than 1, for example 0, counts as a failed send. Its toast text is
                // the same as the unknown-failure case.
                if (z == 1) {
                    msg.arg1 = GET_CODE_SUCCESS;
                } else {
                    msg.arg1 = GET_CODE_FAIL;
                }
                mHandler.sendMessage(msg);
            } catch (JSONException | ClassCastException e) {
                Message msg = new Message();
                msg.arg1 = GET_CODE_FAIL_UNKNOW;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int errResponseCode, String errMsg) {
            // Transport failures are not told apart: errCode, errResponseCode and errMsg are
            // ignored.
            Message msg = new Message();
            msg.arg1 = GET_CODE_FAIL_UNKNOW;
            mHandler.sendMessage(msg);
        }
    };

    // 重置密码的回调
    HttpRequestResultCallback callBack = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {

            try {
                Message msg;
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                JSONObject j = (JSONObject) jsonTokener.nextValue();
                int z = j.getInt("z");
                msg = new Message();
                // z maps to three outcomes: 1 resets and closes the screen, 13 shows the
                // verification_fail text, and anything else, such as 2, shows the generic fail
                // text.
                if (z == 1) {
                    msg.arg1 = REGISTER_SUCCESS;
                } else if(z == 13) {
                    msg.arg1 = REGISTER_FAIL;
                } else{
                    msg.arg1 = REGISTER_FAIL_UNKNOW;
                }
                mHandler.sendMessage(msg);
            } catch (JSONException | ClassCastException e) {
                Message msg = new Message();
                msg.arg1 = REGISTER_FAIL_UNKNOW;
                mHandler.sendMessage(msg);
            }
        }

        @Override
        public void requestFail(String urlStr, int errCode, int errResponseCode, String errMsg) {
            // As with the code request, any transport failure becomes the generic failure.
            Message msg = new Message();
            msg.arg1 = REGISTER_FAIL_UNKNOW;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public int getContentViewResourceID() {
        return R.layout.activity_resetpassword_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initView, so mContext (used by showToast) and mHttpPostData are set
        // before any listener can fire.
        super.onCreate(savedInstanceState);
        initData();
        initView();

    }

    private void initView() {
        // The loading dialog is created once here and reused for both requests.
        mDialog = DialogFactory.createDialogForLoadingSameStyle(this);
        // 手机号输入框
        register_phone_et = (EditText) findViewById(R.id.register_phone_et);
        // 验证码输入框
        register_cerification_code_et = (EditText) findViewById(R.id.register_cerification_code_et);
        // 密码输入框
        register_password_et = (EditText) findViewById(R.id.register_password_et);
        // 密码确认输入框
        register_confirm_password_et = (EditText) findViewById(R.id.register_confirm_password_et);
        // 获取短信验证码按钮
        register_get_cerification_code_bt = (Button) findViewById(R.id.register_get_cerification_code_bt);
        register_get_cerification_code_bt.setOnClickListener(this);
        // 提交按钮
        register_register_bt = (Button) findViewById(R.id.register_register_bt);
        register_register_bt.setOnClickListener(this);

        // 返回按钮
        main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
        main_left_icon.setOnClickListener(this);

        // 右边按钮
        main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
        // The right icon is hidden and gets no click listener, so onClick never sees it.
        main_right_icon.setVisibility(View.GONE);
        // 标题文本
        tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(getString(R.string.find_password));
        main_left_icon.setImageResource(R.drawable.memory_publish_navigationbar_left);
    }

    private void initData() {
        mHttpPostData = HttpPostData.getInstance();
        mContext = this;
    }

    // 找回密码
    private void resetPassword() {
        // Unlike getCerificationCode, this reads the phone text without trimming. The passwords
        // and code are also taken exactly as typed.
        phone = register_phone_et.getText().toString();
        password = register_password_et.getText().toString();
        cpassword = register_confirm_password_et.getText().toString();
        confirm_code = register_cerification_code_et.getText().toString();

        // Checks run in this order: phone present, phone format, both passwords present, passwords
        // equal, code present. The first one that fails shows its toast and nothing is sent. An
        // empty phone and a badly formed one give the same message.
        if (!TextUtils.isEmpty(phone)) {
            if (VerificationTools.isMobileNO(phone)) {
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(cpassword)) {
                    if (password.equals(cpassword)) {
                        if (!TextUtils.isEmpty(confirm_code)) {
                            // 参数上传
                            mDialog.show();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("ph", phone);
                            params.put("cp", confirm_code);
                            MD5 md5 = new MD5();
                            // Only the MD5 class's encoding of the password is posted under "pwd".
                            // The confirmation copy is used just for the equality check.
                            params.put("pwd", md5.encode(password));
                            mHttpPostData.asyncUploadStr(Config.host_ResetPwd, ParamsUtils.toPostStr(params), callBack);
                        } else {
                            showToast(getString(R.string.please_enter_the_verification_code));
                        }
                    } else {
                        showToast(getString(R.string.two_password_no_the_same));
                    }
                } else {
                    showToast(getString(R.string.password_can_not_be_empty));
                }

            } else {
                showToast(getString(R.string.correct_phone_number));
            }
        } else {
            showToast(getString(R.string.correct_phone_number));
        }

    }

    // 获取验证码
    private void getCerificationCode() {
        phone = register_phone_et.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            if (VerificationTools.isMobileNO(phone)) {
                mDialog.show();
                // The button is disabled and the countdown started before the request is sent. A
                // failed request therefore still leaves the button locked until the countdown
                // ends.
                register_get_cerification_code_bt.setClickable(false);
                mHandler.post(runnable);
                Map<String, String> params = new HashMap<String, String>();
                params.put("ph", phone);
                mHttpPostData.asyncUploadStr(Config.host_getCaptcha, ParamsUtils.toPostStr(params), httpCallBack2);
            } else {
                showToast(getString(R.string.correct_phone_number));
            }
        } else {
            showToast(getString(R.string.correct_phone_number));
        }

    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the three views that got this listener in initView.
        switch (v.getId()) {
            case R.id.register_get_cerification_code_bt:
                getCerificationCode();
                break;
            case R.id.register_register_bt:
                resetPassword();
                break;
            case R.id.main_left_icon:
                finish();
                break;
        }
    }

    /**
     * Every message on this screen goes through here, using mContext from initData and
     * LENGTH_LONG.
     */
    private void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
    }

}

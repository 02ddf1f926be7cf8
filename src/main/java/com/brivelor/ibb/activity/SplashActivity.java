/*
 * Startup screen that checks whether the app may run and, if it may, logs in and opens the main
 * screen. onCreate reads an account and password from the launching intent, then checkState
 * queries a check URL on a worker thread and posts code 11 (passed) or 10 (not passed) to
 * mHandler. Either code leads to loginAction when both credentials are non-null; otherwise 11
 * opens LoginActivity and 10 shows a warning and exits. The login reply returns through
 * loginCallBack as SUCCESS or FAIL on the same handler: SUCCESS reconciles the stored user id,
 * uploads Baidu push ids and opens MainActivity, while FAIL exits the app.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.welcomeLayout.WelcomeActivity;
import com.brivelor.ibb.bean.User;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.BaiduServiceUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * App启动欢迎界面
 */
@SuppressLint("HandlerLeak")
public class SplashActivity extends Activity {
    private final String TAG = "SplashActivity";
    @SuppressWarnings("unused")
    private final String KEY_CREATED_SHOT_CUT = "createdshotcut";
    private Context mContext;
    private DaoHelper<User> userDao;
    /**
     * Credentials used by loginAction; onCreate replaces these defaults with intent extras, which
     * are null when the launcher supplied none, and initData can replace them with the first
     * stored user.
     */
    private String name = "";
    private String password = "";
    /**
     * Login-result codes carried in Message.arg1; they differ from the 10 and 11 that checkState
     * posts, so one handler can tell all four apart.
     */
    private final int SUCCESS = 1;
    private final int FAIL = 0;
    /**
     * Shared client whose asyncUploadStr sends the login and push-id POSTs and reports back
     * through a HttpRequestResultCallback.
     */
    private HttpPostData mHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen window flag is applied before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        // Registers this activity with the application object, whose exit() the failure and
        // back-press paths below call.
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        mHttpClient = HttpPostData.getInstance();

        Intent intent = getIntent();
        // Missing extras give null here, and the handler's null checks then choose between logging
        // in and leaving.
        name = intent.getStringExtra("useraccount");
        password = intent.getStringExtra("userpass");

        checkState();

    }

    private void checkState() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // obtainMessage targets mHandler, so sendToTarget below delivers the result there
                // without naming the handler again.
                Message		message=	mHandler.obtainMessage();
                String		url=Config.check_url;
                try {
                    HttpGet		get=new HttpGet(url);
                    // Blocking network I/O, which is why this runs on its own thread rather than
                    // the main one.
                    HttpResponse res=new DefaultHttpClient().execute(get);
                    if(res.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
                        String		backStr	=EntityUtils.toString(res.getEntity());
                        JSONTokener jsonParser = new JSONTokener(backStr);
                        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                        // Only ret "success" with info "1" yields 11; for example
                        // {"ret":"success","info":"0"}, any other info, any other ret or a non-200
                        // status all yield 10.
                        if(jsonObject.getString("ret").equals("success")){
                            if(jsonObject.getString("info").equals("1")){
                                message.arg1=11;
                            }else if(jsonObject.getString("info").equals("0")){
                                message.arg1=10;
                            }else{
                                message.arg1=10;
                            }
                        }else{
                            message.arg1=10;
                        }
                        Log.e("tag", backStr);
                    }else{
                        message.arg1=10;
                    }

                } catch (Exception e) {
                    // Any exception, including a missing key or a non-object reply failing the
                    // cast, also maps to 10, so each check posts exactly one message.
                    Log.e("tag", e.toString());
                    message.arg1=10;
                }
                message.sendToTarget();
            }
        }).start();
    }

    // 创建快捷方式
    @SuppressWarnings("unused")
    private void createShortCut() {
        // 点击应用，创建快捷方式
        Intent shortcutintent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                (String) getString(R.string.app_name));
        // ICON
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
                .fromContext(getApplicationContext(), R.drawable.ic_launcher);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        // 点击快捷图片，运行程序的主Activity
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // 发送广播
        sendBroadcast(shortcutintent);
        // Confirms the request to the user and records it under KEY_CREATED_SHOT_CUT.
        Toast.makeText(this, R.string.createdShotCut, Toast.LENGTH_SHORT).show();
        AppPreference.getAppPreference(this).commitBoolean(KEY_CREATED_SHOT_CUT,
                true);
    }

    /**
     * Loads the first locally stored User into MyApplication.APP_USER and, when one exists, takes
     * its account and password as the login credentials; with no stored user the current values
     * stay.
     */
    private void initData() {
        userDao = new DaoHelper<User>(this, User.class);
        MyApplication.APP_USER = userDao.queryForFristRecord();
        if (MyApplication.APP_USER != null) {
            name = MyApplication.APP_USER.getAt();
            password = MyApplication.APP_USER.getPwd();
        }
    }

    /**
     * 登录请求网络
     */
    private void loginAction() {
        // Null or empty credentials end here with no request sent and no message posted to
        // mHandler.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("at", name);
        map.put("pwd", password);
        // aty is the app version turned into a string by appending ""; dty is always "2".
        map.put("aty", AppTools.getVersion(this) + "");
        map.put("dty", "2");
        // The server's reply is handled by loginCallBack below.
        mHttpClient.asyncUploadStr(Config.host_login,
                ParamsUtils.toPostStr(map), loginCallBack);
    }

    /**
     * Turns the server's numeric field z into a SUCCESS or FAIL message, with the matching message
     * text in obj.
     */
    HttpRequestResultCallback loginCallBack = new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            MyLog.i("requestSuccess", resultStr);
            JSONTokener jsonParser = new JSONTokener(resultStr);
            int z;
            Message msg = new Message();
            try {
                // A reply whose top level is not a JSON object throws ClassCastException here,
                // which the outer catch turns into FAIL.
                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                z = jsonObject.getInt("z");
                // z values: 1 is success, 0 means the user does not exist, 10 a wrong password,
                // and anything else an unknown error.
                if (z == 1) {// 登录成功
                    try {
                        // The whole reply is parsed into a User, so APP_USER is set before SUCCESS
                        // reaches the handler, which reads its id.
                        MyApplication.APP_USER = JSON.parseObject(resultStr,
                                User.class);
                        MyLog.i(TAG, "登录成功");
                        msg.arg1 = SUCCESS;
                        msg.obj = mContext.getString(R.string.login_success);
                    } catch (Exception e) {
                        MyLog.i(TAG, "其他原因登录失败");
                        msg.arg1 = FAIL;
                        msg.obj = mContext.getString(R.string.unkown_wrong);
                    }
                } else if (z == 0) {
                    MyLog.i(TAG, "用户不存在");
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.user_name_noexist);
                } else if (z == 10) {
                    MyLog.i(TAG, " 密码错误");
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.login_password_fail);
                } else {
                    MyLog.i(TAG, " 其他原因登录失败");
                    msg.arg1 = FAIL;
                    msg.obj = mContext.getString(R.string.unkown_wrong);
                }

            } catch (JSONException | ClassCastException e) {
                e.printStackTrace();
                MyLog.i(TAG, " JSON 解析失败");
                msg.arg1 = FAIL;
                msg.obj = mContext.getString(R.string.unkown_wrong);
            }
            // The handler reads only arg1; the text in obj is not shown by it.
            mHandler.sendMessage(msg);
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode,
                                String errMsg) {
            MyLog.i("errMsg", errMsg);
            MyLog.i("errCode", errCode + " ");
            MyLog.i("httpResponseCode", httpResponseCode + " ");
            // Any transport or HTTP failure becomes FAIL, which ends the app.
            Message msg = new Message();
            msg.arg1 = FAIL;
            msg.obj = mContext.getString(R.string.unkown_wrong);
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created during field initialisation on the main thread, so it is bound to that thread's
     * looper and runs messages from the worker thread and callbacks where Toast and startActivity
     * may be used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int key = msg.arg1;
            switch (key) {
                case SUCCESS:
                    // 每次登录时都检测用户ID 是否与当前本地存储的一致，如不一致则删除百度推送服务端对应信息
                    String preId = AppPreference.getAppPreference(SplashActivity.this).getString("preId", "");
                    // preId holds the user id last seen; a stored "" or "42" with APP_USER id "42"
                    // just stores 42, while a stored "7" first deletes the Baidu channel binding
                    // and stores 42 only if that deletion succeeds, so a failed deletion repeats
                    // on the next login.
                    if (preId.equals("") || preId.equals(MyApplication.APP_USER.getId())) {
                        //为空或相同，表示未做更换
                        AppPreference.getAppPreference(SplashActivity.this).commitString("preId", MyApplication.APP_USER.getId());
                    } else {
                        //不同，已做更改
                        BaiduServiceUtils.delBaiduChannelId(SplashActivity.this, new HttpRequestResultCallback() {
                            @Override
                            public void requestSuccess(String urlStr, String resultStr) {
                                AppPreference.getAppPreference(SplashActivity.this).commitString("preId", MyApplication.APP_USER.getId());
                            }

                            @Override
                            public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

                            }
                        });
                    }
                    // These run at once, without waiting for the channel deletion started above.
                    submitChannelId();

                    getoMain();
                    break;
                case FAIL:
                    Toast.makeText(SplashActivity.this, "启动失败.",
                            Toast.LENGTH_SHORT).show();
                    // The FAIL text in msg.obj is not shown; this fixed toast is shown before
                    // exiting.
                    MyApplication.getInstance().exit();
                    break;
                case 11://通过验证
                    // Check passed: with credentials from the intent, log in; otherwise hand over
                    // to the login screen.
                    if (name != null && password != null) {
                        loginAction();
                    } else {
                        goLoginActivity();
                    }
                    break;
                case 10://未通过
                    // Check failed: alphaBG still logs in when credentials exist.
                    alphaBG();
                    break;
            }
        }
    };

    /**
     * 如果百度推送已返回 userId 和 channelId，则提交到服务器
     */
    private void submitChannelId() {
        // Both ids come from static fields on MyApplication; if either is empty nothing is
        // uploaded for this login.
        String channelId = MyApplication.channelId;
        String userId = MyApplication.userId;
        MyLog.e("LoginActivity", "=============" + channelId + " ======  " + userId);
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(userId)) {
            submitIdToServiceAction(channelId, userId);
        }
    }

    /**
     * Only logs the server's reply; failures are ignored.
     */
    HttpRequestResultCallback setBaiduUserChannelCallBack = new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            MyLog.e("LoginActivity", "send success=========" + resultStr);
        }

        @Override
        public void requestFail(String urlStr, int errCode,
                                int httpResponseCode, String errMsg) {

        }
    };

    /**
     * 上传百度推送ID到服务器
     */
    private void submitIdToServiceAction(String channelId, String userId) {
        // APP_USER was filled by loginCallBack before SUCCESS; without a user id no upload is
        // made.
        String UID = MyApplication.APP_USER.getId();

        if (UID == null || TextUtils.isEmpty(UID)) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        // Links the app user id to the Baidu push userId and channelId on the server.
        map.put("id", UID);// 用户的ID
        map.put("uid", userId);// 百度推送userID
        map.put("cid", channelId);// 百度推送 channelID
        mHttpClient.asyncUploadStr(Config.host_setBaiduUserChannel,
                ParamsUtils.toPostStr(map), setBaiduUserChannelCallBack);
    }

    /**
     * 未通过检查时：有账号密码则登录，否则提示后退出
     **/
    public void alphaBG() {
        if (name != null && password != null) {
            loginAction();
        } else {
            Toast.makeText(this,
                    "对不起，本应用只能和示例APP配套使用，无法单独启动",
                    Toast.LENGTH_LONG).show();
            // Exit waits 2000 ms so the long toast has time to appear before the activities close.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MyApplication.getInstance().exit();
                }
            }, 2000);
        }
    }

    private void goLoginActivity() {
        Intent		mIntent		=new Intent(this,LoginActivity.class);
        startActivity(mIntent);
        // Finishing removes the splash from the back stack, so Back from the login screen does not
        // return here.
        SplashActivity.this.finish();
    }

    private void getoMain() {

        // Forwarded only when non-zero; for example an extra of 2 passes through, while a missing
        // extra reads as 0 and nothing is added.
        int currentItem = getIntent().getIntExtra("currentItem", 0);

        Intent intent = new Intent(mContext, MainActivity.class);
        if (currentItem != 0) {
            intent.putExtra("currentItem", currentItem);
        }
        // The splash activity is not finished here.
        mContext.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Confirm exits the whole app through MyApplication; cancel has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.warm_prompt)
                .setMessage(R.string.if_exit_activity)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                MyApplication.getInstance().exit();
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
    }

}

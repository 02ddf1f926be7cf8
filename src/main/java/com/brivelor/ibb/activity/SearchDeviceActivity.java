/*
 * Looks up a device by the serial string handed in by a scan screen and opens the detail screen
 * that matches its type. onCreate puts the scan result into the input field and posts it, with the
 * user's id, through HttpPostData. It then shows a loading dialog; cancelling that dialog stops
 * the shared Timer. The callback parses the reply with fastjson and passes the bean to handler. On
 * a non-null bean, handler schedules a TimerTask that sends the bean back as a TIME message. The
 * TIME case picks the next activity from the first five characters of the bean's seq, and every
 * TIME outcome cancels the Timer.
 */
package com.brivelor.ibb.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchDeviceActivity extends BaseActivity {
    private ImageView main_left_icon, main_right_icon;
    private TextView tx_TopBarTitle;
    private HttpPostData mHttpClient;
    private EditText inputDeviceKey;
    private String scanResult;
    private static final int INTENTSEARCHADD = 1001;
    private static final int FAIL = 1002;
    private static final int TIME = 1003;
    private Dialog dialog;
    private Timer timer;
    private TimerTask task;

    @Override
    public int getContentViewResourceID() {

        return R.layout.search_device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        mHttpClient = HttpPostData.getInstance();
        // 获取扫描界面返回的结果
        scanResult = getIntent().getStringExtra("result");

        // 根据返回结果查找设备，并展示设备详情界面
        if (!TextUtils.isEmpty(scanResult)) {
            // Without a scan result nothing is requested and no dialog is created, so dialog stays
            // null on this path.
            inputDeviceKey.setText(scanResult);
            // getValues reads the serial back, trimmed, from the field just filled in.
            getValues();
            dialog = DialogFactory.createDialogForLoadingSameStyle(this);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Cancelling the dialog stops the timer for good, because a cancelled
                    // java.util.Timer cannot schedule again. That is why handler checks
                    // dialog.isShowing() before scheduling.
                    if (timer != null)
                        timer.cancel();

                }
            });
            dialog.show();
        }
        // The Timer is created even when no scan result was given, so onDestroy can cancel it
        // without a null check.
        timer = new Timer();

    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cancelling stops any pending TIME ticks from firing after the screen is gone.
        timer.cancel();
        super.onDestroy();

    }

    private void initView() {
        tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(R.string.search_device);
        main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
        main_left_icon.setVisibility(View.INVISIBLE);
        main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
        main_right_icon.setVisibility(View.INVISIBLE);
        inputDeviceKey = (EditText) findViewById(R.id.inputDeviceKey);

    }

    // 查找设备的方法
    private void getValues() {
        // With no logged-in user, nothing is sent and no message is shown.
        if (MyApplication.APP_USER != null) {
            String UID = MyApplication.APP_USER.getId();
            // 获取串码
            String deviceNum = inputDeviceKey.getText().toString().trim();
            if (!TextUtils.isEmpty(deviceNum))

            {
                Map<String, String> map = new HashMap<>();
                map.put("id", UID);
                // Params are "id" for the user id and "seq" for the trimmed serial.
                map.put("seq", inputDeviceKey.getText().toString().trim());
                mHttpClient.asyncUploadStr(Config.host_findDevice, ParamsUtils.toPostStr(map), findDeviceCallBack);
            } else {
                Toast.makeText(this, getString(R.string.please_input_the_content), Toast.LENGTH_SHORT).show();
            }
        }
    }

    HttpRequestResultCallback findDeviceCallBack = new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {

            // The bean is forwarded even when its z field signals a failure, because only the TIME
            // case reads z. A null bean is handled in handler.
            SearchDeviceBean searchDevice = JSON.parseObject(resultStr, SearchDeviceBean.class);
            Message msg = new Message();
            msg.what = INTENTSEARCHADD;
            msg.obj = searchDevice;
            handler.sendMessage(msg);

        }

        @Override
        public void requestFail(String urlStr, int errCode, int errResponseCode, String errMsg) {
            Message msg = new Message();
            msg.what = FAIL;
            handler.sendMessage(msg);
        }

    };
    /**
     * Runs on the thread that created the activity, so both the network callback and the Timer
     * thread hand their results over through it. Dispatch is on msg.what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INTENTSEARCHADD:
                    final SearchDeviceBean searchDevice = (SearchDeviceBean) msg.obj;
                    if (searchDevice != null) {
                        // The task resends the same bean as TIME every second, starting one second
                        // after scheduling. Because the TIME case cancels the timer on every path,
                        // normally only the first tick is handled.
                        task = new TimerTask() {

                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = TIME;
                                message.obj = searchDevice;
                                handler.sendMessage(message);
                            }
                        };
                        // 加载框已取消或界面已销毁时 timer 已停, 不再定时
                        if (timer != null && dialog.isShowing()) {
                            timer.schedule(task, 1000, 1000);
                        }
                    } else {
                        Toast.makeText(SearchDeviceActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                    break;
                case FAIL:
                    Toast.makeText(SearchDeviceActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                    // FAIL falls through into default, which only breaks.
                    dialog.dismiss();
                default:
                    break;
                case TIME:
                    SearchDeviceBean search = (SearchDeviceBean) msg.obj;
                    // A z of 1 leads on to the type check; 30 and every other value show the same
                    // failure toast.
                    if (search.getZ() == 1) {
                        Intent intent = null;
                        /**
                         * 根据设备seq判断子设备的类型，并作出相应的处理
                         */
                        String devType = search.getSeq();
                        // The type is the first five characters of seq, taken only when seq is
                        // longer than six characters. For example, "8010812345" gives "80108" and
                        // opens DeviceCamDetailActivity. A seq of six characters or fewer, or an
                        // unmatched prefix, leaves intent null.
                        if (devType != null && devType.length() > 6) {
                            devType = devType.substring(0, 5);
                            if (devType != null && devType.equals("80102")) {
                                intent = new Intent(SearchDeviceActivity.this, DeviceCallDetailActivity.class);
                            } else if (devType != null && devType.equals("80108")) {
                                intent = new Intent(SearchDeviceActivity.this, DeviceCamDetailActivity.class);
                            } else if (devType != null && devType.equals("80201")) {
                                intent = new Intent(SearchDeviceActivity.this, DeviceSleepDetailActivity.class);
                            }
                        }
                        if (intent == null) {
                            Toast.makeText(SearchDeviceActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            timer.cancel();
                            break;
                        }
                        // The whole bean goes to the detail screen as the "item" extra.
                        intent.putExtra("item", search);
                        if (dialog != null || dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        timer.cancel();
                        startActivity(intent);
                        // After finish, the case still reaches the shared cleanup below, which
                        // cancels the timer again; calling Timer.cancel more than once has no
                        // further effect.
                        finish();
                    } else if (search.getZ() == 30) {
                        Toast.makeText(SearchDeviceActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SearchDeviceActivity.this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                    }
                    if (dialog != null || dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (timer != null)
                        timer.cancel();
                    break;
            }
        }
    };
}

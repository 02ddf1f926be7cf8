/*
 * Edits one device's call notification: an on/off switch, a daily hour window and a sound entry,
 * which are then saved as server push rules. onCreate finds the device in the shared device map by
 * the "did" extra, copies its existing call pushes and hour window into fields, and builds the
 * views; onResume redraws the window and sound labels. Saving with the switch on posts the call
 * rule, posts the deal rule only after a z of 1, then reloads the device's pushes and closes.
 * Saving with the switch off deletes every push on the device in one request. Failed steps end in
 * web_handler, which shows a toast.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PushSoundObject;
import com.brivelor.ibb.datas.CustomPushDataObject;
import com.brivelor.ibb.datas.CustomPushObject;
import com.brivelor.ibb.db.DbHandler;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设备呼叫通知设置，每天生效，各个推送都是一个条件（每天的时间范围），只有动作不同；都共用这个设置界面
 * 
 */
public class SettingNotiCallActivity extends Activity {
    
    private TextView tx_TopBarTitle, main_right_text;
    private RelativeLayout isopen_layout, time_layout, sound_layout;
    private ImageView isopen_NotiBtn;
    private ImageView main_left_icon, main_right_icon;
    private TextView time_content, sound_content;
    
    private Dialog load_Dialog = null;
    
    /**
     * Current switch state. On save it decides whether rules are written or all pushes are
     * deleted.
     */
    private boolean noti_isopen;
    
    /**
     * Device whose pushes are edited. initView, setNotiOpenBtn, refleshTitle and goDelNoti read it
     * without a null check, so the activity needs a "did" extra that is present in
     * MyApplication.share_devices.
     */
    private DiscoverListBean intentData;
    
    /**
     * Hour window shared by both pushes. low_data and high_data are whole hours, shown as HH:00
     * and turned into a condition id when saving.
     */
    private CustomPushDataObject cur_timeRange;
    
    /**
     * Request code for the hour picker, matched in onActivityResult.
     */
    public static final int REQUESTCODE = 1001;
    
    /**
     * Existing pushes with actType 1 (call) and 5 (deal), found in getcurTimeData. Null means the
     * save posts a new rule; non-null means it updates the rule with that pushId.
     */
    private CustomPushObject deviceCall_push, dealCall_push;   //选中的推送
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tmpdid = getIntent().getStringExtra("did");
        // Without a "did" extra, intentData stays null.
        if(tmpdid != null) {
            intentData = MyApplication.share_devices.get(tmpdid);
        }
        
        this.setContentView(R.layout.setting_noti_call_layout);
        
        // Must run before initView and onResume, because the time row click and refleshTitle read
        // cur_timeRange.
        this.getcurTimeData();  //获取当前动作和时间范围的数据
        
        this.initView();
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and after returning from the sound or time screens, so the labels
        // show any changes. onActivityResult is delivered before onResume, so a newly picked
        // window is already in cur_timeRange here.
        this.refleshTitle();  //刷新显示
    }
    
    private void initView() {
        
        // Created once here and shown by each save or delete; web_handler and devPush_handler
        // cancel it.
        load_Dialog = DialogFactory.createDialogForLoadingSameStyle(SettingNotiCallActivity.this);
        
        main_left_icon = (ImageView)this.findViewById(R.id.main_left_icon);
        main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
        main_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNotiCallActivity.this.finish();
            }
        });
        
        main_right_icon = (ImageView)this.findViewById(R.id.main_right_icon);
        main_right_icon.setVisibility(View.GONE);
        
        // title
        tx_TopBarTitle = (TextView)this.findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(this.getString(R.string.setting_call_noti));
        
        main_right_text = (TextView)this.findViewById(R.id.main_right_text);
        main_right_text.setText(this.getString(R.string.setting_Sound_save));
        main_right_text.setVisibility(View.VISIBLE);
        main_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save button acts on the switch as it is now, not on what the server holds.
                if(noti_isopen) {
                    goSetCallNoti();   //保存设置到服务器（开启）
                }else {
                    goDelNoti();    //删除所有的推送
                }
                
            }
        });
        
        isopen_NotiBtn = (ImageView)this.findViewById(R.id.setcallnoti_notibtn);
        time_content = (TextView)this.findViewById(R.id.setcallnoti_timecontent);
        sound_content = (TextView)this.findViewById(R.id.setcallnoti_sndcontent);
        
        isopen_layout = (RelativeLayout)this.findViewById(R.id.setcallnoti_notilayout);
        time_layout = (RelativeLayout)this.findViewById(R.id.setcallnoti_timelayout);
        sound_layout = (RelativeLayout)this.findViewById(R.id.setcallnoti_sndlayout);
        
        // The switch starts on only when the device already has at least one push of any action
        // type. For example, a list of two pushes gives on, and a null or empty list gives off.
        boolean haveNoti = false;
        if(intentData.pushs != null && intentData.pushs instanceof ArrayList && intentData.pushs.size() > 0) {
            haveNoti = true;
        }
        // This also writes the preference, so opening the screen stores the starting state.
        this.setNotiOpenBtn(haveNoti);
        
        if(isopen_NotiBtn != null) {
            isopen_NotiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the switch stores the new state at once, before anything is saved
                    // to the server.
                    SettingNotiCallActivity.this.setNotiOpenBtn(!noti_isopen);
                }
            });
        }
        
        if(sound_layout != null) {
            sound_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent soundintent = new Intent(SettingNotiCallActivity.this, SettingSoundActivity.class);
                    if(intentData != null) {
                        soundintent.putExtra("did", intentData.getDid());
                    }
                    SettingNotiCallActivity.this.startActivity(soundintent);
                }
            });
        }
        
        if(time_layout != null) {
            time_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the hour picker with the current window and the DB's allowed begin and
                    // end hours. The picked hours come back in onActivityResult under REQUESTCODE.
                    Intent soundintent = new Intent(SettingNotiCallActivity.this, SettingLowHighDataActivity.class);
                    soundintent.putExtra("low", cur_timeRange.low_data);
                    soundintent.putExtra("high", cur_timeRange.high_data);
                    ArrayList<Integer> begins = DbHandler.share().getTimeRangeBegins();
                    ArrayList<Integer> ends = DbHandler.share().getTimeRangeEnds();
                    soundintent.putExtra("begins", begins);
                    soundintent.putExtra("ends", ends);
                    soundintent.putExtra("title",
                        SettingNotiCallActivity.this.getString(R.string.setting_call_noti_timetitle));
                    soundintent.putExtra("time", true);
                    soundintent.putExtra("type", SettingLowHighDataActivity.DEF_TYPE_TIME);
                    startActivityForResult(soundintent, REQUESTCODE);
                }
            });
        }
    }
    
    private void refleshTitle() {
        // The sound label is derived from the device's vc value, so a change made on
        // SettingSoundActivity shows once this runs in onResume.
        String showSndStr = PushSoundObject.getShowName(intentData.getVc());
        if(sound_content != null) {
            sound_content.setText(showSndStr);
        }
        
        if(cur_timeRange != null) {
            // For example, low_data 8 and high_data 20 show as "08:00 ~ 20:00".
            String timestr = String.format("%02d:00 ~ %02d:00", cur_timeRange.low_data, cur_timeRange.high_data);
            time_content.setText(timestr);
        }
    }
    
    /**
     * 获取当前时间范围的设置
     */
    private void getcurTimeData() {
        // Starts from the DB default window, which is kept as is when the device has no push list.
        cur_timeRange = DbHandler.share().getDefaultTimeRange();
        
        // 获取用户配置的推送
        if(intentData != null && intentData.pushs != null && intentData.pushs instanceof ArrayList) {
            if(intentData.pushs.size() > 0) {
                // Each push with actType 1 or 5 copies its window in. With several such pushes,
                // the last one in the list sets the window, and the last push of each type is the
                // one kept.
                for(CustomPushObject onepush : intentData.pushs) {
                    if(onepush != null && onepush instanceof CustomPushObject) {
                        if(onepush.actType == 1 || onepush.actType == 5) { // 设备呼叫
                            if(onepush.time_range != null) {
                                cur_timeRange.low_data = onepush.time_range.low_data;
                                cur_timeRange.high_data = onepush.time_range.high_data;
                            }
                            if(onepush.actType == 1) {
                                deviceCall_push = onepush;
                            }
                            if(onepush.actType == 5) {
                                dealCall_push = onepush;
                            }
                        }
                    }
                }
                
            }else {  // 没有的话，就是默认的
                // An empty list resets the window to the DB default again.
                CustomPushDataObject tmpran = DbHandler.share().getDefaultTimeRange();
                cur_timeRange.low_data = tmpran.low_data;
                cur_timeRange.high_data = tmpran.high_data;
            }
        }
    }
    
    /**
     * 设置当前的开关按钮
     */
    private void setNotiOpenBtn(boolean isopen) {
        noti_isopen = isopen;
        // Stored per device under "notifible" followed by the device id.
        AppPreference.getAppPreference(this).commitBoolean("notifible" + intentData.getDid(), noti_isopen);
        
        if(isopen_NotiBtn != null) {
            if(noti_isopen) {
                isopen_NotiBtn.setBackgroundResource(R.drawable.yunyan_on);
            }else {
                isopen_NotiBtn.setBackgroundResource(R.drawable.yunyan_off);
            }
        }
        
        // The time and sound rows are shown only while the switch is on.
        if((time_layout != null) && (sound_layout != null)) {
            if(noti_isopen) {
                time_layout.setVisibility(View.VISIBLE);
                sound_layout.setVisibility(View.VISIBLE);
            }else {
                time_layout.setVisibility(View.GONE);
                sound_layout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * 设置推送
     */
    private void goSetCallNoti() {
        load_Dialog.show();
        
        if(MyApplication.APP_USER != null) {
            String uid = MyApplication.APP_USER.getId();
            // The window is sent as a condition id looked up in the DB, along with the call action
            // id and the app push responder id.
            int conIDint = DbHandler.share().getTimeConditionID(cur_timeRange.low_data, cur_timeRange.high_data);
            int actIDint = DbHandler.share().getCallActionID();
            int reaIDint = DbHandler.share().getAppPushRespondID();
            
            // With no call push yet, a new rule is created and tied to the device by "seq".
            // Otherwise the existing rule is updated by its "id". Both requests set aYN and cYN to
            // "1".
            if(deviceCall_push == null) {   //没有设备呼叫推送，添加
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("seq", intentData.getDid());
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "1");
                map.put("cYN", "1");
                
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushSetUserDefined, ParamsUtils.toPostStr(map),
                    goSetCallNotiCallBack);
            }else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("id", deviceCall_push.pushId);
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "1");
                map.put("cYN", "1");
                
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushUpdateUserDefined,
                    ParamsUtils.toPostStr(map), goSetCallNotiCallBack);
            }
            
        }else {
            // With no logged-in user, nothing is sent and the dialog closes.
            load_Dialog.dismiss();
        }
    }
    
    /**
     * Handles the call rule reply. A z of 1 moves on to the deal rule, so the two rules are saved
     * in sequence. Any other z, a parse error or a failed request posts what 0 to web_handler,
     * which shows a toast and leaves the screen open.
     */
    HttpRequestResultCallback goSetCallNotiCallBack = new HttpRequestResultCallback() {
        
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;
            try {
                JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
                if(jsonObj.getInt("z") == 1) { // 成功
                
                    SettingNotiCallActivity.this.goSetDealCallNoti();
                    
                    return;
                }
                
            }catch(Exception e) {
            }
            SettingNotiCallActivity.this.web_handler.sendMessage(msg);
        }
        
        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.what = 0;
            SettingNotiCallActivity.this.web_handler.sendMessage(msg);
        }
    };
    
    /**
     * 设置求助推送
     */
    private void goSetDealCallNoti() {
        // The dialog is already showing from goSetCallNoti when this runs through the callback.
        load_Dialog.show();
        
        if(MyApplication.APP_USER != null) {
            String uid = MyApplication.APP_USER.getId();
            int conIDint = DbHandler.share().getTimeConditionID(cur_timeRange.low_data, cur_timeRange.high_data);
            // Same request as goSetCallNoti with the same window, but using the deal action id and
            // dealCall_push.
            int actIDint = DbHandler.share().getDealActionID();
            int reaIDint = DbHandler.share().getAppPushRespondID();
            
            if(dealCall_push == null) {   //没有设备求助推送，添加
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("seq", intentData.getDid());
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "1");
                map.put("cYN", "1");
                
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushSetUserDefined, ParamsUtils.toPostStr(map),
                    goSetDealCallNotiCallBack);
            }else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("id", dealCall_push.pushId);
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "1");
                map.put("cYN", "1");
                
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushUpdateUserDefined,
                    ParamsUtils.toPostStr(map), goSetDealCallNotiCallBack);
            }
            
        }
    }
    
    /**
     * A z of 1 reloads the device's pushes, so intentData matches the server before
     * devPush_handler closes the screen.
     */
    HttpRequestResultCallback goSetDealCallNotiCallBack = new HttpRequestResultCallback() {
        
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;
            try {
                JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
                if(jsonObj.getInt("z") == 1) { // 成功
                
                    SettingNotiCallActivity.this.getDevicePushData();
                    
                    return;
                }
                
            }catch(Exception e) {
            }
            SettingNotiCallActivity.this.web_handler.sendMessage(msg);
        }
        
        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.what = 0;
            SettingNotiCallActivity.this.web_handler.sendMessage(msg);
        }
    };
    
    /**
     * 删除设备的所有推送
     */
    private void goDelNoti() {
        load_Dialog.show();
        
        String pushids = null;
        
        if(intentData.pushs != null && intentData.pushs instanceof ArrayList) {
            if(intentData.pushs.size() > 0) {
                // Joins every non-null push id, of any action type, into one comma list so a
                // single request deletes them all. For example, ids 7, 9 and 12 give "7,9,12".
                for(CustomPushObject onepush : intentData.pushs) {
                    if(onepush != null && onepush instanceof CustomPushObject) {
                        if(pushids == null) {
                            pushids = String.format("%s", onepush.pushId);
                        }else {
                            pushids = String.format("%s,%s", pushids, onepush.pushId);
                        }
                    }
                }
                
            }
        }
        
        if(pushids != null) {
            if(MyApplication.APP_USER != null) {
                String uid = MyApplication.APP_USER.getId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", uid);
                map.put("id", pushids);
                
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushDeleteUserDefined,
                    ParamsUtils.toPostStr(map), goDelNotiCallBack);
            }else {
                load_Dialog.dismiss();
            }
        }else {
            // With no pushes to delete, the screen closes at once and no request is sent.
            load_Dialog.dismiss();
            this.finish();
        }
    }
    
    /**
     * Same handling as the save callbacks: a z of 1 reloads the pushes, and anything else posts
     * what 0.
     */
    HttpRequestResultCallback goDelNotiCallBack = new HttpRequestResultCallback() {
        
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;
            try {
                JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
                if(jsonObj.getInt("z") == 1) { // 成功
                
                    SettingNotiCallActivity.this.getDevicePushData();
                    
                    return;
                }
                
            }catch(Exception e) {
            }
            SettingNotiCallActivity.this.web_handler.sendMessage(msg);
        }
        
        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.what = 0;
            SettingNotiCallActivity.this.web_handler.sendMessage(msg);
        }
    };
    
    /**
     * Receives every failure from the three callbacks, all posted with what 0, which shows the
     * failure toast; what 1 would close the screen instead. It cancels the loading dialog in
     * either case.
     */
    private Handler web_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(SettingNotiCallActivity.this.web_handler != null) {
                if(msg.what == 1) {
                    SettingNotiCallActivity.this.finish();
                }else {
                    Toast.makeText(SettingNotiCallActivity.this,
                        SettingNotiCallActivity.this.getString(R.string.setting_call_webfail), Toast.LENGTH_LONG)
                        .show();
                }
                
                if(load_Dialog != null) {
                    load_Dialog.cancel();
                }
            }
        }
    };
    
    /**
     * 刷新设备推送
     */
    private void getDevicePushData() {
        if(intentData != null) {
            // getPushData reports to devPush_handler when it is done.
            intentData.getPushData(devPush_handler);
        }
    }
    
    /**
     * Closes the loading dialog. A positive what closes the screen, while zero or less keeps it
     * open.
     */
    private Handler devPush_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(load_Dialog != null) {
                load_Dialog.cancel();
            }
            if(msg != null && msg.what > 0) {
                SettingNotiCallActivity.this.finish();
            }
        }
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUESTCODE) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                    // Only a time result with RESULT_OK changes the window, and a missing low or
                    // high extra becomes 0. The new window appears in onResume and is sent only on
                    // the next save.
                    int tmptype = data.getIntExtra("type", 0);
                    if(tmptype == SettingLowHighDataActivity.DEF_TYPE_TIME) {
                        cur_timeRange.low_data = data.getIntExtra("low", 0);
                        cur_timeRange.high_data = data.getIntExtra("high", 0);
                    }
                    
                    break;
                default:
                    break;
            }
        }
    }
}

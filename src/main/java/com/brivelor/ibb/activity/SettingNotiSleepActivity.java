/*
 * Edits one device's sleep alerts: a master switch, a time window, a sound, a heart-rate range, a
 * breath range and an out-of-bed switch. Existing pushes on the device record are copied into
 * working ranges, the range rows open SettingLowHighDataActivity, and the chosen values come back
 * through onActivityResult before onResume redraws the labels. Saving with the master switch on
 * chains three requests: heart, then breath, then out-of-bed. Each step starts only after the
 * previous reply has status "z" equal to 1, and the chain ends by refetching the device's push
 * data, which closes the screen on success. Saving with the switch off deletes every push in one
 * request, and any failed step goes to web_handler, which shows a toast and cancels the loading
 * dialog.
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
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PushSoundObject;
import com.brivelor.ibb.datas.CustomPushDataObject;
import com.brivelor.ibb.datas.CustomPushObject;
import com.brivelor.ibb.db.DbHandler;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingNotiSleepActivity extends BaseActivity
{
    /**
     * One request code serves all three range pickers; onActivityResult tells them apart by the
     * "type" extra echoed back in the result, not by this code.
     */
    public final static int REQUESTCODE = 1001;

    /**
     * Shown when a save or delete starts and cancelled by web_handler or devPush_handler when the
     * chain ends.
     */
    private Dialog load_Dialog = null;

    private ImageView main_left_icon;
    private ImageView main_right_icon;
    private TextView tx_TopBarTitle;
    private TextView main_right_text;

    private ImageView isopen_NotiBtn;
    private TextView time_content;
    private TextView sound_content;
    private RelativeLayout isopen_layout;
    private RelativeLayout time_layout;
    private RelativeLayout sound_layout;

    private TextView heart_content;
    private TextView breath_content;
    private RelativeLayout heart_layout;
    private RelativeLayout breath_layout;

    private ImageView isopen_outbedBtn;
    private RelativeLayout outbed_layout;

    /**
     * Device record looked up in MyApplication.share_devices by the "did" extra; it stays null
     * when the extra is missing or the id is not in the map.
     */
    private DiscoverListBean intentData;
    /**
     * Master switch state, written only through setNotiOpenBtn; the save button reads it to choose
     * between saving the chain and deleting everything.
     */
    private boolean noti_isopen;
    /**
     * Out-of-bed switch; getcurData sets it to true only when an actType 4 push exists, and
     * goSetOutbedNoti reads it to decide between create/update and delete.
     */
    private boolean outbed_isopen;

    /**
     * Existing server pushes per kind, taken from the device record: null means the save step
     * creates a new push through the set endpoint, non-null means it updates that push by its
     * pushId.
     */
    private CustomPushObject heart_push;
    private CustomPushObject breath_push;
    private CustomPushObject outbed_push;

    /**
     * Working copies that the pickers edit; getcurData builds new objects and copies only low_data
     * and high_data into them, so edits here do not write into the device's push objects.
     */
    private CustomPushDataObject cur_timeRange;
    private CustomPushDataObject cur_heartRange;
    private CustomPushDataObject cur_breathRange;

    @Override
    public int getContentViewResourceID()
    {
        return R.layout.setting_noti_sleep_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The device record must be resolved before getcurData and initView, because both read
        // intentData.
        String tmpdid = this.getIntent().getStringExtra("did");
        if(tmpdid != null) intentData = MyApplication.share_devices.get(tmpdid);
        // Ranges are filled here, before the first onResume, so refleshTitle already has values to
        // format when the screen first appears.
        this.getcurData();
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs after onCreate and again on return from the sound screen or a picker;
        // onActivityResult runs before onResume, so picked ranges show up here.
        refleshTitle();
    }

    /**
     * Rebuilds the three working ranges from the device's pushes. The pushes are read only when
     * intentData and its list exist and the list is an ArrayList; otherwise the ranges keep the
     * values of freshly built objects.
     */
    private void getcurData()
    {
        cur_timeRange = new CustomPushDataObject();
        cur_heartRange = new CustomPushDataObject();
        cur_breathRange = new CustomPushDataObject();

        // Reset first, so a device without an actType 4 push shows the out-of-bed switch as off.
        outbed_isopen = false;
        if(intentData != null && intentData.pushs != null && intentData.pushs instanceof ArrayList)
        {
            if(intentData.pushs.size() > 0)
            {
                for(CustomPushObject onepush : intentData.pushs)
                {
                    if(onepush != null && onepush instanceof CustomPushObject)
                    {
                        // Only actTypes 2 (heart), 3 (breath) and 4 (out of bed) are read; every
                        // other push is ignored here, though goDelNoti still deletes it.
                        if(onepush.actType == 2 || onepush.actType == 3 || onepush.actType == 4)
                        {
                            // Every matching push may carry the time window, so the last matching
                            // push in list order that has a time_range wins.
                            if(onepush.time_range != null)
                            {
                                cur_timeRange.low_data = onepush.time_range.low_data;
                                cur_timeRange.high_data = onepush.time_range.high_data;
                            }

                            // The heart and breath branches read data_range without a null check,
                            // so those pushes are expected to carry it.
                            if(onepush.actType == 2)
                            {
                                cur_heartRange.low_data = onepush.data_range.low_data;
                                cur_heartRange.high_data = onepush.data_range.high_data;

                                heart_push = onepush;
                            }
                            if(onepush.actType == 3)
                            {
                                cur_breathRange.low_data = onepush.data_range.low_data;
                                cur_breathRange.high_data = onepush.data_range.high_data;

                                breath_push = onepush;
                            }
                            if(onepush.actType == 4)
                            {
                                outbed_push = onepush;
                                outbed_isopen = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Defaults are used only when the list exists but is empty; a device with pushes
                // but no heart push keeps a heart range of the new object's values.
                CustomPushDataObject tmpran = DbHandler.share().getDefaultTimeRange();
                cur_timeRange.low_data = tmpran.low_data;
                cur_timeRange.high_data = tmpran.high_data;

                tmpran = DbHandler.share().getDefaultHeartRange();
                cur_heartRange.low_data = tmpran.low_data;
                cur_heartRange.high_data = tmpran.high_data;

                tmpran = DbHandler.share().getDefaultBreathRange();
                cur_breathRange.low_data = tmpran.low_data;
                cur_breathRange.high_data = tmpran.high_data;
            }
        }
    }

    private void initView()
    {
        // Dialog is created once here and reused by every save and delete.
        load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this);

        //init top bar
        main_left_icon = (ImageView)findViewById(R.id.main_left_icon);
        main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
        // Back arrow simply closes the screen; unsaved edits to the working ranges are dropped.
        main_left_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        main_right_icon = (ImageView)findViewById(R.id.main_right_icon);
        main_right_icon.setVisibility(View.GONE);

        tx_TopBarTitle = (TextView)findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(this.getString(R.string.setting_call_noti));

        main_right_text = (TextView)findViewById(R.id.main_right_text);
        main_right_text.setText(this.getString(R.string.setting_Sound_save));
        main_right_text.setVisibility(View.VISIBLE);
        // Save button: with the master switch on it starts the heart → breath → out-of-bed chain,
        // with it off it deletes all of the device's pushes.
        main_right_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if(noti_isopen)
                {
                    goSetHeartNoti();
                }
                else
                {
                    goDelNoti();
                }
            }
        });

        isopen_NotiBtn = (ImageView)this.findViewById(R.id.setsleepnoti_notibtn);
        time_content = (TextView)this.findViewById(R.id.setsleepnoti_timecontent);
        sound_content = (TextView)this.findViewById(R.id.setsleepnoti_sndcontent);

        isopen_outbedBtn = (ImageView)this.findViewById(R.id.setsleepnoti_outbedbtn);
        heart_content = (TextView)this.findViewById(R.id.setsleepnoti_heartcontent);
        breath_content = (TextView)this.findViewById(R.id.setsleepnoti_breathcontent);

        isopen_layout = (RelativeLayout)this.findViewById(R.id.setsleepnoti_notilayout);
        time_layout = (RelativeLayout)this.findViewById(R.id.setsleepnoti_timelayout);
        sound_layout = (RelativeLayout)this.findViewById(R.id.setsleepnoti_sndlayout);

        heart_layout = (RelativeLayout)this.findViewById(R.id.setsleepnoti_heartlayout);
        breath_layout = (RelativeLayout)this.findViewById(R.id.setsleepnoti_breathlayout);

        outbed_layout = (RelativeLayout)this.findViewById(R.id.setsleepnoti_outbedlayout);

        // The master switch starts on when the device already has at least one push of any type,
        // so a device with pushes opens with all rows visible.
        boolean haveNoti = false;
        if(intentData.pushs != null && intentData.pushs instanceof ArrayList)
        {
            if(intentData.pushs.size() > 0) haveNoti = true;
        }
        setNotiOpenBtn(haveNoti);

        if(isopen_NotiBtn != null)
        {
            isopen_NotiBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Toggling the switch only changes local state and visibility; nothing is sent
                    // until the save button is pressed.
                    setNotiOpenBtn(!noti_isopen);
                }
            });
        }

        if(sound_layout != null)
        {
            sound_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Started without a result; the chosen sound is read back in refleshTitle from
                    // intentData.getVc() on resume.
                    Intent soundintent = new Intent(SettingNotiSleepActivity.this, SettingSoundActivity.class);
                    if(intentData != null)
                    {
                        soundintent.putExtra("did", intentData.getDid());
                    }
                    SettingNotiSleepActivity.this.startActivity(soundintent);
                }
            });
        }

        if(time_layout != null)
        {
            time_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent soundintent = new Intent(SettingNotiSleepActivity.this, SettingLowHighDataActivity.class);
                    // The picker receives the current low and high values, the allowed bounds from
                    // DbHandler and a type that it returns so onActivityResult knows which range
                    // to update.
                    soundintent.putExtra("low", cur_timeRange.low_data);
                    soundintent.putExtra("high", cur_timeRange.high_data);
                    soundintent.putExtra("begins", DbHandler.share().getTimeRangeBegins());
                    soundintent.putExtra("ends", DbHandler.share().getTimeRangeEnds());
                    soundintent.putExtra("title", SettingNotiSleepActivity.this.getString(R.string.setting_call_noti_timetitle));
                    // Only the time picker gets the "time" flag; the heart and breath pickers omit
                    // it.
                    soundintent.putExtra("time", true);
                    soundintent.putExtra("type", SettingLowHighDataActivity.DEF_TYPE_TIME);
                    SettingNotiSleepActivity.this.startActivityForResult(soundintent, REQUESTCODE);
                }
            });
        }

        if(heart_layout != null)
        {
            heart_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent soundintent = new Intent(SettingNotiSleepActivity.this, SettingLowHighDataActivity.class);
                    soundintent.putExtra("low", cur_heartRange.low_data);
                    soundintent.putExtra("high", cur_heartRange.high_data);
                    soundintent.putExtra("begins", DbHandler.share().getHeartRangeBegins());
                    soundintent.putExtra("ends", DbHandler.share().getHeartRangeEnds());
                    soundintent.putExtra("title", SettingNotiSleepActivity.this.getString(R.string.setting_sleep_noti_hearttitle));
                    soundintent.putExtra("type", SettingLowHighDataActivity.DEF_TYPE_HEART);
                    SettingNotiSleepActivity.this.startActivityForResult(soundintent, REQUESTCODE);
                }
            });
        }

        if(breath_layout != null)
        {
            breath_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Intent soundintent = new Intent(SettingNotiSleepActivity.this, SettingLowHighDataActivity.class);
                    soundintent.putExtra("low", cur_breathRange.low_data);
                    soundintent.putExtra("high", cur_breathRange.high_data);
                    soundintent.putExtra("begins", DbHandler.share().getBreathRangeBegins());
                    soundintent.putExtra("ends", DbHandler.share().getBreathRangeEnds());
                    soundintent.putExtra("title", SettingNotiSleepActivity.this.getString(R.string.setting_sleep_noti_breathtitle));
                    soundintent.putExtra("type", SettingLowHighDataActivity.DEF_TYPE_BREATH);
                    SettingNotiSleepActivity.this.startActivityForResult(soundintent, REQUESTCODE);
                }
            });
        }

        if(isopen_outbedBtn != null)
        {
            isopen_outbedBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // Like the master switch, this only flips local state; goSetOutbedNoti acts on
                    // it during save.
                    setOutbedOpenBtn(!outbed_isopen);
                }
            });
        }
    }

    /**
     * Redraws the sound name and the three range labels from the working state. For example, a
     * time range of 22 and 7 becomes "22:00 ~ 07:00", and a heart range of 8 and 100 becomes "08 ~
     * 100", because %02d pads only values below 10.
     */
    private void refleshTitle()
    {
        String showSndStr = PushSoundObject.getShowName(intentData.getVc());
        if(sound_content != null) sound_content.setText(showSndStr);

        if(cur_timeRange != null && time_content != null)
        {
            String timestr = String.format("%02d:00 ~ %02d:00", cur_timeRange.low_data, cur_timeRange.high_data);
            time_content.setText(timestr);
        }

        if(cur_heartRange != null && heart_content != null)
        {
            String timestr = String.format("%02d ~ %02d", cur_heartRange.low_data, cur_heartRange.high_data);
            heart_content.setText(timestr);
        }

        if(cur_breathRange != null && breath_content != null)
        {
            String timestr = String.format("%02d ~ %02d", cur_breathRange.low_data, cur_breathRange.high_data);
            breath_content.setText(timestr);
        }

        // Reapplies the stored out-of-bed state so the button image matches outbed_isopen after
        // every resume.
        setOutbedOpenBtn(outbed_isopen);
    }

	/**
	 * Stores the master state, swaps the switch image and shows or hides every setting row
	 * together. The visibility block checks only time_layout and sound_layout for null, while the
	 * heart, breath and out-of-bed rows are changed alongside them.
	 */
	private void setNotiOpenBtn(boolean isopen)
    {
        noti_isopen = isopen;
        if(isopen_NotiBtn != null)
        {
            if(noti_isopen)
            {
                isopen_NotiBtn.setBackgroundResource(R.drawable.yunyan_on);
            }
            else
            {
                isopen_NotiBtn.setBackgroundResource(R.drawable.yunyan_off);
            }
        }

        if(time_layout != null && sound_layout != null)
        {
            if(noti_isopen)
            {
                time_layout.setVisibility(View.VISIBLE);
                sound_layout.setVisibility(View.VISIBLE);
                heart_layout.setVisibility(View.VISIBLE);
                breath_layout.setVisibility(View.VISIBLE);
                outbed_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                time_layout.setVisibility(View.GONE);
                sound_layout.setVisibility(View.GONE);
                heart_layout.setVisibility(View.GONE);
                breath_layout.setVisibility(View.GONE);
                outbed_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the out-of-bed state and swaps its button image; it does not hide or show any row.
     */
    private void setOutbedOpenBtn(boolean isopen)
    {
        outbed_isopen = isopen;
        if(isopen_outbedBtn != null)
        {
            if(outbed_isopen)
            {
                isopen_outbedBtn.setBackgroundResource(R.drawable.yunyan_on);
            }
            else
            {
                isopen_outbedBtn.setBackgroundResource(R.drawable.yunyan_off);
            }
        }
    }

    /**
     * Handles the range pickers. Only RESULT_OK changes anything, so a cancelled picker leaves the
     * working range as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(REQUESTCODE == requestCode)
        {
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    // A missing "type" extra reads as 0 and updates a range only if one of the
                    // DEF_TYPE constants equals 0.
                    int type = data.getIntExtra("type", 0);
                    if(type == SettingLowHighDataActivity.DEF_TYPE_TIME)
                    {
                        cur_timeRange.low_data = data.getIntExtra("low", 0);
                        cur_timeRange.high_data = data.getIntExtra("high", 0);
                    }
                    else if(type == SettingLowHighDataActivity.DEF_TYPE_HEART)
                    {
                        cur_heartRange.low_data = data.getIntExtra("low", 0);
                        cur_heartRange.high_data = data.getIntExtra("high", 0);
                    }
                    else if(type == SettingLowHighDataActivity.DEF_TYPE_BREATH)
                    {
                        cur_breathRange.low_data = data.getIntExtra("low", 0);
                        cur_breathRange.high_data = data.getIntExtra("high", 0);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * First step of the save chain: heart alert. DbHandler turns the time and heart ranges into
     * condition and action ids, and a new push is created with "seq" set to the device id, while
     * an existing one is updated by its "id". This step sends "aYN" as "0", like the breath step,
     * while the out-of-bed step sends "1".
     */
    private void goSetHeartNoti()
    {
        load_Dialog.show();

        if(MyApplication.APP_USER != null)
        {
            String uid = MyApplication.APP_USER.getId();
            int conIDint = DbHandler.share().getTimeConditionID(cur_timeRange.low_data, cur_timeRange.high_data);
            int actIDint = DbHandler.share().getHeartActionID(cur_heartRange.low_data, cur_heartRange.high_data);
            int reaIDint = DbHandler.share().getAppPushRespondID();
            if(heart_push == null)
            {
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("seq", intentData.getDid());
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "0");
                map.put("cYN", "1");
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushSetUserDefined, ParamsUtils.toPostStr(map), goSetHeartNotiCallBack);
            }
            else
            {
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("id", heart_push.pushId);
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "0");
                map.put("cYN", "1");
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushUpdateUserDefined, ParamsUtils.toPostStr(map), goSetHeartNotiCallBack);
            }
        }
        else
        {
            // Without a logged-in user nothing is sent, so the dialog is closed here and the
            // screen stays open.
            load_Dialog.dismiss();
        }
    }
    /**
     * Only a reply whose "z" field is 1 moves on to the breath step; any other status, a parse
     * error or a request failure sends what = 0 to web_handler, which shows the failure toast.
     */
    HttpRequestResultCallback goSetHeartNotiCallBack = new HttpRequestResultCallback()
    {
        @Override
        public void requestSuccess(String urlStr, String resultStr)
        {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;

            try
            {
                JSONObject objectData = (JSONObject)jsonParser.nextValue();
                int status = objectData.getInt("z");
                if (status == 1)
                {
                    goSetBreathNoti();
                    return;
                }
            }
            catch (Exception e) {}
            web_handler.sendMessage(msg);
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg)
        {
            Message msg = new Message();
            msg.what = 0;
            web_handler.sendMessage(msg);
        }
    };

    /**
     * Second step, called only from the heart callback; it does not show the dialog again because
     * the dialog is still up from goSetHeartNoti. It builds its request the same way as the heart
     * step, but uses the breath range and action id.
     */
    private void goSetBreathNoti()
    {
        if(MyApplication.APP_USER != null)
        {
            String uid = MyApplication.APP_USER.getId();
            int conIDint = DbHandler.share().getTimeConditionID(cur_timeRange.low_data, cur_timeRange.high_data);
            int actIDint = DbHandler.share().getBreathActionID(cur_breathRange.low_data, cur_breathRange.high_data);
            int reaIDint = DbHandler.share().getAppPushRespondID();
            if(breath_push == null)
            {
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("seq", intentData.getDid());
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "0");
                map.put("cYN", "1");
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushSetUserDefined, ParamsUtils.toPostStr(map), goSetBreathNotiCallBack);
            }
            else
            {
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("id", breath_push.pushId);
                map.put("cid", String.valueOf(conIDint));
                map.put("aid", String.valueOf(actIDint));
                map.put("ruid", uid);
                map.put("rid", String.valueOf(reaIDint));
                map.put("aYN", "0");
                map.put("cYN", "1");
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushUpdateUserDefined, ParamsUtils.toPostStr(map), goSetBreathNotiCallBack);
            }
        }
    }
    /**
     * On status 1 the chain continues to the out-of-bed step; every other outcome ends it through
     * web_handler.
     */
    HttpRequestResultCallback goSetBreathNotiCallBack = new HttpRequestResultCallback()
    {
        @Override
        public void requestSuccess(String urlStr, String resultStr)
        {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;

            try
            {
                JSONObject objectData = (JSONObject)jsonParser.nextValue();
                int status = objectData.getInt("z");
                if (status == 1)
                {
                    goSetOutbedNoti();
                    return;
                }
            }
            catch (Exception e) {}
            web_handler.sendMessage(msg);
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg)
        {
            Message msg = new Message();
            msg.what = 0;
            web_handler.sendMessage(msg);
        }
    };

    /**
     * Third step. With the switch on, the out-of-bed push is created or updated. With it off, an
     * existing push is deleted through goDelNotiCallBack, and when no push exists the chain goes
     * straight to refreshing the device's pushes.
     */
    private void goSetOutbedNoti()
    {
        if(MyApplication.APP_USER != null)
        {
            String uid = MyApplication.APP_USER.getId();
            int conIDint = DbHandler.share().getTimeConditionID(cur_timeRange.low_data, cur_timeRange.high_data);
            // The out-of-bed action id takes no range, so only the time window shapes this push.
            int actIDint = DbHandler.share().getOutbedActionID();
            int reaIDint = DbHandler.share().getAppPushRespondID();
            if(outbed_isopen)
            {
                if(outbed_push == null)
                {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", uid);
                    map.put("seq", intentData.getDid());
                    map.put("cid", String.valueOf(conIDint));
                    map.put("aid", String.valueOf(actIDint));
                    map.put("ruid", uid);
                    map.put("rid", String.valueOf(reaIDint));
                    map.put("aYN", "1");
                    map.put("cYN", "1");
                    HttpPostData.getInstance().asyncUploadStr(Config.host_pushSetUserDefined, ParamsUtils.toPostStr(map), goSetOutbedNotiCallBack);
                }
                else
                {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", uid);
                    map.put("id", outbed_push.pushId);
                    map.put("cid", String.valueOf(conIDint));
                    map.put("aid", String.valueOf(actIDint));
                    map.put("ruid", uid);
                    map.put("rid", String.valueOf(reaIDint));
                    map.put("aYN", "1");
                    map.put("cYN", "1");
                    HttpPostData.getInstance().asyncUploadStr(Config.host_pushUpdateUserDefined, ParamsUtils.toPostStr(map), goSetOutbedNotiCallBack);
                }
            }
            else
            {
                if(outbed_push != null)
                {
                    Map<String, String> map = new HashMap<>();
                    map.put("uid", uid);
                    map.put("id", outbed_push.pushId);
                    HttpPostData.getInstance().asyncUploadStr(Config.host_pushDeleteUserDefined, ParamsUtils.toPostStr(map), goDelNotiCallBack);
                }
                else
                {
                    getDevicePushData();
                }
            }
        }
    }
    /**
     * A status of 1 ends the save chain by refetching the device's pushes; devPush_handler then
     * closes the dialog and the screen.
     */
    HttpRequestResultCallback goSetOutbedNotiCallBack = new HttpRequestResultCallback()
    {
        @Override
        public void requestSuccess(String urlStr, String resultStr)
        {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;

            try
            {
                JSONObject objectData = (JSONObject)jsonParser.nextValue();
                int status = objectData.getInt("z");
                if (status == 1)
                {
                    getDevicePushData();
                    return;
                }
            }
            catch (Exception e) {}
            web_handler.sendMessage(msg);
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg)
        {
            Message msg = new Message();
            msg.what = 0;
            web_handler.sendMessage(msg);
        }
    };

    /**
     * Deletes every push on the device in one request by joining their ids with commas; for
     * example, pushes with ids 12 and 15 give "12,15". Null entries are skipped.
     */
    private void goDelNoti()
    {
        load_Dialog.show();

        String pushids = null;
        if(intentData.pushs != null && intentData.pushs instanceof ArrayList)
        {
            if(intentData.pushs.size() > 0)
            {
                for(CustomPushObject onepush : intentData.pushs)
                {
                    if(onepush != null && onepush instanceof CustomPushObject)
                    {
                        if(pushids == null)
                        {
                            pushids = String.format("%s", onepush.pushId);
                        }
                        else
                        {
                            pushids = String.format("%s,%s", pushids, onepush.pushId);
                        }
                    }
                }
            }
        }

        // A null id list means there is nothing on the server to delete, so the screen closes at
        // once without a request.
        if(pushids != null)
        {
            if(MyApplication.APP_USER != null)
            {
                String uid = MyApplication.APP_USER.getId();
                Map<String, String> map = new HashMap<>();
                map.put("uid", uid);
                map.put("id", pushids);
                HttpPostData.getInstance().asyncUploadStr(Config.host_pushDeleteUserDefined, ParamsUtils.toPostStr(map), goDelNotiCallBack);
            }
            else
            {
                // No logged-in user: the dialog closes and the screen stays open, so the user can
                // try again.
                load_Dialog.dismiss();
            }
        }
        else
        {
            load_Dialog.dismiss();
            finish();
        }
    }
    /**
     * Shared by goDelNoti and by the out-of-bed delete; on status 1 it refreshes the device's
     * pushes so the local record matches the server before the screen closes.
     */
    HttpRequestResultCallback goDelNotiCallBack = new HttpRequestResultCallback()
    {
        @Override
        public void requestSuccess(String urlStr, String resultStr)
        {
            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();
            msg.what = 0;

            try
            {
                JSONObject objectData = (JSONObject)jsonParser.nextValue();
                int status = objectData.getInt("z");
                if (status == 1)
                {
                    getDevicePushData();
                    return;
                }
            }
            catch (Exception e) {}
            web_handler.sendMessage(msg);
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg)
        {
            Message msg = new Message();
            msg.what = 0;
            web_handler.sendMessage(msg);
        }
    };

    /**
     * Ends a failed chain. A message with what = 1 would close the screen; the callbacks above
     * send only 0, which shows the failure toast. Either way the loading dialog is cancelled.
     */
    private Handler web_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(web_handler != null)
            {
                if(msg.what == 1)
                {
                    finish();
                }
                else
                {
                    Toast.makeText(SettingNotiSleepActivity.this, SettingNotiSleepActivity.this.getString(R.string.setting_call_webfail), Toast.LENGTH_LONG).show();
                }
                if(load_Dialog != null) load_Dialog.cancel();
            }
        }
    };

    private void getDevicePushData()
    {
        // The device record refetches its pushes and reports to devPush_handler; with no device
        // record nothing is requested.
        if(intentData != null) intentData.getPushData(devPush_handler);
    }
    /**
     * Final step of every successful save or delete: it always cancels the dialog, and closes the
     * screen only when the refetch reports a what greater than 0, so on any other result the
     * screen stays open with the user's edits.
     */
    private Handler devPush_handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(load_Dialog != null) load_Dialog.cancel();
            if(msg != null && msg.what > 0)
            {
                finish();
            }
        }
    };
}

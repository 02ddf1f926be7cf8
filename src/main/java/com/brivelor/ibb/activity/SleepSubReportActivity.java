/*
 * Shows one sleep report broken into three scored panels and lets the user share a screenshot of
 * it. onCreate registers the WX API, wires the top bar icons, then reads a "did" device key and a
 * serialized SleepReportBean from the launching Intent. When a report is present, calculateResult
 * runs first, then each panel adds a HomeArc and fills its texts: start of sleep out of 15, sleep
 * process out of 60, sleep length out of 25. The right icon opens a popup menu that is rebuilt on
 * every opening. A result from the setting screen can replace the title with a new device name.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.MyAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.bean.SleepReportBean;
import com.brivelor.ibb.customview.HomeArc;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mivevel.ibb.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SleepSubReportActivity extends BaseActivity {
    private RelativeLayout bar;
    private TextView tx_TopBarTitle;//标题
    private ImageView main_left_icon;//左上角返回键
    private ImageView main_right_icon;//右上角子菜单
    private PopupWindow popupwindow;//弹出
    /**
     * Request code that links the setting screen's result back to onActivityResult.
     */
    public static final int REQUESTCODE = 10086;
    private SleepReportBean sleep_report;//睡眠报告
    private DiscoverListBean intentData;
    private List<PopAdapterBean> popWindowList = null;//popwindows子菜单
    private MyAdapter popWindowAdapter = null;//popwindows适配器
    /**
     * Edge length in pixels of the square thumbnail attached to outgoing WX image messages.
     */
    private static final int THUMB_SIZE = 150;
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Created and registered in onCreate; shareImage uses it both to check that the app is
     * installed and to send requests.
     */
    private IWXAPI api;

    @Override
    public int getContentViewResourceID() {
        return R.layout.sleepsubreport_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before initView and initData, so the api is ready before any menu
        // item can be tapped.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);

        initView();
        initData();
    }


    private void initView() {
        bar = (RelativeLayout) findViewById(R.id.bar);
        tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
        main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
        main_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
        // Toggles the menu: a click while it is showing closes it, otherwise a fresh window is
        // built and shown.
        main_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取popwindow
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    // Example: a bar 1080 px wide gives x = 270, so the popup drops below the
                    // right icon shifted 270 px to the left.
                    int x = (bar.getWidth() / 4);
                    popupwindow.showAsDropDown(main_right_icon, -x, 0);
                }
            }
        });
    }

    /**
     * 初始化子菜单按鍵
     */
    public void initmPopupWindowView() {
        View customView = getLayoutInflater().inflate(R.layout.popwindow_view, null, false);
        // Half the bar width plus 120 px, e.g. 1080 / 2 + 120 = 660 px.
        int width = (bar.getWidth() / 2) + 120;

        // Focusable window; together with the background drawable and outside touch below, touches
        // outside it and the back key close it.
        popupwindow = new PopupWindow(customView, width,
                ViewGroup.LayoutParams.FILL_PARENT, true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());

        // popupwindow关闭监听touch监听

        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the content closes the window and clears the field, so the next
                // right icon click builds a new one; returning false lets the touch still reach
                // the list.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });
        ListView listview = (ListView) customView.findViewById(R.id.listView_select);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Dispatches on the trimmed type of the tapped entry; the three share types go to
                // shareImage, while "share" and "setting" act only when intentData holds a
                // non-null did.
                if ("nao".equals(popWindowList.get(arg2).getType().trim())) {
                    shareImage("nao");
                } else if ("weixin".equals(popWindowList.get(arg2).getType().trim())) {
                    shareImage("weixin");
                } else if ("friend".equals(popWindowList.get(arg2).getType().trim())) {
                    shareImage("friend");
                } else if ("share".equals(popWindowList.get(arg2).getType().trim())) {
                    String tmpdid = intentData.getDid();

                    if (tmpdid != null) {
                        Intent shareToFriends = new Intent(SleepSubReportActivity.this, ShareDevieToFriendsActivity.class);
                        shareToFriends.putExtra("did", tmpdid);
                        startActivity(shareToFriends);
                    }

                } else if ("setting".equals(popWindowList.get(arg2).getType().trim())) {

                    String tmpdid = intentData.getDid();
                    if (tmpdid != null) {
                        Intent settingCall = new Intent(SleepSubReportActivity.this, SettingSleepActivity.class);
                        settingCall.putExtra("did", tmpdid);
                        // Started for a result so onActivityResult can apply the device name
                        // chosen there.
                        startActivityForResult(settingCall, REQUESTCODE);
                    }

                }
                // Closes the menu after every item tap, whatever branch ran.
                if (popupwindow != null) {
                    popupwindow.dismiss();
                }
            }
        });
        // The listener reads popWindowList at tap time, so it sees this list; it holds a single
        // "nao" entry.
        popWindowList = new ArrayList<PopAdapterBean>();
        PopAdapterBean bean = new PopAdapterBean("nao", R.drawable.share_nao,
                "分享截屏到记忆");
        popWindowList.add(bean);
        popWindowAdapter = new MyAdapter(this, popWindowList);
        listview.setAdapter(popWindowAdapter);
    }

    private void shareImage(final String type) {
        // The install check applies only to the WX types; "nao" stays inside the app and skips it.
        if (!api.isWXAppInstalled() && !type.equals("nao")) {
            Toast.makeText(this, R.string.tip_wx_notinstall, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The screenshot is taken through UIHelper and the sharing work runs in onComplete
            // once the bitmap exists.
            UIHelper.addScreenShot(this, new ScreenShotView.OnScreenShotListener() {
                @SuppressLint("NewApi")
                @Override
                public void onComplete(Bitmap bm) {
                    String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
                    // For WX types the message carries the image by file path plus a 150 x 150
                    // thumbnail decoded from the same file; the full bitmap is recycled once the
                    // scaled copy is made.
                    if (type.equals("friend") || type.equals("weixin")) {
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(mCutImagePath);

                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;

                        Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
                                THUMB_SIZE, THUMB_SIZE, true);
                        bmp.recycle();
                        msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;
                        // "friend" posts to the timeline scene, "weixin" to a chat session.
                        if (type.equals("friend")) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }
                        api.sendReq(req);
                    } else if (type.equals("nao")) {
                        // For "nao" the callback bitmap is written to the temp path at quality 100
                        // before the publish screen opens with that path; a failed save is only
                        // logged and the screen still starts.
                        Intent intent = new Intent(SleepSubReportActivity.this,
                                MemoryPublishContentActivity.class);
                        intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
                        try {
                            ImageUtils.saveImageToSD(SleepSubReportActivity.this,
                                    ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }

                }
            });

        }
    }

    /**
     * Unique transaction id from the type plus current milliseconds, e.g. "img" followed by the
     * millis; a null type yields the millis alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : (type + System.currentTimeMillis());
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the setting request is handled; on RESULT_OK the Intent must carry "deviceName",
        // which becomes the new title.
        if (REQUESTCODE == requestCode) {
            switch (resultCode) {
                case RESULT_OK:
                    String name = data.getStringExtra("deviceName");
                    tx_TopBarTitle.setText(name);
                    break;

                default:
                    break;
            }
        }
    }

    @SuppressLint("DefaultLocale")
    private void initData() {

        if (main_left_icon != null)
            main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));

        if (main_right_icon != null)
            main_right_icon.setImageDrawable(getResources().getDrawable(R.drawable.more_button_status));


        // The did is looked up in MyApplication.share_devices; without it intentData stays null
        // and the menu's device actions do nothing.
        String tmpdid = getIntent().getStringExtra("did");
        if (tmpdid != null)
            intentData = MyApplication.share_devices.get(tmpdid);
        sleep_report = (SleepReportBean) getIntent().getSerializableExtra("report");


        if (tx_TopBarTitle != null && (tx_TopBarTitle instanceof TextView)) {
            tx_TopBarTitle.setText(getString(R.string.slpreport_title_report));
        }

        // calculateResult runs before loadScoreView, so the panels read the bean after it; with no
        // report the panels stay empty.
        if (sleep_report != null && (sleep_report instanceof SleepReportBean)) {
            sleep_report.calculateResult();
            loadScoreView();
        }
    }

    /**
     * Each panel finds its own views and draws independently, so their order only affects the
     * order of view additions.
     */
    private void loadScoreView() {
        setStartSleepView();
        setSleepProcessView();
        setSleepLengthView();
    }


    @SuppressLint("SimpleDateFormat")
    private void setStartSleepView() {

        RelativeLayout onecircle = (RelativeLayout) findViewById(R.id.slpsub_startsleep_circle);
        if (onecircle != null) {
            // Both colors come from the same score and limits; only the last argument differs, 89
            // for the arc's base color and 255 for the arc fill and score text.
            int blkclr = SleepReportActivity.getScoreColor(sleep_report.startSlp_score, 15, 9, 89);//初始颜色
            int whtclr = SleepReportActivity.getScoreColor(sleep_report.startSlp_score, 15, 9, 255);//增加颜色
            // Percent of the 15 maximum, truncated by the cast: a score of 12 gives 80, a score of
            // 7 gives 46.67 which becomes 46.
            int circleScore = (int) (sleep_report.startSlp_score / 15.0 * 100);//初始化一个进度条
            onecircle.addView(new HomeArc(this, circleScore, blkclr, whtclr));
            //画图结束

            TextView startTxt = (TextView) findViewById(R.id.slpsub_startsleep_score);
            if (startTxt != null && (startTxt instanceof TextView)) {
                startTxt.setText(String.valueOf(sleep_report.startSlp_score));
                startTxt.setTextColor(whtclr);
            }

            TextView startHintTxt = (TextView) findViewById(R.id.slpsub_startsleep_scorehint);
            if (startHintTxt != null && (startHintTxt instanceof TextView)) {
                // Hint reads total label, maximum, unit label, e.g. label + "15" + unit.
                startHintTxt.setText(String.format("%s%d%s",
                        getString(R.string.slpreport_scoretotal),
                        15,
                        getString(R.string.slpreport_scoreunit)));
            }

            TextView righthint = (TextView) findViewById(R.id.slpsub_startsleep_text);
            if (righthint != null && (righthint instanceof TextView)) {
                // 24-hour times; the text is the label followed by bed time and sleep onset, like
                // "23:10~23:35".
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

                String startbed = formatter.format(sleep_report.goBed_time.getTimeInMillis());
                String startslp = formatter.format(sleep_report.goSlp_time.getTimeInMillis());

                righthint.setText(String.format("%s%s~%s",
                        getString(R.string.slpreport_starttime),
                        startbed,
                        startslp));

            }

        }

    }

    /**
     * Same panel pattern with a maximum of 60; its two side lines show the abnormal heart count
     * and the out-of-bed count.
     */
    private void setSleepProcessView() {
        RelativeLayout onecircle = (RelativeLayout) findViewById(R.id.slpsub_sleepprocess_circle);
        if (onecircle != null) {
            int blkclr = SleepReportActivity.getScoreColor(sleep_report.sleep_score, 60, 36, 89);
            int whtclr = SleepReportActivity.getScoreColor(sleep_report.sleep_score, 60, 36, 255);
            // A score of 45 gives 45 / 60.0 * 100 = 75 percent of the arc.
            int circleScore = (int) (sleep_report.sleep_score / 60.0 * 100);
            onecircle.addView(new HomeArc(this, circleScore, blkclr, whtclr));
            TextView startTxt = (TextView) findViewById(R.id.slpsub_sleepprocess_score);
            if (startTxt != null && (startTxt instanceof TextView)) {
                startTxt.setText(String.valueOf(sleep_report.sleep_score));
                startTxt.setTextColor(whtclr);
            }

            TextView startHintTxt = (TextView) findViewById(R.id.slpsub_sleepprocess_scorehint);
            if (startHintTxt != null && (startHintTxt instanceof TextView)) {
                startHintTxt.setText(String.format("%s%d%s",
                        getString(R.string.slpreport_scoretotal),
                        60,
                        getString(R.string.slpreport_scoreunit)));
            }

            TextView righthint = (TextView) findViewById(R.id.slpsub_sleepprocess_text);
            if (righthint != null && (righthint instanceof TextView)) {
                righthint.setText(String.format("%s%d",
                        getString(R.string.slpreport_abnormalheart),
                        sleep_report.abnormal_times));
            }

            TextView righthint2 = (TextView) findViewById(R.id.slpsub_sleepprocess_text2);
            if (righthint2 != null && (righthint2 instanceof TextView)) {
                righthint2.setText(String.format("%s%d",
                        getString(R.string.slpreport_outbed),
                        sleep_report.outbed_times));
            }
        }
    }

    /**
     * Same panel pattern with a maximum of 25; its side line shows the span from sleep onset to
     * end of sleep.
     */
    @SuppressLint("SimpleDateFormat")
    private void setSleepLengthView() {
        RelativeLayout onecircle = (RelativeLayout) findViewById(R.id.slpsub_sleeplength_circle);
        if (onecircle != null) {
            int blkclr = SleepReportActivity.getScoreColor(sleep_report.slpLen_score, 25, 15, 89);
            int whtclr = SleepReportActivity.getScoreColor(sleep_report.slpLen_score, 25, 15, 255);
            // A score of 20 gives 20 / 25.0 * 100 = 80 percent of the arc.
            int circleScore = (int) (sleep_report.slpLen_score / 25.0 * 100);
            onecircle.addView(new HomeArc(this, circleScore, blkclr, whtclr));
            TextView startTxt = (TextView) findViewById(R.id.slpsub_sleeplength_score);
            if (startTxt != null && (startTxt instanceof TextView)) {
                startTxt.setText(String.valueOf(sleep_report.slpLen_score));
                startTxt.setTextColor(whtclr);
            }

            TextView startHintTxt = (TextView) findViewById(R.id.slpsub_sleeplength_scorehint);
            if (startHintTxt != null && (startHintTxt instanceof TextView)) {
                startHintTxt.setText(String.format("%s%d%s",
                        getString(R.string.slpreport_scoretotal),
                        25,
                        getString(R.string.slpreport_scoreunit)));
            }

            TextView righthint = (TextView) findViewById(R.id.slpsub_sleeplength_text);
            if (righthint != null && (righthint instanceof TextView)) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

                String startslp = formatter.format(sleep_report.goSlp_time.getTimeInMillis());
                String endslp = formatter.format(sleep_report.endSlp_time.getTimeInMillis());

                righthint.setText(String.format("%s%s~%s",
                        getString(R.string.slpreport_sleeptime),
                        startslp,
                        endslp));

            }

        }
    }

} // end class SleepSubReportActivity

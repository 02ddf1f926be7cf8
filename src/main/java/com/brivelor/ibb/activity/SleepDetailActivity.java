/*
 * Shows one device's sleep data as a chart of heartbeat, breathing and turn-over markers over a
 * movable time window, with a clock to pick the centre time, a score circle for the previous day's
 * report, and a popup menu for sharing a screenshot to WeChat or opening device screens. onCreate
 * builds the views, resolves the device from the "did" extra and asks for its last sleep record.
 * The LAST_SLEEP reply sets sel_time, refleshTimeLabels(false) derives start_time and end_time
 * from it, and getWebSleepInfosData fetches records for that range and requests the report.
 * Replies reach the UI through messages to handler, which merges records into sleeps_map and
 * redraws through reloadChartView and lineView. Swipes, pinches, double taps, clock drags and the
 * date picker all change sel_time or the window and fetch again, so these fields are the state
 * everything shares.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.adapter.MyAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.bean.SleepInfoBean;
import com.brivelor.ibb.bean.MiveVelSleepReport;
import com.brivelor.ibb.customview.AChartEngineTool;
import com.brivelor.ibb.customview.MyClockView;
import com.brivelor.ibb.customview.datedialog.DateTimePickerDialog;
import com.brivelor.ibb.datas.GetSleepInfoData;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.fragment.VpSimpleFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.brivelor.ibb.view.CicleView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mivevel.ibb.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Screen for one shared sleep device. Network and data-source callbacks never touch views
 * directly; they post messages to handler or clk_handler, and every view update runs from those
 * handlers or from UI listeners.
 */
@SuppressLint({ "SimpleDateFormat", "InflateParams", "ClickableViewAccessibility", "HandlerLeak" }) public class SleepDetailActivity
  extends BaseActivity
{
  private static final String APP_ID = "YOUR_WX_APP_ID";
  // Message code handler receives when the report request answers with status 1; the score is then
  // in grade.
  private static final int LASEST_REPORT = 10000;
  // Message code that carries the last recorded SleepInfoBean from getLastWebSleepData to handler.
  private static final int LAST_SLEEP = 10013;
  // Request code used to start SettingSleepActivity and to recognise its reply in
  // onActivityResult.
  public static final int REQUESTCODE = 10086;
  public static final int Request_Fail = 1008612;
  public static final int Request_Success = 1008611;
  private static final int SLEEPDEVICEINFO = 10011;
  // Message code carrying a fetched list of sleep records to handler.
  private static final int SLEEPINFOS = 10012;
  public static final String TAG = "DiscoverSleepDetailActivity";
  // Side length in pixels of the square thumbnail attached to WeChat image shares.
  private static final int THUMB_SIZE = 150;
  // Chart view kept between redraws; lineView only repaints it while it is still a child of
  // lineChar.
  private GraphicalView Gview;
  private IWXAPI api;
  private RelativeLayout bar;
  private CicleView cicleView;
  // Time of the first tap in the double-tap check done in the chart touch listener.
  private long fristClickTime;
  // Score of the last report; any value above 0 lets the report button open SleepReportActivity,
  // and 0 means no report.
  int grade;
  // Device looked up in MyApplication.share_devices by the "did" intent extra; most methods read
  // its did.
  private DiscoverListBean intentData;
  private LinearLayout lineChar;
  private ImageView main_left_icon;
  private ImageView main_right_icon;
  private PopupWindow popupwindow;
  // Start of the day the report covers, one day before sel_time; null until getReport first runs,
  // and used to skip repeat requests for the same day.
  private Calendar report_seltime;
  // Dataset and renderer are created once and cleared and refilled on each lineView call, so the
  // chart view keeps pointing at the same objects.
  private XYMultipleSeriesDataset share_dataset;
  private XYMultipleSeriesRenderer share_renderer;
  private TextView showReportView;
  private GetSleepInfoData sleepDetailData;
  // Last raw list delivered to handler; the chart itself is drawn from sleeps_map.
  protected List<SleepInfoBean> sleepList;
  private TextView time;
  private TextView tx_TopBarTitle;
  
  // Menu entries for the popup; rebuilt on each popup open and read by the item-click listener at
  // click time.
  private List<PopAdapterBean> popWindowList = null;
  private MyAdapter popWindowAdapter = null;
  private String did = "";
  // Clock view, null until the layout listener in addClkView has run; refleshClockText and the
  // clock handler dereference it.
  private MyClockView sleep_ClockView = null;
  // Selected time at the centre of the window; the clock hands, day title and report day all
  // derive from it.
  private Calendar sel_time = Calendar.getInstance();
  // Zoom exponent for the label step of 60 * 2^cur_scale seconds; it is only ever 0 in this class,
  // so the step is 60 seconds.
  private double cur_scale = 0.0D;
  // Visible window bounds in epoch milliseconds; the chart shows only records whose time lies
  // strictly between them.
  private long start_time = Calendar.getInstance().getTimeInMillis();
  private long end_time = Calendar.getInstance().getTimeInMillis();
  // Every record fetched so far, keyed by its time string; a later record with the same time
  // replaces the earlier one, and the map is not cleared, so earlier windows stay cached.
  private HashMap<String, SleepInfoBean> sleeps_map = new HashMap<>();
  private Dialog load_Dialog = null;
  // Last seen clock hand positions, -1 until the first drag message, used to detect when the hands
  // cross midnight.
  private int oldHour = -1;
  private int oldMinute = -1;
  // Number of taps counted toward a double tap; clearCount resets it 500 ms after the first tap.
  private int count = 0;
  
  // Posts the report request for the day before sel_time; the reply lands in handler as
  // LASEST_REPORT or 10001.
  private void getReport()
  {
    // The report covers the day before the selected time; skip the request if that day is unchanged
    if (this.report_seltime == null)
    {
      // First call: create the report day from sel_time minus one day (86400000 ms), e.g. a
      // selected time of 03:30 gives hour, minute and second 0 on the previous day.
      this.report_seltime = Calendar.getInstance();
      this.report_seltime.setTimeInMillis(this.sel_time.getTimeInMillis() - 86400000L);
      this.report_seltime.set(this.report_seltime.get(Calendar.YEAR), this.report_seltime.get(Calendar.MONTH), this.report_seltime.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    }
    else
    {
      // Later calls compute the same day into a temporary calendar so it can be compared with the
      // stored one before replacing it.
      Calendar tempCalendar = Calendar.getInstance();
      tempCalendar.setTimeInMillis(this.sel_time.getTimeInMillis() - 86400000L);
      tempCalendar.set(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
      if (tempCalendar.getTimeInMillis() == this.report_seltime.getTimeInMillis()) {
        return;
      }
      this.report_seltime.setTimeInMillis(tempCalendar.getTimeInMillis());
    }
    Map<String, String> params = new HashMap<>();
    params.put("uid", MyApplication.APP_USER.getId());
    params.put("seq", this.intentData.getDid());
    // The server takes the day as epoch seconds, hence the division by 1000.
    params.put("day", this.report_seltime.getTimeInMillis() / 1000L + "");
    MyLog.e("tag", new SimpleDateFormat("yyyy-MM-dd").format(this.report_seltime.getTime()));
    HttpPostData.getInstance().asyncUploadStr(Config.host_GetSleepReportMiveVel, ParamsUtils.toPostStr(params), new HttpRequestResultCallback()
    {
      public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg)
      {
        // Any transport failure is reported as 10001, which makes handler clear the score and grey
        // out the report label.
        Message message = SleepDetailActivity.this.handler.obtainMessage();
        message.what = 10001;
        message.sendToTarget();
      }
      
      public void requestSuccess(String urlStr, String resultStr)
      {
        // Status 1 carries a score, status 44 means no report, and any other status leaves what at
        // 0, which handler ignores.
        MiveVelSleepReport report = JSON.parseObject(resultStr, MiveVelSleepReport.class);
        Message message = SleepDetailActivity.this.handler.obtainMessage();
        Intent data = new Intent();
        switch (report.getZ())
        {
        case 1: 
          message.what = LASEST_REPORT;
          SleepDetailActivity.this.grade = report.getGrade();
          data.putExtra("result_value", report.getGrade());
          break;
        case 44: 
          message.what = 10001;
          data.putExtra("result_value", 0);
          break;
        default: 
          break;
        }
        message.sendToTarget();
      }
    });
  }
  
  // Shows the loading dialog, schedules the record fetch for the current window 200 ms later and
  // requests the report straight away; handler dismisses the dialog once SLEEPINFOS arrives.
  private void getWebSleepInfosData()
  {
    if (this.load_Dialog == null) {
      this.load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this);
    }
    if (!this.load_Dialog.isShowing()) {
      this.load_Dialog.show();
    }
    // The fetch reads start_time and end_time when it runs, not when it is posted, so a window
    // changed within the 200 ms is still picked up.
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        SleepDetailActivity.this.did = (SleepDetailActivity.this.intentData.getDid() + "");
        // The data source takes the range as epoch seconds.
        String startTime = String.valueOf(SleepDetailActivity.this.start_time / 1000L);
        String endTime = String.valueOf(SleepDetailActivity.this.end_time / 1000L);
        // The callback is set again on every fetch; sleepDetailData must already exist, which
        // getLastWebSleepData ensures.
        SleepDetailActivity.this.sleepDetailData.setCallBack(new GetSleepInfoData.DataSourceSleepCallBack()
        {
          public void dataSleepCallBack(List<?> sleepLists)
          {
            // Results travel through handler so the records are merged and charted on the UI
            // thread.
            if (SleepDetailActivity.this.handler != null)
            {
              Message msg = new Message();
              msg.what = SLEEPINFOS;
              msg.obj = sleepLists;
              if (SleepDetailActivity.this.handler != null) {
                SleepDetailActivity.this.handler.sendMessage(msg);
              }
            }
          }
          
          public void lastSleepCallBack(SleepInfoBean lastSleep) {}
        });
        SleepDetailActivity.this.sleepDetailData.getSleepInfosAction(SleepDetailActivity.this.did, startTime, endTime);
      }
    };
    this.handler.removeCallbacks(runnable);
    this.handler.postDelayed(runnable, 200L);
    getReport();
  }
  
  // Resolves the device from the "did" extra and sets the title and bar icons; needs the views
  // from initView, and intentData stays null when the extra is missing or unknown.
  private void initData()
  {
    String tmpDid = getIntent().getStringExtra("did");
    if (tmpDid != null) {
      this.intentData = MyApplication.share_devices.get(tmpDid);
    }
    if (this.intentData != null) {
      this.tx_TopBarTitle.setText(String.valueOf(this.intentData.getNm()));
    }
    this.main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
    this.main_right_icon.setImageDrawable(getResources().getDrawable(R.drawable.more_button_status));
  }
  
  // Wires the report button: with a score above 0 it stops the circle animation at that score and
  // opens SleepReportActivity with the device id and the report day; otherwise it shows a toast
  // saying there is no sleep report.
  private void initReportView()
  {
    View reportView = findViewById(R.id.slpdetail_btn);
    if (reportView != null) {
      reportView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          if (SleepDetailActivity.this.grade > 0)
          {
            Intent reportIntent = new Intent(SleepDetailActivity.this, SleepReportActivity.class);
            reportIntent.putExtra("did", SleepDetailActivity.this.intentData.getDid());
            // report_seltime is passed as a Calendar extra, which works because Calendar is
            // Serializable.
            reportIntent.putExtra("day", SleepDetailActivity.this.report_seltime);
            SleepDetailActivity.this.cicleView.updateValueAndStop(SleepDetailActivity.this.grade);
            SleepDetailActivity.this.startActivity(reportIntent);
            return;
          }
          Toast.makeText(SleepDetailActivity.this, "未使用此设备或睡眠时间不足\n无睡眠报告", Toast.LENGTH_SHORT).show();
        }
      });
    }
  }
  
  // Finds and sizes the widgets, wires the back and menu buttons, then adds the clock and the
  // report button; must run before initData, which writes into these views.
  private void initView()
  {
    this.load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this);
    this.cicleView = ((CicleView)findViewById(R.id.slpdetail_souce));
    ViewGroup.LayoutParams layoutParams = this.cicleView.getLayoutParams();
    // fixSize converts the 150 request into the circle's actual side for both width and height,
    // keeping it square.
    layoutParams.height = this.cicleView.fixSize(150);
    layoutParams.width = this.cicleView.fixSize(150);
    this.cicleView.setLayoutParams(layoutParams);
    this.time = ((TextView)findViewById(R.id.slp_souce_time));
    this.time.setText("");
    this.showReportView = ((TextView)findViewById(R.id.showisReport));
    this.bar = ((RelativeLayout)findViewById(R.id.bar));
    this.tx_TopBarTitle = ((TextView)findViewById(R.id.tx_TopBarTitle));
    this.main_left_icon = ((ImageView)findViewById(R.id.main_left_icon));
    this.main_left_icon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        SleepDetailActivity.this.finish();
      }
    });
    this.main_right_icon = ((ImageView)findViewById(R.id.main_right_icon));
    this.main_right_icon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The menu button toggles the popup: a showing popup is dismissed, otherwise a fresh popup
        // is built and opened.
        if ((SleepDetailActivity.this.popupwindow != null) && (SleepDetailActivity.this.popupwindow.isShowing()))
        {
          SleepDetailActivity.this.popupwindow.dismiss();
        }
        else
        {
          SleepDetailActivity.this.initmPopupWindowView();
          // The popup is shifted left by a quarter of the top bar's width so it stays on screen
          // under the right-hand icon.
          int width = SleepDetailActivity.this.bar.getWidth() / 4;
          SleepDetailActivity.this.popupwindow.showAsDropDown(SleepDetailActivity.this.main_right_icon, -width, 0);
        }
      }
    });
    this.lineChar = ((LinearLayout)findViewById(R.id.lineChar));
    addClkView();
    initReportView();
  }
  
  // Zooms the visible time range; rate < 1 narrows it, rate > 1 widens it
  void reFreshTime(float rate)
  {
    // Narrowing: each edge moves inward by half of (1 - rate) of the gap, e.g. a 60-minute window
    // at rate 0.5 loses 15 minutes at each side, leaving 30 minutes.
    if (rate < 1.0F)
    {
      // Windows of 5 minutes (300000 ms) or less are not narrowed further; the default 5-minute
      // window cannot zoom in at all.
      if (getTimeGap() <= 300000L) {
        return;
      }
      long timeGap = getTimeGap();
      this.start_time = ((long)(this.start_time + timeGap * (1.0D - rate) / 2.0D));
      this.end_time = ((long)(this.end_time - timeGap * (1.0D - rate) / 2.0D));
      // If narrowing went to 5 minutes or below, the end is reset to 10 minutes after the start.
      if (getTimeGap() <= 300000L) {
        this.end_time = (this.start_time + 600000L);
      }
    }
    else
    {
      if (rate == 1.0F) {
        return;
      }
      // Widening: each edge moves outward by half of (rate - 1) of the gap, e.g. 30 minutes at
      // rate 2 becomes 60 minutes.
      if (rate > 1.0F)
      {
        long timeGap = getTimeGap();
        // Windows of 3 hours (10800000 ms) or more are not widened.
        if (timeGap >= 10800000L) {
          return;
        }
        this.start_time = ((long)(this.start_time - timeGap * (rate - 1.0D) / 2.0D));
        this.end_time = ((long)(this.end_time + timeGap * (rate - 1.0D) / 2.0D));
        if (getTimeGap() > 10800000L)
        {
          // An overshoot past 3 hours is clamped to 1.5 hours on each side of the current centre.
          long center = (this.start_time + this.end_time) / 2L;
          this.start_time = (center - 5400000L);
          this.end_time = (center + 5400000L);
        }
      }
    }
    // sel_time follows the new centre, the labels are spread evenly over the new range, and data
    // for it is fetched.
    this.sel_time.setTimeInMillis(this.start_time + getTimeGap() / 2L);
    refleshTimeLabels(true);
    getWebSleepInfosData();
  }
  
  // Pans the visible time range by the swiped fraction of the view width
  void reFreshTime(float divisor, float dividend)
  {
    float rate = divisor / dividend;
    long timeGap = getTimeGap();
    // Shifts under 30 seconds are ignored, e.g. 10% of the default 5-minute window; a tap has
    // distance 0 and therefore never pans.
    if (Math.abs(timeGap * rate) < 30000.0F) {
      return;
    }
    // Both edges move by the same amount, so the window length is unchanged.
    this.start_time += (long)(timeGap * rate);
    this.end_time += (long)(timeGap * rate);
    MyLog.e("DiscoverSleepDetailActivity", "gap=" + getTimeGap());
    this.sel_time.setTimeInMillis(this.start_time + getTimeGap() / 2L);
    refleshTimeLabelsWithSelectedStartEndTime();
    getWebSleepInfosData();
  }
  
  // Turns the cached records into chart arrays for the current window, inserting zero-valued
  // points around gaps, then hands them to lineView.
  private void reloadChartView()
  {
    double[] htDouble = null;
    double[] brDouble = null;
    double[] tmDouble = null;
    int[] turnDouble = null;
    ArrayList<SleepInfoBean> sleepLists = new ArrayList<>();
    ArrayList<SleepInfoBean> tmpLists = new ArrayList<>(this.sleeps_map.values());
    // Sorted in the order SleepInfoBean's compareTo defines, which the gap logic relies on when
    // comparing a record with its predecessor.
    Collections.sort(tmpLists);
    Long startTm = Long.valueOf(this.start_time / 1000L);
    Long endTm = Long.valueOf(this.end_time / 1000L);
    Long oldTime = Long.valueOf(0L);
    // Gap thresholds in seconds: oneDisre is a third of the 60 s step, i.e. 20 s with cur_scale 0,
    // and maxGap is 90 s.
    double actFactor = Math.pow(2.0D, this.cur_scale);
    double oneDisre = 60.0D * actFactor / 3.0D;
    int maxGap = 90;
    Long curTime;
    // Insert zero-valued points around gaps so the lines drop to the baseline there
    for (int idx = 0; idx < tmpLists.size(); idx++)
    {
      SleepInfoBean oneSleep = tmpLists.get(idx);
      if (oneSleep != null) {
        try
        {
          if (oneSleep instanceof SleepInfoBean)
          {
            Long curTm = Long.valueOf(oneSleep.getTm());
            // Only records strictly inside the window are used, compared in seconds.
            if ((curTm > startTm) && (curTm < endTm))
            {
              // For the first record in the window the gap is measured from the window start.
              if (oldTime == 0L)
              {
                oldTime = startTm;
                curTime = curTm;
              }
              else
              {
                curTime = curTm;
              }
              // Gaps over 20 s and under 90 s get padding depending on record state; a gap of
              // exactly 90 s gets none, and gaps of 20 s or less are drawn as continuous lines.
              if ((curTime - oldTime > oneDisre) && (curTime - oldTime < maxGap))
              {
                int devst = Integer.parseInt(oneSleep.getDevst());
                // Compares Long objects by identity, which is true only for the first record in
                // the window, since oldTime still holds the startTm object until it is replaced.
                if (oldTime == startTm)
                {
                  // Padding points sit 3 seconds inside each end of the gap, so the line drops to
                  // 0 just after the previous point and rises just before the current one.
                  SleepInfoBean sleep1 = new SleepInfoBean();
                  sleep1.setBr("0");
                  sleep1.setHit("0");
                  sleep1.setDevst("0");
                  sleep1.setTm(oldTime + 3L + "");
                  SleepInfoBean sleep2 = new SleepInfoBean();
                  sleep2.setBr("0");
                  sleep2.setHit("0");
                  sleep2.setDevst("0");
                  sleep2.setTm(curTime - 3L + "");
                  sleepLists.add(sleep1);
                  sleepLists.add(sleep2);
                }
                else if ((devst != 0) && (devst != 6) && (devst != 7))
                {
                  if ((oneSleep.getBr().equals("0")) && (oneSleep.getHit().equals("0")))
                  {
                    SleepInfoBean sleep1 = new SleepInfoBean();
                    sleep1.setBr("0");
                    sleep1.setHit("0");
                    sleep1.setDevst("0");
                    sleep1.setTm(oldTime + 3L + "");
                    sleepLists.add(sleep1);
                  }
                  else if ((idx > 0) && (tmpLists.get(idx - 1).getBr().equals("0")) && (tmpLists.get(idx - 1).getHit().equals("0")))
                  {
                    SleepInfoBean sleep2 = new SleepInfoBean();
                    sleep2.setBr("0");
                    sleep2.setHit("0");
                    sleep2.setDevst("0");
                    sleep2.setTm(curTime - 3L + "");
                    sleepLists.add(sleep2);
                  }
                }
                else
                {
                  // Records with devst 0, 6 or 7 get zero points at both ends of the gap.
                  SleepInfoBean sleep1 = new SleepInfoBean();
                  sleep1.setBr("0");
                  sleep1.setHit("0");
                  sleep1.setDevst("0");
                  sleep1.setTm(oldTime + 3L + "");
                  SleepInfoBean sleep2 = new SleepInfoBean();
                  sleep2.setBr("0");
                  sleep2.setHit("0");
                  sleep2.setDevst("0");
                  sleep2.setTm(curTime - 3L + "");
                  sleepLists.add(sleep1);
                  sleepLists.add(sleep2);
                }
              }
              else if (curTime - oldTime > maxGap)
              {
                SleepInfoBean sleep1 = new SleepInfoBean();
                sleep1.setBr("0");
                sleep1.setHit("0");
                sleep1.setDevst("0");
                sleep1.setTm(oldTime + 3L + "");
                SleepInfoBean sleep2 = new SleepInfoBean();
                sleep2.setBr("0");
                sleep2.setHit("0");
                sleep2.setDevst("0");
                sleep2.setTm(curTime - 3L + "");
                sleepLists.add(sleep1);
                sleepLists.add(sleep2);
              }
              sleepLists.add(oneSleep);
              oldTime = curTm;
            }
          }
        }
        catch (Exception e) {}
      }
    }
    // Trailing gap: if the last plotted record (or the window start) is more than 20 s before the
    // window end, the line is taken down to 0 up to 3 s before the end.
    curTime = endTm;
    if (curTime - oldTime > oneDisre)
    {
      SleepInfoBean sleep1 = new SleepInfoBean();
      sleep1.setBr("0");
      sleep1.setHit("0");
      sleep1.setDevst("0");
      sleep1.setTm(oldTime + 3L + "");
      SleepInfoBean sleep2 = new SleepInfoBean();
      sleep2.setBr("0");
      sleep2.setHit("0");
      sleep2.setDevst("0");
      sleep2.setTm(curTime - 3L + "");
      sleepLists.add(sleep1);
      sleepLists.add(sleep2);
    }
    if ((sleepLists != null) && ((sleepLists instanceof List)))
    {
      htDouble = new double[sleepLists.size()];
      brDouble = new double[sleepLists.size()];
      tmDouble = new double[sleepLists.size()];
      turnDouble = new int[sleepLists.size()];
      for (int htNum = 0; htNum < sleepLists.size(); htNum++)
      {
        // Heartbeat, breathing and time are parsed as doubles; padding points parse to 0.
        htDouble[htNum] = Double.parseDouble(sleepLists.get(htNum).getHit());
        brDouble[htNum] = Double.parseDouble(sleepLists.get(htNum).getBr());
        tmDouble[htNum] = Double.parseDouble(sleepLists.get(htNum).getTm());
        turnDouble[htNum] = 0;
        // devst 1 marks a turn for the bar series, and devst 0, 6 or 7 forces both values to 0
        // regardless of what the record holds.
        int altType = Integer.parseInt(sleepLists.get(htNum).getDevst());
        if (altType == 1)
        {
          turnDouble[htNum] = 1;
        }
        else if ((altType == 0) || (altType == 6) || (altType == 7))
        {
          htDouble[htNum] = 0.0D;
          brDouble[htNum] = 0.0D;
        }
      }
    }
    if ((htDouble != null) || (brDouble != null)) {
      lineView(htDouble, brDouble, tmDouble, turnDouble);
    }
  }
  
  // Rewrites the day title and the six axis labels; with isZoom true the current window is only
  // relabelled, with false a fresh 5-minute window is built around sel_time. Both paths end in
  // refleshClockText, so the clock view must exist.
  private void refleshTimeLabels(boolean isZoom)
  {
    if (isZoom)
    {
      SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
      TextView titleView = (TextView)findViewById(R.id.slpdetail_daytitle);
      titleView.setText(dayFormat.format(this.sel_time.getTime()));
      // Labels sit at fifths of the window, e.g. a 30-minute window gets labels 6 minutes apart.
      float part = getTimeGap() / 5L;
      SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
      for (int i = 0; i < 6; i++)
      {
        TextView view = (TextView)findViewById(this.viewID[i]);
        view.setText(timeFormat.format(new Date((long)(this.start_time + i * (double)part))));
      }
    }
    else
    {
      double actFactor = Math.pow(2.0D, this.cur_scale);
      double oneDis = 60.0D * actFactor;
      int year = this.sel_time.get(Calendar.YEAR);
      int month = 1 + this.sel_time.get(Calendar.MONTH);
      int day = this.sel_time.get(Calendar.DAY_OF_MONTH);
      int hour = this.sel_time.get(Calendar.HOUR_OF_DAY);
      int minute = this.sel_time.get(Calendar.MINUTE);
      TextView titleView = (TextView)findViewById(R.id.slpdetail_daytitle);
      if ((titleView != null) && ((titleView instanceof TextView))) {
        titleView.setText(String.format("%d-%02d-%02d", year, month, day));
      }
      // The window starts 2.5 steps before sel_time, i.e. 150 s with the 60 s step, and each label
      // is one step later, so the sixth label and end_time sit 150 s after sel_time.
      long smallTime = (long)(this.sel_time.getTimeInMillis() - 2.5D * oneDis * 1000.0D);
      Calendar smallCal = Calendar.getInstance();
      this.start_time = smallTime;
      for (int idx = 0; idx < 6; idx++)
      {
        int viewId = R.id.slpdetail_times1;
        if (idx == 1) {
          viewId = R.id.slpdetail_times2;
        } else if (idx == 2) {
          viewId = R.id.slpdetail_times3;
        } else if (idx == 3) {
          viewId = R.id.slpdetail_times4;
        } else if (idx == 4) {
          viewId = R.id.slpdetail_times5;
        } else if (idx == 5) {
          viewId = R.id.slpdetail_times6;
        }
        smallCal.setTimeInMillis(smallTime);
        TextView timeView = (TextView)findViewById(viewId);
        if ((timeView != null) && ((timeView instanceof TextView)))
        {
          int labelHour = smallCal.get(Calendar.HOUR_OF_DAY);
          int labelMinute = smallCal.get(Calendar.MINUTE);
          timeView.setText(String.format("%02d:%02d", labelHour, labelMinute));
        }
        if (idx < 5) {
          smallTime = (long)(smallTime + 1000.0D * oneDis);
        }
      }
      this.end_time = smallTime;
      // The clock hands follow sel_time only on this path; the zoom path leaves them as they are.
      if (this.sleep_ClockView != null) {
        this.sleep_ClockView.mCurTime.setHourMinute(hour, minute);
      }
    }
    refleshClockText();
  }
  
  // Relabels after a pan without moving the window: the labels sit at fifths of the current range
  // and the clock hands follow the new sel_time.
  void refleshTimeLabelsWithSelectedStartEndTime()
  {
    int year = this.sel_time.get(Calendar.YEAR);
    int month = 1 + this.sel_time.get(Calendar.MONTH);
    int day = this.sel_time.get(Calendar.DAY_OF_MONTH);
    int hour = this.sel_time.get(Calendar.HOUR_OF_DAY);
    int minute = this.sel_time.get(Calendar.MINUTE);
    TextView titleView = (TextView)findViewById(R.id.slpdetail_daytitle);
    if ((titleView != null) && ((titleView instanceof TextView))) {
      titleView.setText(String.format("%d-%02d-%02d", year, month, day));
    }
    Calendar smallCal = Calendar.getInstance();
    for (int idx = 0; idx < 6; idx++)
    {
      int viewId = R.id.slpdetail_times1;
      if (idx == 1) {
        viewId = R.id.slpdetail_times2;
      } else if (idx == 2) {
        viewId = R.id.slpdetail_times3;
      } else if (idx == 3) {
        viewId = R.id.slpdetail_times4;
      } else if (idx == 4) {
        viewId = R.id.slpdetail_times5;
      } else if (idx == 5) {
        viewId = R.id.slpdetail_times6;
      }
      // Multiplying before dividing keeps the millisecond offset exact up to the final integer
      // division, e.g. a 300000 ms gap gives offsets 0, 60000, ... 300000.
      smallCal.setTimeInMillis(this.start_time + getTimeGap() * idx / 5L);
      TextView timeView = (TextView)findViewById(viewId);
      if ((timeView != null) && ((timeView instanceof TextView)))
      {
        int labelHour = smallCal.get(Calendar.HOUR_OF_DAY);
        int labelMinute = smallCal.get(Calendar.MINUTE);
        timeView.setText(String.format("%02d:%02d", labelHour, labelMinute));
      }
    }
    if (this.sleep_ClockView != null) {
      this.sleep_ClockView.mCurTime.setHourMinute(hour, minute);
    }
    refleshClockText();
  }
  
  // Defers building the clock until the container has been laid out, since its size depends on the
  // container's measured width and height.
  public void addClkView()
  {
    final LinearLayout bgLayout = (LinearLayout)findViewById(R.id.sleepdetail_clock);
    if (bgLayout != null)
    {
      ViewTreeObserver observer = bgLayout.getViewTreeObserver();
      // The clock is built once the layout has a size
      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onGlobalLayout()
        {
          // The listener removes itself on its first run, and the null check stops a second clock
          // being added if it fires again before removal takes effect.
          if (SleepDetailActivity.this.sleep_ClockView == null)
          {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              bgLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
              bgLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            SleepDetailActivity.this.sleep_ClockView = new MyClockView(SleepDetailActivity.this);
            int bgWidth = bgLayout.getWidth();
            int bgHeight = bgLayout.getHeight();
            int clkWidth;
            // The clock is a square fitted to the shorter side of the container minus 80 px.
            if (bgWidth > bgHeight) {
              clkWidth = bgHeight - 80;
            } else {
              clkWidth = bgWidth - 80;
            }
            RelativeLayout.LayoutParams clkParams = new RelativeLayout.LayoutParams(clkWidth, clkWidth);
            clkParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            SleepDetailActivity.this.sleep_ClockView.setLayoutParams(clkParams);
            Bitmap clockBitmap = BitmapFactory.decodeResource(SleepDetailActivity.this.getResources(), R.drawable.sleepdetail_clockbg);
            Bitmap hourBitmap = BitmapFactory.decodeResource(SleepDetailActivity.this.getResources(), R.drawable.clk_hour);
            Bitmap minuteBitmap = BitmapFactory.decodeResource(SleepDetailActivity.this.getResources(), R.drawable.clk_minute);
            clockBitmap = SleepDetailActivity.this.getResizedBitmap(clockBitmap, clkWidth, clkWidth);
            // The hour hand is a bit shorter than the radius and the minute hand spans the full
            // radius; getResizedBitmap takes height before width, so both hands are tall bitmaps,
            // 12 px and 8 px wide.
            int hourLen = (int)(0.89285713F * (clkWidth / 2));
            int minuLen = (int)(1.0F * (clkWidth / 2));
            hourBitmap = SleepDetailActivity.this.getResizedBitmap(hourBitmap, hourLen, 12);
            minuteBitmap = SleepDetailActivity.this.getResizedBitmap(minuteBitmap, minuLen, 8);
            SleepDetailActivity.this.sleep_ClockView.init(clockBitmap, hourBitmap, minuteBitmap);
            SleepDetailActivity.this.sleep_ClockView.setCenter(clkWidth / 2, clkWidth / 2);
            SleepDetailActivity.this.sleep_ClockView.setPointOffset(20, 20);
            SleepDetailActivity.this.sleep_ClockView.mCurTime.setHourMinute(8, 24);
            // The clock reports hand movement through clk_handler, messages 10004 while moving and
            // 10001 to commit.
            SleepDetailActivity.this.sleep_ClockView.clk_handle = SleepDetailActivity.this.clk_handler;
            bgLayout.addView(SleepDetailActivity.this.sleep_ClockView);
            View centerLayout = SleepDetailActivity.this.findViewById(R.id.slpdetail_clkcenterbg);
            if (centerLayout != null) {
              // Tapping the clock centre opens a date-time picker starting at sel_time.
              centerLayout.setOnClickListener(new View.OnClickListener()
              {
                public void onClick(View v)
                {
                  DateTimePickerDialog pickerDialog = new DateTimePickerDialog(SleepDetailActivity.this, SleepDetailActivity.this.sel_time.getTimeInMillis(), false);
                  pickerDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener()
                  {
                    public void OnDateTimeSet(AlertDialog dialog, long date)
                    {
                      // Times after now are refused with a toast; an accepted time becomes the new
                      // centre, the window is rebuilt around it and fetched.
                      if (date > System.currentTimeMillis())
                      {
                        Toast.makeText(dialog.getContext(), "选择时间不能超过当前时间。", Toast.LENGTH_SHORT).show();
                      }
                      else
                      {
                        SleepDetailActivity.this.sel_time.setTimeInMillis(date);
                        SleepDetailActivity.this.refleshTimeLabels(false);
                        SleepDetailActivity.this.getWebSleepInfosData();
                      }
                    }
                  });
                  pickerDialog.show();
                }
              });
            }
          }
        }
      });
    }
  }
  
  // Shows the loading dialog and asks for the device's last sleep record, whose reply reaches
  // handler as LAST_SLEEP. It also creates sleepDetailData, so it must run before any
  // getWebSleepInfosData fetch executes, and it reads intentData, which must have been resolved.
  private void getLastWebSleepData()
  {
    if (this.load_Dialog == null) {
      this.load_Dialog = DialogFactory.createDialogForLoadingSameStyle(this);
    }
    if (!this.load_Dialog.isShowing()) {
      this.load_Dialog.show();
    }
    this.did = (this.intentData.getDid() + "");
    this.sleepDetailData = new GetSleepInfoData(this);
    this.sleepDetailData.setCallBack(new GetSleepInfoData.DataSourceSleepCallBack()
    {
      public void dataSleepCallBack(List<?> sleepLists) {}
      
      public void lastSleepCallBack(SleepInfoBean lastSleep)
      {
        Message msg = new Message();
        msg.what = LAST_SLEEP;
        msg.obj = lastSleep;
        if (SleepDetailActivity.this.handler != null) {
          SleepDetailActivity.this.handler.sendMessage(msg);
        }
      }
    });
    this.sleepDetailData.getLastSleepAction(this.did);
  }
  
  // Rebuilds the combined chart from parallel arrays of equal length: series 0 is heartbeat on the
  // left scale (0 to 120), series 1 is breathing on the right scale (0 to 60), and series 2 is the
  // turn bars added by setBarLine.
  public void lineView(double[] htDouble, double[] brDouble, double[] timeDouble, int[] turnDouble)
  {
    String[] titles = { "心跳（下/秒）" };
    List<double[]> xTimes = new ArrayList<>();
    // Heartbeat and breathing share the same time array as their X values.
    for (int i = 0; i < 2; i++) {
      xTimes.add(timeDouble);
    }
    List<double[]> values = new ArrayList<>();
    values.add(htDouble);
    int[] colors = { Color.parseColor("#2DCC6F"), Color.parseColor("#00AED9") };
    PointStyle[] styles = { PointStyle.POINT, PointStyle.POINT };
    if (this.share_renderer == null) {
      this.share_renderer = new XYMultipleSeriesRenderer(2);
    }
    // Renderers are removed and added again so series renderers do not accumulate across redraws.
    this.share_renderer.removeAllRenderers();
    AChartEngineTool.setRenderer(this.share_renderer, colors, styles);
    int length = this.share_renderer.getSeriesRendererCount();
    for (int i = 0; i < length; i++)
    {
      XYSeriesRenderer seriesRenderer = (XYSeriesRenderer)this.share_renderer.getSeriesRendererAt(i);
      seriesRenderer.setLineWidth(3.0F);
    }
    this.share_renderer.setYAxisMin(0.0D, 0);
    this.share_renderer.setYAxisMax(120.0D, 0);
    this.share_renderer.setYAxisMin(0.0D, 1);
    this.share_renderer.setYAxisMax(60.0D, 1);
    this.share_renderer.setXLabels(50);
    this.share_renderer.setYLabels(7);
    this.share_renderer.setShowAxes(true);
    this.share_renderer.setXLabelsAlign(Paint.Align.CENTER);
    this.share_renderer.setYLabelsAlign(Paint.Align.RIGHT);
    this.share_renderer.setFitLegend(true);
    this.share_renderer.setShowLegend(false);
    this.share_renderer.setZoomButtonsVisible(false);
    this.share_renderer.setPanEnabled(false, false);
    this.share_renderer.setZoomEnabled(false, false);
    // Colour 0 is fully transparent, so the X labels and axes are hidden while the Y labels keep
    // their series colours.
    this.share_renderer.setLabelsColor(0);
    // The display height in pixels feeds the label size below, e.g. a 1280 px tall screen gives 26
    // * 1280 / 1920, about 17.3.
    WindowManager windowManager = (WindowManager)getApplication().getSystemService("window");
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // Label size is scaled relative to a 1920px tall screen
    this.share_renderer.setLabelsTextSize(26.0F * (displayMetrics.heightPixels / 1920.0F));
    this.share_renderer.setMargins(new int[] { 22, 40, -26, 40 });
    this.share_renderer.setXLabelsColor(0);
    this.share_renderer.setYLabelsColor(0, colors[0]);
    this.share_renderer.setYLabelsColor(1, colors[1]);
    this.share_renderer.setAxesColor(0);
    // The second Y scale is drawn on the right with left-aligned labels so it does not overlap the
    // first.
    this.share_renderer.setYAxisAlign(Paint.Align.RIGHT, 1);
    this.share_renderer.setYLabelsAlign(Paint.Align.LEFT, 1);
    this.share_renderer.setApplyBackgroundColor(true);
    this.share_renderer.setBackgroundColor(Color.parseColor("#F5F4EF"));
    this.share_renderer.setMarginsColor(Color.parseColor("#F5F4EF"));
    if (this.share_dataset == null) {
      this.share_dataset = new XYMultipleSeriesDataset();
    }
    // The dataset is cleared and refilled in series order, because the types array below is
    // matched to series by index.
    this.share_dataset.clear();
    AChartEngineTool.addXYSeries(this.share_dataset, titles, xTimes, values, 0);
    values.clear();
    values.add(brDouble);
    AChartEngineTool.addXYSeries(this.share_dataset, new String[] { "呼吸（下/秒）" }, xTimes, values, 1);
    setBarLine(this.share_dataset, this.share_renderer, timeDouble, turnDouble);
    // The chart types are matched to series by index: Line for heartbeat, Cubic for breathing, Bar
    // for turns.
    String[] types = new String[3];
    types[0] = "Line";
    types[1] = "Cubic";
    types[2] = "Bar";
    // An existing chart already bound to the shared dataset and renderer only needs a repaint; a
    // new view is created only on first use or if it was detached.
    if ((this.Gview != null) && (this.Gview.getParent() == this.lineChar))
    {
      this.Gview.repaint();
    }
    else
    {
      this.Gview = ChartFactory.getCombinedXYChartView(this, this.share_dataset, this.share_renderer, types);
      this.Gview.setBackgroundColor(Color.parseColor("#292C2F"));
      // One finger swipes pan the range, two fingers zoom it, a double tap recentres on the selected time
      this.Gview.setOnTouchListener(new View.OnTouchListener()
      {
        // Gesture state: xDown is the X of the first finger, oldDist the starting pinch distance,
        // -1 meaning unset, and isTwo marks an ongoing pinch.
        float xDown = -1.0F;
        float oldDist = -1.0F;
        boolean isTwo = false;
        
        @SuppressLint({"ClickableViewAccessibility"})
        public boolean onTouch(View v, MotionEvent event)
        {
          switch (event.getAction() & MotionEvent.ACTION_MASK)
          {
          case MotionEvent.ACTION_DOWN: 
            if (this.xDown == -1.0F) {
              this.xDown = event.getX();
            }
            break;
          case MotionEvent.ACTION_UP: 
            // A one-finger lift pans by the swipe distance; after a pinch xDown has been cleared,
            // so the last finger's lift does not pan.
            if ((!this.isTwo) && (this.xDown != -1.0F))
            {
              float xUp = event.getX();
              float dist = this.xDown - xUp;
              SleepDetailActivity.this.reFreshTime(dist, v.getWidth());
              this.xDown = -1.0F;
              this.oldDist = -1.0F;
              SleepDetailActivity.this.count = SleepDetailActivity.this.count + 1;
              // First tap: remember its time and schedule clearCount so a lone tap is forgotten
              // after 500 ms.
              if (SleepDetailActivity.this.count == 1)
              {
                SleepDetailActivity.this.fristClickTime = System.currentTimeMillis();
                SleepDetailActivity.this.handler.removeCallbacks(SleepDetailActivity.this.clearCount);
                SleepDetailActivity.this.handler.postDelayed(SleepDetailActivity.this.clearCount, 500L);
                break;
              }
              if (SleepDetailActivity.this.count == 2)
              {
                // A second tap within 500 ms rebuilds the default 5-minute window around sel_time
                // and fetches it, undoing any zoom.
                if (System.currentTimeMillis() - SleepDetailActivity.this.fristClickTime < 500L)
                {
                  SleepDetailActivity.this.refleshTimeLabels(false);
                  SleepDetailActivity.this.getWebSleepInfosData();
                }
                SleepDetailActivity.this.count = 0;
              }
            }
            break;
          case MotionEvent.ACTION_POINTER_DOWN: 
            // A second finger records the starting distance between the first two pointers and
            // switches into pinch mode.
            if (this.oldDist == -1.0F)
            {
              this.isTwo = true;
              this.oldDist = spaceing(event);
            }
            break;
          case MotionEvent.ACTION_POINTER_UP: 
            if ((this.isTwo) && (this.oldDist != -1.0F))
            {
              float newDist = spaceing(event);
              // The ratio of old to new distance drives the zoom: spreading the fingers gives a
              // ratio below 1 and narrows the window, pinching them together widens it.
              SleepDetailActivity.this.reFreshTime(this.oldDist / newDist);
              this.xDown = -1.0F;
              this.oldDist = -1.0F;
              this.isTwo = false;
            }
            break;
          default: 
            break;
          }
          // Every event is consumed, so the chart's own pan and zoom never see touches.
          return true;
        }
        
        // Euclidean distance between pointers 0 and 1 in pixels.
        float spaceing(MotionEvent event)
        {
          float gapX = event.getX(0) - event.getX(1);
          float gapY = event.getY(0) - event.getY(1);
          return (float)Math.sqrt(gapX * gapX + gapY * gapY);
        }
      });
      this.lineChar.removeAllViewsInLayout();
      this.lineChar.addView(this.Gview);
    }
  }
  
  // Window length in milliseconds; the zoom limits and label spacing all use it.
  long getTimeGap()
  {
    return this.end_time - this.start_time;
  }
  
  public int getContentViewResourceID()
  {
    return R.layout.discover_sleepdetail_layout;
  }
  
  // Scales a bitmap to the given size, height first, into a new bitmap; the source bitmap is left
  // as it is.
  public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth)
  {
    int width = bm.getWidth();
    int height = bm.getHeight();
    float scaleWidth = (float)newWidth / width;
    float scaleHeight = (float)newHeight / height;
    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
  }
  
  // Builds a new popup menu: half the top bar's width plus 120 px wide, full height and focusable,
  // listing share-to-Moments, share-to-chat, share-device and settings entries.
  public void initmPopupWindowView()
  {
    View customView = getLayoutInflater().inflate(R.layout.popwindow_view, null, false);
    int width = this.bar.getWidth() / 2 + 120;
    this.popupwindow = new PopupWindow(customView, width, ViewGroup.LayoutParams.MATCH_PARENT, true);
    this.popupwindow.setOutsideTouchable(true);
    this.popupwindow.setBackgroundDrawable(new BitmapDrawable());
    // Any touch on the popup's content dismisses it and drops the reference; returning false lets
    // the touch still reach the list.
    customView.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        if ((SleepDetailActivity.this.popupwindow != null) && (SleepDetailActivity.this.popupwindow.isShowing()))
        {
          SleepDetailActivity.this.popupwindow.dismiss();
          SleepDetailActivity.this.popupwindow = null;
        }
        return false;
      }
    });
    ListView listView = (ListView)customView.findViewById(R.id.listView_select);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Items are dispatched by the type string of the clicked entry, trimmed before comparison.
        if ("nao".equals(SleepDetailActivity.this.popWindowList.get(position).getType().trim()))
        {
          SleepDetailActivity.this.shareImage("nao");
        }
        else if ("weixin".equals(SleepDetailActivity.this.popWindowList.get(position).getType().trim()))
        {
          SleepDetailActivity.this.shareImage("weixin");
        }
        else if ("friend".equals(SleepDetailActivity.this.popWindowList.get(position).getType().trim()))
        {
          SleepDetailActivity.this.shareImage("friend");
        }
        else if ("share".equals(SleepDetailActivity.this.popWindowList.get(position).getType().trim()))
        {
          String shareDid = SleepDetailActivity.this.intentData.getDid();
          if (shareDid != null)
          {
            Intent shareToFriends = new Intent(SleepDetailActivity.this, ShareDevieToFriendsActivity.class);
            shareToFriends.putExtra("did", shareDid);
            SleepDetailActivity.this.startActivity(shareToFriends);
          }
        }
        else if ("setting".equals(SleepDetailActivity.this.popWindowList.get(position).getType().trim()))
        {
          String settingDid = SleepDetailActivity.this.intentData.getDid();
          if (settingDid != null)
          {
            Intent settingCall = new Intent(SleepDetailActivity.this, SettingSleepActivity.class);
            settingCall.putExtra("did", settingDid);
            // Settings is opened for a result so a renamed device can update the title in
            // onActivityResult.
            SleepDetailActivity.this.startActivityForResult(settingCall, REQUESTCODE);
          }
        }
        // Null-checked because the content touch listener may already have dismissed and cleared
        // the popup.
        if (SleepDetailActivity.this.popupwindow != null) {
          SleepDetailActivity.this.popupwindow.dismiss();
        }
      }
    });
    this.popWindowList = new ArrayList<>();
    PopAdapterBean friendBean = new PopAdapterBean("friend", R.drawable.share_friend, getString(R.string.shareToFriends));
    this.popWindowList.add(friendBean);
    PopAdapterBean weixinBean = new PopAdapterBean("weixin", R.drawable.share_weixin, getString(R.string.shareToChat));
    this.popWindowList.add(weixinBean);
    PopAdapterBean shareBean = new PopAdapterBean("share", R.drawable.share2friend, getString(R.string.shareDevicesToYourFriends));
    this.popWindowList.add(shareBean);
    PopAdapterBean settingBean = new PopAdapterBean("setting", R.drawable.tab_setting_selected, getString(R.string.setting));
    this.popWindowList.add(settingBean);
    this.popWindowAdapter = new MyAdapter(this, this.popWindowList);
    listView.setAdapter(this.popWindowAdapter);
  }
  
  // Takes a screenshot and shares it: "friend" and "weixin" need WeChat installed and send an
  // image message, while "nao" opens MemoryPublishContentActivity without needing WeChat.
  private void shareImage(final String type)
  {
    if ((!this.api.isWXAppInstalled()) && (!type.equals("nao")))
    {
      Toast.makeText(this, R.string.tip_wx_notinstall, Toast.LENGTH_SHORT).show();
    }
    else
    {
      UIHelper.addScreenShot(this, new ScreenShotView.OnScreenShotListener()
      {
        @SuppressLint({"NewApi"})
        public void onComplete(Bitmap bm)
        {
          // Every branch uses the one shared temporary file path for the screenshot.
          String cutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
          if ((!type.equals("friend")) && (!type.equals("weixin")))
          {
            if (type.equals("nao"))
            {
              Intent intent = new Intent(SleepDetailActivity.this, MemoryPublishContentActivity.class);
              intent.putExtra("SELECT_PHOTO_PATH", cutImagePath);
              try
              {
                // The bitmap is written to the temp file before the publishing screen is opened
                // with that path; a failed write is only logged and the screen still opens.
                ImageUtils.saveImageToSD(SleepDetailActivity.this, ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
              }
              catch (IOException e)
              {
                e.printStackTrace();
              }
              SleepDetailActivity.this.startActivity(intent);
            }
          }
          else
          {
            // The WeChat branch reads the image back from the temp file rather than using bm, so
            // that file must already hold the screenshot.
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(cutImagePath);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap bmp = BitmapFactory.decodeFile(cutImagePath);
            // The thumbnail is the file scaled to 150 x 150; the full decoded bitmap is recycled
            // once the thumbnail exists.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = SleepDetailActivity.this.buildTransaction("img");
            req.message = msg;
            // Scene 1 posts to Moments, scene 0 sends to a chat
            if (type.equals("friend")) {
              req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
              req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            SleepDetailActivity.this.api.sendReq(req);
          }
        }
      });
    }
  }
  
  // Transaction id for a WeChat request: the type followed by the current millisecond clock, or
  // the clock alone when type is null.
  private String buildTransaction(String type)
  {
    return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
  
  // Receives the clock view's messages: 10001 commits the hands' time as the new centre and
  // fetches data, 10004 follows the hands while they move and only updates the clock text.
  public Handler clk_handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      switch (msg.what)
      {
      case 10001: 
      {
        // The day comes from sel_time and the hour and minute from the hands, with seconds set to
        // 0.
        int year = SleepDetailActivity.this.sel_time.get(Calendar.YEAR);
        int month = SleepDetailActivity.this.sel_time.get(Calendar.MONTH);
        int day = SleepDetailActivity.this.sel_time.get(Calendar.DAY_OF_MONTH);
        int hour = SleepDetailActivity.this.sleep_ClockView.mCurTime.mHour;
        int minute = SleepDetailActivity.this.sleep_ClockView.mCurTime.mMinute;
        SleepDetailActivity.this.sel_time.set(year, month, day, hour, minute, 0);
        SleepDetailActivity.this.refleshTimeLabels(false);
        SleepDetailActivity.this.getWebSleepInfosData();
        break;
      }
      case 10004: 
      {
        // The first movement message seeds the previous hand position so no day change is detected
        // on it.
        if (SleepDetailActivity.this.oldHour == -1) {
          SleepDetailActivity.this.oldHour = SleepDetailActivity.this.sleep_ClockView.mCurTime.mHour;
        }
        if (SleepDetailActivity.this.oldMinute == -1) {
          SleepDetailActivity.this.oldMinute = SleepDetailActivity.this.sleep_ClockView.mCurTime.mMinute;
        }
        long curTimeLen = SleepDetailActivity.this.sel_time.getTimeInMillis();
        // Moving the hands past midnight shifts the selected day forward or back
        if ((SleepDetailActivity.this.oldHour - SleepDetailActivity.this.sleep_ClockView.mCurTime.mHour > 22) && (SleepDetailActivity.this.oldMinute - SleepDetailActivity.this.sleep_ClockView.mCurTime.mMinute > 50))
        {
          // Both differences must be large, e.g. moving from 23:55 to 00:02 gives an hour drop of
          // 23 and a minute drop of 53, so sel_time moves one day (86400000 ms) forward.
          curTimeLen = curTimeLen + 86400000L;
          SleepDetailActivity.this.sel_time.setTimeInMillis(curTimeLen);
        }
        else if ((SleepDetailActivity.this.sleep_ClockView.mCurTime.mHour - SleepDetailActivity.this.oldHour > 22) && (SleepDetailActivity.this.sleep_ClockView.mCurTime.mMinute - SleepDetailActivity.this.oldMinute > 50))
        {
          // The mirror case, e.g. 00:02 to 23:55, moves sel_time one day back.
          curTimeLen = curTimeLen - 86400000L;
          SleepDetailActivity.this.sel_time.setTimeInMillis(curTimeLen);
        }
        SleepDetailActivity.this.oldHour = SleepDetailActivity.this.sleep_ClockView.mCurTime.mHour;
        SleepDetailActivity.this.oldMinute = SleepDetailActivity.this.sleep_ClockView.mCurTime.mMinute;
        SleepDetailActivity.this.refleshClockText();
        break;
      }
      default: 
        break;
      }
    }
  };
  
  // Resets the tap counter, so two taps more than 500 ms apart never count as a double tap.
  private Runnable clearCount = new Runnable()
  {
    public void run()
    {
      SleepDetailActivity.this.count = 0;
    }
  };
  // Applies network and data-source results on the UI thread: report score, fetched records and
  // the last sleep record.
  private Handler handler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      if (SleepDetailActivity.this.handler == null) {
        return;
      }
      switch (msg.what)
      {
      case LASEST_REPORT: 
        // A report was found: show the score and the report day, and colour the label blue.
        // report_seltime is set by getReport before any request is sent.
        SleepDetailActivity.this.cicleView.setValue(SleepDetailActivity.this.grade);
        SleepDetailActivity.this.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(SleepDetailActivity.this.report_seltime.getTime()));
        SleepDetailActivity.this.showReportView.setTextColor(SleepDetailActivity.this.getResources().getColor(R.color.login_bt_blue));
        break;
      case 10001: 
        // No report or a failed request: the score resets to 0, which also disables the report
        // button.
        SleepDetailActivity.this.grade = 0;
        SleepDetailActivity.this.cicleView.setValue(SleepDetailActivity.this.grade);
        SleepDetailActivity.this.time.setText(new SimpleDateFormat("yyyy-MM-dd").format(SleepDetailActivity.this.report_seltime.getTime()));
        SleepDetailActivity.this.showReportView.setTextColor(SleepDetailActivity.this.getResources().getColor(R.color.gray));
        break;
      case SLEEPINFOS: 
      {
        // Only SleepInfoBean entries are merged; the chart then redraws from the whole cache,
        // filtered to the current window.
        List<SleepInfoBean> sleepLists = (List)msg.obj;
        if ((sleepLists != null) && ((sleepLists instanceof List))) {
          for (int i = 0; i < sleepLists.size(); i++)
          {
            Object oneObj = sleepLists.get(i);
            if ((oneObj != null) && ((oneObj instanceof SleepInfoBean)))
            {
              SleepInfoBean oneSleep = (SleepInfoBean)oneObj;
              SleepDetailActivity.this.sleeps_map.put(oneSleep.getTm(), oneSleep);
              MyLog.e("DiscoverSleepDetailActivity", oneSleep.toString());
            }
          }
        }
        SleepDetailActivity.this.sleepList = sleepLists;
        SleepDetailActivity.this.reloadChartView();
        // The fetch finished, so the loading dialog opened by getWebSleepInfosData or
        // getLastWebSleepData is closed.
        if ((SleepDetailActivity.this.load_Dialog != null) && (SleepDetailActivity.this.load_Dialog.isShowing())) {
          SleepDetailActivity.this.load_Dialog.cancel();
        }
        break;
      }
      case LAST_SLEEP: 
      {
        // Start the view two and a half steps before the last recorded sleep
        long timeLen = 0L;
        try
        {
          SleepInfoBean oneInfo = (SleepInfoBean)msg.obj;
          if ((oneInfo != null) && ((oneInfo instanceof SleepInfoBean))) {
            // The record time is in seconds; moving it 150 s earlier and converting to
            // milliseconds makes sel_time 150 s before the last record, so the window built by
            // refleshTimeLabels(false) ends at that record.
            timeLen = Long.parseLong(oneInfo.getTm());
            double actFactor = Math.pow(2.0D, SleepDetailActivity.this.cur_scale);
            double oneDis = 60.0D * actFactor;
            timeLen = (long)(timeLen - 2.5D * oneDis);
            timeLen = timeLen * 1000L;
            SleepDetailActivity.this.sel_time.setTimeInMillis(timeLen);
            MyLog.e("DiscoverSleepDetailActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(SleepDetailActivity.this.sel_time.getTime()));
          }
        }
        catch (Exception e) {}
        if ((SleepDetailActivity.this.sel_time != null) && (timeLen == 0L))
        {
          // Fallback: move the current sel_time 150 s earlier, converting seconds to milliseconds
          // here.
          timeLen = SleepDetailActivity.this.sel_time.getTimeInMillis();
          double actFactor = Math.pow(2.0D, SleepDetailActivity.this.cur_scale);
          double oneDis = 60.0D * actFactor;
          timeLen = (long)(timeLen - 2.5D * oneDis * 1000.0D);
          SleepDetailActivity.this.sel_time.setTimeInMillis(timeLen);
          MyLog.e("DiscoverSleepDetailActivity", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(SleepDetailActivity.this.sel_time.getTime()));
        }
        // Either way the 5-minute window is built around sel_time and its records are fetched.
        SleepDetailActivity.this.refleshTimeLabels(false);
        SleepDetailActivity.this.getWebSleepInfosData();
        break;
      }
      default: 
        break;
      }
    }
  };
  // IDs of the six axis labels, left to right, used by the zoom relabel path.
  int[] viewID = { R.id.slpdetail_times1, R.id.slpdetail_times2, R.id.slpdetail_times3, R.id.slpdetail_times4, R.id.slpdetail_times5, R.id.slpdetail_times6 };
  
  // Formats an epoch millisecond value as "yyyy-MM-dd HH:mm:ss"; DateFormat.format accepts a
  // Number as milliseconds.
  public static String getStringDate(Long date)
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode)
    {
    // Request 1 with result 10086 only logs the returned result_value.
    case 1: 
      switch (resultCode)
      {
      case 10086: 
      {
        int value = data.getIntExtra("result_value", -1);
        MyLog.e("DiscoverSleepDetailActivity", "----" + value);
        return;
      }
      default: 
        return;
      }
    case REQUESTCODE: 
      switch (resultCode)
      {
      // After settings returns OK, the new device name goes into the title and the same data is
      // passed up as this screen's result with VpSimpleFragment.Refresh.
      case RESULT_OK: 
      {
        String name = data.getStringExtra("deviceName");
        this.tx_TopBarTitle.setText(name);
        setResult(VpSimpleFragment.Refresh, data);
        return;
      }
      default: 
        return;
      }
    default: 
      break;
    }
  }
  
  // The order matters: the WeChat API is registered before any share, views exist before initData
  // writes to them, and intentData is resolved before getLastWebSleepData reads its did.
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.api = WXAPIFactory.createWXAPI(this, APP_ID, true);
    this.api.registerApp(APP_ID);
    initView();
    initData();
    getLastWebSleepData();
    getDevicePushData();
  }
  
  // Shows the clock's time in 12-hour form with an am/pm prefix on the day line; hours above 12
  // count as pm, so 12:30 shows as am 12:30 and 13:05 as pm 01:05:00.
  public void refleshClockText()
  {
    String apmStr = "am ";
    if (this.sleep_ClockView.mCurTime.mHour > 12) {
      apmStr = "pm ";
    }
    TextView timeText = (TextView)findViewById(R.id.slpdetail_clk_time);
    if ((timeText != null) && ((timeText instanceof TextView)))
    {
      int hour = this.sleep_ClockView.mCurTime.mHour;
      int minute = this.sleep_ClockView.mCurTime.mMinute;
      // The hands are set back to their own values and the clock invalidated so it redraws at the
      // current position.
      this.sleep_ClockView.mCurTime.setHourMinute(hour, minute);
      this.sleep_ClockView.invalidate();
      if (hour > 12) {
        hour -= 12;
      }
      timeText.setText(String.format("%02d:%02d:00", hour, minute));
    }
    TextView dayText = (TextView)findViewById(R.id.slpdetail_clk_day);
    if ((dayText != null) && ((dayText instanceof TextView)))
    {
      int year = this.sel_time.get(Calendar.YEAR);
      int month = 1 + this.sel_time.get(Calendar.MONTH);
      int day = this.sel_time.get(Calendar.DAY_OF_MONTH);
      // The day line is the prefix followed by year and zero-padded month; the day itself is not
      // padded.
      dayText.setText(apmStr + String.format("%04d-%02d-%d", year, month, day));
    }
  }
  
  // Adds series 2 with one bar per chart point: height 20 where the point is a turn, 0 elsewhere.
  // XYSeries(String) puts it on the first Y scale, so the bars are measured against 0 to 120.
  private void setBarLine(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, double[] timeDouble, int[] turnDouble)
  {
    renderer.setBarSpacing(4.0D);
    renderer.setBarWidth(2.0F);
    XYSeries turnSeries = new XYSeries("翻身次数(次)");
    // This local count is separate from the tap-counting field and only counts turn points for the
    // log.
    int count = 0;
    for (int idx = 0; idx < timeDouble.length; idx++) {
      // Points past the end of turnDouble are skipped, which keeps the series from indexing past
      // that array.
      if (idx < turnDouble.length)
      {
        int isTurn = turnDouble[idx];
        if (isTurn > 0)
        {
          turnSeries.add(timeDouble[idx], 20.0D);
          count++;
        }
        else
        {
          turnSeries.add(timeDouble[idx], 0.0D);
        }
      }
    }
    MyLog.e("DiscoverSleepDetailActivity", "length=" + timeDouble.length);
    MyLog.e("DiscoverSleepDetailActivity", "count=" + count);
    XYSeriesRenderer turnRenderer = new XYSeriesRenderer();
    // Series and renderer are inserted at index 2 so they line up with the "Bar" entry in
    // lineView's types array.
    dataset.addSeries(2, turnSeries);
    turnRenderer.setColor(Color.parseColor("#D89D63"));
    turnRenderer.setDisplayChartValues(false);
    renderer.addSeriesRenderer(2, turnRenderer);
  }
  
  // Asks the device for its push data once, only when the device is known and has none loaded yet.
  private void getDevicePushData()
  {
    if ((this.intentData != null) && (this.intentData.pushs == null)) {
      this.intentData.getPushData(null);
    }
  }
  
}

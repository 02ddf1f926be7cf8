/*
 * Shows one sleep-monitoring device on a pager page: its picture, name, battery icon, alarm icons
 * and a live chart of heart rate, breathing and body movement. When the page becomes visible,
 * start() registers a socket listener and runs a loop that sends a subscription request about
 * every two seconds. Each matching reply updates last_sleep and goes to showChartView on a
 * background executor. showChartView slides 50-point windows and builds a new dataset, which
 * lineView hands to the main-thread SleepHandler for drawing. When the page is hidden, stop() is
 * posted to that handler and tears down the loop, listeners, windows and chart, so the next start
 * rebuilds them from scratch; alarm state comes from a preference keyed by device id, which
 * update() draws and the deal button reports to the server and clears.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.SleepDetailActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.SleepDetailBySocketBean;
import com.brivelor.ibb.customview.AChartEngineTool;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.socket.IbbSocketStateListener;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressLint({ "HandlerLeak", "InflateParams" }) public class FragmentSleep extends VpSimpleFragment implements OnClickListener {

    // Chart view currently placed in lineChar; it is repainted while still attached, otherwise
    // recreated in lineView, and dropped in stop().
    private GraphicalView Gview; 

    // Alarm code from the latest matching socket reply, read on the main thread by
    // updateSleepTitle.
    private String        alt;

    // Alarm store created in initSleepView: a key is a device id whose string value holds the
    // pending alarm codes.
    AppPreference preference;

    private ImageView bedRingIcon;

    private ImageView breRingIcon;

    private Button dealButton;

    // Progress dialog shown while the deal request is in flight; SleepHandler cancels it on both
    // UPDATE and FAIL.
    private Dialog dealDialog;

    // Polling loop: sends one subscription request, sleeps two seconds on the pool thread, then
    // resubmits itself while isRunning is set, so requests go out about every two seconds until
    // stop(). If no user is logged in it returns without resubmitting, which ends the loop.
    Runnable runnable = new Runnable() {

        public void run() {
            if(MyApplication.APP_USER != null){
                try {
                    sendMessageToServer();
                    Thread.sleep(2000);
                } catch (Exception ie) {
                    MyLog.e("VpSimpleFragment", ie.toString());
                }

                // isRunning is cleared by stop(); checking it after the sleep lets the loop end
                // within one period.
                if (isRunning) {
                    Data.mTimerPool.execute(this);
                }
            }
        }
    };

    private ImageView ring_icon;

    // Runs showChartView off the main thread; shut down and nulled in stop(), and recreated on
    // demand by the socket listener.
    private ExecutorService executor;

    // Dataset the chart draws from; its series are only swapped on the main thread, so drawing
    // never sees a half-filled dataset.
    private XYMultipleSeriesDataset share_dataset;

    private XYMultipleSeriesRenderer share_renderer;

    // Bound to the main looper, so UPDATE and FAIL messages, stopTask and the chart swap in
    // lineView all run on the UI thread.
    private SleepHandler handler;

    // Posted when the page is hidden and removed when it becomes visible again, so a quick
    // hide-then-show cancels the pending stop().
    private Runnable stopTask;

    private TextView sleep_titleView;

    private LinearLayout lineChar;

    private IbbSocketClient socketClient;

    private Thread deamonThread;

    // Receives sleep replies for CMD_SLEEPDESPOSE on the socket client's callback thread, so it
    // only copies fields and hands the drawing to the executor.
    private IbbSocketMessageListener  sleepDesposeListener = new IbbSocketMessageListener() {
        @Override
        public void onRecevice(Object result, short command) {
            try {
                String tag = ""+result;
                MyLog.e("TAG", "tag="+tag);
                SleepDetailBySocketBean tmpSleep = JSON.parseObject(tag, SleepDetailBySocketBean.class);
                // Only successful replies (z == 1) for the device this page shows are used;
                // replies for other devices on the shared socket are ignored.
                if(tmpSleep!=null && tmpSleep instanceof SleepDetailBySocketBean && tmpSleep.getZ()==1){
                    //并且设备为当前显示设备对象
                    if(tmpSleep.getDid()!=null && tmpSleep.getDid().compareTo(did)==0){
                        // last_sleep keeps the latest reading between replies; it is created once
                        // and then changed field by field.
                        if(last_sleep == null){
                            last_sleep = new SleepDetailBySocketBean();
                            last_sleep.setDid(did);
                        }
                        last_sleep.setAlt(tmpSleep.getAlt());
                        last_sleep.setHit(tmpSleep.getHit());
                        last_sleep.setBre(tmpSleep.getBre());
                        last_sleep.setBat(tmpSleep.getBat());  // 电量电池
                        // Stamped with the receive time in seconds; showChartView compares it with
                        // the current time to decide whether the reading is still fresh.
                        Long curTime = System.currentTimeMillis()/1000;
                        last_sleep.setTm(curTime.toString());
                        // The executor is null or shut down after stop(), so a late reply
                        // recreates it instead of failing on execute.
                        if(executor==null || executor.isShutdown()){
                            executor = Executors.newFixedThreadPool(2);
                        }
                        executor.execute(new Runnable() {
                            public void run() {
                                try {
                                    showChartView(last_sleep);
                                } catch (Exception e) {
                                    MyLog.e("VpSimpleFragment", e.toString());
                                }
                            }
                        });
                        alt = tmpSleep.getAlt();
                    }
                }

            } catch (Exception e) {
                // A parse failure is reported as FAIL, whose only effect in SleepHandler is to
                // cancel the deal dialog if it is showing.
                Message msg =new Message();
                msg.what=FAIL;
                handler.sendMessage(msg);
                MyLog.e("VpSimpleFragment", e.toString());
            }
        }

        @Override
        public boolean supportCommand(short command) {
            // Claims only the sleep command, so other listeners on the shared client get their own
            // replies.
            if(command == IbbSocketClient.CMD_SLEEPDESPOSE){
                return true;
            }
            return false;
        }

        @Override
        public void onFail(short command, String errmsg) {
            // A socket failure for this command likewise just cancels the deal dialog through
            // FAIL.
            Message msg = new Message();
            msg.what = FAIL;
            handler.sendMessage(msg);
        }
    };

    private IbbSocketStateListener stateListener =
            new IbbSocketStateListener() {
                @Override
                public void connectionStatus(Boolean status) {
                    if(status){
                    }else{
                    }
                }
            };

    // Latest reading for this device, written by the socket listener and read by showChartView and
    // by the main-thread battery update.
    private SleepDetailBySocketBean last_sleep = null;
    // Chart types for series 0, 1 and 2 (heart, breath, body movement); lineView builds the
    // combined chart only once the dataset has exactly this many series.
    final String[] types = new String[] {"Line",
            "Cubic", "Bar" };

    // Rolling windows of 50 samples each for heart rate, breathing, receive time and movement;
    // created lazily in showChartView and nulled in stop().
    private ArrayList<Integer> ht_list = null;
    private ArrayList<Integer> br_list = null;
    private ArrayList<Long> tm_list = null;
    private ArrayList<Integer> turn_list = null;

    private ImageView electric_icon;

    TextView devName;
    
    String devicesname;

    // Last battery value applied to the icon; -1 makes the first real value redraw it.
    int electric = -1;

    // Message code sent after the server confirms that the alarm was handled.
    final int UPDATE=1;

    // With the device left unset, onCreateView inflates nothing and returns the current root view.
    public FragmentSleep() {
        discoverListItem = null;
        type = null;
        did = null;
    }

    // Binds the page to one discovered device, whose id is used for socket filtering, alarm lookup
    // and the detail screen.
    public FragmentSleep(DiscoverListBean discoverListItem) {
        this.discoverListItem = discoverListItem;
        type = discoverListItem.getDeviceType();
        did = discoverListItem.getDid();
        MyLog.e("VpSimpleFragment", "new instance");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused when the pager recreates the view, so
        // initSleepView runs only the first time.
        if(rootView == null && discoverListItem!=null){
            rootView = inflater.inflate(
                    R.layout.descover_sleep_layout, null);
            initSleepView(rootView);
        }
        return rootView;
    }

    // Finds the views and wires their listeners, replaces any earlier executor with a fresh
    // two-thread one, and creates the main-thread handler and stopTask. It needs discoverListItem
    // to be non-null, as onCreateView checks.
    private void initSleepView(View view) {
        preference=AppPreference.getAppPreference(getActivity(),"AlarmPrefenrences");  // 初始化需要
        OnClickListener btnClickListener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(discoverListItem!=null){
                    String tmpdid = discoverListItem.getDid();
                    if(tmpdid!=null){
                        // The device object is put into a shared map under its id before the
                        // detail screen is opened.
                        MyApplication.share_devices.put(did, discoverListItem);
                        // Request code 0; onActivityResult only checks the result code, to pick up
                        // a rename.
                        Intent sleepDetailIntent = new Intent(getActivity(), SleepDetailActivity.class);
                        sleepDetailIntent.putExtra("did", tmpdid);
                        //当从首页点击进去时，要将当前数据传入
                        startActivityForResult(sleepDetailIntent,
                                0);
                    }
                }
            }
        };
        big_device_img = (RoundImageView) view.findViewById(R.id.big_device_img);
        big_device_img.setOnClickListener(btnClickListener);
        // The picture is concatenated to a string, so a null picture is passed as the text "null".
        loadingIcon(discoverListItem.getPic() + "");

        electric_icon=(ImageView) view.findViewById(R.id.electric_icon);
        // Draws the battery icon from the list entry before any socket reading arrives.
        getElectric(discoverListItem.getDevbat());
        lineChar=(LinearLayout)view.findViewById(R.id.lineChar);
        lineChar.setOnClickListener(btnClickListener);
        sleep_titleView = (TextView)view.findViewById(R.id.mainsleep_title);
        // Any earlier executor is shut down first, so a second initialisation does not leave its
        // threads running.
        if (null != executor) {
            if (!executor.isShutdown()) {
                executor.shutdown();
                executor = null;
            }
        }
        executor = Executors.newFixedThreadPool(2);
        handler = new SleepHandler(Looper.getMainLooper());
        stopTask = new Runnable() {
            public void run() {
                stop();
            }
        };
        devName=(TextView)view.findViewById(R.id.name);
        devicesname=discoverListItem.getNm();
        devName.setText(devicesname);
        ring_icon = (ImageView) rootView.findViewById(R.id.alarm_icon_hreat);
        breRingIcon = (ImageView) rootView.findViewById(R.id.alarm_icon_breath);
        bedRingIcon = (ImageView) rootView.findViewById(R.id.alarm_icon_bed);
        ring_icon.setOnClickListener(this);
        breRingIcon.setOnClickListener(this);
        bedRingIcon.setOnClickListener(this);
        dealButton = (Button) rootView.findViewById(R.id.deal_button);
        dealDialog=DialogFactory.createDialogForLoadingSameStyle(getActivity(), getString(R.string.responding) + "...");
        dealButton.setOnClickListener(new OnClickListener() {//点击按钮处理闹钟

            @Override
            public void onClick(View v) {
                // Acts only for a logged-in user and when this device has a pending alarm entry;
                // otherwise the click does nothing.
                if(MyApplication.APP_USER != null){
                    if(preference.contains(did)){
                         if (dealDialog!=null&&!dealDialog.isShowing()) {
                             dealDialog.show();
                            }
                        Map<String,String> map=new HashMap<String,String>();
                        map.put("uid", MyApplication.APP_USER.getId());
                        map.put("seq", did);
                        // alarmtype sends the stored alarm code string exactly as stored.
                        map.put("alarmtype", preference.getString(did, ""));
                        MyLog.e("tag", preference.getString(did, ""));
                        HttpPostData.getInstance().asyncUploadStr(Config.host_ResponseSleepDeviceAlarm, (ParamsUtils.toPostStr(map)), new HttpRequestResultCallback() {
                            
                            @Override
                            public void requestSuccess(String url, String response) {
                                JSONObject tmp = JSONObject.parseObject(response);
                                // z == 1 means the server accepted: the local entry is removed and
                                // other screens are told to refresh their alarm count before
                                // UPDATE redraws this page. This runs on the HTTP callback thread,
                                // so UI work goes through the handler.
                                if(tmp.getIntValue("z")==1){
                                    preference.remove(did);//处理成功清除本地缓存
                                    AppMessageCenter.getInstance().sendMessage(DiscoverFragment.UPDATE_ALARM_COUNT, did);
 									handler.sendEmptyMessage(UPDATE);
                                }else{
									handler.sendEmptyMessage(FAIL);
                                }
                            }
                            
                            @Override
                            public void requestFail(String url, int reqestType, int responseCode, String errorMsg) {
								handler.sendEmptyMessage(FAIL);
                            }
                        });
                    }
                }
                
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        // All three alarm icons open the same explanatory dialog.
        switch (v.getId()) {
            case R.id.alarm_icon_hreat:
            case R.id.alarm_icon_bed:
            case R.id.alarm_icon_breath:
                Dialog dialog =DialogFactory.createDialogForAlertIcon(getActivity());
                dialog.show();
                break;

            default:
                break;
        }
    }
    
    // Redraws alarm state from the preference. Everything is hidden first, then an icon is shown
    // and animated for each code found in the stored string, and the deal button is shown. For
    // example a stored value "2,4" shows the heart and bed icons but not the breath icon; with no
    // entry for this device all of them stay hidden.
    protected void update(){
    	ring_icon.setVisibility(View.GONE);
		breRingIcon.setVisibility(View.GONE);
		bedRingIcon.setVisibility(View.GONE);
		dealButton.setVisibility(View.GONE);
        if(preference.contains(did)){
            // The explanation dialog pops up only for the first alarm; the flag is cleared before
            // showing, so it won't repeat.
            if (preference.getBoolean("fristShowAlarm", true)) {//首次点击弹出信息框
                preference.commitBoolean("fristShowAlarm", false);
                DialogFactory.createDialogForAlertIcon(getActivity()).show();
            }
          String state=preference.getString(did,"");
          if(state.contains("2")){
              ring_icon.setVisibility(View.VISIBLE);
              AnimationDrawable anim;
              // An animation already set on the icon is reused, so repeated updates don't restart
              // it; otherwise the animation resource is loaded and set.
              if( ring_icon.getDrawable() != null
                  && ring_icon.getDrawable() instanceof AnimationDrawable) {
                  anim = (AnimationDrawable) ring_icon.getDrawable();
              } else {
                  anim = (AnimationDrawable) rootView.getContext().getResources()
                          .getDrawable(R.anim.ringing_hreat);
                  ring_icon.setImageDrawable(anim);
              }
              if (!anim.isRunning()){
                  anim.start();
              }
          }
          if(state.contains("3")){
              breRingIcon.setVisibility(View.VISIBLE);
              AnimationDrawable anim;
              if(breRingIcon.getDrawable()!=null&&breRingIcon.getDrawable() instanceof AnimationDrawable){
            	  anim = (AnimationDrawable) breRingIcon.getDrawable();
              }else{
            	  anim =(AnimationDrawable) rootView.getContext().getResources().getDrawable(R.anim.ringing_breath);
                  breRingIcon.setImageDrawable(anim);
              }
              if(!anim.isRunning()){
                  anim.start();
              }
          }
          if(state.contains("4")){
              bedRingIcon.setVisibility(View.VISIBLE);
              AnimationDrawable anim;
              if(bedRingIcon.getDrawable()!=null&&bedRingIcon.getDrawable() instanceof AnimationDrawable){
                  anim = (AnimationDrawable) bedRingIcon.getDrawable();
              }else{
                  anim =(AnimationDrawable) rootView.getContext().getResources().getDrawable(R.anim.ringing_bed);
                  bedRingIcon.setImageDrawable(anim);
              }
              if(!anim.isRunning()){
                  anim.start();
              }
          }
          dealButton.setVisibility(View.VISIBLE);///显示处理按钮
          
      }
    	
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the detail screen returns Refresh, the new name is shown and written back to the
        // list entry.
        if (resultCode == Refresh) {
            devicesname=data.getStringExtra("deviceName");
            devName.setText(devicesname);
            discoverListItem.setNm(devicesname);
        }
    }
    
    @Override
    public void onResume(){
    	// Alarms may change while paused, so the icons are redrawn on resume once the view exists.
    	if (rootView != null) update();
    	super.onResume();
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    }

    // True while the polling loop is scheduled; it keeps start() from submitting a second loop.
    boolean isRunning = false;
    // Called each time the page becomes visible. It starts the polling loop unless it is already
    // running, and it registers the sleep and state listeners on the shared socket client.
    private void start(){
        socketClient = IbbSocketClient.getInstance();
        if (!isRunning) {
            isRunning = true;
            Data.mTimerPool.execute(runnable);
        }

        if(deamonThread == null || !deamonThread.isAlive() ){
            deamonThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(4*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if(socketClient!=null){
            socketClient.addSocketMessageListener(sleepDesposeListener);
            socketClient.addSocketStateListener(stateListener);
        }
    }



    // Builds the subscription request {id, did} as formatted JSON and sends it under
    // CMD_SLEEPDESPOSE; replies arrive in sleepDesposeListener.
    private void sendMessageToServer(){
        String UID = MyApplication.APP_USER.getId() ;
        if(UID!=null){
            //发送socket订阅命令
            Map<String,String> map=new HashMap<String,String>();
            map.put("id", UID+"");
            map.put("did", did);
            String msg = JSON.toJSONString(map, true);
            if(socketClient!=null){
                socketClient.asyncSendMessage(IbbSocketClient.CMD_SLEEPDESPOSE, msg);
            }
        }
    }

    // Appends one sample per call to each 50-slot window and redraws if the page is showing;
    // synchronized because executor threads can run it at the same time. New windows start as
    // zeros, with times two seconds apart going back from now: at curTime 1000 the times are 900,
    // 902 ... 998, and this call then drops 900 and appends 1000.
    private synchronized void showChartView(SleepDetailBySocketBean bean){
        Long curTime = System.currentTimeMillis()/1000;
        if (tm_list == null) {
            tm_list = new ArrayList<Long>();
            for (int i = 0; i < 50; i++) {
                tm_list.add(curTime-(50-i)*2);
            }
        }
        if (ht_list == null) {
            ht_list = new ArrayList<Integer>();
            for (int i = 0; i < 50; i++) {
                ht_list.add(0);
            }
        }
        if (br_list == null) {
            br_list = new ArrayList<Integer>();
            for (int i = 0; i < 50; i++) {
                br_list.add(0);
            }
        }
        if(turn_list == null ){
            turn_list = new ArrayList<Integer>();
            for (int i = 0; i < 50; i++) {
                turn_list.add(0);
            }
        }
        // Each tick starts from a zero reading, so a stale or missing reading plots as zero.
        SleepDetailBySocketBean curSleep = null;
        if(null == curSleep){
            curSleep = new SleepDetailBySocketBean();
            curSleep.setAlt("0");
            curSleep.setBre("0");
            curSleep.setHit("0");
            curSleep.setDid(did);
            curSleep.setTm(curTime.toString());
        }
        if(bean!=null && bean instanceof SleepDetailBySocketBean){
            try {
                Long lastTime = Long.valueOf(bean.getTm());
                // A reading is used only if it was received under 4 seconds ago: received at 1000,
                // it counts at 1003 but not at 1004.
                if(curTime - lastTime<4){//阅读时间4秒内的判断为当前睡眠时间
                    //最后一次接收时间小于4秒
                    curSleep.setAlt(bean.getAlt());
                    curSleep.setBre(bean.getBre());
                    curSleep.setHit(bean.getHit());
                }

            } catch (Exception e) {
            }
        }
        // Values that don't parse as integers stay 0.
        Integer curHit=0,curbre=0,curTurn=0;
        try {
            curHit = Integer.valueOf(curSleep.getHit());

        }catch (Exception e){

        }
        try{
            curbre = Integer.valueOf(curSleep.getBre());
        }catch (Exception e){

        }

        try{
            Integer alttype = Integer.valueOf(curSleep.getAlt());
            // Alarm code 1 marks a body-movement sample; codes 0, 6 and 7 zero all three values.
            if (alttype == 1){
                curTurn = 1;
            }else if(alttype==0 || alttype==6 || alttype==7){    //已处于未连接状态
                curHit = 0;
                curbre = 0;
                curTurn = 0;
            }
        }catch (Exception e){

        }
        // Dropping the oldest and appending the newest keeps every window at exactly 50 entries,
        // aligned by index.
        tm_list.remove(0);
        tm_list.add(curTime);
        ht_list.remove(0);
        ht_list.add(curHit);
        br_list.remove(0);
        br_list.add(curbre);
        turn_list.remove(0);
        turn_list.add(curTurn);
        MyLog.e("tag", "ishowing="+is_showing);
        // The windows keep advancing even when the page isn't showing; only the conversion and
        // drawing are skipped.
        if (is_showing) {
            double[] tmDouble = new double[tm_list.size()];
            for(int i=0;i<tm_list.size();i++){
                tmDouble[i] = tm_list.get(i);
            }
            double[] htDouble = new double[ht_list.size()];
            for(int i=0;i<ht_list.size();i++){
                htDouble[i] = ht_list.get(i);
            }
            double[] brDouble = new double[br_list.size()];
            for(int i=0;i<br_list.size();i++){
                brDouble[i] = br_list.get(i);
            }
            int[] turnDouble = new int[turn_list.size()];
            for(int i=0;i<turn_list.size();i++){
                turnDouble[i] = turn_list.get(i);
            }
            lineView(htDouble, brDouble,tmDouble,turnDouble);
        }
    }

    // Builds a fresh dataset with the heart line, the breathing line and the movement bars on the
    // calling thread. It then posts a task to the main thread that copies those series into the
    // shared dataset the chart draws from. Series order must match types: heart first, breath
    // second, bars third.
    private void lineView(double[] htDouble, double[] brDouble,double[] timeDouble,int[] turnDouble) {
        String[] titles = new String[] { getString(R.string.hearted) };
        List<double[]> xTimes = new ArrayList<double[]>();
        // Both line series use the same time array as their x values.
        for (int i = 0; i < 2; i++) {
            xTimes.add(timeDouble);
        }
        List<double[]> values = new ArrayList<double[]>();
        values.add(htDouble);
        MyLog.e("VpSimpleFragment", "1111111");
        setRenderer();
        if (share_dataset == null) {
            share_dataset = new XYMultipleSeriesDataset();
        }
        final XYMultipleSeriesDataset dataset = share_dataset;
        //后台线程只填新的数据集，到主线程再换入图表正在画的dataset
        final XYMultipleSeriesDataset newDataset = new XYMultipleSeriesDataset();

        //只设置心跳折线
        AChartEngineTool.addXYSeries(newDataset, titles, xTimes, values, 0);
        // values now holds only the breathing samples for the second call.
        values.clear();
        values.add(brDouble);
        //只设置呼吸折线
        AChartEngineTool.addXYSeries(newDataset, new String[] { getString(R.string.breathed) }, xTimes, values, 1);
        //设置体动柱状图
        setBarLine(newDataset,timeDouble,turnDouble);

        if (handler != null) {
            handler.post(new Runnable() {
                public synchronized  void run() {
                    // The series are replaced in place, so an attached chart view only needs a
                    // repaint.
                    dataset.clear();
                    for (int i = 0; i < newDataset.getSeriesCount(); i++) {
                        dataset.addSeries(newDataset.getSeriesAt(i));
                    }
                    // The battery icon is refreshed from the latest reading here because
                    // getElectric changes views.
                    getElectric(last_sleep.getBat());
                    // Repaint if the view is still inside lineChar. Otherwise a new combined chart
                    // is created, but only once the renderer exists and all three series are
                    // present.
                    if (null != Gview && Gview.getParent() == lineChar) {
                        Gview.repaint();
                    } else {
                        if (null != dataset
                            && null != share_renderer
                            && null != types
                            && dataset.getSeriesCount() == types.length) {
                            Gview = ChartFactory
                                .getCombinedXYChartView(getActivity(), dataset,
                                                        share_renderer, types);
                            Gview.setBackgroundColor(Color.parseColor("#292C2F"));
                            lineChar.removeAllViewsInLayout();
                            lineChar.addView(Gview);
                        }
                    }
                    // The title is refreshed with every redraw from the latest alarm code.
                    updateSleepTitle(alt);
                    MyLog.e("VpSimpleFragment", "updatecomplete");
                }
            });
        }
    }

    // Maps a battery percentage string to the icon; it does nothing for null, the text "null" or
    // an unchanged value, and an empty string counts as 0. Values 76–100 show full, 51–75, 26–50
    // and 11–25 step down, 1–10 show a blinking animation and 254 a charging animation; for
    // example 60 selects electric_1. Other values, such as 0, update electric but leave the icon
    // as it was.
    private void getElectric(String num){
        if (null!=num&&!"null".equals(num)) {
            int temp = Integer.parseInt(num.equals("")?"0":num);
            if (temp != electric) {
                electric = temp;
                MyLog.e("tag", "haha");
                int resourse;
                if (100 >= electric && electric > 75) {
                    resourse = R.drawable.electric_full;
                    electric_icon.setImageDrawable(getActivity().getResources().getDrawable(resourse));
                } else if (75 >= electric && electric > 50){
                    resourse = R.drawable.electric_1;
                    electric_icon.setImageDrawable(getActivity().getResources().getDrawable(resourse));
                } else if (50 >= electric && electric > 25){
                    resourse = R.drawable.electric_2;
                    electric_icon.setImageDrawable(getActivity().getResources().getDrawable(resourse));
                } else if (25 >= electric && electric > 10){
                    resourse = R.drawable.electric_3;
                    electric_icon.setImageDrawable(getActivity().getResources().getDrawable(resourse));
                } else if (electric > 0 && electric <= 10){
                    AnimationDrawable anim;
                    anim =(AnimationDrawable) getActivity().getResources().getDrawable(R.anim.no_electric);
                    electric_icon.setImageDrawable(anim);
                    anim.start();
                } else if (electric == 254){
                    AnimationDrawable anim;
                    anim =(AnimationDrawable) getActivity().getResources().getDrawable(R.anim.charging);
                    electric_icon.setImageDrawable(anim);
                    anim.start();
                    // While charging, the hosting activity's result is set to 100.
                    getActivity().setResult(100);
                }
            }
        }
    }

    // Builds the shared renderer once. It has two y scales: scale 0 runs from 0 to 120, and scale
    // 1 runs from 0 to 60 with its axis on the right. The x labels and axes are hidden and zoom
    // and pan are off. A third series renderer for the movement bars is added at index 2.
    private void setRenderer() {
        if (share_renderer == null) {
            XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(2);
            
            int[] colors = new int[] { getResources().getColor(R.color.color_heart),
                    getResources().getColor(R.color.color_breath ) };
            PointStyle[] styles = new PointStyle[] {PointStyle.POINT,PointStyle.POINT };
            AChartEngineTool.setRenderer(renderer, colors, styles);
            int length = renderer.getSeriesRendererCount();
            for (int i = 0; i < length; i++) {
                ((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
                        .setLineWidth(3f);
            }

            //设置该index对应的y轴的最小值
            renderer.setYAxisMin(0, 0);
            //设置该index对应的y轴的最大值
            renderer.setYAxisMax(120, 0);
            renderer.setYAxisMin(0, 1);
            renderer.setYAxisMax(60,1);
            renderer.setXLabels(50);
            renderer.setYLabels(7);
            renderer.setXLabelsAlign(Align.CENTER);
            renderer.setYLabelsAlign(Align.RIGHT);
            WindowManager wm = (WindowManager) getActivity().getApplication()
                    .getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int defultHeight = 1920;
            // Label size scales with screen height against a 1920-pixel reference: on a 1280-pixel
            // screen, 26 * 1280 / 1920 gives about 17.3.
            renderer.setLabelsTextSize(26 * (height / (float) defultHeight));
            renderer.setMargins(new int[] { 22, 40, -26, 40 });
            renderer.setFitLegend(true);
            renderer.setShowLegend(false);
            renderer.setZoomButtonsVisible(false);
            renderer.setPanEnabled(false, false);
            renderer.setZoomEnabled(false, false);
            renderer.setLabelsColor(Color.TRANSPARENT);
            renderer.setXLabelsColor(Color.TRANSPARENT);
            renderer.setYLabelsColor(0, colors[0]);
            renderer.setYLabelsColor(1, colors[1]);
            renderer.setAxesColor(Color.TRANSPARENT);
            renderer.setYAxisAlign(Align.RIGHT, 1);
            renderer.setYLabelsAlign(Align.LEFT, 1);
            renderer.setApplyBackgroundColor(true);
            renderer.setBackgroundColor(Color.parseColor("#F5F4EF"));
            renderer.setMarginsColor(Color.parseColor("#F5F4EF"));

            renderer.setBarSpacing(4);
            renderer.setBarWidth(2);

            // Index 2 pairs this renderer with the bar series that setBarLine adds at the same
            // index.
            XYSeriesRenderer bodyRender = new XYSeriesRenderer();
            bodyRender.setColor(getResources().getColor(R.color.color_overbody));//bar的颜色
            renderer.addSeriesRenderer(2,bodyRender);
            bodyRender.setDisplayChartValues(false);

            share_renderer = renderer;
        }
    }

    /**
     * @Description:设置体动柱状图
     */
    private void setBarLine(XYMultipleSeriesDataset mDataset,double[] timeDouble,final int[] turnDouble){
        // Each sample becomes a bar of height 20 at its time when movement was flagged, otherwise
        // height 0; indexes beyond the movement array are skipped.
        final XYSeries series_body = new XYSeries(getString(R.string.over_bodys));  //体动数据
        for (int i = 0; i < timeDouble.length; i++) {
            if (i < turnDouble.length){
                int isturn = turnDouble[i];
                if (isturn > 0){
                    series_body.add(timeDouble[i],20);
                } else {
                    series_body.add(timeDouble[i],0);
                }
            }
        }
        // Inserted at index 2, after the heart and breath series, to match the Bar entry of types.
        mDataset.addSeries(2, series_body);
    }

    // Shows the not-connected text for codes 0, 6 and 7; any other code, a null or a non-numeric
    // value clears the title.
    private void updateSleepTitle(String alt){
        MyLog.d("VpSimpleFragment", "alt="+alt);
        String titleStr = "";
        try {
            switch (Integer.valueOf(alt)){
                case 0:
                case 6:
                case 7:
                    titleStr = getString(R.string.not_contected);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

        sleep_titleView.setText(titleStr);
    }
    
    // Tears down everything that start() and showChartView set up: it ends the polling loop, shuts
    // the executor, unregisters the listeners and drops the windows, dataset, renderer and chart
    // view. The next time the page is visible it therefore starts with zero-filled windows and a
    // new chart.
    @Override
    public void stop() {
        MyLog.e("tag", "stop");
        isRunning = false;
        if (null != handler && null != stopTask) {
            handler.removeCallbacks(stopTask);
        }
        if (null != executor) {
            executor.shutdown();
            executor = null;
        }

        if(socketClient!=null){
            socketClient.removeSocketMessageListener(sleepDesposeListener);
            socketClient.removeSocketStateListener(stateListener);
        }
        
         if (br_list != null) {
              br_list.clear();
              br_list = null;
         }
         if (null != ht_list) {
             ht_list.clear();
             ht_list = null;
         }
         if (null != tm_list) {
              tm_list.clear();
              tm_list = null;
         }
        if (null != turn_list) {
            turn_list.clear();
            turn_list = null;
        }
         if (null != share_dataset) {
             share_dataset.clear();
             share_dataset = null;
         }
         if (null != share_renderer) {
             share_renderer.clearXTextLabels();
             share_renderer.clearYTextLabels();
             share_renderer = null;
         }
        if (null != Gview) {
            lineChar.removeAllViews();
            Gview = null;
        }
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.e("VpSimpleFragment", "r==null-->" +
                                      String.valueOf(null == stopTask));
            if (null != handler) {
                if (null != stopTask) {
                    handler.removeCallbacks(stopTask);
                }
            } else {
                // The handler may not exist yet if visibility changes before the view is built.
                handler = new SleepHandler(Looper.getMainLooper());
            }
            start();
            
        } else {
            if (null != handler && null != stopTask) {
                handler.removeCallbacks(stopTask);
                handler.post(stopTask);
            }
            
        }
    }
    @Override
    public void refushFragmentAlarm() {//接收报警广播刷新界面
    	// Redraws the alarm icons once the view exists.
    	if (rootView != null) update();
    }

    // Main-thread handler for the outcome of the deal request: UPDATE cancels the dialog, redraws
    // the alarms and shows a success toast, while FAIL only cancels the dialog.
    class SleepHandler extends Handler {

        public SleepHandler() {
        }

        public SleepHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE:
            	   if (null!=dealDialog&&dealDialog.isShowing()) {
					dealDialog.cancel();
				  }
            	   update();
            	   Toast.makeText(getActivity(), "处理成功!", Toast.LENGTH_SHORT).show();
            	      
            	break;
			case FAIL:
				  
				   if (null!=dealDialog&&dealDialog.isShowing()) {
					   dealDialog.cancel();
				  }
				break;

            default:
                break;
            }
        }
    }




}

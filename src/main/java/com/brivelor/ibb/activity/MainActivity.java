/*
 * Hosts the app's main screen: a five-tab bar whose taps swap fragments into one container, plus
 * startup work for push, version checking and device-data sync. onCreate must run initData before
 * initView, because initView's selectTab reads the static tabFragments map and currentItem that
 * initData fills, and checkNewVersion needs the HttpPostData and Handler that initData creates.
 * Push events arrive as local "push.call" broadcasts, and LocaPushBroadcasrReceiver passes them to
 * a static observer list. The observer registered here stores a "push.call" preference flag and
 * shows a red dot, which tapping the second tab clears. The receivers and static references set up
 * in onCreate are released in onDestroy.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.PushRefrashObserve;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.db.DbHandler;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.fragment.CollectFragment;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.fragment.GroupFragment;
import com.brivelor.ibb.fragment.MemoryFragment;
import com.brivelor.ibb.fragment.SettingFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.service.PushRefrashDeviceService;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.BaiduServiceUtils;
import com.brivelor.ibb.tools.CacheTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;
import com.mivevel.ibb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import uk.co.senab.photoview.log.CPUCoastView;

/**
 * Main tab host; it implements View.OnClickListener so the five tab views share one onClick.
 */
@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static pointer to the live instance, set at the start of onCreate and reset to null in
     * onDestroy.
     */
    public static MainActivity activity;

    /**
     * Keys into tabFragments; each names one fragment that selectTab can place in the container.
     */
    public static final String FLAG_Group = "Group";

    public static final String FLAG_Setting = "Setting";

    public static final String FLAG_Memory = "Memory";

    public static final String FLAG_Discover = "Discover";

    public static final String FLAG_Collect = "Collect";

    public static final int NEW = 0xFFF000;

    /**
     * Tab index from 0 to 4 shown when the screen is built; initData reads it from the
     * "currentItem" intent extra, defaulting to 1, the Discover fragment.
     */
    private int currentItem = 1;

    private DiscoverFragment discoverFragment;

    private CollectFragment collectFragment;

    private SettingFragment settingFragment;

    /**
     * Static map from the FLAG_ keys to fragment instances, shared by every MainActivity instance;
     * initData fills all five keys and selectTab looks fragments up here, so it must be filled
     * before any tab is selected.
     */
    public static Map<String, Fragment> tabFragments = new HashMap<String, Fragment>();

    private HttpPostData mHttpPostData;

    private Handler mHandler;

    private RelativeLayout tab_one, tab_two, tab_three, tab_four, tab_five;

    private LinearLayout tab_layout;

    private ImageView tab_img_discover, tab_img_collect, tab_img_setting;

    /**
     * Static loading dialog that other code may assign; onResume cancels it and onStop drops the
     * reference.
     */
    public static Dialog waitDialog = null;

    public static final int CHANGE_PWD_SUESSCE = 10;

    private FragmentTransaction transaction;

    /**
     * Fragment last placed by selectTab, first set by the selectTab call at the end of initView;
     * onActivityResult forwards results to it.
     */
    private Fragment mCurFragment;

    /**
     * Handles the reply to the version query sent by checkNewVersion; the UI work is posted to
     * mHandler, which initData creates on the thread running onCreate.
     */
    HttpRequestResultCallback callback = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            try {
                JSONTokener jsonTokener = new JSONTokener(resultStr);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                // Only a reply whose "z" field equals 1 carries update data; other values or a
                // JSON error leave the screen unchanged.
                if (jsonObject.getInt("z") == 1) {
                    final String version = jsonObject.getString("ver");
                    final String des = jsonObject.getString("des");
                    final String downloadURL = jsonObject.getString("url");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 stays as the installed code if the package lookup fails, so any
                            // server version of 0 or more then counts as newer. Example: installed
                            // versionCode 12 and "ver" "13" pass since 12 < 13, and the dialog
                            // shows unless this user's "neverShowAgain" flag, keyed by appending
                            // MyApplication.userId, is true.
                            int vercode = -1;
                            try {
                                vercode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (vercode < Integer.parseInt(version) && !AppPreference.getAppPreference(MainActivity.this).getBoolean("neverShowAgain" + MyApplication.userId, false)) {
                                showUpdateDialog(version, des, downloadURL);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Failures are ignored, so no update prompt appears.
        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
        }
    };

    /**
     * Loading-style dialog built in onCreate and shown for three seconds by onLowMemory.
     */
    public static Dialog memoryDialog = null;

    @Override
    public int getContentViewResourceID() {
        return R.layout.activity_main;
    }

    CPUCoastView coastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        activity = this;

        // With no logged-in user a dialog is created whose dismissal finishes this activity; no
        // return follows, so the setup below still runs.
        if (MyApplication.APP_USER == null) {
            DialogFactory.createDialogForSleepReportAlert(this, "登陆过期", "登陆已过期\n请重新登陆", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        super.onCreate(savedInstanceState);

        // Order matters: initData builds the fragments, HttpPostData and Handler used by initView
        // through selectTab and by checkNewVersion, and initState looks up the red-hint view in
        // the layout.
        baiduPushService();
        initData();
        initView();

        memoryDialog = DialogFactory.createDialogForLoadingSameStyle(this, "Memory warning,wait a moment!");
        initState();
        PushRefrashObserve.getInstance(getApplication());
        startService(new Intent(this, PushRefrashDeviceService.class));
        checkNewVersion();
        DbHandler.share().syncWebData(); //同步推送的条件、行为、事件数据

        // The Home-key receiver listens for ACTION_CLOSE_SYSTEM_DIALOGS and is unregistered in
        // onDestroy.
        receive = new HomeKeyListenerReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(receive, filter);

        // This receiver is registered only with LocalBroadcastManager, so only "push.call"
        // broadcasts sent in-process through it reach the observers.
        pushReceiver = new LocaPushBroadcasrReceiver();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("push.call");
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, localFilter);

        AppPreference.getAppPreference(this).getBoolean("setted_Notify", false);
    }

    /**
     * Posts type=android to Config.host_GetAppLastInfo; the reply goes to callback, which may show
     * the update dialog.
     */
    void checkNewVersion() { //检查新版本

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "android");

        mHttpPostData.asyncUploadStr(Config.host_GetAppLastInfo, ParamsUtils.toPostStr(map), callback);
    }

    private void showUpdateDialog(String versionNumber, String desMsg, String downloadURL) {
        DialogFactory.createDialogForUpdateNewVersion(MainActivity.this, versionNumber, desMsg, downloadURL).show();
    }

    private HomeKeyListenerReceive receive;

    /**
     * Reacts to the system closing its dialogs, which carries a "reason" extra; only the "homekey"
     * reason leads to any action.
     */
    public static class HomeKeyListenerReceive extends BroadcastReceiver {

        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        final String TAG = "homekeylistener";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    MyLog.e(TAG, "action:" + action + ",reason:" + reason);
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {

                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Checks the top activity of the single most recent task. When that
                        // package is this app's, the Home press came while the app was in front,
                        // and on devices whose Build.MANUFACTURER matches the name here, ignoring
                        // case, the whole app exits through MyApplication.exit.
                        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                        ComponentName cn = taskInfo.get(0).topActivity;
                        if (cn.getPackageName().equals(context.getPackageName())) {
                            MyLog.e(TAG, "close from inside");

                            if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
                                MyApplication.getInstance().exit();
                            }

                        } else {
                            MyLog.e(TAG, "close from outside");
                        }

                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {

                    }
                }
            }
        }
    }

    PushNotifyObserver notifyObserver;

    View mDiscoverRedHint;

    /**
     * Callback for push notifications; it receives the broadcast's "deviceid" extra, which is null
     * if the extra is absent.
     */
    public static interface PushNotifyObserver {

        void onPushNotify(String did);
    }

    /**
     * Restores the Discover red dot from the persisted "push.call" flag, then registers an
     * observer that sets the flag and shows the dot on each push, so the dot survives restarts
     * until tab_two is tapped.
     */
    private void initState() {
        AppPreference.getAppPreference(this).getBoolean("red_group_hint", false);
        mDiscoverRedHint = findViewById(R.id.red_discover_hint);

        boolean isShow = AppPreference.getAppPreference(this).getBoolean("push.call", false);

        mDiscoverRedHint.setVisibility(isShow ? View.VISIBLE : View.GONE);

        notifyObserver = new PushNotifyObserver() {
            @Override
            public void onPushNotify(String did) {

                if (!AppPreference.getAppPreference(MainActivity.this).getBoolean("push.call", false)) {
                    AppPreference.getAppPreference(MainActivity.this).commitBoolean("push.call", true);
                }

                mDiscoverRedHint.setVisibility(View.VISIBLE);
            }
        };

        LocaPushBroadcasrReceiver.addObserver(notifyObserver);

    }

    public static class LocaPushBroadcasrReceiver extends BroadcastReceiver {

        /**
         * Static, so observers are shared across receiver and activity instances; clear() in
         * onDestroy empties it.
         */
        private static List<PushNotifyObserver> list = new ArrayList<MainActivity.PushNotifyObserver>();

        public static void addObserver(PushNotifyObserver observer) {

            // Duplicate observers are skipped, so one observer is notified at most once per
            // broadcast.
            if (list != null && !list.contains(observer)) {
                list.add(observer);
            }
        }

        public static void removeObserver(PushNotifyObserver observer) {

            if (list != null && list.contains(observer)) {
                list.remove(observer);
            }
        }

        public static void clear() {
            list.clear();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String did = intent.getStringExtra("deviceid");

            // Observers are called in the order they were added, on the thread that delivers the
            // broadcast.
            for (PushNotifyObserver observer : list) {

                observer.onPushNotify(did);
            }
        }

    }

    BroadcastReceiver pushReceiver;

    /**
     * Releases the camera library via Camera.uninit() and reports true; super is not called.
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {

        Camera.uninit();

        return true;
    }

    /**
     * Builds new fragment instances for all five keys, overwriting earlier map entries, and reads
     * the start tab. It also fetches the HttpPostData instance and creates a Handler bound to the
     * calling thread's looper.
     */
    private void initData() {
        collectFragment = new CollectFragment();

        discoverFragment = new DiscoverFragment();

        settingFragment = new SettingFragment();

        tabFragments.put(FLAG_Collect, collectFragment);
        tabFragments.put(FLAG_Discover, discoverFragment);
        tabFragments.put(FLAG_Setting, settingFragment);
        tabFragments.put(FLAG_Memory, new MemoryFragment());
        tabFragments.put(FLAG_Group, new GroupFragment());

        currentItem = getIntent().getIntExtra("currentItem", 1);

        mHttpPostData = HttpPostData.getInstance();
        mHandler = new Handler();
    }

    /**
     * Empties the shared map before rebuilding it, then shows currentItem again, which initData
     * has just re-read from the launching intent.
     */
    public void clearData() {
        tabFragments.clear();
        initData();
        selectTab(currentItem);
    }

    /**
     * Binds the tab bar and its click targets, then shows currentItem; tabFragments must already
     * hold the fragments.
     */
    @SuppressLint("NewApi")
    private void initView() {

        tab_layout = (LinearLayout) findViewById(R.id.tab_layout);

        tab_one = (RelativeLayout) findViewById(R.id.tab_one);

        tab_two = (RelativeLayout) findViewById(R.id.tab_two);

        tab_three = (RelativeLayout) findViewById(R.id.tab_three);

        tab_four = (RelativeLayout) findViewById(R.id.tab_four);

        tab_five = (RelativeLayout) findViewById(R.id.tab_five);

        tab_one.setOnClickListener(this);
        tab_two.setOnClickListener(this);
        tab_three.setOnClickListener(this);
        tab_four.setOnClickListener(this);
        tab_five.setOnClickListener(this);

        tab_img_discover = (ImageView) findViewById(R.id.tab_img_discover);
        tab_img_collect = (ImageView) findViewById(R.id.tab_img_collect);
        tab_img_setting = (ImageView) findViewById(R.id.tab_img_setting);

        selectTab(currentItem);
    }

    /**
     * Acts only when the new intent carries "newMain" set to true: the fragments are rebuilt and
     * tab 1 (Discover) is shown; otherwise the current screen stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        intent.getIntExtra("currentItem", -1);

        if (intent.getBooleanExtra("newMain", false)) {
            initData();
        } else {
            return;
        }

        selectTab(1);
    }

    private int curSelectTab = -1;

    /**
     * Maps index to fragment: 0 Memory, 1 Discover, 2 Setting, 3 Group, 4 Collect. Index 1 lights
     * tab_img_collect, 2 lights tab_img_discover, 4 lights tab_img_setting, and 0 and 3 light
     * none. Any other index commits nothing and only changes curSelectTab.
     */
    public void selectTab(int i) {

        transaction = getSupportFragmentManager().beginTransaction();

        curSelectTab = i;

        switch (i) {
            case 0:
                tab_img_discover.setSelected(false);
                tab_img_collect.setSelected(false);
                tab_img_setting.setSelected(false);

                transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Memory));

                mCurFragment = tabFragments.get(FLAG_Memory);

                // Each selection replaces the container and adds a back-stack entry, so every tab
                // tap adds one entry; onBackPressed shows an exit dialog rather than popping them.
                transaction.addToBackStack(null).commit();

                break;
            case 1:
                tab_img_discover.setSelected(false);
                tab_img_collect.setSelected(true);
                tab_img_setting.setSelected(false);

                transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Discover));

                mCurFragment = tabFragments.get(FLAG_Discover);

                transaction.addToBackStack(null).commit();

                break;
            case 2:
                tab_img_discover.setSelected(true);
                tab_img_collect.setSelected(false);
                tab_img_setting.setSelected(false);

                transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Setting));

                mCurFragment = tabFragments.get(FLAG_Setting);

                transaction.addToBackStack(null).commit();

                break;
            case 3:
                tab_img_discover.setSelected(false);
                tab_img_collect.setSelected(false);
                tab_img_setting.setSelected(false);

                transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Group));

                mCurFragment = tabFragments.get(FLAG_Group);

                transaction.addToBackStack(null).commit();
                break;
            case 4:
                tab_img_discover.setSelected(false);
                tab_img_collect.setSelected(false);
                tab_img_setting.setSelected(true);

                transaction.replace(R.id.mian_layout, tabFragments.get(FLAG_Collect));

                mCurFragment = tabFragments.get(FLAG_Collect);

                transaction.addToBackStack(null).commit();

                break;

        }

    }

    @Override
    public void onClick(View v) {
        clickCount++;
        switch (v.getId()) {
            case R.id.tab_one:
                selectTab(0);
                break;

            case R.id.tab_two:
                // Tapping the second tab clears the persisted flag and hides the red dot before
                // Discover is shown.
                if (AppPreference.getAppPreference(this).getBoolean("push.call", false)) {
                    AppPreference.getAppPreference(this).commitBoolean("push.call", false);
                }
                mDiscoverRedHint.setVisibility(View.GONE);

                selectTab(1);
                break;

            case R.id.tab_three:
                selectTab(2);
                break;

            case R.id.tab_four:
                selectTab(3);
                break;

            case R.id.tab_five:
                selectTab(4);
                break;

            default:
                break;
        }

        // The first tap schedules clearClickCount 500 ms later, and further taps in that window
        // only raise the count. Example: three taps within 300 ms leave clickCount at 3 until it
        // resets to 0 at 500 ms.
        if (clickCount == 1) {
            mHandler.removeCallbacks(clearClickCount);
            mHandler.postDelayed(clearClickCount, 500);
        }
    }

    private int clickCount = 0;

    private Runnable clearClickCount = new Runnable() {

        @Override
        public void run() {
            clickCount = 0;
        }
    };

    /**
     * Starts the push service with the "api_key" value read through
     * BaiduServiceUtils.getMetaValue.
     */
    private void baiduPushService() {
        this.getResources();
        this.getPackageName();
        // activity 的 onCreate 方法调用
        PushManager.startWork(getApplicationContext(), 0,
                BaiduServiceUtils.getMetaValue(this, "api_key"));
    }

    /**
     * The back key never pops fragments or finishes directly. It asks for confirmation and exits
     * the whole app on confirm; the cancel button only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(MainActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.warm_prompt)
                .setMessage(R.string.if_exit_activity)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.getInstance().exit();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }


    /**
     * Service that cannot be bound, since onBind returns null. On creation it builds a
     * CPUCoastView from the application context once and shows it unless isShowing is already
     * true.
     */
    public static class MyService extends Service {

        CPUCoastView cpuCoastView;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            if (cpuCoastView == null) {
                cpuCoastView = new CPUCoastView(getApplication());
            }

            if (!cpuCoastView.isShowing) {
                cpuCoastView.show();
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }


    /**
     * Frees memory in order: the app cache, then the ImageLoader memory and disk caches, then a GC
     * request. It then shows memoryDialog and cancels it after 3000 ms, using tab_layout to post
     * the delay; if tab_layout is null, the dialog is shown with no cancel scheduled.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        CacheTools.clearAppCache(this);

        ImageLoader imageLoader = ImageLoader.getInstance();

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        System.gc();

        if (memoryDialog != null) {
            memoryDialog.show();
            if (tab_layout != null) {
                tab_layout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        memoryDialog.cancel();
                    }
                }, 3000);
            }
        }

    }

    /**
     * The static waitDialog reference is dropped when the screen stops, so onResume only cancels a
     * dialog assigned after that.
     */
    @Override
    protected void onStop() {
        waitDialog = null;
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Cancels any loading dialogs left open by this screen or CameraDetailActivity before the
        // screen returns.
        if (waitDialog != null) {
            waitDialog.cancel();
        }
        if (CameraDetailActivity.waitDialog != null) {
            CameraDetailActivity.waitDialog.cancel();
        }

        super.onResume();
    }

    /**
     * The support FragmentActivity packs a fragment index into the upper 16 bits of request codes
     * started from fragments. Masking with 0xFFFF recovers the fragment's own code, for example
     * 0x10005 becomes 5, before the result is passed to mCurFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCurFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Undoes the onCreate registrations: the push observer list is emptied, both receivers are
     * unregistered, and the static activity reference is cleared before super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        PushRefrashObserve.getInstance(getApplication()).destroy();

        LocaPushBroadcasrReceiver.clear();

        unregisterReceiver(receive);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

        activity = null;

        super.onDestroy();

    }
}

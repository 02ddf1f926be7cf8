/*
 * Shows one pager page per device the account has and picks each page's class by device type; the
 * top bar can share a screenshot or open a scan screen. Device lists arrive in dataCallBack and go
 * to the handler as message 100. That message copies them into the shared
 * Data.mTabDiscoverListBeans, which the pager adapter reads, and then reruns the sleep-alarm
 * request. The alarm reply stores strings in preferences and posts message 10086, which jumps to
 * one device's page. Push observers and AppMessageCenter messages either jump to a device page or
 * reload the whole list through fresh.
 */
package com.brivelor.ibb.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MessageInterface;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.activity.MemoryPublishContentActivity;
import com.brivelor.ibb.activity.scan.CaptureActivity;
import com.brivelor.ibb.adapter.MyAdapter;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.PopAdapterBean;
import com.brivelor.ibb.customview.ViewPagerIndicator;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.datas.GetDiscoverData;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.ImageUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.brivelor.ibb.tools.ScreenShotView;
import com.brivelor.ibb.tools.UIHelper;
import com.brivelor.ibb.tools.weiXinUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.mivevel.ibb.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class DiscoverFragment extends BaseNeedFreshFragment implements View.OnClickListener, GetDiscoverData.DataSourceCallBack, ViewPagerIndicator.PageChangeListener, AdapterView.OnItemClickListener, MessageInterface {

    // recvMsg treats ADDDEVICE and DELETEDEVICE as message codes, and both trigger a full fresh.
    // They are also the cmd values that initDataAddDel acts on.
    public static final int ADDDEVICE = 1001;
    public static final int DELETEDEVICE = 1002;
    public static final int CamRefresh = 1003;
    public static final int SleepRefresh = 1004;
    // onResume reads this static flag, clears it, and then rebuilds every pager page once.
    public static boolean needRefushed = false;
    public static final String FIND_SEARCH_KEY = "FindFragment";
    // Message code for recvMsg that reruns the sleep-alarm request without reloading the device
    // list.
    public final static int UPDATE_ALARM_COUNT = 1232101;
    private static final String APP_ID = "YOUR_WX_APP_ID";
    // Width and height in pixels of the square thumbnail attached to WX image shares.
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;
    public final static int Refresh = 1000;
    private ViewPager mViewPager;
    private MyFragmentPagerAdapter mAdapter;
    // Device names in the same order as Data.mTabDiscoverListBeans; findDifIndex compares new
    // lists against it by name.
    private List<String> mDatas = null;
    public View rootView;
    public static final String TAG = "DiscoverFragment";
    private GetDiscoverData getDiscoverData;
    private TextView tx_TopBarTitle;
    private ImageView main_left_icon, main_right_icon;
    private RelativeLayout bar;
    private MainActivity.PushNotifyObserver notifyObserver;
    // The most recent list delivered by message 100; setViewPageCurItemByPushDeviceID searches it
    // for a device id.
    private ArrayList<DiscoverListBean> adapterDatas;
    private View showTag;
    AppPreference preference;
    // Set true when the root view is first built, and reset to false by any later onCreateView. As
    // a result, a device id saved under "deviceid" is only applied to loads that arrive before the
    // view is recreated.
    private boolean isFristCreate = false;
    private PopupWindow popupwindow;
    private List<PopAdapterBean> popWindowList = null;
    private MyAdapter popWindowAdapter = null;
    // Built without an explicit looper, so it runs on the thread that constructs the fragment. All
    // page and adapter updates from network replies are funnelled through it.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rootView == null) {// 发现页已销毁，晚到的回复不再更新界面
                return;
            }
            switch (msg.what) {
                case 100:
                    dismissLoadingDialog();
                    // The alarm request is re-sent on every list load, and its reply can post
                    // message 10086 back here.
                    updateSleepAlram();
                    adapterDatas = new ArrayList<DiscoverListBean>();
                    // msg.obj is the list that dataCallBack received, and it is checked for null
                    // below.
                    adapterDatas = (ArrayList<DiscoverListBean>) msg.obj;

                    if (adapterDatas != null && adapterDatas.size() > 0) {

                        initDatas(adapterDatas);

                        mAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(0, true);
                        rootView.refreshDrawableState();
                        Log.e(TAG, "complete");

                        // A saved push device id selects that device's page. The key is then
                        // cleared so the jump happens only once.
                        if (isFristCreate) {
                            String did = AppPreference.getAppPreference(getActivity()).getString("deviceid", null);
                            if (did != null) {
                                setViewPageCurItemByPushDeviceID(did);
                                AppPreference.getAppPreference(getActivity()).commitString("deviceid", null);
                            }
                        }

                    } else {
                        // An empty or null result empties the shared list, so getCount returns 0
                        // and the pager shows no pages.
                        Data.mTabDiscoverListBeans.clear();
                        mAdapter.notifyDataSetChanged();
                        initIndicator();
                        rootView.refreshDrawableState();

                    }

                    break;
                // Sent by the alarm reply with the first key that carried a value; that key is
                // used here as a device id.
                case 10086:
                    String did = (String) msg.obj;

                    setViewPageCurItemByPushDeviceID(did);
                    break;
            }
        }

    };
    int cmd = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isFristCreate) {
            isFristCreate = false;
        }
        // The view is inflated only once, and later calls return the same view; onDestroyView
        // detaches it from its old parent so it can be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover_layout, container, false);
            preference = AppPreference.getAppPreference(getActivity(), "AlarmPrefenrences");
            // Creates and registers the WX API with APP_ID and passes it the activity's intent.
            // The response handler takes no action for any error code.
            api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
            api.registerApp(APP_ID);
            api.handleIntent(getActivity().getIntent(), new IWXAPIEventHandler() {

                @Override
                public void onReq(BaseReq arg0) {
                }

                @Override
                public void onResp(BaseResp arg0) {
                    switch (arg0.errCode) {
                        case BaseResp.ErrCode.ERR_OK:

                            break;
                    }
                }
            });
            initViews(rootView);
            isFristCreate = true;


            MyLog.e("DiscoverFragment", "init");
        }
        MyLog.e("DiscoverFragment", "onCreateView");
        return rootView;

    }

    // Scrolls to the first device in adapterDatas whose did matches and stops there; nothing
    // happens for a null id or an empty list. It fetches that page's fragment so a call page can
    // switch to the device and a matching page can refresh its alarm.
    private void setViewPageCurItemByPushDeviceID(String did) {
        if (did != null && adapterDatas != null && adapterDatas.size() != 0) {
            for (DiscoverListBean bean : adapterDatas) {
                if (bean.getDid().equals(did)) {
                    // This index equals the pager position because initDatas fills the adapter's
                    // source list from the same list in the same order.
                    int index = adapterDatas.indexOf(bean);
                    mViewPager.setCurrentItem(index, true);
                    // For a FragmentStatePagerAdapter, instantiateItem returns the page fragment
                    // already held for that position or creates one, so the casts below act on the
                    // live page.
                    VpSimpleFragment fragment = (VpSimpleFragment) mViewPager.getAdapter().instantiateItem(mViewPager, index);
                    if ("call".equals(fragment.type)) {
                        FragmentCall call = (FragmentCall) fragment;
                        call.updateCallDevice(did);
                    }
                    if (did.equals(fragment.did)) {
                        fragment.refushFragmentAlarm();
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push observer and the message-center registration last from onCreate to onDestroy,
        // so they keep firing while the view is torn down between onDestroyView and onCreateView.
        notifyObserver = new MainActivity.PushNotifyObserver() {

            @Override
            public void onPushNotify(String did) {
                setViewPageCurItemByPushDeviceID(did);
            }
        };
        MainActivity.LocaPushBroadcasrReceiver.addObserver(notifyObserver);
        AppMessageCenter.getInstance().addPassage(this);
    }

    @Override
    public void onDestroy() {
        try {
            MainActivity.LocaPushBroadcasrReceiver.removeObserver(notifyObserver);
            AppMessageCenter.getInstance().removePassage(this);
            // Dropping queued messages and nulling rootView makes any reply that arrives later a
            // no-op in handleMessage. Exceptions during this teardown are swallowed so
            // super.onDestroy always runs.
            handler.removeCallbacksAndMessages(null);
            rootView = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // Stops the pages at positions 0 up to the pager's current child count. A failure on one page
    // is ignored, so the rest are still stopped.
    public void stopAll() {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            try {
                VpSimpleFragment fragment = (VpSimpleFragment) mViewPager.getAdapter().instantiateItem(mViewPager, i);
                fragment.stop();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        MyLog.e(TAG, "onresume");
        super.onResume();
        // notifyDataSetChanged recreates every page here because getItemPosition always reports
        // POSITION_NONE.
        if (needRefushed) {
            needRefushed = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    // Wires the top bar and the video and tag views, then starts the first device-list request as
    // soon as the views exist.
    private void initViews(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
        mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        bar = (RelativeLayout) view.findViewById(R.id.bar);
        main_left_icon = (ImageView) view.findViewById(R.id.main_left_icon);
        // The left icon opens the share popup and the right icon opens the scan screen; both are
        // handled in onClick.
        main_left_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.find_navshare));
        main_left_icon.setOnClickListener(this);
        main_right_icon = (ImageView) view.findViewById(R.id.main_right_icon);
        main_right_icon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.find_navscan));
        main_right_icon.setOnClickListener(this);
        tx_TopBarTitle = (TextView) view.findViewById(R.id.tx_TopBarTitle);
        tx_TopBarTitle.setText(R.string.tab_tx_discover);
        rootView.findViewById(R.id.showvideo).setOnClickListener(this);
        showTag = rootView.findViewById(R.id.showTag);
        showTag.setOnClickListener(this);
        updateData();
    }

    public void initIndicator() {


    }

    // Reuses the loader unless it is missing or its callback has been cleared. Results come back
    // asynchronously through dataCallBack.
    public void updateData() {
        if (getDiscoverData == null || getDiscoverData.getCallBack() == null) {
            getDiscoverData = new GetDiscoverData(getActivity());
            getDiscoverData.setCallBack(this);
        }

        getDiscoverData.getDeviceListAction();
    }

    // Replaces the shared Data.mTabDiscoverListBeans that the pager reads with the new list, then
    // rebuilds mDatas as the device names in the same order.
    private void initDatas(ArrayList<DiscoverListBean> listDatas) {

        rootView.refreshDrawableState();
        if (mDatas != null && mDatas.size() > 0)
            mDatas.clear();

        if (Data.mTabDiscoverListBeans != null && Data.mTabDiscoverListBeans.size() > 0)
            Data.mTabDiscoverListBeans.clear();

        // The shared list is expected to exist here; it is only cleared beforehand when it is
        // non-empty.
        Data.mTabDiscoverListBeans.addAll(listDatas);

        mDatas = new ArrayList<String>();

        for (DiscoverListBean data : listDatas) {
            mDatas.add(data.getNm());
        }
    }

    // Applies a one-device change to mDatas and the shared list at the position findDifIndex
    // reports. It returns 1 if a position was found and -1 otherwise. Example: mDatas [A,B,C] and
    // a new list [A,X,B,C] with ADDDEVICE gives index 1, so X is inserted at 1. With [A,C] and
    // DELETEDEVICE, B at index 1 is removed.
    int initDataAddDel(int cmd, ArrayList<DiscoverListBean> listDatas) {
        int index = findDifIndex(listDatas);
        if (index != -1) {
            switch (cmd) {
                case ADDDEVICE:
                    mDatas.add(index, listDatas.get(index).getNm());
                    Data.mTabDiscoverListBeans.add(index, listDatas.get(index));
                    break;
                case DELETEDEVICE:
                    mDatas.remove(index);
                    Data.mTabDiscoverListBeans.remove(index);
                    break;
            }
            return 1;
        }
        return -1;
    }

    // Only lists whose sizes differ by exactly one are compared; any other size gap returns -1. It
    // returns the first position where the names differ. If the shorter length matches throughout,
    // it returns that length, meaning the extra device is last; for example, [A,B] against [A,B,C]
    // returns 2.
    int findDifIndex(ArrayList<DiscoverListBean> listDatas) {
        int index = -1;
        if (Math.abs(listDatas.size() - mDatas.size()) == 1) {
            int size;
            if (listDatas.size() < mDatas.size())
                size = listDatas.size();
            else
                size = mDatas.size();

            for (int i = 0; i < size; i++) {
                if (!listDatas.get(i).getNm().equals(mDatas.get(i))) {
                    return i;
                }
            }
            return size;
        }
        return index;
    }

    // Page count and page contents both come from Data.mTabDiscoverListBeans, so that list must be
    // updated before notifyDataSetChanged is called.
    class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return Data.mTabDiscoverListBeans.size();
        }

        // 重新加载页面：重新实例化
        @Override
        public int getItemPosition(Object object) {
            // Together with destroyItem, this means every notifyDataSetChanged stops and rebuilds
            // all live pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((VpSimpleFragment) object).stop();
            // Each page is stopped before the state adapter removes it, including pages discarded
            // by a data change.
            super.destroyItem(container, position, object);
        }

        // 初始化显示页面：初始化下一个页面
        @Override
        public Fragment getItem(int position) {
            // Maps the type to a page class: "call" to FragmentCall, "slp" to FragmentSleep, "cam"
            // to FragmentVideo and "voi" to FragmentVoice. Any other type returns null.
            String type = Data.mTabDiscoverListBeans.get(position).getDeviceType();
            MyLog.e(TAG, type);
            return ("call".equals(type)) ? new FragmentCall(Data.mTabDiscoverListBeans.get(position))
                    : ("slp".equals(type)) ? new FragmentSleep(Data.mTabDiscoverListBeans.get(position))
                    : ("cam".equals(type)) ? new FragmentVideo(Data.mTabDiscoverListBeans.get(position))
                    : ("voi".equals(type)) ? new FragmentVoice(Data.mTabDiscoverListBeans.get(position)) : null;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.showvideo:

                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://www.vendor-site.example/androidapp/product/product.mp4");
                intent2.setDataAndType(content_url, "video/*");
                startActivity(intent2);

                break;
            case R.id.main_left_icon:
                // Tapping the left icon toggles the share popup: it hides an open one, or builds a
                // fresh one and shows it.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                } else {
                    initmPopupWindowView();
                    // The popup drops below the top bar, shifted 10 pixels to the right.
                    popupwindow.showAsDropDown(bar, 10, 0);
                }
                break;
            case R.id.main_right_icon:
                Intent intent = new Intent();
                intent.setClass(getActivity(), CaptureActivity.class);
                // CLEAR_TOP reuses an existing scan screen in the task instead of stacking another
                // on top of it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:

                break;
        }
    }

    // Builds a new focusable popup on every call, listing "friend" and "weixin" share entries
    // whose taps go to onItemClick.
    public void initmPopupWindowView() {

        // obtain popup window view
        View customView = getActivity().getLayoutInflater().inflate(R.layout.popwindow_view, null, false);
        int scrren = bar.getWidth() / 2;
        // The width is half the bar width plus 70 pixels; for example, a 720-pixel bar gives 360 +
        // 70 = 430.
        int mWidth = 70 + scrren;

        // create popup window
        popupwindow = new PopupWindow(customView, mWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupwindow.setOutsideTouchable(true);
        // A touch that reaches the popup's root view dismisses it and drops the reference, so the
        // next icon tap rebuilds it. Returning false leaves the event unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                    popupwindow = null;
                }
                return false;
            }
        });

        ListView listview = (ListView) customView.findViewById(R.id.listView_select);
        listview.setOnItemClickListener(this);
        // init value
        popWindowList = new ArrayList<PopAdapterBean>();

        PopAdapterBean bean1 = new PopAdapterBean("friend", R.drawable.share_friend, getString(R.string.shareToFriends));
        popWindowList.add(bean1);
        PopAdapterBean bean2 = new PopAdapterBean("weixin", R.drawable.share_weixin, getString(R.string.shareToChat));
        popWindowList.add(bean2);
        popWindowAdapter = new MyAdapter(getActivity(), popWindowList);
        listview.setAdapter(popWindowAdapter);

    }


    // Posts the user id and type "android" to the sleep-alarm endpoint. On z == 1, every other key
    // is stored in preferences with its quotes removed and its first and last characters cut.
    // Example: ["x1"] becomes [x1] and is stored as x1. A value of two characters or fewer, such
    // as [], is skipped. Failures are ignored.
    private void updateSleepAlram() {
        Map<String, String> alermMap = new HashMap<String, String>();
        alermMap.put("uid", MyApplication.APP_USER.getId());
        alermMap.put("type", "android");
        HttpPostData.getInstance().asyncUploadStr(Config.host_GetSleepDeviceAlarm, ParamsUtils.toPostStr(alermMap),
                new HttpRequestResultCallback() {

                    @Override
                    public void requestSuccess(String url, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            int z = object.getInt("z");
                            if (z == 1) {
                                preference.clearContains("4B5905", "4B5903");
                                Iterator<?> itor = object.keys();
                                String mainkey = null;
                                while (itor.hasNext()) {
                                    String key = itor.next().toString();
                                    if (key.equals("z")) {
                                        continue;
                                    }
                                    String value = object.get(key).toString();
                                    value = value.replaceAll("\"", "");
                                    if (value.length() > 2) {
                                        preference.commitString(key, value.substring(1, value.length() - 1));
                                        // The first key the iterator yields with a stored value
                                        // becomes the device id that message 10086 jumps to.
                                        if (mainkey == null) {
                                            mainkey = key;
                                        }
                                    }

                                }
                                if (mainkey != null) {
                                    // Goes through the handler so the page jump happens on the
                                    // handler's thread and is skipped if the fragment has been
                                    // destroyed.
                                    handler.obtainMessage(10086, mainkey).sendToTarget();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void requestFail(String url, int errorCode, int httpResponseCode, String errorMsg) {

                    }
                });
    }

    @Override
    public void dataCallBack(ArrayList<DiscoverListBean> adapterDatas) {
        // The list reaches the pages only through message 100. share_devices is refilled here
        // right away, keyed by device id, so a repeated id keeps the last bean.
        Message msg = new Message();
        msg.what = 100;
        msg.obj = adapterDatas;
        handler.sendMessage(msg);
        MyApplication.share_devices.clear();
        for (DiscoverListBean bean : adapterDatas) {
            MyApplication.share_devices.put(bean.getDid(), bean);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the tapped row's position in popWindowList; the type is trimmed before matching,
        // and the popup is closed after any tap.
        if ("nao".equals(popWindowList.get(arg2).getType().trim())) {
            shareImage("nao");
        } else if ("weixin".equals(popWindowList.get(arg2).getType().trim())) {
            shareImage("weixin");
        } else if ("friend".equals(popWindowList.get(arg2).getType().trim())) {
            shareImage("friend");
        }
        if (popupwindow != null) {
            popupwindow.dismiss();
        }

    }

    private void shareImage(final String type) {

        // A share needs the WX app installed unless the type is "nao"; otherwise only a toast is
        // shown. The share proceeds once the screenshot listener reports completion.
        if (api.isWXAppInstalled() || type.equals("nao")) {
            UIHelper.addScreenShot(getActivity(), new ScreenShotView.OnScreenShotListener() {
                @SuppressLint("NewApi")
                @Override
                public void onComplete(Bitmap bm) {
                    String mCutImagePath = ScreenShotView.TEMP_SHARE_FILE_NAME;
                    // "friend" posts the image to the timeline scene and "weixin" sends it to a
                    // chat session. Both send the image file path plus a 150x150 thumbnail.
                    if ((type.equals("friend") || type.equals("weixin"))) {
                        WXImageObject imgObj = new WXImageObject();
                        imgObj.setImagePath(mCutImagePath);
                        WXMediaMessage msg = new WXMediaMessage();
                        msg.mediaObject = imgObj;
                        // The thumbnail is decoded from the file at the share path; the full-size
                        // bitmap is recycled once the scaled copy has been made.
                        Bitmap bmp = BitmapFactory.decodeFile(mCutImagePath);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                        bmp.recycle();
                        msg.thumbData = weiXinUtil.bmpToByteArray(thumbBmp, true);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("img");
                        req.message = msg;

                        if (type.equals("friend")) {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        }
                        api.sendReq(req);
                    } else if (type.equals("nao")) {
                        // The "nao" type writes the screenshot to the share path at quality 100
                        // and opens the publish screen with that path. A write failure is only
                        // logged, and the screen still opens.
                        Intent intent = new Intent(getActivity(), MemoryPublishContentActivity.class);
                        intent.putExtra("SELECT_PHOTO_PATH", mCutImagePath);
                        try {
                            ImageUtils.saveImageToSD(getActivity(), ScreenShotView.TEMP_SHARE_FILE_NAME, bm, 100);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }

                }
            });
        } else {
            Toast.makeText(getActivity(), R.string.tip_wx_notinstall, Toast.LENGTH_SHORT).show();
        }
    }

    private String buildTransaction(String type) {
        // Makes a request id from the type followed by the current time in milliseconds; for
        // example, "img" with 12345 gives "img12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The kept root view must leave its old container before the next onCreateView returns it,
        // because adding a view that still has a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void fresh() {
        // Stops the current pages before reloading; the loading dialog shown next is dismissed
        // when message 100 arrives.
        stopAll();
        showLoadingDialog();
        updateData();
    }

    @Override
    public void recvMsg(int what, Object data) {
        switch (what) {
            case UPDATE_ALARM_COUNT:
                updateSleepAlram();
                break;
            case DiscoverFragment.ADDDEVICE:
            case DiscoverFragment.DELETEDEVICE:

                // Add and delete messages are posted to the handler so fresh runs on the handler's
                // thread, while an alarm-count update runs directly in the caller.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        fresh();
                    }
                });
                break;
        }
    }
}

/*
 * Acts as one socket listener that turns server push commands into integer codes for registered
 * PushObserver instances, and keeps the local message and recent-contact stores current for
 * private chats. onRecevice parses each socket payload and posts a Message whose arg1 carries a
 * code to handler, which passes arg1 to push so every observer's onPush runs on the handler's
 * thread. A private chat message is saved to msgDao and parked in friendMsgs under the sender uid,
 * and a friend-list request follows. The callback from getFriendsCallback posts the matching
 * Friend to mHandler, which joins it with the parked message into a RecentContactFriends row. The
 * instance is a lazily built static singleton that registers with the socket client in its
 * constructor and unregisters in destroy.
 */
package com.brivelor.ibb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.Friend;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.NotifiyUpdate;
import com.brivelor.ibb.bean.RecentContactFriends;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.dialog.DialogFactory;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 推送刷新管理者的 推送刷新通知消息
 */
@SuppressLint("HandlerLeak")
public class PushRefrashObserve implements IbbSocketMessageListener {

    private static final String TAG = "PushRefrash";

    private Context context;

    /**
     * 1 内容更新
     * 6 新群
     */
    public static final int NOTIFY_CONTENT = 1;
    /**
     * Each NOTIFY_ code equals the number in the ty string that onRecevice maps to it, e.g. ty "7"
     * becomes NOTIFY_GROUPMEMBER_ADD (7); no ty maps to 5.
     */
    public static final int NOTIFY_COMENT = 2;
    public static final int NOTIFY_CCOMENT = 3;
    public static final int NOTIFY_ZHAN = 4;
    public static final int NOTIFY_NEWGROUP = 6;
    public static final int NOTIFY_GROUPMEMBER_ADD = 7;
    public static final int NOTIFY_GROUPMEMBER_OUT = 8;
    public static final int NOTIFY_NEWFRIEND = 9;

    /**
     * DEVICEINFO 1002 成功消息码
     * FAIL 1001 失败消息码
     * REC_MSG 接收到消息 消息码 10584
     * REC_FMSG 接收到私聊消息 消息码 4414
     * REC_GMSG; 接受到群聊消息 消息码 4452
     */
    public static final int MSG_RESPONSE = 20400;
    /**
     * FAIL and DEVICEINFO are set only by getDeviceInfoCallBack and reach observers through
     * handler and push like the other codes.
     */
    private static final int FAIL = 1001;
    private static final int DEVICEINFO = 1002;
    public static final int REC_MSG = 10584;
    public static final int REC_FMSG = 4414;
    public static final int REC_GMSG = 4452;
    public static boolean REC_FLAG = true;
    /**
     * Static, so it is shared across instances. A group id is added the first time a message from
     * that group arrives, and while it stays in the map, later messages from that group raise no
     * REC_GMSG push. Private senders' uids are added too, but they do not gate the REC_FMSG push.
     */
    public static Map<String, String> REC_IDMAP = new HashMap<String, String>();

    /** 设备类型 */
    public static final String TYPE_CALL = "call";
    public static final String TYPE_CAM = "cam";
    public static final String TYPE_LOC = "lc";
    public static final String TYPE_SLP = "slp";

    /**
     * Set by getInstance and cleared by destroy, so the next getInstance builds a new instance
     * that registers with the socket again.
     */
    private static PushRefrashObserve observe = null;

    private HttpPostData mHttpClient;
    /** 各好友最近的一条私聊消息, key 为好友 uid (几条消息同时在等好友列表时互不覆盖) */
    Map<String, MessageBean> friendMsgs = new ConcurrentHashMap<String, MessageBean>();

    /** 获取好友列表回调: 找出发来私聊消息的好友 friendUid */
    HttpRequestResultCallback getFriendsCallback(final String friendUid) {
        // Each call builds a new callback bound to one friendUid, so replies to overlapping
        // friend-list requests are matched to the sender that triggered each one.
        return new HttpRequestResultCallback() {

        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            JSONTokener jsonTokener = new JSONTokener(resultStr);
            Message msg = new Message();
            try {
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                // Only z == 1 leads to a friend search. Any other value, or a JSON parse error,
                // posts arg1 0, which mHandler ignores.
                int z = jsonObject.getInt("z");
                if (z == 1) {
                    ArrayList<Friend> friendsList = null;
                    String frinds_str = jsonObject.getString("li");
                    friendsList = (ArrayList<Friend>) JSON.parseArray(
                            frinds_str, Friend.class);
                    MyLog.i(TAG, "" + friendsList);
                    if (friendsList != null && friendsList.size() > 0) {
                        // arg1 is set to 1 before the search. If no friend has a uid equal to
                        // friendUid, obj stays null and mHandler writes nothing.
                        msg.arg1 = 1;
                        for (Friend f : friendsList) {
                            if (f.getUid().equals(friendUid)) {
                                msg.obj = f;
                                break;
                            }
                        }
                    } else {
                        msg.arg1 = 2;
                        msg.obj = "获取好友列表为空";
                    }

                } else {
                    msg.arg1 = 0;
                    msg.obj = "参数有误";
                    MyLog.i(TAG, "参数有误");
                }

            } catch (JSONException e) {
                msg.arg1 = 0;
                msg.obj = "解析有误";
                MyLog.e(TAG, "JSONException 解析有误 " + e.toString());
            }
            mHandler.sendMessage(msg);

        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            Message msg = new Message();
            msg.arg1 = 0;
            msg.obj = "网络异常";

            // A failed request is only logged here, so no recent-contact row is written for that
            // message.
            MyLog.e(TAG, httpResponseCode + "");
            MyLog.e(TAG, errMsg + "");

        }

    };
    }
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the singleton. Only arg1 1, a friend found in the list, does any work.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Friend f = null;
            switch (msg.arg1) {
                case 1:
                    f = (Friend) msg.obj;
                    if (f != null) {
                        RecentContactFriends r = new RecentContactFriends();
                        r.setFriend(f);
                        r.setId(f.getUid());
                        // The message was put under this uid before the friend request was sent,
                        // so the lookup returns the latest message stored for that friend when the
                        // reply is handled.
                        MessageBean m = friendMsgs.get(f.getUid());
                        r.setMsg(m.getMsg());
                        r.setTime(m.getTm());
                        r.setAt(f.getAt());
                        r.setIc(f.getIc());
                        r.setNm(f.getNm());
                        r.setRemark(f.getRemark());
                        refDao.createOrUpdate(r);
                    }

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private IbbSocketClient socketClient;
    private DaoHelper<MessageBean> msgDao;
    private DaoHelper<RecentContactFriends> refDao;

    /**
     * 获取设备信息回调
     */
    HttpRequestResultCallback getDeviceInfoCallBack = new HttpRequestResultCallback() {

        // Groups devices by type. For each of lc, call, slp and cam, a non-empty JSON array is
        // parsed, and each bean is tagged with its type and added to both that type's list and a
        // combined list.
        public void requestSuccess(String urlStr, String resultStr) {

            JSONTokener jsonParser = new JSONTokener(resultStr);
            Message msg = new Message();

            ArrayList<DiscoverListBean> deviceItems = new ArrayList<DiscoverListBean>();
            HashMap<String, ArrayList<DiscoverListBean>> devices = new HashMap<String, ArrayList<DiscoverListBean>>();
            try {
                JSONObject jo = (JSONObject) jsonParser.nextValue();
                int z = jo.getInt("z");
                if (z == 1) {

                    /** 定位器相关 **/
                    String lc = jo.getString("lc");
                    // A missing key makes getString throw, which falls into the catch below and
                    // posts FAIL. An empty string only skips that type.
                    if (!TextUtils.isEmpty(lc)) {
                        List<DiscoverListBean> locDeviceItems = JSON.parseArray(lc,
                                DiscoverListBean.class);
                        ArrayList<DiscoverListBean> lcs = new ArrayList<DiscoverListBean>();
                        for (DiscoverListBean lcBean : locDeviceItems) {
                            lcBean.setDeviceType(TYPE_LOC);
                            deviceItems.add(lcBean);
                            lcs.add(lcBean);
                        }
                        devices.put(TYPE_LOC, lcs);
                    }
                    /** 手表相关 **/
                    String call = jo.getString("call");
                    if (!TextUtils.isEmpty(call)) {
                        List<DiscoverListBean> callDeviceItems = JSON.parseArray(call,
                                DiscoverListBean.class);
                        ArrayList<DiscoverListBean> calls = new ArrayList<DiscoverListBean>();
                        for (DiscoverListBean callBean : callDeviceItems) {
                            callBean.setDeviceType(TYPE_CALL);
                            deviceItems.add(callBean);
                            calls.add(callBean);
                        }
                        devices.put(TYPE_CALL, calls);
                    }
                    String slp = jo.getString("slp");
                    if (!TextUtils.isEmpty(slp)) {
                        List<DiscoverListBean> slpDeviceItems = JSON.parseArray(slp,
                                DiscoverListBean.class);
                        ArrayList<DiscoverListBean> slps = new ArrayList<DiscoverListBean>();
                        for (DiscoverListBean slpBean : slpDeviceItems) {
                            slpBean.setDeviceType(TYPE_SLP);
                            deviceItems.add(slpBean);
                            slps.add(slpBean);
                        }
                        devices.put(TYPE_SLP, slps);
                    }
                    /** 摄像头相关 **/
                    String cam = jo.getString("cam");
                    if (!TextUtils.isEmpty(cam)) {
                        List<DiscoverListBean> camDeviceItems = JSON.parseArray(cam,
                                DiscoverListBean.class);
                        ArrayList<DiscoverListBean> cams = new ArrayList<DiscoverListBean>();
                        for (DiscoverListBean camBean : camDeviceItems) {

                            camBean.setDeviceType(TYPE_CAM);
                            deviceItems.add(camBean);
                            cams.add(camBean);
                        }
                        devices.put(TYPE_CAM, cams);
                    }

                    // Example: two lc beans and one cam bean give the keys lc (2 items), cam (1)
                    // and all (3). The all list is in the order lc, call, slp, cam.
                    devices.put("all", deviceItems);
                    msg.arg1 = DEVICEINFO;
                    msg.obj = devices;

                    // handler passes only arg1 to observers through push, so the devices map in
                    // obj does not reach onPush.
                    handler.sendMessage(msg);
                } else {
                    msg.arg1 = FAIL;
                    handler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a top-level value that is not a JSON object and fails
                // the cast, reports FAIL.
                msg.arg1 = FAIL;
                handler.sendMessage(msg);
            }
        }

        public void requestFail(String urlStr, int errCode, int httpResponseCode,
                                String errMsg) {
            MyLog.e("FindFragment ", "errCode == " + errCode + " httpResponseCode=== "
                    + httpResponseCode + "  errMsg===" + errMsg);
            Message msg = new Message();
            msg.arg1 = FAIL;
            handler.sendMessage(msg);

        }

    };
    /**
     * The code shown here never sets msg.what, so it stays 0. Every message therefore takes the
     * default branch and has its arg1 pushed.
     */
    private Handler handler = new Handler() {


        public void handleMessage(Message msg) {
            switch (msg.what) {


                default:
                    push(msg.arg1);
                    break;
            }

        }

    };

    /**
     * The context is kept for the system-update dialog shown from the CMD_HEART branch. Both DAO
     * helpers are built from it.
     */
    private PushRefrashObserve(Context context) {
        this.context = context;
        socketClient = IbbSocketClient.getInstance();
        socketClient.addSocketMessageListener(this);
        mHttpClient = HttpPostData.getInstance();
        msgDao = new DaoHelper<MessageBean>(context, MessageBean.class);
        refDao = new DaoHelper<RecentContactFriends>(context, RecentContactFriends.class);
        MyLog.e(TAG, "new PushRefrashObserve");
    }

    /**
     * Only the context passed on the first call is kept. Later contexts are ignored until destroy
     * clears the static instance.
     */
    public static PushRefrashObserve getInstance(Context context) {
        if (observe == null)
            observe = new PushRefrashObserve(context);
        return observe;
    }

    /**
     * Kept in the order observers were added, which is the order push calls them.
     */
    public List<PushObserver> observers = new ArrayList<PushObserver>();

    /**
     * 析构方法
     */
    public void destroy() {
        // Unregisters from the socket so no further commands reach this instance, then drops the
        // static reference so getInstance starts fresh.
        if (socketClient != null)
            socketClient.removeSocketMessageListener(this);
        if (observe != null)
            observe = null;
    }

    /**
     * 接收socket推送消息
     */

    public void onRecevice(Object result, short cmd) {

        // Handles only the three commands accepted by supportCommand. Other commands fall to the
        // empty default.
        switch (cmd) {


            case IbbSocketClient.CMD_NOTIFIYUPDATE:

                try {

                    String str = "" + result;
                    NotifiyUpdate bean = JSON.parseObject(str, NotifiyUpdate.class);
                    String type = bean.getTy();

                    Message msg = new Message();
                    // A ty outside these eight leaves arg1 at 0, and that 0 is still sent and
                    // pushed to observers. A null ty throws, which is logged and sends nothing.
                    if (type.equals("1")) {
                        msg.arg1 = NOTIFY_CONTENT;
                    } else if (type.equals("2")) {
                        msg.arg1 = NOTIFY_COMENT;
                    } else if (type.equals("3")) {
                        msg.arg1 = NOTIFY_CCOMENT;
                    } else if (type.equals("7")) {
                        msg.arg1 = NOTIFY_GROUPMEMBER_ADD;
                    } else if (type.equals("8")) {
                        msg.arg1 = NOTIFY_GROUPMEMBER_OUT;
                    } else if (type.equals("9")) {
                        msg.arg1 = NOTIFY_NEWFRIEND;
                    } else if (type.equals("6")) {
                        msg.arg1 = NOTIFY_NEWGROUP;
                    } else if (type.equals("4")) {
                        msg.arg1 = NOTIFY_ZHAN;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    MyLog.e(TAG, e.toString());
                }
                break;


            case IbbSocketClient.CMD_RECEIVE:
                try {
                    String str = result + "";
                    MessageBean msg = JSON.parseObject(str, MessageBean.class);
                    // Every parsed message goes to AppMessageCenter as REC_MSG before the
                    // group/private split below.
                    if (msg != null)
                        AppMessageCenter.getInstance().sendMessage(REC_MSG, msg);


                    String gid = msg.getGid();
                    String uid = msg.getUid();

                    // Group message: gid is non-empty and not "0". Example: the first message with
                    // gid "12" pushes REC_GMSG, and a second with gid "12" pushes nothing because
                    // the key is already present.
                    if (!TextUtils.isEmpty(gid) && !gid.equals("0")) {

                        if (!REC_IDMAP.containsKey(gid)) {
                            REC_IDMAP.put(gid, gid);
                            Message hmsg = new Message();
                            hmsg.arg1 = REC_GMSG;
                            hmsg.obj = msg.getMsg();
                            handler.sendMessage(hmsg);

                        }

                    }
                    // Private message: no group (gid empty or "0") and a real uid. Unlike the
                    // group branch, REC_FMSG is pushed for every such message, e.g. three messages
                    // from uid "35" give three pushes.
                    if ((TextUtils.isEmpty(gid) || gid.equals("0"))
                            && !TextUtils.isEmpty(uid) && !uid.equals("null")) {

                        REC_IDMAP.put(uid, uid);
                        Message hmsg = new Message();
                        hmsg.arg1 = REC_FMSG;
                        hmsg.obj = msg.getMsg();
                        handler.sendMessage(hmsg);
                        msgDao.createOrUpdate(msg);
                        // The friend lookup runs only when a user is logged in, and that user's id
                        // is sent as the "id" post parameter.
                        if (MyApplication.APP_USER != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("id", MyApplication.APP_USER.getId());
                            // Stored before the request starts so the callback's handler can find
                            // this message by uid. A later message from the same friend replaces
                            // it.
                            friendMsgs.put(msg.getUid(), msg);
                            mHttpClient.asyncUploadStr(Config.host_getfriends, ParamsUtils.toPostStr(map), getFriendsCallback(msg.getUid()));

                        }

                    }
                    // Exceptions from parsing or the branches above are caught below and logged by
                    // message only.
                    MyLog.e(TAG, "msg=" + (msg.getSnm() == null));

                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage());

                }


                break;
            // Carries a system update notice. When z == 1, the sysupdate and systeam strings are
            // shown in a dialog.
            case IbbSocketClient.CMD_HEART://弹系统更新消息框
                try {
                    String str = (String) result;
                    JSONTokener jsonParser = new JSONTokener(str);
                    JSONObject jo = (JSONObject) jsonParser.nextValue();
                    int z = jo.getInt("z");
                    if (z == 1) {
                        final String msg = jo.getString("sysupdate");
                        final String team = jo.getString("systeam");
                        if (msg != null && team != null) {
                            // Posted with a 300 ms delay on handler, so the dialog is shown on
                            // that handler's looper thread using the context kept by the
                            // singleton.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    DialogFactory
                                            .createDialogForSystemUpdate(context,
                                                    msg, team).show();
                                }
                            }, 300);
                        }

                    }
                } catch (Exception e) {


                }

                break;
            default:
                break;
        }

    }

    /**
     * 是否支持命令
     */
    public boolean supportCommand(short cmd) {
        // Lists exactly the three commands that onRecevice acts on.
        return cmd == IbbSocketClient.CMD_HEART
                || cmd == IbbSocketClient.CMD_NOTIFIYUPDATE
                || cmd == IbbSocketClient.CMD_RECEIVE;
    }

    /**
     * 其他特殊错误码
     */
    public void onFail(short cmd, String err) {
    }

    /**
     * Each observer receives the same code once, and the log line is written once per observer.
     */
    private void push(int cmd) {
        for (PushObserver notifier : observers) {
            MyLog.e(TAG, "onpush" + cmd);
            notifier.onPush(cmd);
        }
    }

    public void addObserver(PushObserver observer) {
        // Duplicates are found with contains, i.e. equals, so adding the same observer twice keeps
        // only one entry and it is notified once per push.
        if (observer != null && observers != null
                && !observers.contains(observer)) {
            observers.add(observer);
            MyLog.e(TAG, "addObserver");
        }
    }

    public void removeObserver(PushObserver observer) {
        // Removing an observer that is not registered, or null, does nothing.
        if (observer != null && observers != null && observers.contains(observer)) {
            observers.remove(observer);
            MyLog.e(TAG, "removeObserver");
        }

    }

    /**
     * onPush receives a NOTIFY_ code, REC_FMSG, REC_GMSG, DEVICEINFO, FAIL, or 0 for an
     * unrecognised ty.
     */
    public interface PushObserver {
        public void onPush(int cmd);
    }

}

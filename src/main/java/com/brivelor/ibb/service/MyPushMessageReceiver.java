/*
 * Handles callbacks from the Baidu push service. A bind result caches the push user and channel
 * ids and, when a user is logged in, posts them to the server. Each incoming message is parsed as
 * JSON describing a device alarm. The handler records the alarm type per device, gives the device
 * a stable notification id, sends a local PUSH_ACTION broadcast, and posts a notification whose
 * sound and target screen depend on the payload and login state. Unbind clears the bind flag, and
 * the other callbacks do at most logging.
 */
package com.brivelor.ibb.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.LoginActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.BaiduServiceUtils;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NotificationTools;
import com.brivelor.ibb.tools.ParamsUtils;
import com.mivevel.ibb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
    /**
     * Action of the local broadcast sent for each notifiable message, also used as the preference
     * key set when a push arrives while another app is in front.
     */
    public  static final String PUSH_ACTION = "push.call";
    public static final String TAG = MyPushMessageReceiver.class
            .getSimpleName();

    /**
     * Assigned in onBind before submitIdToServiceAction uses it, so the upload depends on that
     * order.
     */
    private HttpPostData mHttpClient;
    /**
     * Maps the sound name from a message's "music" field to a raw resource id; filled by
     * getMusicName.
     */
    private HashMap<String, Integer> music_Name = new HashMap<String, Integer>();

	private LocalBroadcastManager manager;

    /**
     * Receives the binding result from the push service.
     *
     * @param context   receiver context
     * @param errorCode bind result, 0 on success
     * @param appid     application id
     * @param userId    push user id
     * @param channelId push channel id
     * @param requestId request id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d("ibb", responseString);
        mHttpClient = HttpPostData.getInstance();
        // Only a zero error code marks the service as bound, but the ids below are stored whenever
        // both are non-empty, whatever the code.
        if (errorCode == 0) {
            BaiduServiceUtils.setBind(context, true);
        }
        // Store the ids and report them to the server
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(userId)) {
            MyApplication.channelId = channelId;
            MyApplication.userId = userId;
            AppPreference appPreference = AppPreference
                    .getAppPreference(context);
            appPreference.commitString("uid", userId);
            appPreference.commitString("cid", channelId);
            submitIdToServiceAction(channelId, userId);
            MyLog.e("tag", "channelid" + "=" + channelId + "," + "uesrid"
                    + "=" + userId);
        }
    }

    /**
     * Runs on every notifiable message, and put overwrites the same twelve keys, so repeated calls
     * leave the map unchanged. Keys are the literal text "R.raw.p_001" to "R.raw.p_012", which a
     * payload must match exactly.
     */
    private void getMusicName() {
        music_Name.put("R.raw.p_001", R.raw.p_001);
        music_Name.put("R.raw.p_002", R.raw.p_002);
        music_Name.put("R.raw.p_003", R.raw.p_003);
        music_Name.put("R.raw.p_004", R.raw.p_004);
        music_Name.put("R.raw.p_005", R.raw.p_005);
        music_Name.put("R.raw.p_006", R.raw.p_006);
        music_Name.put("R.raw.p_007", R.raw.p_007);
        music_Name.put("R.raw.p_008", R.raw.p_008);
        music_Name.put("R.raw.p_009", R.raw.p_009);
        music_Name.put("R.raw.p_010", R.raw.p_010);
        music_Name.put("R.raw.p_011", R.raw.p_011);
        music_Name.put("R.raw.p_012", R.raw.p_012);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.android.pushservice.PushMessageReceiver#onMessage(android.
     * content.Context, java.lang.String, java.lang.String)
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
    	
    	if (manager == null) {
			manager = LocalBroadcastManager.getInstance(context);
		}
        MyLog.e(TAG, "push message = " + message);
       
        if (!TextUtils.isEmpty(message)) {
			try {
				// The message body itself is the JSON. If "music", "description" or "did" is
				// missing, a JSONException drops the whole message after its stack trace is
				// printed.
				JSONObject customJson = new JSONObject(message);
				
				String myvalue = customJson.getString("music");
				
				String description = customJson.getString("description");
				String did = customJson.getString("did");
				String alarmtype = null;
				// "alarmtype" is optional, so its absence is caught and treated as null instead of
				// aborting.
				try {
					alarmtype = customJson.getString("alarmtype");
				} catch (Exception e) {
					alarmtype = null;
				}

				//开始记录
				if (MyApplication.APP_USER != null) {
                    // Writes the logged-in user's id to the same "uid" key that onBind uses for
                    // the push user id.
                    AppPreference.getAppPreference(context).commitString("uid", MyApplication.APP_USER.getId());
                }
				// Keeps a comma-separated list of alarm types per device. With "1" stored and "3"
				// incoming it becomes "1,3"; with nothing stored it becomes "3"; a type the string
				// already contains is not added.
				AppPreference alarm=AppPreference.getAppPreference(context, "AlarmPrefenrences");
				if(alarmtype!=null){
					String tempType=alarm.getString(did, "");
					if(!tempType.contains(alarmtype)){
						String parm=tempType.length()>0?","+alarmtype:alarmtype;
						tempType+=parm;
						alarm.commitString(did, tempType);
					}
				}else if(did!=null&&did.length()>12&&did.substring(6, 12).equals("4B5902")){
					alarm.commitString(did, "2");
				}
				// Sent for every parsed message, whether or not it is notifiable.
				AppMessageCenter.getInstance().sendMessage(DiscoverFragment.UPDATE_ALARM_COUNT, did);
				//结束记录
				
				
				AppPreference idPreference = AppPreference.getAppPreference(
						context, "AlarmId");
				// Gives a device a fixed id on first sight. With two devices stored, a new one
				// gets 3, and its later messages reuse 3.
				int tempID = idPreference.getInt(did, -1);
				if (tempID == -1) {
					tempID = idPreference.size() + 1;
					idPreference.commitInt(did, tempID);
				}

				// Notifications are on by default; only a stored false for "notifible"+did skips
				// the broadcast and the notification.
				if (AppPreference.getAppPreference(context).getBoolean("notifible" + did, true)) {

					Intent intent=new Intent(PUSH_ACTION);
					
					intent.putExtra("deviceid", did);
					manager.sendBroadcast(intent);
					Intent intentTarget = new Intent();
					ActivityManager activityManager = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);

					
					AppPreference.getAppPreference(context).commitString("deviceid", did);
					// 本应用没有任务在运行时列表为空 (新版本只返回本应用的任务)
					List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
					ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
					// If no task is reported or the top activity belongs to another package, the
					// PUSH_ACTION flag is stored as true.
					if (cn == null || !cn.getPackageName().equals(context.getPackageName())) {
						AppPreference.getAppPreference(context).commitBoolean(PUSH_ACTION, true);

					}
					
					// A logged-in user gets MainActivity, otherwise LoginActivity, both with the
					// same extras.
					if(MyApplication.APP_USER!=null){
						intentTarget.setClass(context.getApplicationContext(),
								MainActivity.class);
					}else{
						intentTarget.setClass(context.getApplicationContext(),LoginActivity.class);
					}
					intentTarget.putExtra("currentItem", 1);
					intentTarget.putExtra("callTags", "true");

					getMusicName();
					int sndRaw = R.raw.p_001;

					// An unknown or missing "music" value makes get return null, whose unboxing
					// throws, so the catch falls back to p_001.
					try {
						sndRaw = music_Name.get(myvalue);
					} catch (Exception e) {
						sndRaw = R.raw.p_001;
					}
					MyLog.e("tag", "tempid=" + tempID);
					// The description serves as both title and text, and tempID is passed as the
					// notification id.
					NotificationTools.sendNotification(context, intentTarget,
							description, description, sndRaw, tempID);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.android.pushservice.PushMessageReceiver#onNotificationClicked(
     * android.content.Context, java.lang.String, java.lang.String,
     * java.lang.String)
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {

        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // A missing "id" key throws JSONException, which is caught and printed; otherwise
                // the id is only logged.
                String ID = (String) customJson.get("id");
                MyLog.e("MyPushMessageReceiver",
                        "99999999999999999999999999999===" + ID);
                if (!TextUtils.isEmpty(ID)) {

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
      
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.baidu.android.pushservice.PushMessageReceiver#
     * onNotificationArrived(android.content.Context, java.lang.String,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                      String customContentString) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.baidu.android.pushservice.PushMessageReceiver#onSetTags(android.content
     * .Context, int, java.util.List, java.util.List, java.lang.String)
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    	
    }

    /*
     * @see
     * com.baidu.android.pushservice.PushMessageReceiver#onDelTags(android.content
     * .Context, int, java.util.List, java.util.List, java.lang.String)
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    	
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.baidu.android.pushservice.PushMessageReceiver#onListTags(android.content
     * .Context, int, java.util.List, java.lang.String)
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    	
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.baidu.android.pushservice.PushMessageReceiver#onUnbind(android.content
     * .Context, int, java.lang.String)
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);
        // Only a successful unbind clears the bind flag.
        if (errorCode == 0) {
            BaiduServiceUtils.setBind(context, false);
        }
    }

    private void submitIdToServiceAction(String channelId, String userId){

        // The upload needs the app's own user id, so nothing is sent while nobody is logged in.
        String UID = MyApplication.APP_USER != null ? MyApplication.APP_USER.getId() : null;
        if(UID != null && !TextUtils.isEmpty(UID)){
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", UID);
            map.put("uid", userId);
            map.put("cid", channelId);
            // The request is asynchronous; its callback logs a success response and ignores
            // failures.
            mHttpClient.asyncUploadStr(Config.host_setBaiduUserChannel, ParamsUtils.toPostStr(map), setBaiduUserChannelCallBack);
        }

    }

    private HttpRequestResultCallback setBaiduUserChannelCallBack = new HttpRequestResultCallback() {
        @Override
        public void requestSuccess(String urlStr, String resultStr) {
            MyLog.e("resultStr","============="+resultStr+"-----------");
        }

        @Override
        public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {

        }
    };

}

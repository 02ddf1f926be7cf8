/*
 * Listens on the shared socket client for three commands and turns them into notifications,
 * toasts, stored chat messages and a device-list HTTP request. Socket and HTTP callbacks only
 * build a Message and post it to the handler, which does the UI work. A CMD_DESPOSE payload
 * carries a "dev" sequence that starts getDeviceListAction. That request's callback groups devices
 * by type and posts DEVICEINFO back to the same handler. onCreate registers the listener, and
 * onDestroy removes it and then closes the client.
 */
package com.brivelor.ibb.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MessageBean;
import com.brivelor.ibb.bean.NotifiyUpdate;
import com.brivelor.ibb.db.DaoHelper;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.socket.IbbSocketClient;
import com.brivelor.ibb.socket.IbbSocketMessageListener;
import com.brivelor.ibb.tools.DateFormatTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.NotificationTools;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PushRefrashDeviceService extends Service implements IbbSocketMessageListener {

	public static final String TAG = "PushRefrashDeviceService";
	public static final int MSG_RESPONSE = 20400;
	/**
	 * Codes 1 to 8 equal the server's notification type strings "1" to "8" that onRecevice maps.
	 * All handler codes share msg.arg1, so every value must stay distinct from FAIL, DEVICEINFO,
	 * NODEVICE, REC_GMSG, REC_FMSG and MSG_RESPONSE.
	 */
	public static final int NOTIFY_CONTENT = 1;
	public static final int NOTIFY_COMENT = 2;
	public static final int NOTIFY_CCOMENT = 3;
	public static final int NOTIFY_ZHAN = 4;
	public static final int NOTIFY_NEWFRIEND = 5;
	public static final int NOTIFY_NEWGROUP=6;
	public static final int NOTIFY_GROUPMEMBER_ADD=7;
	public static final int NOTIFY_GROUPMEMBER_OUT=8;
	/**
	 * This code goes to AppMessageCenter, not to the local handler.
	 */
	public static final int REC_MSG=10584;//好友群聊总消息
	public static final int REC_GMSG=4452;//群消息
	public static final int REC_FMSG=4414;//好友消息
	
	private IbbSocketClient socketClient;

	private HttpPostData mHttpClient;
	private DaoHelper<MessageBean> msgDao;
	
	private static final int FAIL=1001;
	private static final int DEVICEINFO=1002;
	private static final int NODEVICE=1003;
	/**
	 * Holds the last device map posted as DEVICEINFO. It is written only inside the handler.
	 */
	private HashMap<String, ArrayList<DiscoverListBean>> allDeviceItems;
	/**
	 * 手机是否接收消息
	 */
	public static boolean REC_FLAG=true;//接收
	/**
	 * The keys are group or user ids that have already produced a notification, each mapped to
	 * itself. A later message from the same id posts nothing while its key remains. The map is
	 * static, so it outlives a single service instance.
	 */
	public static Map<String,String> REC_IDMAP=new HashMap<>();
	
	/**
	 * Each device is tagged with the JSON key it came from. getsendNotificationStr builds text
	 * only for TYPE_CALL.
	 */
	public static final String TYPE_LOC = "lc";
	public static final String TYPE_CALL="call";
	public static final String TYPE_SLP="slp";
	public static final String TYPE_CAM="cam";
	
	@Override
    public void onCreate() {
        super.onCreate();
        MyLog.d(TAG, "--------------------");
		socketClient = IbbSocketClient.getInstance();
		// The socket client passes this listener only the commands accepted by supportCommand.
		socketClient.addSocketMessageListener(this);
		mHttpClient = HttpPostData.getInstance();
		// The DAO persists every chat message received with CMD_RECEIVE.
		msgDao = new DaoHelper<MessageBean>(this, MessageBean.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (socketClient != null) {
            // The listener is removed before the client is closed, so no callback reaches a
            // destroyed service.
            socketClient.removeSocketMessageListener(this);
            socketClient.closeSocketClent();
        }
        
    }

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is used only in started form; binding is not supported.
		return null;
	}

	/**
	 * The handler is created on the thread that constructs the service and uses that thread's
	 * looper. Socket and HTTP callbacks post here, so Toasts and notifications run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Dispatch uses arg1, not what, so every sender must set arg1. Codes with no case,
			// including 0, fall through to super.handleMessage and do nothing.
			switch (msg.arg1)
			{
			case NOTIFY_CONTENT://文章动态提醒
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "好友文章提醒","你的好友有新文章更新！");
				break;
			case NOTIFY_COMENT://文章评论提醒
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "文章动态提醒","你的文章有新评论！");
				break;
				
				
			case NOTIFY_CCOMENT://关注评论提醒
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "文章动态提醒","你关注的文章有新评论！");
				break;
				
			case NOTIFY_ZHAN://文章被点赞
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "文章动态提醒","你的文章被赞了");
				break;
			case NOTIFY_NEWFRIEND:
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "好友提醒","你有一位新好友！");
				break;
			case NOTIFY_NEWGROUP:
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "群组提醒","你被添加到一个新群组里面！");
				break;
			case NOTIFY_GROUPMEMBER_ADD:
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "添加提醒","你被添加进一个新群");
				break;
			case NOTIFY_GROUPMEMBER_OUT:
				NotificationTools.sendNotification(PushRefrashDeviceService.this, new Intent(), "删除提醒","你被移出群");
				break;
			case FAIL:
				Toast.makeText(PushRefrashDeviceService.this, "获取数据失败！", Toast.LENGTH_LONG).show();
				break;
			case DEVICEINFO:
				// The "all" key is always present, because requestSuccess puts it before posting
				// DEVICEINFO.
				allDeviceItems = (HashMap<String, ArrayList<DiscoverListBean>>) msg.obj;
				ArrayList<DiscoverListBean> all=allDeviceItems.get("all");
				int size=all.size();
				// A notification is sent only when exactly one device came back. For example, one
				// lc device and one call device give size 2, and nothing is shown.
				if(size==1){
				String notify="";
					DiscoverListBean bean=all.get(size-1);
					notify=getsendNotificationStr(bean);
					Intent intentTarget=new Intent(PushRefrashDeviceService.this, MainActivity.class);
					intentTarget.putExtra("currentItem", 2);
					// NEW_TASK is needed to start an activity from a Service context. CLEAR_TOP
					// reuses an existing MainActivity instead of stacking another.
					intentTarget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					NotificationTools.sendNotification(PushRefrashDeviceService.this, intentTarget, "呼叫消息", notify);
				}
				
				break;
			case NODEVICE:
				Toast.makeText(PushRefrashDeviceService.this, "暂时没获取到设备信息！", Toast.LENGTH_LONG).show();
				break;
			case REC_FMSG:
				// REC_FLAG is read when the message is handled, not when the socket received it.
				if(REC_FLAG){
					Intent fIntent = new Intent(PushRefrashDeviceService.this,MainActivity.class);
					fIntent.putExtra("currentItem", 3);
					fIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					 NotificationTools.sendNotification(PushRefrashDeviceService.this, fIntent, "好友消息", "" + msg.obj);
			}
				break;
			case REC_GMSG:if(REC_FLAG){
				Intent gIntent = new Intent(PushRefrashDeviceService.this,MainActivity.class);
			gIntent.putExtra("currentItem", 3);
			gIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				NotificationTools.sendNotification(PushRefrashDeviceService.this, gIntent, "群聊消息", "" + msg.obj);
				}
				break;
			case MSG_RESPONSE:
				String resultStr = (String) msg.obj;
				JSONTokener jsonParser = new JSONTokener(resultStr);

				try {
					JSONObject jo = (JSONObject) jsonParser.nextValue();
					// getString throws when "dev" is absent; the catch below logs the error, and
					// no request is made.
					String dev = jo.getString("dev");
					
					if(dev!=null&&!TextUtils.isEmpty(dev)){
						getDeviceListAction(dev);
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage());
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRecevice(Object result, short cmd) {
		MyLog.d("tag", "result=" + result + "\ncmd=" + cmd);
		if (cmd == IbbSocketClient.CMD_DESPOSE) {
			Message msg = new Message();
			msg.arg1 = MSG_RESPONSE;
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (cmd == IbbSocketClient.CMD_RECEIVE) {
			String str = "" + result;
			
			try {
				MessageBean msg=JSON.parseObject(str,MessageBean.class);
				if(msg!=null){
					AppMessageCenter.getInstance().sendMessage(REC_MSG, msg);
				}
				
				// A message with a group id counts as a group message; the uid branch below runs
				// only when gid is empty or the literal "null". For example, gid "g1" with uid
				// "u1" notifies once, keyed on "g1".
				String gid=msg.getGid();
				String uid=msg.getUid();
				if(!TextUtils.isEmpty(gid)&&!gid.equals("null")){
					if(!REC_IDMAP.containsKey(gid)){
						REC_IDMAP.put(gid, gid);
						Message hmsg=new Message();
						hmsg.arg1=REC_GMSG;
						hmsg.obj=msg.getMsg();
						handler.sendMessage(hmsg);
					}
				}
				if((TextUtils.isEmpty(gid)||gid.equals("null"))&&!TextUtils.isEmpty(uid)&&!uid.equals("null")){
					if(!REC_IDMAP.containsKey(uid)){
						REC_IDMAP.put(uid, uid);
						Message hmsg=new Message();
						hmsg.arg1=REC_FMSG;
						hmsg.obj=msg.getMsg();
						handler.sendMessage(hmsg);
					}
				}
				
				// The message is stored whether or not a notification was posted.
				msgDao.createOrUpdate(msg);
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage());
			}
		}else if(cmd==IbbSocketClient.CMD_NOTIFIYUPDATE){
			String str = "" + result;
			try {
				
				NotifiyUpdate notifiy=JSON.parseObject(str, NotifiyUpdate.class);
				String type=notifiy.getTy();
				MyLog.i(TAG, notifiy.toString());
				Message msg = new Message();
				// An unrecognised type leaves arg1 at 0, so the handler ignores the message. A
				// null type throws here, and the exception is logged.
				if(type.equals("1")){
					msg.arg1=NOTIFY_CONTENT;
				}else if(type.equals("2")){
					msg.arg1=NOTIFY_COMENT;
				}else if(type.equals("3")){
					msg.arg1=NOTIFY_CCOMENT;
				}else if(type.equals("7")){
					msg.arg1=NOTIFY_GROUPMEMBER_ADD;
				}else if(type.equals("8")){
					msg.arg1=NOTIFY_GROUPMEMBER_OUT;
				}else if(type.equals("5")){
					msg.arg1=NOTIFY_NEWFRIEND;
				}else if(type.equals("6")){
					msg.arg1=NOTIFY_NEWGROUP;
				}else if(type.equals("4")){
					msg.arg1=NOTIFY_ZHAN;
				}
				handler.sendMessage(msg);
				}catch (Exception e) {
				MyLog.e(TAG, e.toString());
			}
		}
	}
	@Override
	public boolean supportCommand(short cmd) {
		return (cmd == IbbSocketClient.CMD_DESPOSE || cmd == IbbSocketClient.CMD_RECEIVE||cmd==IbbSocketClient.CMD_NOTIFIYUPDATE);
	}

	/**
	 * Socket failures are ignored.
	 */
	@Override
	public void onFail(short cmd, String errInfo) {

	}

	/**
	 * The response is parsed only when "z" is 1. Each of lc, call, slp and cam is parsed into a
	 * per-type list, and every device is also appended to "all" in that key order. getString
	 * throws when any of the four keys is absent, so that response ends in the catch block and
	 * posts FAIL.
	 */
	HttpRequestResultCallback getDeviceInfoCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			// One Message is filled on whichever path is taken and posted once.
			Message msg = new Message();
			ArrayList<DiscoverListBean> deviceItems=new ArrayList<>();
			HashMap<String, ArrayList<DiscoverListBean>> devices=new HashMap<String, ArrayList<DiscoverListBean>>();
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				int z = jo.getInt("z");
				if (z == 1) {
					String lc=jo.getString("lc");
					if(!TextUtils.isEmpty(lc)){
						List<DiscoverListBean> locDeviceItems=JSON.parseArray(lc,DiscoverListBean.class);
						ArrayList<DiscoverListBean> lcs=new ArrayList<>();
						for(DiscoverListBean lcBean:locDeviceItems){
							lcBean.setDeviceType(TYPE_LOC);
							deviceItems.add(lcBean);
							lcs.add(lcBean);
						}
						devices.put("lc", lcs);
					}
					String call=jo.getString("call");
					if(!TextUtils.isEmpty(call)){
						List<DiscoverListBean> callDeviceItems=JSON.parseArray(call,DiscoverListBean.class);
						ArrayList<DiscoverListBean> calls=new ArrayList<>();
						for(DiscoverListBean callBean:callDeviceItems){
							callBean.setDeviceType(TYPE_CALL);
							deviceItems.add(callBean);
							calls.add(callBean);
						}
						devices.put("call", calls);
					}
					String slp=jo.getString("slp");
					if(!TextUtils.isEmpty(slp)){
						List<DiscoverListBean> slpDeviceItems=JSON.parseArray(slp,DiscoverListBean.class);
						ArrayList<DiscoverListBean> slps=new ArrayList<>();
						for(DiscoverListBean slpBean:slpDeviceItems){
							slpBean.setDeviceType(TYPE_SLP);
							deviceItems.add(slpBean);
							slps.add(slpBean);
						}
						devices.put("slp", slps);
					}
					String cam=jo.getString("cam");
					if(!TextUtils.isEmpty(cam)){
						List<DiscoverListBean> camDeviceItems=JSON.parseArray(cam,DiscoverListBean.class);
						ArrayList<DiscoverListBean> cams=new ArrayList<>();
						for(DiscoverListBean camBean:camDeviceItems){
							camBean.setDeviceType(TYPE_CAM);
							deviceItems.add(camBean);
							cams.add(camBean);
						}
						devices.put("cam", cams);
					}
					devices.put("all", deviceItems);
					msg.arg1 = DEVICEINFO;
					msg.obj=devices;
					handler.sendMessage(msg);

				} else {
					msg.arg1 = FAIL;
					handler.sendMessage(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				msg.arg1 = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			// On a transport or HTTP failure, the failure is logged and FAIL is posted, which
			// shows the toast.
			MyLog.e("FindFragment ", "errCode == " + errCode
					+ " httpResponseCode=== " + httpResponseCode
					+ "  errMsg===" + errMsg);
			Message msg = new Message();
			msg.arg1 = FAIL;
			handler.sendMessage(msg);
		}

	};

	/**
	 * When no user is logged in, no request is made and no message is posted. The request posts
	 * the user id and the "dev" sequence, and its reply goes to getDeviceInfoCallBack.
	 */
	private void getDeviceListAction(String seq) {
		if (MyApplication.APP_USER != null) {
			String UID = MyApplication.APP_USER.getId();
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("seq",seq);
			mHttpClient.asyncUploadStr(Config.host_getDevicesInfo, ParamsUtils.toPostStr(map),
					getDeviceInfoCallBack);
		}
	}

		/**
		 * Text is built only for call devices with status 2, 3 or 4; status 1, other statuses and
		 * other types return an empty string. The name falls back from unm to uat to uid.
		 * Long.valueOf throws on non-numeric tm text, and this method does not catch it.
		 */
		private String getsendNotificationStr(DiscoverListBean bean){
		StringBuilder buidler=new StringBuilder();
		String type=bean.getDeviceType();
		String deviceName=bean.getNm();
		String time=bean.getTm();
		String tm="";
				if(time!=null&&!TextUtils.isEmpty(time)){
					tm=DateFormatTools.toDateString(Long.valueOf(time));
				}
		String uid=bean.getUid();
		String uat=bean.getUat();
		String unm=bean.getUnm();
		String name;
		if(!TextUtils.isEmpty(unm)){
			name=unm;
		}else if(!TextUtils.isEmpty(uat)){
			name=uat;
		}else{
			name=uid;
		}
		
		if(TYPE_CALL.equals(type)){
			int status=bean.getSt();
			if(1==status){
			}else
			if(2==status){
				buidler.append(deviceName).append(" 正在呼叫中！   ").append(tm);
			}else if(3==status){
				buidler.append(name).append("  正在处理   ").append(deviceName).append(" "+tm).append(" 的呼叫！");
			}else if(4==status){
				buidler.append(name).append("  已处理完成  ").append(deviceName).append(" "+tm).append(" 的呼叫！");
				
			}
		}
		
		return buidler.toString();
	}

}

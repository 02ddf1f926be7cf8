/*
 * Loads the discover page's device list and a separate ad list for the logged-in user, reporting
 * devices through a DataSourceCallBack and failures through a toast. getDeviceListAction posts the
 * user id. getDeviceInfoCallBack reads four typed arrays from the reply, tags each item with its
 * type, joins them into adapterDatas and hands that same list to callBack. Failures and a z other
 * than 1 go through handler, which shows the toast. handler also re-runs the device request on
 * Refresh and reorders the "all" list of a map on DEVICEINFO.
 */
package com.brivelor.ibb.datas;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.HiYoADBean;
import com.brivelor.ibb.bean.SpeechInfoBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

//获取发现页数据
public class GetDiscoverData {
	/**
	 * When handler receives this what-code, it calls getDeviceListAction again.
	 */
	public final static int Refresh = 1000;
	private static final int FAIL = 1001;
	private static final int DEVICEINFO = 1002;
	private static final int NODEVICE = 1003;
	private static final int GETADSUCCESS = 10085;
	private static final int GETADFAIL = 10086;

	/**
	 * TYPE_VOI, TYPE_CALL, TYPE_SLP and TYPE_CAM are read as keys of the device-list reply. Each
	 * key is also stored on its items through setDeviceType, so the one mixed list keeps each
	 * item's kind.
	 */
	public static final String TYPE_VOI = "voi";//声纹警报
	public static final String TYPE_LOC = "lc";//地理围栏警报
	public static final String TYPE_CALL = "call";//呼吸报警信息
	public static final String TYPE_SLP = "slp";//睡眠状态警报
	public static final String TYPE_CAM = "cam";//人脸摄像头
	
	private HttpPostData mHttpClient;
	private Context context;
	private DataSourceCallBack callBack;
	/**
	 * Holds the last list built from a device-list reply or taken from a DEVICEINFO map; each time
	 * it is replaced as a whole, never merged.
	 */
	private ArrayList<DiscoverListBean> adapterDatas = new ArrayList<DiscoverListBean>();
	/**
	 * Set from a DEVICEINFO message; its "all" entry is the list that handler reorders in place.
	 */
	private HashMap<String, ArrayList<DiscoverListBean>> allDeviceItems;
	
	public GetDiscoverData(Context context) {
		this.context = context;
		mHttpClient = HttpPostData.getInstance();
	}

	/**
	 * No request is made without a logged-in user id.
	 */
	public void getDeviceListAction() {
		if(MyApplication.APP_USER != null){
			final String UID = MyApplication.APP_USER.getId();
			if(UID != null){
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", UID);
				mHttpClient.asyncUploadStr(Config.host_getDevicesInfo, ParamsUtils.toPostStr(map),
						getDeviceInfoCallBack);
			}
		}
	}
	
	HttpRequestResultCallback getDeviceInfoCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {

			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			ArrayList<DiscoverListBean> deviceItems = new ArrayList<DiscoverListBean>();
			try {
				// If the reply is not a JSON object, or z or any of the four type keys is missing,
				// the code throws. The catch below then posts FAIL, just as a z other than 1 does.
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				final int z = jo.getInt("z");
				ArrayList<DiscoverListBean> calls,speechs,slps,cams;
				if (z == 1) {
					// The voi array is parsed as SpeechInfoBean but walked as DiscoverListBean.
					// This compiles only because SpeechInfoBean is assignable to DiscoverListBean.
					String speech = jo.getString(TYPE_VOI);
					if (!TextUtils.isEmpty(speech)) {
						List<SpeechInfoBean> speechDeviceItems = JSON.parseArray(
								speech, SpeechInfoBean.class);
						speechs = new ArrayList<DiscoverListBean>();
						for(DiscoverListBean speechBean:speechDeviceItems){
							speechBean.setDeviceType(TYPE_VOI);
							deviceItems.add(speechBean);
							speechs.add(speechBean);
						}
					}
					String call = jo.getString(TYPE_CALL);
					if (!TextUtils.isEmpty(call)) {
						List<DiscoverListBean> callDeviceItems = JSON.parseArray(
								call, DiscoverListBean.class);
						calls = new ArrayList<DiscoverListBean>();
						for(DiscoverListBean callBean:callDeviceItems){
							callBean.setDeviceType(TYPE_CALL);
							deviceItems.add(callBean);
							calls.add(callBean);
						}
					}
					String slp = jo.getString(TYPE_SLP);
					if (!TextUtils.isEmpty(slp)) {
						List<DiscoverListBean> slpDeviceItems = JSON.parseArray(
								slp, DiscoverListBean.class);
						slps = new ArrayList<DiscoverListBean>();
						for(DiscoverListBean slpBean:slpDeviceItems){
							slpBean.setDeviceType(TYPE_SLP);
							deviceItems.add(slpBean);
							slps.add(slpBean);
						}
					}
					String cam = jo.getString(TYPE_CAM);
					if (!TextUtils.isEmpty(cam)) {
						List<DiscoverListBean> camDeviceItems = JSON.parseArray(
								cam, DiscoverListBean.class);
						cams = new ArrayList<DiscoverListBean>();
						for(DiscoverListBean camBean:camDeviceItems){
							camBean.setDeviceType(TYPE_CAM);
							deviceItems.add(camBean);
							cams.add(camBean);
						}
					}
					// The order of the combined list is fixed by the steps above: all voi items,
					// then call, slp and cam. For example, 2 voi items and 1 cam item give [voi,
					// voi, cam]. This same list object is what callBack receives.
					adapterDatas = deviceItems;
					MyLog.e("tag",deviceItems.size()+"");
					// The list is delivered even when it is empty.
					if(callBack != null){
						callBack.dataCallBack(deviceItems);
					}
				} else {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};
	
	public void getHiYoAdAction(){
		if(MyApplication.APP_USER != null){
			final String UID = MyApplication.APP_USER.getId();
			if(UID != null){
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", UID);
				mHttpClient.asyncUploadStr(Config.host_getHiYoAd, ParamsUtils.toPostStr(map),
						getGetHiYoAdCallBack);
			}
		}
	}
	
	HttpRequestResultCallback getGetHiYoAdCallBack = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("FindFragment", "==================findFragment======"+resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				int z = jo.getInt("z");
				// With z of 1, an empty li sends nothing. A parsed list is posted as GETADSUCCESS
				// with the list in msg.obj.
				if(z == 1){
					String li = jo.getString("li");
					if (!TextUtils.isEmpty(li)) {
						List<HiYoADBean> locDeviceItems = JSON.parseArray(li,
								HiYoADBean.class);
							msg.what = GETADSUCCESS;
							msg.obj = locDeviceItems;
							handler.sendMessage(msg);
					}
				}else{
					msg.what = GETADFAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = GETADFAIL;
				handler.sendMessage(msg);
			}
			
		}

		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			// A failed ad request posts FAIL, so it shows the same toast as a failed device-list
			// request.
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};

	public DataSourceCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DataSourceCallBack callBack) {
		this.callBack = callBack;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Refresh:
				getDeviceListAction();
				break;
			case FAIL:
				// Uses the context given to the constructor.
				Toast.makeText(context, "Get data failed！", Toast.LENGTH_LONG).show();
				break;
			case DEVICEINFO:
				allDeviceItems = (HashMap<String, ArrayList<DiscoverListBean>>) msg.obj;
				adapterDatas = allDeviceItems.get("all");
				// A missing or empty "all" list switches to requesting ads and returns before the
				// reordering loop.
				if(adapterDatas == null || adapterDatas.size() <= 0){
					getHiYoAdAction();
					return;
				}
				// move items with status 2 to the front
				int key = 0;
				// key marks the next front slot. Statuses [a1,b2,c1,d2]: at i=1, slots 1 and 0
				// swap, giving [b2,a1,c1,d2] and key=1. At i=3, slots 3 and 1 swap, giving
				// [b2,d2,c1,a1]. Status-2 items keep their relative order, but the others can be
				// reshuffled. The list is changed in place, and it is the same object stored in
				// the map.
				for(int i=0;i<adapterDatas.size();i++){
					if(2 == adapterDatas.get(i).getSt()){
						Collections.swap(adapterDatas, i, key);
						key++;
					}
				}
				break;
			
				case GETADSUCCESS:
					List<HiYoADBean> locDeviceItems = (List<HiYoADBean>) msg.obj;
					if(locDeviceItems != null && locDeviceItems.size() > 0){
						
					}
					break;
			}
		}
	};
	
	/**
	 * Receives the combined list from getDeviceInfoCallBack, which is the same object assigned to
	 * adapterDatas.
	 */
	public interface DataSourceCallBack{
		void dataCallBack(ArrayList<DiscoverListBean> devices);
	}
}

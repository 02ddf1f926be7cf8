/*
 * Fetches sleep data for one device of the logged-in user from three endpoints and reports through
 * a DataSourceSleepCallBack. getSleepDetailAction and getSleepInfosAction both post a device and a
 * time window. Their parsed lists, of SleepDetailBean and SleepInfoBean, both arrive through
 * dataSleepCallBack, whose List<?> parameter leaves the element type for the listener to handle.
 * getLastSleepAction builds a single SleepInfoBean from top-level reply fields and delivers it, or
 * null, through lastSleepCallBack. Request failures, and some statuses, are posted to handler as
 * what-codes.
 */
package com.brivelor.ibb.datas;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.SleepDetailBean;
import com.brivelor.ibb.bean.SleepInfoBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetSleepInfoData {
	private HttpPostData mHttpClient;
	private Context context;
	private DataSourceSleepCallBack callBack;
	private static final int SLEEPDEVICEINFO = 10011;
	private static final int NODEVICEINFO = 10012;
	private static final int FAIL = 10013;

	public GetSleepInfoData(Context context) {
		this.context = context;
		mHttpClient = HttpPostData.getInstance();
	}

	/**
	 * APP_USER is read without a null check, so a user must be logged in before this is called.
	 * did, st and et are always put in the map, null included.
	 */
	public void getSleepDetailAction(String did, String st,String et) {
		final String UID = MyApplication.APP_USER.getId();
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("did", did);
			map.put("st", st);
			map.put("et", et);
			mHttpClient.asyncUploadStr(Config.host_getSleepDetailInfo,
					ParamsUtils.toPostStr(map),
					getSleepDetailInfoCallBack);
			
			
		}

	}
	HttpRequestResultCallback getSleepDetailInfoCallBack = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("ibb","=========++++++++++第一次进入，获取数据++++++++==========="+resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			List<SleepDetailBean> sleepLists = null;
			Message msg = new Message();
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				final int z = jo.getInt("z");
				if(z == 1){
					// The list is read from the key Li, with a capital L. A z other than 1 posts
					// FAIL.
					String liStr = jo.getString("Li");
					if (!TextUtils.isEmpty(liStr)) {
						sleepLists = JSON.parseArray(
								liStr, SleepDetailBean.class);
					}
					// Only a null list, which comes from a missing or empty Li string, yields
					// NODEVICEINFO; any parsed list goes to the callback.
					if(sleepLists != null){
						if(callBack != null){
							callBack.dataSleepCallBack(sleepLists);
						}
					}else{
						msg.what = NODEVICEINFO;
						handler.sendMessage(msg);
					}
				}else{
					
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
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
	
	/**
	 * dataSleepCallBack receives lists from both the detail request and the summary request.
	 * lastSleepCallBack receives null when the last-sleep reply's z is not 1.
	 */
	public interface DataSourceSleepCallBack {
		void dataSleepCallBack(List<?> sleeps);
		void lastSleepCallBack(SleepInfoBean sleepInfo);
	}

	public DataSourceSleepCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DataSourceSleepCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Bound to the looper of the thread that constructs this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	};
	
	//获取睡眠信息,并不是详细图形信息，只是简要信息
	public void getSleepInfosAction(String did, String st,String et) {
		// The user key here is uid rather than id, and moment is always minute.
		final String UID = MyApplication.APP_USER.getId();
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", UID);
			map.put("did", did);
			map.put("moment", "minute");
			map.put("st", st);
			map.put("et", et);
			mHttpClient.asyncUploadStr(Config.host_getSleepInfos,
					ParamsUtils.toPostStr(map),
					getSleepInfosCallBack);
		}
	}
	HttpRequestResultCallback getSleepInfosCallBack = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			List<SleepInfoBean> sleepLists = null;
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				final int z = jo.getInt("z");
				MyLog.e("tag",resultStr );
				// A z other than 1, an empty Li or a parse error produces no callback and no
				// handler message.
				if(z == 1){
					String liStr = jo.getString("Li");
					if (!TextUtils.isEmpty(liStr)) {
						sleepLists = JSON.parseArray(
								liStr, SleepInfoBean.class);
					}
					if(sleepLists != null){
						if(callBack != null){
							callBack.dataSleepCallBack(sleepLists);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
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

	
	//最后一次睡眠数据
	public void getLastSleepAction(String did) {
		// The did argument is sent under the key seq, and no time window is sent.
		final String UID = MyApplication.APP_USER.getId();
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", UID);
			map.put("seq", did);
			mHttpClient.asyncUploadStr(Config.host_getLastSleep,
					ParamsUtils.toPostStr(map),
					getLastSleepCallBack);
		}
	}
	HttpRequestResultCallback getLastSleepCallBack = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			JSONTokener jsonParser = new JSONTokener(resultStr);
			SleepInfoBean tmpsleepInfo;
			MyLog.e("tag",resultStr );
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				final int z = jo.getInt("z");
				if(z == 1){
					// The bean is built from top-level fields, not from a list: bre goes into
					// setBr, and hit, devst and tm are copied by their own setters. If any of them
					// is missing, getString throws into the catch and no callback fires.
					tmpsleepInfo = new SleepInfoBean();
					tmpsleepInfo.setBr(jo.getString("bre"));
					tmpsleepInfo.setHit(jo.getString("hit"));
					tmpsleepInfo.setDevst(jo.getString("devst"));
					tmpsleepInfo.setTm(jo.getString("tm"));
					if(tmpsleepInfo != null){
						if(callBack != null){
							callBack.lastSleepCallBack(tmpsleepInfo);
						}
					}
				}else if(callBack != null){
					callBack.lastSleepCallBack(null);// 还没有睡眠数据
				}
			} catch (Exception e) {
				e.printStackTrace();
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
	
}

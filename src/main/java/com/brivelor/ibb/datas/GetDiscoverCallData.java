/*
 * Requests a device's call detail records for the logged-in user, optionally limited by st and et,
 * and hands the parsed list to a registered DataSourceCallBack. getCallDetailAction builds the
 * post parameters and starts an asynchronous request. getDeviceDetailInfoCallBack reads the z
 * status with org.json and parses the li array with fastjson. A non-empty list goes straight to
 * callBack, while an empty list, a z other than 1 or a failed request is posted to handler as a
 * what-code. setCallBack has to be called before the reply arrives, or the list is discarded.
 */
package com.brivelor.ibb.datas;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.CallDetailBean;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 呼吸检测信息
 */
public class GetDiscoverCallData {
	private HttpPostData mHttpClient;
	private Context context;
	private DataSourceCallBack callBack;
	private static final String TAG = "CallDetailData";
	private static final int CALLDEVICEINFO = 10011;
	private static final int NODEVICEINFO = 10012;
	private static final int FAIL = 10013;

	
	public GetDiscoverCallData(Context context) {
		this.context = context;
		mHttpClient = HttpPostData.getInstance();
	}

	/**
	 * Nothing is sent when there is no logged-in user or its id is null, so no callback fires at
	 * all in that case. did is always put in the map, even when null, but st and et are added only
	 * when non-empty; otherwise those keys are left out of the request.
	 */
	public void getCallDetailAction(String st,String et,String did){
		if(MyApplication.APP_USER != null){
			final String UID = MyApplication.APP_USER.getId();
			if(UID != null){
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", UID);
				map.put("did", did);
				if (st!=null && st instanceof String && st.length() > 0) {
					map.put("st", st);
				}
				if (et!=null && et instanceof String && et.length() > 0) {
					map.put("et", et);
				}
				mHttpClient.asyncUploadStr(Config.host_getDevicesDetailInfo, ParamsUtils.toPostStr(map), getDeviceDetailInfoCallBack);
			}
		}
	}

	HttpRequestResultCallback getDeviceDetailInfoCallBack = new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			// A reply that is not a JSON object makes the cast throw, and so does a missing z or
			// li key. The catch below only prints the stack trace.
			JSONTokener jsonParser = new JSONTokener(resultStr);
			ArrayList<CallDetailBean> callDetailBeanLists = null;
			Message msg = new Message();
			try {
				JSONObject jo = (JSONObject) jsonParser.nextValue();
				int z = jo.getInt("z");
				// A z of 1 takes the success path; any other value posts FAIL.
				if(z == 1){
					String li = jo.getString("li");
					if (!TextUtils.isEmpty(li)) {
						callDetailBeanLists = (ArrayList<CallDetailBean>) JSON.parseArray(
								li, CallDetailBean.class);
					}
					// A missing or empty li string leaves the list null, so it ends up as
					// NODEVICEINFO just like an empty array.
					if(callDetailBeanLists == null || callDetailBeanLists.size() <=0){
						msg.what = NODEVICEINFO;
						handler.sendMessage(msg);
					}else{
						// With no callback registered, the parsed list is discarded.
						if(callBack != null){
							callBack.dataCallBack(callDetailBeanLists);
						}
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
			MyLog.d("ibb", urlStr+"=========++++++++++urlStr++++++++==========="+ errMsg+"========="+httpResponseCode);
			Message msg = new Message();
			msg.what = FAIL;
			handler.sendMessage(msg);
		}
	};
	
	public interface DataSourceCallBack{
		void dataCallBack(ArrayList<CallDetailBean> callDetailBeans);
	}
	
	public DataSourceCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(DataSourceCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Built with no looper argument, so it binds to the looper of the thread that constructs this
	 * object, and its messages are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	};
}

/*
 * Sends a request to add a device. The form holds the user id, the optional device seq, dnm and
 * vc, and no files are sent. The server's JSON field "z" is turned into a message code, and a
 * Handler acts on it. On success the Handler stores the bean in the shared device list, shows a
 * toast, opens MainActivity and finishes the current activity. Other codes show an error toast. An
 * optional callBack hears "success" or "fail" from the upload callback before the Handler runs.
 */
package com.brivelor.ibb.datas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.LoginActivity;
import com.brivelor.ibb.activity.MainActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.brivelor.ibb.tools.MyLog;
import com.mivevel.ibb.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("HandlerLeak")
public class AttentionDeviceData{
	private static final int SUCCESS = 10011;
	private static final int NODEVICEINFO = 10012;
	private static final int FAIL = 10013;
	private static final int EXIST = 10014;
	private HttpPostFiles mHttpPostFiles;
	private Activity context;
	private DataSourceAttentionCallBack callBack;
	DiscoverListBean bean;
	public static final String TAG = "AttentionDeviceData";
	public AttentionDeviceData(Activity context) {
		this.context = context;
		mHttpPostFiles = HttpPostFiles.getInstance();
	
	}
	/**
	 * The path is used only as a gate. An empty path or an existing file sends the request, but a
	 * non-empty path to a missing file sends nothing and gives no feedback. The path itself is
	 * never uploaded.
	 */
	public void modifyDeviceAction(String  url,String did,String dnm,String vc) {
		String UID = MyApplication.APP_USER.getId();
		if("".equals(url)){
			getAction(UID,did,url,dnm,vc);
		} else {
			File file = new File(url);
			if (file.exists()) {
				getAction(UID,did,url,dnm,vc);
			}
		}
	}
	
	/**
	 * The bean is kept in the field and added to the shared lists on success. It is not cleared
	 * afterwards, so a later call through the other overload would add it again.
	 */
	public void modifyDeviceAction(String  url, String did,String dnm,String vc,DiscoverListBean bean) {
		String UID = MyApplication.APP_USER.getId();
		this.bean = bean;
		if("".equals(url)){
			getAction(UID,did,url,dnm,vc);
		} else {
			File file = new File(url);
			if (file.exists()) {
				getAction(UID,did,url,dnm,vc);
			}
		}
	}
	
	private void getAction(String UID,String did,String url,String dnm,String vc){
		// With no logged-in user id, no request is made. A toast is shown and the login screen is
		// opened instead.
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID + "");
			// seq is left out when did is null, empty or the literal text "null", so the server
			// receives no seq key at all.
			if(did != null && !"".equals(did) && !"null".equals(did)){
				map.put("seq", did);
			}
			
			map.put("dnm", dnm);
			map.put("vc", vc);
			MyLog.i(TAG, " uploadSuccess: "+map.toString());

			// Passing null for the files turns this into a plain form post. The result comes back
			// through the callback below.
			mHttpPostFiles.asynUplaodFiles(Config.host_attentionDevice, null ,map, callback);
			

		} else {
			Toast.makeText(context, context.getString(R.string.notLogin), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(context,LoginActivity.class);
			context.startActivity(intent);
		}
	
	
	
	}
	

	   private HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {
			@Override
			public void uploadSuccess(String urlStr, Object resultData) {
				Message msg = new Message();
				JSONTokener jt = new JSONTokener((String) resultData);

				try {
					 // z == 1 is success and z == 32 means the device already exists. Code 32
					 // sends no "success" or "fail" to callBack. Any other value counts as a
					 // failure.
					 int z = ((JSONObject) jt.nextValue()).getInt("z");
					MyLog.e("TAG", resultData.toString());
					if(z == 1){
						if(callBack!= null){
							callBack.dataSleepCallBack("success");
						}
						msg.what = SUCCESS;
						msg.obj = urlStr;
						handler.sendMessage(msg);
					}else if(z == 32) {
						msg.what = EXIST;
						handler.sendMessage(msg);
					}else {
						if(callBack!= null){
							callBack.dataSleepCallBack("fail");
						}
						msg.what = FAIL;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					MyLog.e(TAG, e.getMessage());
				}
			}
			@Override
			public void uploadFail(String urlStr, int errCode,
					int httpResponseCode, String errMsg) {
				MyLog.i(TAG, " uploadFail: "+urlStr);
				MyLog.i(TAG, " uploadFail: "+errCode);
				MyLog.i(TAG, " uploadFail: "+httpResponseCode);
				MyLog.i(TAG, " uploadFail: "+errMsg);
				
				Message msg = new Message();
				msg.what = FAIL;
				msg.obj = errMsg;
				handler.sendMessage(msg);
			}
			/**
			 * 每成功上传一个文件的时候
			 */
			@Override
			public void onUploadSuccessFile(String key, String urlStr) {
				MyLog.i(TAG, " onUploadSuccessFile: key "+urlStr);
			}
			/**
			 * 上传进度变化
			 */
			@Override
			public void onUploadProcess(long uploadSize, String key, String urlStr) {
			}
			/**
			 * 准备上传
			 */
			@Override
			public void initUpload(long fileSize, String key, String urlStr) {
				MyLog.i(TAG, " initUpload : key "+urlStr+" "+fileSize);
			}
			@Override
			public void fileUrl(String key, String filename, String msg) {
				MyLog.i(TAG, " initUpload : key "+filename+" "+msg);
			}
		};
	
		/**
		 * Created with the no-argument constructor in a field initializer, so messages are handled
		 * on the looper of the thread that builds this object. That is where the toasts and
		 * activity changes run.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SUCCESS:
					AppMessageCenter.getInstance().sendMessage(DiscoverFragment.ADDDEVICE, null);
					// Only a non-null bean is added to both the list and the share_devices map,
					// keyed by its did.
					if (bean != null) {// 呼叫器、摄像头添加时不带 bean
					Data.mTabDiscoverListBeans.add(bean);
					MyApplication.share_devices.put(bean.getDid(), bean);
					}
					// Marks the three tab fragments for refresh before MainActivity is started
					// again.
					Data.refush();
					Toast.makeText(context, context.getString(R.string.add_success), Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						context.startActivity(intent);
						context.finish();
					break;
				case NODEVICEINFO:
					Toast.makeText(context, context.getString(R.string.finddev_notexist), Toast.LENGTH_LONG).show();
					break;
				case FAIL:
					Toast.makeText(context, context.getString(R.string.add_fail), Toast.LENGTH_LONG).show();
					break;
				case EXIST:
					Toast.makeText(context, context.getString(R.string.dev_exist), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		public DataSourceAttentionCallBack getCallBack() {
			return callBack;
		}
		public void setCallBack(DataSourceAttentionCallBack callBack) {
			this.callBack = callBack;
		}

		/**
		 * Receives "success" or "fail" as plain strings.
		 */
		public interface DataSourceAttentionCallBack{
			 void dataSleepCallBack(String value);   
		 }
	
	
}

/*
 * Shows and edits one device, taken from MyApplication.share_devices by the "did" intent extra.
 * The user can rename it, replace its picture (camera or gallery, then a system crop), open its
 * notification settings, or delete it. Rename and picture changes both go through
 * modifyDeviceAction and getAction, which send a multipart upload with id, did, dnm, vc and a pic
 * file path. Deletion posts id and seq as a form string. Both network callbacks read the integer
 * "z" from a JSON reply and post a message code to handler, which updates intentData, Data and
 * share_devices. A second handler, devPush_handler, refreshes the notification label once push
 * data arrives.
 */
package com.brivelor.ibb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.Data;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.IconImageUtils;
import com.brivelor.ibb.tools.ImageTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingSleepActivity extends BaseActivity implements View.OnClickListener{

	public static final String TAG = "SettingCamActivity";

	/**
	 * Computed once when the class loads; the camera capture and the cropped icon are both written
	 * under this directory.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	private HttpPostFiles mHttpPostFiles;
	private HttpPostData mHttpClient;

	private TextView tx_TopBarTitle,deviceType,deviceNum;
	private ImageView main_left_icon,main_right_icon;
	private TextView main_right_text;
	private RoundImageView img;
	private RelativeLayout customName_layout,customNoti_layout;
	private TextView customName,customNoti_content;
	private LinearLayout deleteDeviceLayout;

	/**
	 * Path of the last cropped icon; it stays empty until a crop completes, so the confirm button
	 * sends a name-only change before that.
	 */
	String urls = "";
	/**
	 * Copied from the device in initData, sent unchanged with every modify request, and written
	 * back to the device by handler on SUCCESS.
	 */
	String vc = "";
	private DiscoverListBean intentData;

	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE match the positions 0 and 1 of the two picker items; CROP
	 * and CROP_PICTURE are startActivityForResult request codes.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;

	/**
	 * Message codes posted to handler by the two network callbacks.
	 */
	private static final int SUCCESS = 1001;
	private static final int FAIL = 1002;

	private static final int DELDEVICEINFO = 1004;
	private static final int DELNODEVICE = 1005;

	@Override
	public int getContentViewResourceID() {
		return R.layout.setting_sleep_layout;
	}

	/**
	 * Kept so the delete-success branch can remove this same entry from share_devices and from the
	 * tab list.
	 */
	String tmpdid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tmpdid = getIntent().getStringExtra("did");
		// Without the extra, intentData stays null; initData, refleshTitle and getDevicePushData
		// each check for that.
		if(tmpdid  != null)
			intentData = MyApplication.share_devices.get(tmpdid);
		mHttpPostFiles = HttpPostFiles.getInstance();
		// initView must run first, because initData writes into the views it finds;
		// getDevicePushData comes last so its reply can update an existing label.
		initView();
		initData();
		getDevicePushData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the notification settings screen shows the
		// current push state.
		refleshTitle();
	}

	private void initData() {
		// Default type text for when no device was found; it is overwritten below when intentData
		// exists.
		deviceType.setText("云梦");
		if (intentData != null) {
			deviceNum.setText(intentData.getDid()+"");
			deviceType.setText(intentData.getDeviceType());
			customName.setText(intentData.getNm()+"");
			if (intentData.getVc() != null) {
				vc = intentData.getVc();// 改名、换图时保留设备的提示音
			}

			settingIcon();
		}
	}

	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.setting));
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);

		img = (RoundImageView) findViewById(R.id.img);
		img.setOnClickListener(this);

		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceNum = (TextView) findViewById(R.id.deviceNum);
		customName = (TextView) findViewById(R.id.customName);
		customName_layout = (RelativeLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);

		deleteDeviceLayout = (LinearLayout) findViewById(R.id.deleteDeviceLayout);
		deleteDeviceLayout.setOnClickListener(this);

		customNoti_layout = (RelativeLayout) findViewById(R.id.customsleep_Noti_layout);
		customNoti_layout.setOnClickListener(this);
		customNoti_content = (TextView) findViewById(R.id.setting_sleep_noticontent);
	}

	private void settingIcon() {
		// Concatenating with "" turns a null picture into the literal "null", which is why the
		// check below compares against "null" as well as empty.
		String ic = intentData.getPic() + "";
		DisplayImageOptions options;
		// Memory and disk caching are both off. The cropped icon is always saved to the same file
		// path, so a cached copy could show the previous picture.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.d)
				.showImageOnFail(R.drawable.d)
				.cacheInMemory(false).cacheOnDisk(false)
				.build();

		if (!TextUtils.isEmpty(ic) && !ic.equals("null")) {
			ImageLoader.getInstance().displayImage(ic, img,options);
		}
		else {
			img.setImageDrawable(getResources().getDrawable(R.drawable.d));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img:
			showPicturePicker();
			break;
		case R.id.customName_layout:
			settingDeviceName();
			break;
		case R.id.main_left_icon:
			finish();
			break;
		case R.id.main_right_text:
			// urls is empty unless a crop has finished, in which case the picture is uploaded
			// along with the name.
			modifyDeviceAction(urls);
			break;
		case R.id.deleteDeviceLayout:
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.shanchushebei))
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// mHttpClient is assigned only here, just before removeItemAction, which uses
					// it.
					mHttpClient = HttpPostData.getInstance();
					removeItemAction();//删除设备
				}
			})
			.setNegativeButton(getString(R.string.cancel),
					null).create().show();
			break;
		case R.id.customsleep_Noti_layout:
			Intent notiIntent = new Intent(SettingSleepActivity.this,SettingNotiSleepActivity.class);
			notiIntent.putExtra("did", intentData.getDid());
			startActivity(notiIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * Opens a dialog prefilled with the current name; confirmed names are checked and then sent
	 * through modifyDeviceAction("") as a name-only change.
	 */
	private void settingDeviceName() {

		View view = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout, null);
		final EditText name = (EditText) view.findViewById(R.id.customEditName);
		name.setText(intentData.getNm());
		new AlertDialog.Builder(this)
		.setView(view)
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The label is set before validation because getAction reads dnm from customName,
				// not from the dialog; a rejected name clears the label again.
				customName.setText(name.getText().toString());
				String dnm = customName.getText().toString();
				if (dnm == null || dnm.equals("")) {
					showToast("设备名称不能为空!");
					customName.setText("");
					return;
				}
				// Uses exact String.equals, so names that differ only in case, e.g. "Bed" and
				// "bed", both pass.
				for(DiscoverListBean bean : Data.mTabDiscoverListBeans){
					if (bean.getNm().equals(dnm)) {
						showToast("设备名字需唯一!");
						customName.setText("");
						return;
					}
				}
				// An empty path makes modifyDeviceAction skip the file-existence check and send an
				// empty pic value.
				modifyDeviceAction("");
			}
		})
		.setNegativeButton(getString(R.string.cancel),
				null).create().show();
	}

	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showPicturePicker() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.pic));
		builder.setNegativeButton(getString(R.string.cancel), null);
		// Both items start their activity with request code CROP, so onActivityResult treats a
		// camera shot and a gallery pick the same way.
		builder.setItems(new String[] { getString(R.string.takePic), getString(R.string.pics) },new DialogInterface.OnClickListener() {
			int REQUEST_CODE;

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case TAKE_PICTURE:
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					REQUEST_CODE = CROP;
					

					SharedPreferences pre = getSharedPreferences("ibbTemp", Context.MODE_PRIVATE);
			        // The previous capture's file name is kept under "bigIcon" in the "ibbTemp"
			        // preferences; deleting it first leaves one temporary capture on storage.
			        ImageTools.deletePhotoAtPathAndName(SettingSleepActivity.ROOT_PATH,pre.getString("bigIcon", ""));
			        
			        String fileName = System.currentTimeMillis() + ".jpg";
			        
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("bigIcon", fileName);
					// commit writes synchronously, so the name is stored before the camera starts;
					// onActivityResult reads it back from preferences, not from a field.
					edit.commit();
					
					Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),fileName));
					// With EXTRA_OUTPUT the camera writes the image to this file and normally
					// returns no data URI, which is why the CROP branch falls back to the stored
					// name.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
					startActivityForResult(openCameraIntent, REQUEST_CODE);

					break;
				case CHOOSE_PICTURE:
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					REQUEST_CODE = CROP;
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
					startActivityForResult(openAlbumIntent, REQUEST_CODE);

					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Requests a 1:1 crop scaled to outputX by outputY; return-data asks the cropper to put the
	 * bitmap in the "data" extra.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");

		// From KitKat on, the URI is resolved to a file path by AppTools.getPath and passed as a
		// file URI; older versions pass the URI unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String path = AppTools.getPath(this, uri);
			Uri u = Uri.fromFile(new File(path));
			intent.setDataAndType(u, "image/*");
		}
		else {
			intent.setDataAndType(uri, "image/*");
		}
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of the camera, gallery or cropper leaves
		// urls and the shown picture unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			/**
			 * 选择系统照片回调中执行的方法
			 */
			case CROP:
				Uri uri;
				// A gallery pick returns its URI in data; the camera case has none, so the file
				// named under "bigIcon" is used.
				if(data != null && data.getData() != null){
					uri = data.getData();
					System.out.println("Data");
				}else{
					System.out.println("File");
					SharedPreferences pre = getSharedPreferences("ibbTemp", Context.MODE_PRIVATE);
			        String fileName = pre.getString("bigIcon", "");
					uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),fileName));
				}
				
				// The result comes back under CROP_PICTURE with a 200 by 200 square.
				cropImage(uri, 200, 200, CROP_PICTURE);// 设置图像属性
				break;
			case CROP_PICTURE:
				Bitmap photo=null;
				// First tries a URI returned by the cropper, loading a 200 by 200 thumbnail from
				// its path; if that yields nothing, it takes the bitmap from the "data" extra.
				Uri photoUri = data.getData();
				if(photoUri != null){
					photo = IconImageUtils.loadImgThumbnail(photoUri.getPath(), 200, 200);
				}
				if(photo == null){
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}
				
				img.setImageURI(photoUri);
				
				// Every crop is saved under the same name in ROOT_PATH, replacing the previous
				// icon; the name is also stored under "ibb".
				String fileName = "ibbIcon.jpg";
				SharedPreferences pre = getSharedPreferences("ibbTemp", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = pre.edit();
				edit.putString("ibb", fileName);
				edit.commit();
				String url = ROOT_PATH + File.separator + fileName;
				ImageTools.savePhotoToSDCard(photo, ROOT_PATH, "ibbIcon");
				
				urls = ROOT_PATH + File.separator + "ibbIcon.jpg";
				intentData.setPic("file://" + urls);
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				settingIcon();
				
				if(!TextUtils.isEmpty(url))
					modifyDeviceAction(url);
				break;
			default:
				break;
			}
		}
	}


	/**
	 * An empty url means a name-only change and goes straight to getAction. A non-empty path must
	 * exist on disk, otherwise the method returns without a request or a message.
	 */
	private void modifyDeviceAction(String url) {
		String UID = MyApplication.APP_USER.getId();
		String did = intentData.getDid() + "";
		if("".equals(url)){
			getAction(UID, did, url);
		}else {
			File file = new File(url);
			if (!file.exists()) {
				return;
			}
			getAction(UID, did, url);
		}
	}

	/**
	 * A null user id opens LoginActivity instead of sending. did is added only when it is a real
	 * value, because an id built with +"" from null reads "null". The reply arrives in callback.
	 */
	private void getAction(String UID, String did, String url) {
		if (UID != null) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("id", UID+"");

			if (did != null && !"".equals(did) && !"null".equals(did)) {
				map.put("did", did);
			}
			map.put("dnm", customName.getText().toString());
			map.put("vc", vc);
			Map<String,String> files = new HashMap<String, String>();
			files.put("pic", url+"");
			mHttpPostFiles.asynUplaodFiles(Config.host_setDeviceInfo2, files, map ,callback);
		} else {
			Intent intent = new Intent(SettingSleepActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * seq is the device id as a string; the "null" check catches a null id turned into text by the
	 * concatenation.
	 */
	private void removeItemAction() {
		String seq=intentData.getDid()+"";
		String UID = MyApplication.APP_USER.getId();

		if (TextUtils.isEmpty(seq) || "null".equals(seq))
			return;
		Map<String,String> map = new HashMap<String, String>();
		map.put("id", UID);
		map.put("seq", seq);
		// Parameters are encoded into one form string by ParamsUtils.toPostStr, unlike the
		// multipart upload in getAction.
		mHttpClient.asyncUploadStr(Config.host_delDevice, ParamsUtils.toPostStr(map), getDDeviceInfoCallBack);
	}

	/**
	 * Forwards every outcome to handler as a message, so the name, picture and toasts are updated
	 * inside handleMessage.
	 */
	private HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {

		@Override
		public void uploadSuccess(String urlStr, Object resultData) {
			Message msg = new Message();
			JSONTokener jt = new JSONTokener((String)resultData);
			try {
				// The reply must be a JSON object with an integer "z". For example {"z":1} gives
				// SUCCESS carrying urlStr, {"z":0} gives FAIL, and a non-object or a missing key
				// ends in the catch, also as FAIL.
				JSONObject jb = (JSONObject) jt.nextValue();
				int z = jb.getInt("z");
				if (z == 1) {
					msg.what = SUCCESS;
					msg.obj = urlStr;
					handler.sendMessage(msg);
				} else {
					msg.what = FAIL;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage());
				msg.what = FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void initUpload(long fileSize, String key, String fileUrl) {
			MyLog.i(TAG, " initUpload : key " +  fileUrl + " " + fileSize);
		}

		@Override
		public void onUploadSuccessFile(String key, String fileUrl) {
			MyLog.i(TAG, " onUploadSuccessFile: key " +  fileUrl);
		}

		@Override
		public void uploadFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			MyLog.i(TAG, " uploadFail: " + urlStr);
			MyLog.i(TAG, " uploadFail: " + errCode);
			MyLog.i(TAG, " uploadFail: " + httpResponseCode);
			MyLog.i(TAG, " uploadFail: " + errMsg);
			Message msg = new Message();
			msg.what = FAIL;
			msg.obj = errMsg;
			handler.sendMessage(msg);
		}

		@Override
		public void fileUrl(String key, String fileUrl, String msg) {
			MyLog.i(TAG, " initUpload : key " +  fileUrl + " " + msg);
		}

		@Override
		public void onUploadProcess(long uploadSize, String key, String fileUrl) {

		}

	};

	/**
	 * On SUCCESS the new name and vc are written onto the shared device object and a RESULT_OK
	 * intent with deviceName and pic is set for the caller; the screen stays open. FAIL also
	 * resets APP_USER's ic to empty.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(SettingSleepActivity.this, SettingSleepActivity.this.getString(R.string.mis),Toast.LENGTH_LONG).show();
				intentData.setNm(customName.getText().toString()+"");
				intentData.setVc(vc);
				MyLog.e("tag", "sucess");
				Data.refush();
				Intent intent = new Intent();
				intent.putExtra("deviceName", customName.getText().toString()+"");
				intent.putExtra("pic", intentData.getPic());
				setResult(RESULT_OK, intent);
				break;
			case FAIL:
				MyApplication.APP_USER.setIc("");
				Toast.makeText(SettingSleepActivity.this, SettingSleepActivity.this.getString(R.string.mif),Toast.LENGTH_LONG).show();
				break;
			case DELDEVICEINFO:// 删除单个设备
				// Notifies DiscoverFragment through AppMessageCenter, then removes the device from
				// both shared collections.
				AppMessageCenter.getInstance().sendMessage(DiscoverFragment.DELETEDEVICE, null);
				Toast.makeText(SettingSleepActivity.this, "删除成功!", Toast.LENGTH_LONG).show();
				// The list removal looks the object up in share_devices, so it must come before
				// the map entry is removed; in the other order it would look up null.
				Data.mTabDiscoverListBeans.remove(MyApplication.share_devices.get(tmpdid));
				MyApplication.share_devices.remove(tmpdid);
				Data.refush();
				Intent intents = new Intent(SettingSleepActivity.this,MainActivity.class);
				intents.putExtra("currentItem", 1001);
				startActivity(intents);
				finish();
				break;

			case DELNODEVICE:
				Toast.makeText(SettingSleepActivity.this, "删除失败!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Uses the same "z" rule as callback: 1 posts DELDEVICEINFO; any other value, a parse error or
	 * a request failure posts DELNODEVICE.
	 */
	HttpRequestResultCallback getDDeviceInfoCallBack = new HttpRequestResultCallback() {

		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("deleteDevice", "deleteDevice============" + resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject obj = (JSONObject) jsonParser.nextValue();
				int z = obj.getInt("z");
				if (z == 1) {
					msg.what = DELDEVICEINFO;
					handler.sendMessage(msg);
				} else {
					msg.what = DELNODEVICE;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = DELNODEVICE;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void requestFail(String urlStr, int errCode,int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = DELNODEVICE;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Shows the "open" text and icon when the device has a non-empty pushs ArrayList, and the
	 * "closed" ones otherwise, including when there is no device.
	 */
	private void refleshTitle(){
		boolean havepush = false;
		if (customNoti_content != null && (customNoti_content instanceof TextView)) {
			if (intentData != null && intentData.pushs != null && (intentData.pushs instanceof ArrayList) && intentData.pushs.size() > 0) {
				havepush = true;
			}
			if (havepush) {
				customNoti_content.setText(getString(R.string.setting_call_noti_open));
				customNoti_content.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.yunyan_on),null);
			}else {
				customNoti_content.setText(getString(R.string.setting_call_noti_close));
				customNoti_content.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.yunyan_off),null);
			}
		}

	}

	private void getDevicePushData() {
		// The push data reply arrives as a message on devPush_handler.
		if (null != intentData)
			intentData.getPushData(devPush_handler);
	}

	private Handler devPush_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only a positive what refreshes the label; zero or a negative value leaves it as it
			// is.
			if (null != msg && msg.what > 0)
				refleshTitle();
		};
	};

}

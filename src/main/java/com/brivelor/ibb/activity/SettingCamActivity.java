/*
 * Shows and edits the settings of one shared camera device: its name, icon, stream quality and
 * Wi‑Fi, and lets the user remove it. onCreate looks up the device record from the "tmpdid" extra,
 * then initView wires the click targets and initData fills the labels. An icon change goes from
 * the picker to the camera or gallery, then to a crop request, then into onActivityResult, which
 * saves the cropped bitmap and passes its path to modifyDeviceAction; a rename reaches the same
 * method with an empty path. getAction posts the name, tone and picture as an upload. The upload
 * and delete callbacks send message codes to handler, which updates the record, sets the activity
 * result or returns to the main screen.
 */
package com.brivelor.ibb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.fragment.DiscoverFragment;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpPostFiles;
import com.brivelor.ibb.net.HttpRequestResultCallback;
import com.brivelor.ibb.net.HttpUploadFilesResultCallback;
import com.brivelor.ibb.tools.AppPreference;
import com.brivelor.ibb.tools.AppTools;
import com.brivelor.ibb.tools.IconImageUtils;
import com.brivelor.ibb.tools.ImageTools;
import com.brivelor.ibb.tools.MyLog;
import com.brivelor.ibb.tools.ParamsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SettingCamActivity extends Activity implements View.OnClickListener{
	
	public static final String TAG = "SettingCamActivity";
	//拍照、裁剪、选择系统相册
	private static final int TAKE_PICTURE = 0;
	/**
	 * TAKE_PICTURE and this value are the positions of the two items in the picker list. CROP and
	 * CROP_PICTURE are request codes: CROP marks a raw picture that still needs cropping, and
	 * CROP_PICTURE marks the cropped result.
	 */
	private static final int CHOOSE_PICTURE = 1;
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	/**
	 * SUCCESS and FAIL are sent by the modify upload callback. DELDEVICEINFO and DELNODEVICE are
	 * sent by the delete request callback. All four are read only by handler.
	 */
	private static final int SUCCESS = 1001;
	//修改失败
	private static final int FAIL = 1002;
	//删除设备
	private static final int DELDEVICEINFO = 1004;
	//未删除设备
	private static final int DELNODEVICE = 1005;
	/**
	 * This is evaluated once, when the class loads. The cropped icon is saved here as ibbIcon.jpg,
	 * and camera captures are written to the same directory.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private RoundImageView img;
	private TextView customName,deviceNum,deviceType,tx_TopBarTitle,main_right_text;
	private LinearLayout customName_layout,deleteDeviceLayout;
	private ImageView main_left_icon,main_right_icon;
	
	//清晰度选项
	private LinearLayout customQuality_layout;
	private LinearLayout customWIFI_layout;
	private TextView customQuality;
	private TextView customWIFI;
	/**
	 * Indexed by the stored quality level minus one, so stored levels 1 to 5 map in order from
	 * highest to low.
	 */
	private int[] quality = {R.string.highest,R.string.higher,R.string.high,
			R.string.average,R.string.low};
	
	private DiscoverListBean intentData;
	private String urlIMG="";//保存头像信息
	/**
	 * Holds the local path of the last saved cropped icon, and stays empty until one is saved; the
	 * submit button sends it.
	 */
	String urls="";
	/**
	 * Holds the device's tone taken from its record, so a rename or icon change sends it back
	 * unchanged.
	 */
	String vc="";
	private HttpPostFiles mHttpPostFiles;
	private HttpPostData mHttpClient;
	MyCamera mCamera;
	/**
	 * Holds the device id with its first six characters removed. It is the key into
	 * MyApplication.cameras and the suffix of the "quality_" and "wifi_" preference keys.
	 */
	String did = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_cam_layout);
		MyApplication.getInstance().addActivity(this);
		
		// Without this extra, intentData stays null and initData leaves every label at its
		// default.
		String tmpdid = getIntent().getStringExtra("tmpdid");
		if(tmpdid != null){
			intentData = MyApplication.share_devices.get(tmpdid);
			// Strips a six-character prefix from the shared device id; for example, "ABCDEF123"
			// becomes "123".
			did = intentData.getDid().substring(6);
			mCamera = MyApplication.cameras.get(intentData.getDid().substring(6));
		}
		
		mHttpPostFiles = HttpPostFiles.getInstance();
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs when the quality and Wi‑Fi screens return, so the values they stored
		// under quality_<did> and wifi_<did> appear here. The default -1 leaves the label
		// unchanged; a stored 3 shows quality[2].
		int q = AppPreference.getAppPreference(SettingCamActivity.this)
				.getInt("quality_" + did, -1);
		if(q > 0){
			customQuality.setText(quality[q - 1]);
		}
		String wifiname = AppPreference.getAppPreference(SettingCamActivity.this)
				.getString("wifi_" + did, "");
		if(!wifiname.equals("")){
			customWIFI.setText(wifiname);
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Placeholder type, which is replaced only when a device record is present.
		deviceType.setText("云呼");
		if(intentData != null) {
			deviceNum.setText(""+intentData.getDid());
			deviceType.setText(intentData.getDeviceType());
			customName.setText(intentData.getNm()+"");
			if (intentData.getVc() != null) {
				vc = intentData.getVc();// 改名、换图时保留设备的提示音
			}
			settingIcon();
		}
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(R.string.hujiaoqishezhi);
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(R.string.submit);
		main_right_text.setOnClickListener(this);
		img = (RoundImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceNum = (TextView) findViewById(R.id.deviceNum);
		customName = (TextView) findViewById(R.id.customName);
		customName_layout = (LinearLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		deleteDeviceLayout = (LinearLayout) findViewById(R.id.deleteDeviceLayout);
		deleteDeviceLayout.setOnClickListener(this);
		customQuality_layout = (LinearLayout) findViewById(R.id.customQuality_layout);
		customQuality_layout.setOnClickListener(this);
		customWIFI_layout = (LinearLayout) findViewById(R.id.customWIFI_layout);
		customWIFI_layout.setOnClickListener(this);
		customQuality = (TextView) findViewById(R.id.customQuality);
		customWIFI = (TextView) findViewById(R.id.customWIFI);
	}
	
	/**
	 * 设置ICON对象
	 */
	private void settingIcon() {
		// Appending "" turns a null picture into the text "null", which is why the next check
		// tests for that text as well as for empty. Either case shows the default drawable.
		String ic = intentData.getPic()+"";
		if(TextUtils.isEmpty(ic) || ic.equals("null")) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.d));
		}else {
			ImageLoader.getInstance().displayImage(ic,img);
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
			// Sends the last saved icon path; while urls is still empty, this updates only the
			// name and tone.
			modifyDeviceAction(urls);
			break;
		case R.id.deleteDeviceLayout:
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.shanchushebei))
			.setPositiveButton(getString(R.string.dateDialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete client is fetched here, just before removeItemAction, because
					// that method uses mHttpClient.
					mHttpClient = HttpPostData.getInstance();
					removeItemAction();
				}
			})
			.setNegativeButton(getString(R.string.dateDialog_cancel), null).create().show();
			break;
		
		case R.id.customQuality_layout:
			// The quality screen opens only when the device has an entry in MyApplication.cameras.
			// It receives the stripped id as "did" and returns under request code 0, which
			// onActivityResult ignores; onResume refreshes the label instead.
			MyCamera mCamera = MyApplication.cameras.get(intentData.getDid().substring(6));
			if(mCamera != null){
				final Intent qualityIntent = new Intent(SettingCamActivity.this,SettingCameraQualityActivity.class);
				qualityIntent.putExtra("did", intentData.getDid().substring(6));
				startActivityForResult(qualityIntent, 0);
			}
			break;
			
		case R.id.customWIFI_layout:
			MyCamera wifiCamera = MyApplication.cameras.get(intentData.getDid().substring(6));
			if(wifiCamera != null){
				final Intent wifiIntent = new Intent(SettingCamActivity.this,SettingCameraWifiActivity.class);
				wifiIntent.putExtra("did", intentData.getDid().substring(6));
				startActivityForResult(wifiIntent, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改设备名称
	 */
	private void settingDeviceName() {
		View view = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout,null);
		final EditText name = (EditText) view.findViewById(R.id.customEditName);
		name.setText(intentData.getNm());
		new AlertDialog.Builder(this).setView(view).setPositiveButton(getString(R.string.dateDialog_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// getAction reads the name from this label, so setting the label first is what
				// puts the new name into the request.
				customName.setText(name.getText().toString());
				modifyDeviceAction("");
			}
		}).setNegativeButton(getString(R.string.dateDialog_cancel),null).create().show();
	}
	
	public void showPicturePicker() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.pic));
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.setItems(new String[] { getString(R.string.takePic), getString(R.string.pics)},
				new DialogInterface.OnClickListener() {
					// Both branches set this to CROP, so either a camera shot or a gallery pick is
					// passed to the crop step.
					int REQUEST_CODE;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case TAKE_PICTURE:

					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					REQUEST_CODE = CROP;
					SharedPreferences sp=getSharedPreferences("ibbTemp", Context.MODE_PRIVATE); 
					// Deletes the previous capture, whose name is kept under "bigIcon" in
					// "ibbTemp", then stores a new timestamp-based name. onActivityResult rebuilds
					// the file path from that name when the camera returns no data.
					ImageTools.deletePhotoAtPathAndName(ROOT_PATH, sp.getString("bigIcon", ""));
					String fileName=String.valueOf(System.currentTimeMillis())+".jpg";
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("bigIcon", fileName);
					editor.commit();
					// 指定调用相机拍照后照片的储存路径
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

					startActivityForResult(openCameraIntent, REQUEST_CODE);

					break;
				case CHOOSE_PICTURE:

					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					REQUEST_CODE = CROP;
					openAlbumIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(openAlbumIntent, REQUEST_CODE);

					break;

				default:
					break;
				}
			}
		});
		builder.create().show();
	}
	
	/**
	 * 系统裁剪图片
	 * 
	 * @param uri
	 * @param outputX
	 * @param outputY
	 * @param requestCode
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// From KitKat on, the content Uri is converted to a real file path through
		// AppTools.getPath and wrapped as a file Uri before it is handed to the crop activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 将 content:// 形式的 uri 转换为文件路径的 uri
			String realPathFromUri = AppTools.getPath(this, uri);
			Uri newUri = Uri.fromFile(new File(realPathFromUri));
			intent.setDataAndType(newUri, "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例,这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);

		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		intent.putExtra("noFaceDetection", true); // no face detection
		// Asks the crop activity to return the bitmap in the "data" extra, which the CROP_PICTURE
		// branch uses when it cannot load the image from a Uri.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CROP:

				Uri uri;
				// A gallery pick returns its Uri in data. A camera shot written to EXTRA_OUTPUT
				// may return no Uri, so the path is rebuilt from the stored "bigIcon" name.
				if (data != null && data.getData() != null) {
					uri = data.getData();

					System.out.println("Data");

				} else {
					System.out.println("File");

					SharedPreferences sp=getSharedPreferences("ibbTemp", Context.MODE_PRIVATE);
					String fileName=sp.getString("bigIcon", "");
					uri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
				}
				// Requests a 200 by 200 square crop, whose result arrives as CROP_PICTURE.
				cropImage(uri, 200, 200, CROP_PICTURE);
				break;
			case CROP_PICTURE:
				Bitmap photo = null;
				// First tries to load a 200 by 200 thumbnail from the path of the returned Uri.
				// Only if that gives no bitmap does it take the bitmap from the "data" extra.
				Uri photoUri = data.getData();
				if (photoUri != null) {
					photo = IconImageUtils.loadImgThumbnail(photoUri.getPath(), 200, 200);
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}

				img.setImageURI(photoUri);
				String fileName = "ibbIcon.jpg";
				SharedPreferences.Editor editor = this.getSharedPreferences("ibbTemp", Context.MODE_PRIVATE).edit();
				editor.putString("ibb", fileName);
				editor.commit();
				String url = ROOT_PATH + File.separator + fileName;
				// 保存文件
				ImageTools.savePhotoToSDCard(photo, ROOT_PATH,"ibbIcon");
				urls = ROOT_PATH + File.separator + "ibbIcon.jpg";
				intentData.setPic("file://"+urls);
				urlIMG = "file://"+urls;
				//清除缓存
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				settingIcon();
				if (!TextUtils.isEmpty(url)) {
					modifyDeviceAction(url);
				}
				break;
			}
		}else{
			switch (requestCode) {
			} 
		}

	}
	
	/**
	 * 修改信息
	 */
	private void modifyDeviceAction(String url) {
		// An empty url means a text-only update and is sent at once. A non-empty url is sent only
		// if that file exists; if it does not, no request is made and no message follows.
		final String UID = MyApplication.APP_USER.getId();
		// Unlike the field of the same name, this keeps the full device id, prefix included.
		final String did = intentData.getDid()+"";
		if("".equals(url)) {
			getAction(UID,did,url);
		}else {
			final File file = new File(url);
			if(file.exists())
				getAction(UID,did,url);			
		}
	}

	private void getAction(String UID,String did, String url) {
		if (UID != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id",UID+"");
			// did is left out when it is empty or is the text "null", which the concatenation
			// above produces from a null id.
			if (did != null && !"".equals(did) && !"null".equals(did))
				map.put("did", did);
			map.put("dnm", customName.getText().toString());
			map.put("vc", vc);
			Map<String, String> files = new HashMap<String, String>();
			// The "pic" entry is always added and holds an empty string for a text-only update.
			files.put("pic", url+"");
			// Results arrive through callback, which passes them to handler as Messages rather
			// than touching views itself.
			mHttpPostFiles.asynUplaodFiles(Config.host_setDeviceInfo2, files, map, callback);
		} else {
			Toast.makeText(this, getString(R.string.notLogin), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only uploadSuccess and uploadFail post to handler; the progress and per-file hooks only log.
	 */
	private HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback(){
		@Override
		public void onUploadProcess(long uploadSize, String key, String fileUrl) {
		}
		@Override
		public void initUpload(long fileSize, String key, String fileUrl) {
			MyLog.i(TAG, " initUpload : key "+fileUrl +" "+fileSize);
		}

		@Override
		public void fileUrl(String key, String fileUrl, String msg) {
            MyLog.i(TAG, " initUpload : key "+fileUrl +" "+msg);
		}

		@Override
		public void uploadSuccess(String urlStr, Object resultData) {
			Message msg = new Message();
			// The response must be a JSON object whose "z" field is 1 to count as success. Any
			// other value, a non-object response or a missing field leads to FAIL, the last two
			// through the catch block.
			JSONTokener jsonTokener = new JSONTokener((String)resultData);
            try {
            	JSONObject resultObject = (JSONObject)jsonTokener.nextValue();
            	//获得结果
            	if(resultObject.getInt("z") == 1) {
            		msg.what=SUCCESS;
            		msg.obj = urlStr;
            		handler.sendMessage(msg);
            	}else {
            		msg.what=FAIL;
            		handler.sendMessage(msg);
            	}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage());
				msg.what=FAIL;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void uploadFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
            MyLog.i(TAG, " uploadFail: "+ urlStr);
            MyLog.i(TAG, " uploadFail: "+ errCode);
            MyLog.i(TAG, " uploadFail: "+ httpResponseCode);
            MyLog.i(TAG, " uploadFail: "+ errMsg);
			Message msg = new Message();
			msg.what=FAIL;
			msg.obj = errMsg;
			handler.sendMessage(msg);
		}

		@Override
		public void onUploadSuccessFile(String key, String fileUrl) {
			MyLog.i(TAG, " onUploadSuccessFile: key "+fileUrl);
		}
	};
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(SettingCamActivity.this, getString(R.string.mis), Toast.LENGTH_LONG).show();
				// On success, the name and tone are written back into the shared device record,
				// and the result intent carries the name and picture. The activity stays open.
				intentData.setNm(customName.getText().toString());
				intentData.setVc(vc);
				Intent intent = new Intent();
				intent.putExtra("deviceName", customName.getText().toString());
				intent.putExtra("pic", intentData.getPic());
				Log.e(TAG, "deviceName");
				setResult(RESULT_OK, intent);
				break;
			case FAIL:
				 // A failure clears the signed-in user's ic value before the failure toast is
				 // shown.
				 MyApplication.APP_USER.setIc("");
				Toast.makeText(SettingCamActivity.this, getString(R.string.mif), Toast.LENGTH_LONG).show();
				break;
				
			case DELDEVICEINFO:
				// DiscoverFragment is notified through AppMessageCenter before MainActivity is
				// started and this screen finishes.
				AppMessageCenter.getInstance().sendMessage(DiscoverFragment.DELETEDEVICE, null);
				Toast.makeText(SettingCamActivity.this, "Remove Device successfully!", Toast.LENGTH_LONG).show();
				Intent mainIntent = new Intent(SettingCamActivity.this,MainActivity.class);
				mainIntent.putExtra("currentItem", 1001);
				startActivity(mainIntent);
				SettingCamActivity.this.finish();
				break;

			case DELNODEVICE:
				Toast.makeText(SettingCamActivity.this, "Remove Device failed!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Uses the same "z" rule as the upload: 1 sends DELDEVICEINFO, while any other value, a parse
	 * error or a request failure sends DELNODEVICE.
	 */
	HttpRequestResultCallback getDDeviceInfoCallBack = new HttpRequestResultCallback() {
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("deleteDevice", "deleteDevice============" +resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg = new Message();
			try {
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				int z = jsonObject.getInt("z");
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
		public void requestFail(String urlStr, int errCode, int httpResponseCode, String errMsg) {
			Message msg = new Message();
			msg.what = DELNODEVICE;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * 删除设备信息
	 */
	private void removeItemAction() {
		// The full device id, prefix included, is sent as "seq". Nothing is sent when it is empty
		// or the text "null", and in that case no message reaches handler.
		final String seq = intentData.getDid()+"";
		final String UID = MyApplication.APP_USER.getId();
		if (!TextUtils.isEmpty(seq) && !"null".equals(seq)) {
			// 可以删除
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", UID);
			map.put("seq", seq);
			// ParamsUtils.toPostStr encodes the map as the post body. mHttpClient must already be
			// set, which the delete confirmation does before calling this method.
			mHttpClient.asyncUploadStr(Config.host_delDevice, ParamsUtils.toPostStr(map),getDDeviceInfoCallBack);
		}
	}

}

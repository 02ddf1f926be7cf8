/*
 * Shows and edits the settings of one device picked by the "did" extra: its type, number,
 * ringtone, name, picture and notification state, plus a delete action. Rename, ringtone choice
 * and a new cropped picture all end in modifyDeviceAction, which sends id, did, the name label
 * text, the vc ringtone key and an optional picture path as one multipart upload. Upload and
 * delete callbacks parse the JSON field z and post SUCCESS, FAIL, DELDEVICEINFO or DELNODEVICE to
 * handler, which updates the device bean, the result intent and the screen. The picture path is a
 * chain of activity results: the picker starts CROP, onActivityResult then starts the crop with
 * CROP_PICTURE, and that result is saved under ROOT_PATH and uploaded. The vc field, the
 * customName label and intentData are read by every upload, so they must hold the wanted values
 * before modifyDeviceAction is called.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.AppMessageCenter;
import com.brivelor.ibb.Config;
import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.customview.RoundImageView;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The activity is the single click listener for its views; onClick tells them apart by view id.
 */
public class SettingCallActivity extends Activity implements View.OnClickListener {

	// 主页左右的按钮
	private ImageView main_left_icon ;
	private ImageView main_right_icon;
	private TextView main_right_text;
	private TextView tx_TopBarTitle;

	public static final String TAG="SettingCallActivity";
	
	/**
	 * Read once when the class loads; camera shots and the saved ibbIcon picture are stored in
	 * this directory.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Indexes of the two items in the picture picker dialog, matched against "which" in its
	 * listener.
	 */
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	/**
	 * Request codes: CROP marks a camera or gallery result that still needs cropping, CROP_PICTURE
	 * marks the finished crop.
	 */
	private static final int CROP = 2;
	private static final int CROP_PICTURE = 3;
	
	private RoundImageView img; // 取资料里的头像
	private TextView deviceType;
	private TextView deviceNum;
	private TextView customMusic;
	private TextView customName;
	private LinearLayout customMusic_layout;//自定义铃声
	private LinearLayout customName_layout;//自定义名称
	private LinearLayout customNoti_Layout;//通知设置

	private LinearLayout deleteDeviceLayout;//删除设备

	private String urlIMG = "";// 新上传图片的路径 本地
	/**
	 * Absolute path of the saved ibbIcon.jpg; empty until a crop has finished, and passed to
	 * modifyDeviceAction by the confirm text.
	 */
	String urls="";
	/**
	 * Ringtone preview player; released before each new pick, on confirm while playing, and in
	 * onDestroy.
	 */
	private MediaPlayer mp = null;
	/**
	 * Stays null when the "did" extra is missing or not a key of MyApplication.share_devices.
	 */
	private DiscoverListBean intentData;
	
	
	/**
	 * Resource-name key such as "R.raw.p_003"; stays empty until the device value is loaded or the
	 * user picks a ringtone, and is sent as the vc field.
	 */
	String vc="";//选择的铃声名称 R.raw.p_001 … R.raw.p_012
	//铃声名称
	HashMap<String, String> getMusicName = new HashMap<String, String>();

	private TextView customNoti_content; 
	/**
	 * Name captured at creation, so the DELETEDEVICE message carries this name even after a rename
	 * on this screen.
	 */
	private String nm="";

	private HttpPostData mHttpClient;
	private HttpPostFiles mHttpPostFiles;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_call_layout);
		MyApplication.getInstance().addActivity(this);

		String tmpdid =  getIntent().getStringExtra("did");
		if(tmpdid!=null){
			intentData  = MyApplication.share_devices.get(tmpdid);
		}
		mHttpPostFiles = HttpPostFiles.getInstance();
		if(intentData!=null)
			nm  = intentData.getNm();
		initView();
		getMusicName();
		initData();
		
		getDevicePushData();
	}
	

	
	/**
	 * Releases the preview player so audio does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
		}
	}
	
	/**
	 * Runs on every return to the screen, so the notification label also updates after coming back
	 * from SettingNotiCallActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refleshTitle();
	}


	/**
	 * Appending "" turns a null value into the text "null", so both the empty text and "null"
	 * count as unset. Example: getVc() null gives "null", so "Ring 1" shows in #FF935E and vc
	 * stays empty; "R.raw.p_005" sets vc and shows "Ring 5". A key missing from the map gives a
	 * null label.
	 */
	private void initData() {
		deviceType.setText(getString(R.string.yunhu));
		if(intentData!=null){
			String  music = intentData.getVc()+"";
			deviceNum.setText(intentData.getDid()+"");
			deviceType.setText(intentData.getDeviceType());
			if (TextUtils.isEmpty(music)||music.equals("null")) {
				customMusic.setText(getMusicName.get("R.raw.p_001"));
				customMusic.setTextColor(Color.parseColor("#FF935E"));
			} else {
				vc = music;
				customMusic.setText(getMusicName.get(music));
			}
			customName.setText(intentData.getNm()+"");
			settingIcon();
		}
	}

	/**
	 * The confirm text is wired to a click handler but hidden; uploads are started from the
	 * dialogs and from the crop result.
	 */
	private void initView() {
		//返回按钮
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		//返回按钮旁边的TextView title
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.hujiaoqishezhi));

		main_right_text = (TextView) findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);
		
		
		img = (RoundImageView) findViewById(R.id.img);
		img.setOnClickListener(this);		
	
		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceNum = (TextView) findViewById(R.id.deviceNum);
		customMusic = (TextView) findViewById(R.id.customMusic);
		customName = (TextView) findViewById(R.id.customName);
		customMusic_layout = (LinearLayout) findViewById(R.id.customMusic_layout);
		customMusic_layout.setOnClickListener(this);
		customName_layout = (LinearLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);

		deleteDeviceLayout = (LinearLayout) findViewById(R.id.deleteDeviceLayout);
		deleteDeviceLayout.setOnClickListener(this);
		customNoti_Layout = (LinearLayout) findViewById(R.id.customNoti_layout);
		customNoti_Layout.setOnClickListener(this);
		customNoti_content = (TextView) findViewById(R.id.setting_call_noticontent);
	}

	/**
	 * Memory and disk caching are off, so a new picture saved at the same path is read again
	 * instead of served from a cache. A null or empty pic shows the default drawable d.
	 */
	private void settingIcon() {
		String ic=intentData.getPic()+"";
		MyLog.e("tag", intentData.getPic());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.d)
				.showImageOnFail(R.drawable.d).cacheInMemory(false)
				.cacheOnDisk(false).build();
		if (TextUtils.isEmpty(ic)||ic.equals("null")) {
			img.setImageDrawable(getResources().getDrawable(R.drawable.d));
		} else {
			ImageLoader.getInstance().displayImage(ic, img, options);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.img:// 点击了更换头像
				showPicturePicker();
				break;
			case R.id.customMusic_layout:// 点击了自定义铃声
				alerDialog();
				break;
			case R.id.customName_layout:// 点击了更换昵称
				settingDeviceName();
				break;
			case R.id.main_left_icon:// 点击了点击了返回
				finish();
				break;
			case R.id.main_right_text:
				modifyDeviceAction(urls);
				break;
			case R.id.customNoti_layout:// 点击了通知
				// Opens notification settings for this device id; nothing happens when the bean
				// has no id.
				String tmpdid =  intentData.getDid();
				if(tmpdid!=null){
					Intent notiIntent = new Intent(SettingCallActivity.this,SettingNotiCallActivity.class);
					notiIntent.putExtra("did", tmpdid);
					startActivity(notiIntent);
				}
				break;
			case R.id.deleteDeviceLayout:// 点击了删除设备
				new AlertDialog.Builder(SettingCallActivity.this).setMessage(getString(R.string.shanchushebei))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The HTTP client is fetched only after the user confirms, just before
						// removeItemAction, which uses it.
						mHttpClient = HttpPostData.getInstance();
						removeItemAction();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.create().show();
				break;
			default:
				break;
		}
		
	}

	// 自定义设备昵称
	private void settingDeviceName() {
		// The edit box starts from the bean name. Confirm first copies the text into the
		// customName label, because getAction reads the name from that label, then uploads with an
		// empty url so no picture is sent.
		View view = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout, null);
		final EditText name = (EditText) view.findViewById(R.id.customEditName);
		name.setText(intentData.getNm());
		new AlertDialog.Builder(SettingCallActivity.this).setView(view)
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						customName.setText(name.getText().toString());
						modifyDeviceAction("");
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.create().show();
	}

	//解析铃声文件名称
	private void getMusicName(){
		// The keys must match the musics array in alerDialog and the vc values the device stores,
		// or no label is found.
		getMusicName.put("R.raw.p_001","Ring 1");
		getMusicName.put("R.raw.p_002","Ring 2");
		getMusicName.put("R.raw.p_003","Ring 3");
		getMusicName.put("R.raw.p_004","Ring 4");
		getMusicName.put("R.raw.p_005","Ring 5");
		getMusicName.put("R.raw.p_006","Ring 6");
		getMusicName.put("R.raw.p_007","Ring 7");
		getMusicName.put("R.raw.p_008","Ring 8");
		getMusicName.put("R.raw.p_009","Ring 9");
		getMusicName.put("R.raw.p_010","Ring 10");
		getMusicName.put("R.raw.p_011","Ring 11");
		getMusicName.put("R.raw.p_012","Ring 12");
	}

	// 设置自定义铃声
	private void alerDialog() {
		// The three arrays run in parallel: index i gives the label, the stored key and the raw
		// resource of the same ringtone.
		final String[] lings = { "Ring 1", "Ring 2", "Ring 3", "Ring 4", "Ring 5", "Ring 6", "Ring 7", "Ring 8", "Ring 9", "Ring 10", "Ring 11", "Ring 12" };
		final String[] musics = { "R.raw.p_001", "R.raw.p_002", "R.raw.p_003",
				"R.raw.p_004", "R.raw.p_005", "R.raw.p_006", "R.raw.p_007",
				"R.raw.p_008", "R.raw.p_009", "R.raw.p_010", "R.raw.p_011",
				"R.raw.p_012" };
		final int[] resurces = { R.raw.p_001, R.raw.p_002, R.raw.p_003,
				R.raw.p_004, R.raw.p_005, R.raw.p_006, R.raw.p_007,
				R.raw.p_008, R.raw.p_009, R.raw.p_010, R.raw.p_011,
				R.raw.p_012, };
		
		// vc wins over the device value. A key not in the list gives indexOf -1, so no item is
		// checked. Example: vc "R.raw.p_003" gives index 2, so "Ring 3" is checked. A null getVc
		// passes the else-if check and also gives -1.
		int selectId = 0;//当前铃声名称ID 每次单选框需要记录选择的的铃声
		String music=intentData.getVc();
		if(!"".equals(vc)){
			//如果单选框值不为空 取单选框中保存的值
			List<String> list = new ArrayList<String>();
			list = Arrays.asList(musics);
			selectId=list.indexOf(vc);
		}else if(!"".equals(music)){
			//如果单选框的值为空,但是设备上的值不为空,取设备上值代码
			List<String> list = new ArrayList<String>();
			list = Arrays.asList(musics);
			selectId=list.indexOf(music);
		}
		
		new AlertDialog.Builder(SettingCallActivity.this).setTitle("Custom Ringtone")
				.setSingleChoiceItems(lings, selectId,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Each tap updates the label and vc at once; the negative button
								// only closes the dialog.
								customMusic.setText(lings[arg1]);
								int music = resurces[arg1];
								vc=musics[arg1];
								// The previous player is released before the next clip is created,
								// so previews do not overlap.
								if (mp != null) {
									mp.release();
								}
								mp = MediaPlayer.create(SettingCallActivity.this, music);
								mp.start();
							}
						})
				.setPositiveButton(getString(R.string.dateDialog_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only a player that is still playing is released here; a finished clip
						// stays until the next pick or onDestroy.
						if (mp != null && mp.isPlaying()) {
							mp.stop();
							mp.release();
							mp = null;
						}
						// Empty url: the upload carries the new vc and the current name but no
						// picture.
						modifyDeviceAction("");
					}
				})
				.setNegativeButton(getString(R.string.dateDialog_cancel), null)
				.show();
	}


	/**
	 * 设置头像
	 */
	public void showPicturePicker() {
		// Both items are started with CROP, so camera and gallery results go through the same crop
		// step in onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		builder.setTitle(getString(R.string.pic)); // 设置标题
		builder.setNegativeButton(getString(R.string.cancel), null); // 设置取消按钮

		String[] items = new String[] { getString(R.string.takePic), getString(R.string.pics) };

		builder.setItems(items, new DialogInterface.OnClickListener() {
			int REQUEST_CODE;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case TAKE_PICTURE:// 拍照修改头像
							
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					REQUEST_CODE = CROP;
					// The last camera file is deleted, and the new timestamp name is saved under
					// "bigIcon" so onActivityResult can rebuild the file URI when the camera
					// returns no data.
					SharedPreferences sharedPreferences = getSharedPreferences("ibbTemp", Context.MODE_PRIVATE);
					// 指定调用相机拍照后照片的储存路径
					ImageTools.deletePhotoAtPathAndName(ROOT_PATH,sharedPreferences.getString("bigIcon", ""));
					String fileName = String.valueOf(System.currentTimeMillis())+".jpg";
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("bigIcon", fileName);
					editor.commit();
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), fileName));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
					startActivityForResult(openCameraIntent, REQUEST_CODE);
					
					break;
				case CHOOSE_PICTURE:
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
					REQUEST_CODE = CROP;
							
					// Gallery pick limited to images; the chosen URI comes back in the result
					// data.
					openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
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
	 * On KitKat and later the content URI is turned into a file path by AppTools.getPath and
	 * passed as a file URI. The crop asks for a 1:1 square of outputX by outputY pixels and,
	 * through return-data, for the bitmap in the result extras.
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode){
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
	        String path = AppTools.getPath(this, uri);  
	        Uri u = Uri.fromFile(new File(path));  
	        intent.setDataAndType(u, "image/*");  	
	    }else{  
	        intent.setDataAndType(uri, "image/*");  
	    }  
		
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK){
			switch(requestCode){
			// Result data means a gallery pick; null data means the camera wrote to the
			// EXTRA_OUTPUT file, whose name is read back from "bigIcon".
			case CROP:
				Uri originalUri = null;
				//从相册中选取
				if(data != null){
					originalUri = data.getData();
					System.out.println("Data");
				}else{//拍照
					System.out.println("File");
					SharedPreferences sharedPreferences = getSharedPreferences("ibbTemp", Context.MODE_PRIVATE);
					String fileName = sharedPreferences.getString("bigIcon", "");
					originalUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(),fileName));
				}
				// Always a 200 by 200 square, handled next under CROP_PICTURE.
				cropImage(originalUri, 200, 200, CROP_PICTURE);
				break;
			case CROP_PICTURE:			
				// A thumbnail loaded from the returned URI at 200 by 200 comes first; the "data"
				// bitmap in the extras is the fallback.
				Bitmap photo = null;			
				Uri photoUri = data.getData();				
				if(photoUri != null){			
					photo = IconImageUtils.loadImgThumbnail(photoUri.getPath(), 200, 200);	
				}
				if(photo == null){
					Bundle extra = data.getExtras();	
					if(extra != null){		
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);				
					}
				}
				
				img.setImageURI(photoUri);						
					
				//保存到本地
				String fileName = "ibbIcon.jpg";
				SharedPreferences.Editor editor = getSharedPreferences("ibbTemp", Context.MODE_PRIVATE).edit();
				editor.putString("ibb",fileName);
				editor.commit();					
				
				String url = ROOT_PATH + File.separator + fileName;
				ImageTools.savePhotoToSDCard(photo, ROOT_PATH, "ibbIcon");
				urls=ROOT_PATH+File.separator+"ibbIcon.jpg";
				intentData.setPic("file://"+urls);
				urlIMG="file://"+urls;
				// Both ImageLoader caches are cleared, so any cached copy of an earlier picture is
				// dropped.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				if(!TextUtils.isEmpty(url)){
					// Uploads only if the saved file exists, as checked in modifyDeviceAction.
					modifyDeviceAction(url);
				}
				break;
			}	 
		}
	}
	
	/**
	 * 修改手表信息
	 * @param url 上传图片url
	 */
	private void modifyDeviceAction(String url) {
		// An empty url uploads without a picture. A non-empty url is sent only if that file
		// exists; otherwise nothing is sent and nothing is shown.
		String UID = MyApplication.APP_USER.getId();
		String did = intentData.getDid()+"";
		if ("".equals(url)) {
			getAction(UID,did,url);
		} else {
			// 如果修改过图片
			File file = new File(url);
			if (file.exists()) {
				getAction(UID,did,url);
			}
		}
	}
	/**
	 * A null user id shows a toast and opens LoginActivity instead. The did field is left out when
	 * it is empty or "null", which is what a null getDid becomes after appending "". The pic entry
	 * is always present, and holds an empty string when no picture was chosen.
	 */
	private void getAction(String UID,String did,String url) {
		if (UID != null) 
		{
			Map<String,String> map=new HashMap<String,String>();
			map.put("id",UID+"");
			if(did!=null && !"".equals(did) && !"null".equals(did)){
				map.put("did",did);
			}
			map.put("dnm",customName.getText().toString());
			map.put("vc",vc);
			Map<String,String> files=new HashMap<String,String>();
			
			files.put("pic",url+"");
			mHttpPostFiles.asynUplaodFiles(Config.host_setDeviceInfo2,files,map,callback);
			
		} else {//未登录
			Toast.makeText(SettingCallActivity.this, "Not Login !",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SettingCallActivity.this,LoginActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * 修改信息
	 */
	private  HttpUploadFilesResultCallback callback = new HttpUploadFilesResultCallback() {
		
		// Parses the response as one JSON object. z equal to 1 posts SUCCESS with the URL and any
		// other value posts FAIL. A JSON parse error is only logged and posts nothing, so the user
		// gets no toast.
		@Override
		public void uploadSuccess(String urlStr, Object resultData) {
			Message msg = new Message();
			JSONTokener jt=new JSONTokener((String) resultData);
			try {
				JSONObject jObject=(JSONObject)jt.nextValue();
				int z=jObject.getInt("z");
				if(z==1){
					msg.what=SUCCESS;
					msg.obj = urlStr;
					handler.sendMessage(msg);

				}else{
					msg.what=FAIL;
					handler.sendMessage(msg);
				}
			} catch (JSONException e) {
				MyLog.e(TAG, e.getMessage());
			}
		}
		// Transport failure: logged and posted as FAIL, with the error text as the message object.
		@Override
		public void uploadFail(String urlStr, int errCode,
				int httpResponseCode, String errMsg) {
			MyLog.i(TAG," uploadFail: "+urlStr);
			MyLog.i(TAG," uploadFail: "+errCode);
			MyLog.i(TAG," uploadFail: "+httpResponseCode);
			MyLog.i(TAG," uploadFail: "+errMsg);
			
			Message msg = new Message();	
			msg.what=FAIL;
			msg.obj=errMsg;
			handler.sendMessage(msg);
		}
		// The file progress callbacks below only log or do nothing; the outcome is handled in
		// uploadSuccess and uploadFail.
		@Override
		public void onUploadSuccessFile(String key, String fileUrl) {
			MyLog.i(TAG," onUploadSuccessFile: key "+fileUrl);
		}
		@Override
		public void onUploadProcess(long uploadSize, String key, String fileUrl) {			
		}
		@Override	
		public void initUpload(long fileSize, String key, String fileUrl) {			
			MyLog.i(TAG," initUpload : key "+fileUrl+" "+fileSize);
		}
		@Override
		public void fileUrl(String key, String fileUrl,String msg) {			
			MyLog.i(TAG," initUpload : key "+fileUrl+" "+msg);
		}
	};
	
	/**
	 * Message codes shared by the upload and delete callbacks and the two handlers.
	 */
	private static final int SUCCESS = 1001;//成功
	private static final int FAIL = 1002;//失败
	private static final int DELDEVICEINFO = 1004;//删除设备成功
	private static final int DELNODEVICE = 1005;//删除设备失败
	
	/**
	 * Created while the activity is built, so messages are handled on that thread. SUCCESS copies
	 * the label name and vc into the bean and sets a RESULT_OK intent with deviceName and pic
	 * without finishing. FAIL clears the user's ic before the toast. DELDEVICEINFO posts
	 * DELETEDEVICE with nm, opens MainActivity with currentItem 1001 and finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUCCESS:				
					Toast.makeText(SettingCallActivity.this, getString(R.string.mis), Toast.LENGTH_LONG).show();
									
					//更新内存
					intentData.setNm(customName.getText().toString()+"");
					intentData.setVc(vc+"");
					Intent intent=new Intent();
					intent.putExtra("deviceName", customName.getText().toString()+"");
					intent.putExtra("pic", intentData.getPic());
					settingIcon();
					setResult(RESULT_OK, intent);
					break;
					
				case FAIL:
					MyApplication.APP_USER.setIc("");
					Toast.makeText(SettingCallActivity.this, getString(R.string.mif), Toast.LENGTH_LONG).show();
					break;
				case DELDEVICEINFO:
					AppMessageCenter.getInstance().sendMessage(DiscoverFragment.DELETEDEVICE, nm);
					Toast.makeText(SettingCallActivity.this, "Remove Device successfully!", Toast.LENGTH_LONG).show();
					Intent intents=new Intent(SettingCallActivity.this,MainActivity.class);
					intents.putExtra("currentItem", 1001);
					startActivity(intents);
					finish();
					break;
				case DELNODEVICE:
					Toast.makeText(SettingCallActivity.this, "Remove Device failed!", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		};
	};
	
	/**
	 * The device id is sent as "seq" in a form-encoded body built by ParamsUtils.toPostStr. An
	 * empty or "null" id sends nothing.
	 */
	private void removeItemAction() {
		String seq = intentData.getDid()+"";
		String UID = MyApplication.APP_USER.getId();
		if (!TextUtils.isEmpty(seq) && !"null".equals(seq)) {
			Map<String, String> map =new HashMap<String, String>();
			map.put("id", UID);
			map.put("seq",seq);
			mHttpClient.asyncUploadStr(Config.host_delDevice, ParamsUtils.toPostStr(map),getDDeviceInfoCallBack);
		}
	}

	/**
	 * z equal to 1 means deleted. Any other z, any exception while parsing, including a non-object
	 * reply that fails the cast, and any request failure post DELNODEVICE.
	 */
	HttpRequestResultCallback getDDeviceInfoCallBack =new HttpRequestResultCallback() {
		
		@Override
		public void requestSuccess(String urlStr, String resultStr) {
			MyLog.d("deleteDevice", "deleteDevice============"+resultStr);
			JSONTokener jsonParser = new JSONTokener(resultStr);
			Message msg=new Message();
			try {
				JSONObject jsonObject = (JSONObject)jsonParser.nextValue();
				int z=jsonObject.getInt("z");
				if(z==1){//1成功
					msg.what=DELDEVICEINFO;
					handler.sendMessage(msg);
				}else{
					msg.what=DELNODEVICE;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what=DELNODEVICE;
				handler.sendMessage(msg);
			}
		}
		
		@Override
		public void requestFail(String urlStr, int errCode, int httpResponseCode,
				String errMsg) {
			Message msg=new Message();
			msg.what=DELNODEVICE;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Shows the open text only when pushs is a non-empty ArrayList; a null bean or a null or empty
	 * list shows the closed text.
	 */
	private void refleshTitle(){
		boolean havepush = false;
		if(customNoti_content!=null  && customNoti_content instanceof TextView){
			if(intentData!=null && intentData.pushs!=null && intentData.pushs instanceof ArrayList && intentData.pushs.size()>0){
				havepush = true;
			}
			if(havepush){
				customNoti_content.setText(getString(R.string.setting_call_noti_open));
			}else{
				customNoti_content.setText(getString(R.string.setting_call_noti_close));
			}
		}
	}
	
	/**
	 * Only a message with a positive what refreshes the label; zero, a negative what or null is
	 * ignored.
	 */
	private Handler devPush_handler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg!=null && msg.what>0) {
				refleshTitle();
			}
		}
	};
	/**
	 * Passes devPush_handler to the bean so push data can trigger refleshTitle; nothing is
	 * requested when the bean is null.
	 */
	private void getDevicePushData() {
		if (intentData!=null) {
			intentData.getPushData(devPush_handler);
		}
	}
	
}

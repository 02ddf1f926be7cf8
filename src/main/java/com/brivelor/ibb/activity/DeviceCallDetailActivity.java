/*
 * Shows one device passed in as the serializable "item" extra, lets the user pick a ringtone and
 * edit the name, then submits both through AttentionDeviceData.modifyDeviceAction. onCreate order
 * matters: initView finds the widgets, getMusicName fills the key-to-label map, and initData uses
 * both. Three parallel arrays are indexed by the dialog position; vc holds the chosen ring key and
 * is sent with the device seq and the displayed name. The submit result returns through
 * dataSleepCallBack, which turns it into a handler message.
 */
package com.brivelor.ibb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.SearchDeviceBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.AttentionDeviceData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

import java.util.HashMap;

/**
 *  设备详情展示
 *  参数： item
 *
 */
public class DeviceCallDetailActivity extends BaseActivity implements View.OnClickListener,AttentionDeviceData.DataSourceAttentionCallBack {

	@Override
	public int getContentViewResourceID() {
		return R.layout.device_call_detail_layout;
	}

	private LinearLayout addDeviceLayout;
	private LinearLayout customMusic_layout;
	private LinearLayout customName_layout;
	//左边按钮
	private ImageView main_left_icon;
	//右边按钮
	private ImageView main_right_icon;

	private TextView main_right_text;
	private TextView tx_TopBarTitle;
	//设置铃声
	private TextView customMusic;
	//设置设备名称
	private TextView customName;
	//设备图片
	private RoundImageView img;
	//设备类型
	private TextView deviceType;
	//设备编号
	private TextView deviceNum;
	//传递过来的设备对象
	private SearchDeviceBean intentData;
	/**
	 * Created with this activity as context and this activity as its callback, so results come
	 * back to dataSleepCallBack.
	 */
	private AttentionDeviceData attentiongData;
	/**
	 * Preview player for the selected ring; a new one is created on each selection and it is
	 * stopped and released in onDestroy.
	 */
	private MediaPlayer mp=null;
	/**
	 * Ring key sent on submit: either the device's stored value or the musics entry last chosen in
	 * the dialog.
	 */
	private String vc ="";
	/**
	 * Maps each musics key to its lings label so a stored key can be shown by name; filled by
	 * getMusicName.
	 */
	HashMap<String,String> getMusicName =new HashMap<String, String>();

	/**
	 * The three arrays share an index: resurces[i] is the raw sound played, musics[i] the key
	 * stored in vc, and lings[i] the label shown. For example, index 2 gives p_003, "R.raw.p_003"
	 * and "Ring 3". Changing one array means changing the others and getMusicName too.
	 */
	final int[] resurces = {
            R.raw.p_001, R.raw.p_002,R.raw.p_003, R.raw.p_004,
            R.raw.p_005, R.raw.p_006,R.raw.p_007, R.raw.p_008,
            R.raw.p_009, R.raw.p_010,R.raw.p_011, R.raw.p_012};
	final String[] musics = {"R.raw.p_001","R.raw.p_002","R.raw.p_003","R.raw.p_004","R.raw.p_005","R.raw.p_006","R.raw.p_007","R.raw.p_008","R.raw.p_009",
			"R.raw.p_010","R.raw.p_011","R.raw.p_012"};
	final String[] lings = {"Ring 1","Ring 2","Ring 3","Ring 4","Ring 5","Ring 6","Ring 7","Ring 8","Ring 9",
			"Ring 10","Ring 11","Ring 12"};
	/**
	 * Created during activity construction on the main thread, so messages sent from
	 * dataSleepCallBack are handled on that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		intentData = (SearchDeviceBean) getIntent().getSerializableExtra("item");
		attentiongData = new AttentionDeviceData(this);
		attentiongData.setCallBack(this);
		initView();
		// Must come before initData, which looks labels up in the map this fills.
		getMusicName();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mp!=null){
			mp.stop();
			mp.release();
		}
	}

	private void initData() {
		if(intentData!=null){
			// Concatenating with "" turns a null value into the text "null", which is why the
			// checks below test for that string as well as for empty.
			String vc = intentData.getVc()+"";
			String nm = intentData.getNm()+"";
			deviceNum.setText(intentData.getSeq()+"");
			if(vc!=null&&!vc.equals("null")&&!TextUtils.isEmpty(vc)){
				this.vc = vc;
				customMusic.setText(getMusicName.get(vc));
			}else{
				//默认选择第一个
				this.vc=musics[0];
				customMusic.setText(lings[0]);
				customMusic.setTextColor(Color.parseColor("#FF935E"));
			}
			if(nm!=null&&!nm.equals("null")&&!TextUtils.isEmpty(nm)){
				deviceType.setText(nm);
			}else{
				deviceType.setText(getString(R.string.no_set));
				deviceType.setTextColor(Color.parseColor("#FF935E"));
			}
			
			// Pre-fills the name that submit sends unless the user edits it.
			customName.setText(intentData.getNm()+"");
			settingIcon();
		}
	}

	private void initView() {
		//最左边按钮
		main_left_icon = (ImageView) findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		main_right_icon = (ImageView) findViewById(R.id.main_right_icon);
		//隐藏最右边按钮
		main_right_icon.setVisibility(View.GONE);
		//右边文字
		main_right_text = (TextView) findViewById(R.id.main_right_text);
		//展示控件隐藏
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);
		//标题
		tx_TopBarTitle = (TextView) findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.add_device));
		img = (RoundImageView) findViewById(R.id.img);
		deviceType = (TextView) findViewById(R.id.deviceType);
		deviceNum = (TextView) findViewById(R.id.deviceNum);
		customMusic = (TextView) findViewById(R.id.customMusic);
		customName = (TextView) findViewById(R.id.customName);
		customMusic_layout = (LinearLayout) findViewById(R.id.customMusic_layout);
		customMusic_layout.setOnClickListener(this);
		customName_layout = (LinearLayout) findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		addDeviceLayout = (LinearLayout) findViewById(R.id.addDeviceLayout);
		addDeviceLayout.setOnClickListener(this);
	}

	private void settingIcon() {
		// Uses the same "null" text check as initData. The image is loaded by URL with placeholder
		// d shown while loading and on failure, and memory and disk caching are both off.
		String ic = intentData.getIc()+"";
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.d) 
				.showImageOnFail(R.drawable.d)
				.cacheInMemory(false)
				.cacheOnDisk(false).build();
		if(!TextUtils.isEmpty(ic)&&!ic.equals("null")){
			ImageLoader.getInstance().displayImage(ic,img,options);
		}else{
			img.setImageDrawable(getResources().getDrawable(R.drawable.d));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customMusic_layout:
			alerDialog();
			break;
		case R.id.customName_layout:
			settingDeviceName();
			break;
		case R.id.addDeviceLayout:
			// Submit sends the device seq as the id, the currently displayed name, vc and an empty
			// first argument.
			String did = intentData.getSeq();
			String dnm = customName.getText().toString();
			attentiongData.modifyDeviceAction("",did,dnm,vc);
			break;
		case R.id.main_left_icon:
			DeviceCallDetailActivity.this.finish();
			break;
		}
	}
	/**
	 * 设置设备名称的
	 */
	private void settingDeviceName(){
        View view = LayoutInflater.from(DeviceCallDetailActivity.this).inflate(R.layout.custom_device_name_layout,null);
        final EditText name = (EditText) view.findViewById(R.id.customEditName);
        // Pre-fills the dialog with the device's original name, not the last edited one shown in
        // customName.
        name.setText(intentData.getNm());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
        		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
		        	@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm only updates the label; nothing is sent until the
						// addDeviceLayout row is tapped.
						customName.setText(name.getText().toString());
					}
		        })
		        .setNegativeButton(getString(R.string.cancel), null)
				.create()
				.show();
	}
	private void getMusicName(){
		getMusicName.put("R.raw.p_001", "Ring 1");
		getMusicName.put("R.raw.p_002", "Ring 2");
		getMusicName.put("R.raw.p_003", "Ring 3");
		getMusicName.put("R.raw.p_004", "Ring 4");
		getMusicName.put("R.raw.p_005", "Ring 5");
		getMusicName.put("R.raw.p_006", "Ring 6");
		getMusicName.put("R.raw.p_007", "Ring 7");
		getMusicName.put("R.raw.p_008", "Ring 8");
		getMusicName.put("R.raw.p_009", "Ring 9");
		getMusicName.put("R.raw.p_010","Ring 10" );
		getMusicName.put("R.raw.p_011","Ring 11" );
		getMusicName.put("R.raw.p_012","Ring 12" );
	}

	private void alerDialog(){
		new AlertDialog.Builder(this)
		.setTitle("Custom Ringtone")
		.setItems(lings, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				customMusic.setText(lings[which]);
				// The tapped position picks the matching sound and key from the parallel arrays.
				int res = resurces[which];
				vc = musics[which];
				// A player still playing the previous preview is released before a new one is
				// created for the chosen ring.
				if(mp!=null){
					if (mp.isPlaying()) {
						mp.release();
					}
				}
				// MediaPlayer.create loads and prepares the raw resource, so start can be called
				// right away.
				mp = MediaPlayer.create(DeviceCallDetailActivity.this, res);  
				mp.start();
			}
		}).show();
		
	}
	
	@Override
	public void dataSleepCallBack(String temp) {
			Message msg = new Message();
		// "success" becomes what 1008 and "fail" becomes 1009; any other string leaves what at 0.
		if ("success".equals(temp)) {
			msg.what = 1008;
		} else if ("fail".equals(temp)) {
			msg.what = 1009;
		}
		handler.sendMessage(msg);
	}
}

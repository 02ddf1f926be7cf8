/*
 * Lets the user pick one of five video quality levels for the camera named by the "did" intent
 * extra. initView restores the last choice from AppPreference under the key "quality_" plus did
 * and checks the matching box. A tap on a row clears the other four boxes, sends the level to the
 * camera through setQuality, then stores it under the same key, so the next visit shows it. The
 * five checkboxes are kept mutually exclusive only by onClick, not by a radio group, and
 * setQuality also sets the activity result code to the level.
 */
package com.brivelor.ibb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.bean.MyCamera;
import com.brivelor.ibb.tools.AppPreference;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.mivevel.ibb.R;

/**
 * 分辨率质量设置
 */
public class SettingCameraQualityActivity extends Activity implements View.OnClickListener{
	/**
	 * Each numbered row layout is the click target; its paired checkbox only shows the state.
	 */
	private LinearLayout cameraquality5_layout;
	private CheckBox cameraquality5_checkbox;
	
	private LinearLayout cameraquality4_layout;
	private CheckBox cameraquality4_checkbox;
	
	private LinearLayout cameraquality3_layout;
	private CheckBox cameraquality3_checkbox;
	
	private LinearLayout cameraquality2_layout;
	private CheckBox cameraquality2_checkbox;
	
	private LinearLayout cameraquality1_layout;
	private CheckBox cameraquality1_checkbox;
	
	private AppPreference appPreference;
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView main_right_text;
	private TextView tx_TopBarTitle;
	
	/**
	 * Camera id from the intent; it keys both the camera lookup and the saved preference.
	 */
	private String did = "";
	
	MyCamera mCamera = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settingcameraquallity_layout);
		did = getIntent().getStringExtra("did");
		// mCamera stays null when did has no entry, and every later setQuality call dereferences
		// it, so the extra must name a known camera.
		mCamera = MyApplication.cameras.get(did);
		initView();
		super.onCreate(savedInstanceState);
	}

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
		
		cameraquality1_layout = (LinearLayout) findViewById(R.id.cameraquality1_layout);
		cameraquality2_layout = (LinearLayout) findViewById(R.id.cameraquality2_layout);
		cameraquality3_layout = (LinearLayout) findViewById(R.id.cameraquality3_layout);
		cameraquality4_layout = (LinearLayout) findViewById(R.id.cameraquality4_layout);
		cameraquality5_layout = (LinearLayout) findViewById(R.id.cameraquality5_layout);
		
		cameraquality1_checkbox = (CheckBox) findViewById(R.id.cameraquality1_checkbox);
		cameraquality2_checkbox = (CheckBox) findViewById(R.id.cameraquality2_checkbox);
		cameraquality3_checkbox = (CheckBox) findViewById(R.id.cameraquality3_checkbox);
		cameraquality4_checkbox = (CheckBox) findViewById(R.id.cameraquality4_checkbox);
		cameraquality5_checkbox = (CheckBox) findViewById(R.id.cameraquality5_checkbox);
		
		appPreference = AppPreference.getAppPreference(this);
		cameraquality1_layout.setOnClickListener(this);
		cameraquality2_layout.setOnClickListener(this);
		cameraquality3_layout.setOnClickListener(this);
		cameraquality4_layout.setOnClickListener(this);
		cameraquality5_layout.setOnClickListener(this);
		
		// -1 is the default when nothing is saved; with q <= 0 or above 5 no box is checked, so a
		// first visit leaves all five unchecked.
		int q = AppPreference.getAppPreference(this).getInt("quality_"+did, -1);
		if(q>0){
			switch (q) {
			case 1:
				cameraquality1_checkbox.setChecked(true);
				break;
			case 2:
				cameraquality2_checkbox.setChecked(true);
				break;
			case 3:
				cameraquality3_checkbox.setChecked(true);
				break;
			case 4:
				cameraquality4_checkbox.setChecked(true);
				break;
			case 5:
				cameraquality5_checkbox.setChecked(true);
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Every quality case checks one box, clears the other four, sends the level and then
		// persists it; e.g. tapping row 3 leaves only box 3 checked and saves 3 under
		// quality_<did>.
		switch(v.getId()){
		case R.id.cameraquality1_layout:
			cameraquality1_checkbox.setChecked(true);
			cameraquality2_checkbox.setChecked(false);
			cameraquality3_checkbox.setChecked(false);
			cameraquality4_checkbox.setChecked(false);
			cameraquality5_checkbox.setChecked(false);
			setQuality(1);
			appPreference.commitInt("quality_"+did, 1);
			break;
		case R.id.cameraquality2_layout:
			cameraquality1_checkbox.setChecked(false);
			cameraquality2_checkbox.setChecked(true);
			cameraquality3_checkbox.setChecked(false);
			cameraquality4_checkbox.setChecked(false);
			cameraquality5_checkbox.setChecked(false);
			setQuality(2);
			appPreference.commitInt("quality_"+did, 2);
			break;
		case R.id.cameraquality3_layout:
			cameraquality1_checkbox.setChecked(false);
			cameraquality2_checkbox.setChecked(false);
			cameraquality3_checkbox.setChecked(true);
			cameraquality4_checkbox.setChecked(false);
			cameraquality5_checkbox.setChecked(false);
			setQuality(3);
			appPreference.commitInt("quality_"+did, 3);
			break;
		case R.id.cameraquality4_layout:
			cameraquality1_checkbox.setChecked(false);
			cameraquality2_checkbox.setChecked(false);
			cameraquality3_checkbox.setChecked(false);
			cameraquality4_checkbox.setChecked(true);
			cameraquality5_checkbox.setChecked(false);
			setQuality(4);
			appPreference.commitInt("quality_"+did, 4);
			break;
		case R.id.cameraquality5_layout:
			cameraquality1_checkbox.setChecked(false);
			cameraquality2_checkbox.setChecked(false);
			cameraquality3_checkbox.setChecked(false);
			cameraquality4_checkbox.setChecked(false);
			cameraquality5_checkbox.setChecked(true);
			setQuality(5);
			appPreference.commitInt("quality_"+did, 5);
			break;
		// The back icon closes the screen without sending or saving anything.
		case R.id.main_left_icon:
			finish();
			break;
		}
		
	}
	
	/**
	 * Sends the stream control request on the default AV channel with 0 and the level as a byte,
	 * e.g. z = 4 sends byte 4; any value outside 1..5 sends byte 0.
	 */
	private void setQuality(int z){
		switch (z) {
		case 1:
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)1));
			break;
		case 2:
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)2));
			break;
		case 3:
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)3));
			break;
		case 4:
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)4));
			break;
		case 5:
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)5));
			break;
		default:
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte)0));
			break;
		}
		
		// The result code equals the chosen level, so a caller that started this screen for a
		// result can read the level from resultCode.
		setResult(z);
		
	}
	
}

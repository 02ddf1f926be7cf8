/*
 * Shows the details of one sleep device passed in the launching intent and lets the user name it
 * before adding it. onCreate reads the SearchDeviceBean, creates the AttentionDeviceData helper,
 * then wires the views and fills them in that order. The name entered in the dialog lands only in
 * the on-screen label. The add button validates that label against Data.mTabDiscoverListBeans,
 * builds a DiscoverListBean from it and hands it to modifyDeviceAction.
 */
package com.brivelor.ibb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.DiscoverListBean;
import com.brivelor.ibb.bean.SearchDeviceBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.AttentionDeviceData;
import com.brivelor.ibb.datas.Data;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

public class DeviceSleepDetailActivity extends BaseActivity implements View.OnClickListener{
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;
	private RoundImageView img;
	private TextView deviceType,deviceNum,customName;
	private RelativeLayout customName_layout;
	private LinearLayout addDeviceLayout;
	/**
	 * Null when the intent carries no "item" extra; initData then skips filling every view.
	 */
	private SearchDeviceBean intentData;
	private AttentionDeviceData attentiongData;

	@Override
	public int getContentViewResourceID() {
		return R.layout.device_sleep_detail_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getSerializableExtra returns null for a missing key, and the cast passes null through.
		intentData = (SearchDeviceBean) getIntent().getSerializableExtra("item");
		attentiongData = new AttentionDeviceData(this);
		
		initView();
		initData();
	}
	
	private void initView() {
		main_left_icon = (ImageView)findViewById(R.id.main_left_icon);
		main_left_icon.setImageDrawable(getResources().getDrawable(R.drawable.img_back_on));
		main_left_icon.setOnClickListener(this);
		
		main_right_icon = (ImageView)findViewById(R.id.main_right_icon);
		main_right_icon.setVisibility(View.GONE);
		
		tx_TopBarTitle = (TextView)findViewById(R.id.tx_TopBarTitle);
		tx_TopBarTitle.setText(getString(R.string.add_device));
		
		main_right_text = (TextView)findViewById(R.id.main_right_text);
		main_right_text.setVisibility(View.GONE);
		main_right_text.setText(getString(R.string.confirm));
		main_right_text.setOnClickListener(this);
		
		img = (RoundImageView)findViewById(R.id.img);
		
		deviceType = (TextView)findViewById(R.id.deviceType);
		deviceNum = (TextView)findViewById(R.id.deviceNum);
		customName = (TextView)findViewById(R.id.customName);
		
		customName_layout = (RelativeLayout)findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		addDeviceLayout = (LinearLayout)findViewById(R.id.addDeviceLayout);
		addDeviceLayout.setOnClickListener(this);
	}
	
	private void initData(){
		if(intentData != null){
			// The +"" conversion turns a null name into the string "null", hence the extra "null"
			// checks. For example, a null getNm() makes the type label show no_set.
			String tmpStr = intentData.getNm()+"";
			deviceNum.setText(intentData.getSeq()+"");
			if(tmpStr != null && !tmpStr.equals("null") && !TextUtils.isEmpty(tmpStr)){
				deviceType.setText(tmpStr);
			}else{
				deviceType.setText(getString(R.string.no_set));
				deviceType.setTextColor(Color.parseColor("#FF935E"));
			}
			
			// Unlike the type label, the custom-name label is never filled with the known name; it
			// starts empty and only gets the no_set hint when the name is missing.
			if(tmpStr == null || tmpStr.equals("null") || TextUtils.isEmpty(tmpStr)){
				customName.setHint(getString(R.string.no_set));
				customName.setTextColor(Color.parseColor("#FF935E"));
			}
			// Called only inside the non-null guard because settingIcon reads intentData directly.
			settingIcon();
		}
	}
	
	private void settingIcon(){
		String picUrl = intentData.getIc()+"";
		// Drawable d covers loading and failure, and caching is off in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.d)
				.showImageOnFail(R.drawable.d)
				.cacheInMemory(false) 
				.cacheOnDisk(false).build();
		if(!TextUtils.isEmpty(picUrl) && !picUrl.equals("null")){
			ImageLoader.getInstance().displayImage(picUrl, img, options);
		}else{
			img.setImageDrawable(getResources().getDrawable(R.drawable.d));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customName_layout:
			settingDeviceName();
			break;
		case R.id.addDeviceLayout:
			String tmpName = customName.getText().toString();
			// An empty label is rejected with a toast, and the return keeps the activity open so
			// the user can set a name first.
			if(tmpName == null || tmpName.equals("")){
				showToast("设备名称不能为空!");
				customName.setText("");
				return;
			}
			// the name must not already be used by another device
			for(DiscoverListBean bean :Data.mTabDiscoverListBeans){
				// The comparison is exact and case-sensitive: an existing "Bedroom" rejects
				// "Bedroom" but not "bedroom". On a match the label is cleared and nothing is
				// sent.
				if(bean.getNm().equals(tmpName)){
					showToast("设备名字需唯一!");
					customName.setText("");
					return;
				}
			}
			
			String did = intentData.getSeq();
			String dnm = customName.getText().toString();
			// The record carries the seq as did, the label text as name, the fixed type "slp" and
			// the bean's icon as picture.
			DiscoverListBean addOrModifyDeviceBean = new DiscoverListBean();
			addOrModifyDeviceBean.setDid(did);
			addOrModifyDeviceBean.setNm(dnm);
			addOrModifyDeviceBean.setDeviceType("slp");
			addOrModifyDeviceBean.setPic(intentData.getIc());
			// The five-argument overload receives the same id and name arguments plus the built
			// record.
			attentiongData.modifyDeviceAction("", did, dnm, "",addOrModifyDeviceBean);
			break;
		case R.id.main_left_icon:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows a short toast with the given text.
	 */
	private void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	private void settingDeviceName(){
		View customDeviceNameView = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout, null);
		// The editor starts empty here, not prefilled with the device's current name.
		final EditText name = (EditText)customDeviceNameView.findViewById(R.id.customEditName);
		final AlertDialog customDeviceDialog = new AlertDialog.Builder(this)
		.setView(customDeviceNameView)
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only updates the label; validation and sending happen when addDeviceLayout is
				// clicked.
				customName.setText(name.getText().toString());
			}
		})
		.setNegativeButton(R.string.cancel, null).create();
		customDeviceDialog.show();
	}

}

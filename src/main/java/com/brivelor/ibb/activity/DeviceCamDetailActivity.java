/*
 * Shows the details of one camera device passed in the launching intent, lets the user choose a
 * custom name, and submits it. onCreate reads the SearchDeviceBean, creates the
 * AttentionDeviceData helper, then wires the views before filling them, because initData writes
 * into the views that initView looks up. The name dialog only changes the on-screen label, and the
 * add button sends the label's current text to modifyDeviceAction.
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
import android.widget.TextView;

import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.brivelor.ibb.bean.SearchDeviceBean;
import com.brivelor.ibb.customview.RoundImageView;
import com.brivelor.ibb.datas.AttentionDeviceData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivevel.ibb.R;

public class DeviceCamDetailActivity extends BaseActivity implements View.OnClickListener{
	private ImageView main_left_icon;
	private ImageView main_right_icon;
	private TextView tx_TopBarTitle;
	private TextView main_right_text;
	private RoundImageView img;
	private TextView deviceType,deviceNum,customName;
	private LinearLayout customName_layout,addDeviceLayout;
	/**
	 * Null when the intent carries no "item" extra; initData then leaves every view at its layout
	 * default.
	 */
	private SearchDeviceBean intentData;
	/**
	 * Created once per activity with this activity as context; only the add button uses it.
	 */
	private AttentionDeviceData attentiongData;

	@Override
	public int getContentViewResourceID() {
		return R.layout.device_cam_detail_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getSerializableExtra returns null when the key is absent, and casting null is allowed,
		// so a missing extra does not fail here.
		intentData = (SearchDeviceBean) getIntent().getSerializableExtra("item");
		attentiongData = new AttentionDeviceData(this);
		// Must run before initData, which writes into the views found here.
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
		
		customName_layout = (LinearLayout)findViewById(R.id.customName_layout);
		customName_layout.setOnClickListener(this);
		addDeviceLayout = (LinearLayout)findViewById(R.id.addDeviceLayout);
		addDeviceLayout.setOnClickListener(this);//添加或修改设备
	}
	
	private void initData(){
		if(intentData != null){
			// Appending "" turns a null name into the literal "null", which is why the checks
			// below also test for "null". For example, getNm() returning null gives "null", so the
			// label shows no_set in orange.
			String tmpStr = intentData.getNm()+"";
			deviceNum.setText(intentData.getSeq()+"");
			if(tmpStr != null && !tmpStr.equals("null") && !TextUtils.isEmpty(tmpStr)){
				deviceType.setText(tmpStr);
			}else{
				deviceType.setText(getString(R.string.no_set));
				deviceType.setTextColor(Color.parseColor("#FF935E"));
			}
			
			// The same test is repeated for the custom-name label: a known name becomes its
			// starting text, otherwise no_set is shown as a hint.
			if(tmpStr != null && !tmpStr.equals("null") && !TextUtils.isEmpty(tmpStr)){
				customName.setText(tmpStr);
			}else{
				customName.setHint(getString(R.string.no_set));
				customName.setTextColor(Color.parseColor("#FF935E"));
			}
			// settingIcon reads intentData without checking it, so it is only called inside this
			// non-null branch.
			settingIcon();
		}
		
	}
	
	private void settingIcon(){
		// The same +"" conversion applies here, so a null icon becomes "null" and falls through to
		// the default drawable.
		String picUrl = intentData.getIc()+"";
		// Drawable d is shown while loading and on failure, and both memory and disk caching are
		// off, so each open fetches the image again.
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
			// Sends the bean's seq as the device id and the label text as the name, with empty
			// strings for the first and fourth arguments. The label holds either the name from
			// initData or whatever the dialog last confirmed.
			String did = intentData.getSeq();
			String dnm = customName.getText().toString();
			attentiongData.modifyDeviceAction("", did, dnm, "");
			break;
		case R.id.main_left_icon:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void settingDeviceName(){
		View customDeviceNameView = LayoutInflater.from(this).inflate(R.layout.custom_device_name_layout, null);
		final EditText name = (EditText)customDeviceNameView.findViewById(R.id.customEditName);
		// The editor is prefilled from the bean rather than the label, so reopening the dialog
		// after a confirmed edit starts from the original name.
		name.setText(intentData.getNm());
		final AlertDialog customDeviceDialog = new AlertDialog.Builder(this)
		.setView(customDeviceNameView)
		.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Only the label changes here; nothing is sent until addDeviceLayout is clicked.
				// The cancel button has no listener and just dismisses the dialog.
				customName.setText(name.getText().toString());
			}
		})
		.setNegativeButton(getString(R.string.cancel), null).create();
		customDeviceDialog.show();
	}

}

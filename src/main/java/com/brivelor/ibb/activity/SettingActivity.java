/*
 * Shows the account name, phone number and app version, and opens the screens that change the
 * nickname, phone and password. BaseActivity.onCreate sets the layout and registers the activity,
 * so the view lookups here must come after super.onCreate. Account and phone are read from
 * MyApplication.APP_USER in onResume, so values changed in the opened screens show on return.
 */
package com.brivelor.ibb.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivelor.ibb.MyApplication;
import com.brivelor.ibb.activity.shortCut.BaseActivity;
import com.mivevel.ibb.R;

/**
 * 账号设置：显示账号、手机和版本，打开修改昵称、绑定手机、修改密码
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public int getContentViewResourceID() {
		return R.layout.setting_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.name_layout).setOnClickListener(this);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.password_layout).setOnClickListener(this);
		// versionName comes from this app's own package info; if the lookup fails the exception is
		// only printed and the version view keeps its layout text.
		try {
			((TextView) findViewById(R.id.version)).setText(getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 绑定手机后回到这里时显示新的号码
		((TextView) findViewById(R.id.account)).setText(MyApplication.APP_USER.getAt());
		((TextView) findViewById(R.id.phone)).setText(MyApplication.APP_USER.getPh());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.name_layout:
				startActivity(new Intent(this, SettingNameActivity.class));
				break;
			case R.id.phone_layout:
				startActivity(new Intent(this, SettingPhoneActivity.class));
				break;
			case R.id.password_layout:
				// 修改成功时 SettingPasswordActivity 设置结果 MainActivity.CHANGE_PWD_SUESSCE
				startActivityForResult(new Intent(this, SettingPasswordActivity.class),
						MainActivity.CHANGE_PWD_SUESSCE);
				break;
			default:
				break;
		}
	}
}

/*
 * Base for activities that supply a layout id: onCreate sets that layout and registers the
 * activity with MyApplication, so subclasses can look up views right after calling super.onCreate.
 */
package com.brivelor.ibb.activity.shortCut;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brivelor.ibb.MyApplication;

/**
 * Activity 基类：设置子类给出的布局，并加入应用的 Activity 管理
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 子类的布局 */
	public abstract int getContentViewResourceID();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewResourceID());
		MyApplication.getInstance().addActivity(this);
	}
}

/*
 * Extends the IOTC Camera with the display name, UID and password it was created with. These are
 * set only in the constructor and can only be read afterwards.
 */
package com.brivelor.ibb.bean;

import com.tutk.IOTC.Camera;

/**
 * 摄像头：TUTK 的 Camera 加上设备的名称、UID 和密码
 */
public class MyCamera extends Camera {
	private String mName;
	private String mUID;
	private String mPwd;

	public MyCamera(String name, String uid, String pwd) {
		mName = name;
		mUID = uid;
		mPwd = pwd;
	}

	public String getName() {
		return mName;
	}

	public String getUID() {
		return mUID;
	}

	public String getPassword() {
		return mPwd;
	}
}

/*
 * Helpers for push registration. They read application meta-data from the manifest, save the bind
 * flag, and ask the server to delete the push channel of the previous user.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivelor.ibb.Config;
import com.brivelor.ibb.net.HttpPostData;
import com.brivelor.ibb.net.HttpRequestResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度推送相关工具
 */
public class BaiduServiceUtils {

	/** 读取 AndroidManifest 中 application 的 meta-data，如 api_key */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Returns null when the application has no meta-data, when the key is missing, or when
			// the package lookup fails.
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e("BaiduServiceUtils", e.toString());
		}
		return null;
	}

	/** 记录是否已绑定百度推送 */
	public static void setBind(Context context, boolean flag) {
		// Saved under "bind_flag" in the default preference file.
		AppPreference.getAppPreference(context).commitBoolean("bind_flag", flag);
	}

	/** 删除服务器上前一个登录用户 (preId) 的百度推送信息 */
	public static void delBaiduChannelId(Context context, HttpRequestResultCallback callback) {
		Map<String, String> map = new HashMap<String, String>();
		// If "preId" has never been saved, the request is sent with an empty id.
		map.put("id", AppPreference.getAppPreference(context).getString("preId", ""));
		// The body is a form string such as "id=42", sent asynchronously; the result arrives
		// through callback.
		HttpPostData.getInstance().asyncUploadStr(Config.host_DelBaiduUserChannel,
				ParamsUtils.toPostStr(map), callback);
	}
}

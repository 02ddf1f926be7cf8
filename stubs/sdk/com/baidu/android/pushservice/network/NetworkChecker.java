/*
 * Stand-in for the Baidu push SDK's network check, which no registry serves;
 * the app's statistics.NetworkRetryTask calls it. Asks the ConnectivityManager.
 */
package com.baidu.android.pushservice.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

	/** 当前是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

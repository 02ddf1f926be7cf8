/*
 * Stand-in for the Baidu push SDK's logger, which no registry serves;
 * the app's statistics.NetworkRetryTask calls it. Writes to logcat.
 */
package com.baidu.android.pushservice.logging;

import android.util.Log;

public class PushLogger {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

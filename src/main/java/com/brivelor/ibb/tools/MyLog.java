/*
 * Logging wrapper: each level writes to android.util.Log only when Config.DEBUG is true.
 */
package com.brivelor.ibb.tools;

import android.util.Log;

import com.brivelor.ibb.Config;

/**
 * 日志工具，Config.DEBUG 关闭时不输出
 */
public class MyLog {

	public static void i(String tag, String msg) {
		if (Config.DEBUG) {
			// String.valueOf turns a null message into the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (Config.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (Config.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (Config.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}
}

/*
 * Reads the display's width and height in pixels from the DisplayMetrics of the context's
 * resources.
 */
package com.brivelor.ibb.tools;

import android.content.Context;

/**
 * 通用工具：屏幕尺寸
 */
public class Util {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}

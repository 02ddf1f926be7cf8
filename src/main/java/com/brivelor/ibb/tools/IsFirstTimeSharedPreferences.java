/*
 * Saves the "logined" flag in its own "is_first_time" preference file, separate from
 * AppPreference.
 */
package com.brivelor.ibb.tools;

import android.content.Context;

/**
 * 记录用户是否已登录过
 */
public class IsFirstTimeSharedPreferences {
	private static final String NAME = "is_first_time";
	private static final String KEY = "logined";

	public static void putBoolean(Context context, boolean value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY, value).commit();
	}
}

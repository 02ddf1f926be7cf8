/*
 * Thin wrapper over a SharedPreferences file, either the default "ibb_preference" or a named one.
 * Every write uses commit(), so it is saved to disk before the call returns.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存储（SharedPreferences）
 */
public class AppPreference {
	private static final String PREFERENCE_NAME = "ibb_preference";
	private SharedPreferences preferences;

	/**
	 * Uses the application context, so a wrapper does not keep the calling Activity alive.
	 */
	private AppPreference(Context context, String name) {
		preferences = context.getApplicationContext().getSharedPreferences(
				name, Context.MODE_PRIVATE);
	}

	public static AppPreference getAppPreference(Context context) {
		return getAppPreference(context, PREFERENCE_NAME);
	}

	/** 指定名字的配置文件 */
	public static AppPreference getAppPreference(Context context, String name) {
		return new AppPreference(context, name);
	}

	public boolean contains(String key) {
		return preferences.contains(key);
	}

	/** 删除 key 中含有任一给定片段的项 */
	public void clearContains(String... keyParts) {
		SharedPreferences.Editor editor = preferences.edit();
		// The keys are read from a snapshot, and the removals apply only at commit, so editing
		// during the loop is allowed. Example: keys "user_1_name" and "cfg" with part "user_"
		// remove only the first key.
		for (String key : preferences.getAll().keySet()) {
			for (String part : keyParts) {
				if (key.contains(part)) {
					editor.remove(key);
					// Once one part matches, the key is removed and the other parts are not
					// checked.
					break;
				}
			}
		}
		editor.commit();
	}

	/** 已保存的项数 */
	public int size() {
		return preferences.getAll().size();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void commitString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void commitBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}
}

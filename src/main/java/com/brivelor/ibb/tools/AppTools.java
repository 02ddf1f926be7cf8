/*
 * Small helpers that read the app version, the screen size, and the file path behind an image Uri.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

/**
 * 应用信息工具
 */
public class AppTools {

	/** 当前应用的版本号 (versionCode) */
	public static String getVersion(Context context) {
		// Returns versionCode as text, or "0" when the package cannot be found.
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/** 屏幕尺寸 {宽, 高}，单位像素 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 由图片的 Uri 得到文件路径 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		// Returns null if the provider returns no cursor or no row; the cursor is closed in every
		// case.
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}

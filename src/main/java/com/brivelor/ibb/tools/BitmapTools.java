package com.brivelor.ibb.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap 转换与保存
 */
public class BitmapTools {
	private static final String TAG = "BitmapTools";

	/** 把 Drawable 按其原始尺寸画成 Bitmap */
	public static Bitmap drawableToBitmap2(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 保存 Bitmap 为 dirPath 下的 name.jpg */
	public static void saveBitmapToSDCard(Bitmap bitmap, String dirPath, String name) {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			MyLog.i(TAG, "图片已保存 " + file);
		} catch (IOException e) {
			MyLog.e(TAG, "保存图片失败 " + file + ": " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

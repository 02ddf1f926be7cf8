/*
 * Draws a Drawable into an ARGB_8888 Bitmap, and saves a Bitmap as JPEG by delegating to
 * ImageTools.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Bitmap 转换与保存
 */
public class BitmapTools {
	/** 把 Drawable 按其原始尺寸画成 Bitmap */
	public static Bitmap drawableToBitmap2(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable may draw at size zero; setting them to the intrinsic size
		// fills the whole bitmap.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 保存 Bitmap 为 dirPath 下的 name.jpg */
	public static void saveBitmapToSDCard(Bitmap bitmap, String dirPath, String name) {
		// ImageTools adds ".jpg" and writes at quality 100; errors are logged, not thrown.
		ImageTools.savePhotoToSDCard(bitmap, dirPath, name);
	}
}

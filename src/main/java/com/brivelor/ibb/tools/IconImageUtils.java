/*
 * Makes a thumbnail of exactly w by h pixels. It first subsamples the image while decoding, then
 * scales the result to the exact size. The aspect ratio is not kept.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

/**
 * 头像图片工具
 */
public class IconImageUtils {

	/** 读取图片并缩放为 w x h 的缩略图；读取失败返回 null */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = PhotoUtils.getSmallBitmap(filePath, w, h);
		if (bitmap == null) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can return the same object when the size already matches; only a
		// separate intermediate bitmap is recycled.
		if (thumb != bitmap) {
			bitmap.recycle();
		}
		return thumb;
	}
}

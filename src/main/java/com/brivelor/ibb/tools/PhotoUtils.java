/*
 * Decodes an image file at a reduced size: it reads only the bounds first, chooses a power-of-two
 * sample size, then decodes the pixels.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩：按需要的尺寸缩小解码，避免大图占用内存
 */
public class PhotoUtils {

	/** 解码缩小后的图片，宽高都不小于要求的尺寸；解码失败返回 null */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// Returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 取最大的 2 的幂作为采样率，并保证缩小后宽高不小于要求 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Doubles the sample size while both sides, divided by the next size, still reach the
		// target. Example: a 4000x3000 image with a 1000x750 target gives 2, then 4 (1000x750),
		// then stops because 8 would give 375 < 750. The result is 4.
		while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class weiXinUtil {

	/** Bitmap 转为字节数组（微信缩略图数据），needRecycle 为 true 时回收 bmp */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Compression runs before recycle() because a recycled bitmap can no longer be compressed.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// 微信要求缩略图不超过 32K，用 JPEG 压缩
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			// When needRecycle is true, the caller must not touch bmp after this call.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

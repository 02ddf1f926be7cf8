/*
 * Writes a Bitmap to a JPEG file at a given path and tells the media scanner about it.
 */
package com.brivelor.ibb.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存到存储卡
 */
public class ImageUtils {

	/** 按 quality 质量把 bitmap 存为 JPEG 文件 filePath，并通知媒体库 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		// Creates the parent directories first; a path with no parent directory would make
		// getParentFile() return null.
		file.getParentFile().mkdirs();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			bos.flush();
		} finally {
			// The stream is closed before the scan broadcast, so the scanner sees the complete
			// file. Write errors go to the caller as IOException.
			bos.close();
		}
		// 让图库能看到这张图片
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}

/*
 * Saves a Bitmap as a JPEG under a directory, and deletes a named photo file.
 */
package com.brivelor.ibb.tools;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地照片的保存与删除
 */
public class ImageTools {
	private static final String TAG = "ImageTools";

	/** 保存照片为 path/photoName.jpg */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File dir = new File(path);
		// Missing directories are created; an existing photo with the same name is overwritten.
		dir.mkdirs();
		File photoFile = new File(dir, photoName + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(photoFile);
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			MyLog.e(TAG, "保存照片失败 " + photoFile + ": " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 删除 path 目录下名为 fileName 的照片 */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		// fileName 为空时 file 即目录本身，不能删
		if (file.isFile()) {
			file.delete();
		}
	}
}

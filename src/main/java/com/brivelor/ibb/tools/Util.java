package com.brivelor.ibb.tools;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 通用工具：屏幕尺寸、文件读取、缩略图
 */
public class Util {
	private static final String TAG = "Util";

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 读取文件内容
	 * @param len 读取的长度，-1 表示读到文件末尾
	 * @return 文件不存在或读取失败时返回 null
	 */
	public static byte[] readFromFile(String fileName, int offset, int len) {
		File file = new File(fileName);
		if (!file.exists()) {
			MyLog.e(TAG, "文件不存在 " + fileName);
			return null;
		}
		if (len == -1) {
			len = (int) file.length() - offset;
		}
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(file, "r");
			byte[] b = new byte[len];
			in.seek(offset);
			in.readFully(b);
			return b;
		} catch (IOException e) {
			MyLog.e(TAG, "读取文件失败 " + fileName + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 生成缩略图
	 * @param crop true 时铺满 width x height 后居中裁剪，false 时等比缩放到框内
	 * @return 图片读取失败时返回 null
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		Bitmap bm = PhotoUtils.getSmallBitmap(path, width, height);
		if (bm == null) {
			MyLog.e(TAG, "读取图片失败 " + path);
			return null;
		}
		float scaleX = (float) width / bm.getWidth();
		float scaleY = (float) height / bm.getHeight();
		float scale = crop ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
		int newWidth = Math.max(1, Math.round(bm.getWidth() * scale));
		int newHeight = Math.max(1, Math.round(bm.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		if (scaled != bm) {
			bm.recycle();
		}
		if (!crop) {
			return scaled;
		}
		// 居中裁剪
		int w = Math.min(width, newWidth);
		int h = Math.min(height, newHeight);
		Bitmap cropped = Bitmap.createBitmap(scaled, (newWidth - w) / 2, (newHeight - h) / 2, w, h);
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}
}

/*
 * File cache for network data: each tag is one file under a given directory and holds a single
 * Java-serialized object. It can also empty the app cache directory.
 */
package com.brivelor.ibb.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 网络数据缓存：每个 tag 一个文件，内容为序列化的对象
 */
public class CacheTools {
	private static final String TAG = "CacheTools";

	/** 保存缓存数据，data 须可序列化 */
	public static void saveHttpCache(String dir, String tag, Object data) {
		File cacheDir = new File(dir);
		// Creates any missing parent directories; a save to an existing tag overwrites the old
		// file.
		cacheDir.mkdirs();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, tag)));
			oos.writeObject(data);
		} catch (IOException e) {
			MyLog.e(TAG, "保存缓存失败 " + tag + ": " + e);
		} finally {
			closeQuietly(oos);
		}
	}

	/** 读取缓存数据，没有缓存或读取失败返回 null */
	public static Object readHttpCache(String dir, String tag) {
		File file = new File(dir, tag);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			return ois.readObject();
		} catch (Exception e) {
			MyLog.e(TAG, "读取缓存失败 " + tag + ": " + e);
			return null;
		} finally {
			closeQuietly(ois);
		}
	}

	/** 清除应用缓存目录下的文件（保留目录） */
	public static void clearAppCache(Context context) {
		deleteFiles(context.getCacheDir());
		MyLog.i(TAG, "应用缓存已清除");
	}

	/**
	 * Recursive: files at every depth are deleted, but the directories themselves stay.
	 */
	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f);
			} else {
				f.delete();
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}

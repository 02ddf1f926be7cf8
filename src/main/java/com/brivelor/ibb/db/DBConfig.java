/*
 * Resolves database file locations under a fixed app data directory, checking one file's size and
 * preparing the directory for another.
 */
package com.brivelor.ibb.db;

import java.io.File;

public class DBConfig {

	public static final class DATABASE {
		public static final String PATH = "/data/data/com.mivevel.ibb/";
		public static final int VERSION = 4;
	}
	
	/**
	 * 判断DB.db文件是否存在
	 */
	public static boolean isDBFileExist(){
		boolean flag = false;
		String DB_PATH = DATABASE.PATH + "databases" + File.separator;
		
		String DB_NAME = DB_PATH + "DB.db";

		File f = new File(DB_NAME);
		long length = f.length();
		if (f.exists()) {
			// 文件过小视为无效，删除
			if (length < 10 * 1024) {
				// A file under 10240 bytes is deleted and the method returns false, so a later
				// check also finds no file.
				f.delete();
			} else {
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * 获取db的路径
	 */
	public static String getFilePath(){
		String DB_PATH = DATABASE.PATH + "databases" + File.separator;
		
		String DB_NAME = DB_PATH + "MYDB.db";

		
		File f = new File(DB_PATH);
		if (!f.exists()) {
			// Only the directory is created here, not the MYDB.db file itself.
			f.mkdirs();
		}
		
		return DB_NAME;
	}
	
}

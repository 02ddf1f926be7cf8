/*
 * Wraps an OrmLite DAO for one entity class. The constructor creates the table if it is missing
 * and builds the DAO through a single open helper shared by all instances. Each method turns an
 * SQL error into a log line and a neutral result: null, an empty list, false, or nothing. The
 * helper is replaced whenever a different application context arrives. Its create and upgrade
 * hooks do nothing, so tables appear only through this constructor.
 */
package com.brivelor.ibb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brivelor.ibb.tools.MyLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库 (ormlite) 的一张表的存取
 */
public class DaoHelper<T> {
	private static final String TAG = "DaoHelper";
	private static final String DB_NAME = "MYDB.db";
	/**
	 * Shared by every DaoHelper instance and guarded by getHelper's class-level lock.
	 */
	private static DbOpenHelper openHelper = null;

	/** 建表失败时为 null, 各方法按数据库出错处理 */
	private Dao<T, ?> dao;

	public DaoHelper(Context context, Class<T> clazz) {
		try {
			ConnectionSource source = getHelper(context).getConnectionSource();
			// Runs for each new DaoHelper; an existing table is left as it is.
			TableUtils.createTableIfNotExists(source, clazz);
			dao = DaoManager.createDao(source, clazz);
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
		}
	}

	/** 各表共用一个连接; 新的 Application (宿主每个测试新建一个) 打开它自己的 */
	private static synchronized DbOpenHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		// Compared by identity, so the same application context always reuses the current helper.
		if (openHelper == null || openHelper.app != app) {
			openHelper = new DbOpenHelper(app);
		}
		return openHelper;
	}

	public Dao<T, ?> getDao() {
		return dao;
	}

	/** 第一条记录，没有时返回 null */
	public T queryForFristRecord() {
		if (dao == null) {
			return null;
		}
		try {
			return dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
			return null;
		}
	}

	public List<T> queryForAll() {
		if (dao == null) {
			return new ArrayList<T>();
		}
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
			return new ArrayList<T>();
		}
	}

	/** 按 id 新增或更新，成功返回 true */
	public boolean createOrUpdate(T data) {
		if (dao == null) {
			return false;
		}
		try {
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(data);
			// A result that changed zero lines is reported as false, the same as an error.
			return status.getNumLinesChanged() > 0;
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
			return false;
		}
	}

	public boolean delete(T data) {
		if (dao == null) {
			return false;
		}
		try {
			// True only when at least one row matched the entity.
			return dao.delete(data) > 0;
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
			return false;
		}
	}

	public void deleteAll() {
		if (dao == null) {
			return;
		}
		try {
			// A delete builder without a where clause removes every row of the table.
			dao.deleteBuilder().delete();
		} catch (SQLException e) {
			MyLog.e(TAG, e.toString());
		}
	}

	/** 各表由 DaoHelper 在首次使用时创建 */
	private static class DbOpenHelper extends OrmLiteSqliteOpenHelper {
		private final Context app;

		DbOpenHelper(Context app) {
			// The version comes from DBConfig, and a version change calls the empty onUpgrade,
			// which leaves existing tables untouched.
			super(app, DB_NAME, null, DBConfig.DATABASE.VERSION);
			this.app = app;
		}

		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
				int oldVersion, int newVersion) {
		}
	}
}

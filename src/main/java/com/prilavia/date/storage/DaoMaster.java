/*
 * Entry point to the greenDAO schema. It registers the three Dao classes at schema version 1,
 * creates or drops all three tables together, and hands out DaoSession objects built from the
 * registered configurations. DevOpenHelper opens the SQLite file and builds the tables on first
 * open.
 */
package com.prilavia.date.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO 的数据库入口：登记城市、属性字典和用户三张表，创建 DaoSession
 */
public class DaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		CITY_DBDao.createTable(db, ifNotExists);
		CONFIG_DBDao.createTable(db, ifNotExists);
		Users_DBDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		CITY_DBDao.dropTable(db, ifExists);
		CONFIG_DBDao.dropTable(db, ifExists);
		Users_DBDao.dropTable(db, ifExists);
	}

	/**
	 * 开发用的 OpenHelper：版本升级时删除所有表后重建
	 */
	public static class DevOpenHelper extends SQLiteOpenHelper {

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createAllTables(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops every table with its data and rebuilds them empty, so
			// stored cities, options and users are lost.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(CITY_DBDao.class);
		registerDaoClass(CONFIG_DBDao.class);
		registerDaoClass(Users_DBDao.class);
	}

	@Override
	public DaoSession newSession() {
		// The default session uses session-scoped identity, so loading the same key twice within
		// one session returns the same object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}

/*
 * Maps Users_DB entities to the USERS_DB table for greenDAO. bindValues writes a row from an
 * entity, the readEntity methods rebuild one from a cursor, and updateKeyAfterInsert stores the
 * new _id back. USERID is declared UNIQUE, which lets insertOrReplace keep a single row per user.
 * Column positions must match across Properties, the CREATE statement, bind indexes and cursor
 * offsets.
 */
package com.prilavia.date.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 的 USERS_DB 表访问类。USERID 唯一，insertOrReplace 会替换该用户原有的一行。
 */
public class Users_DBDao extends AbstractDao<Users_DB, Long> {

	public static final String TABLENAME = "USERS_DB";

	/** 列的属性，greenDAO 通过反射读取 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Category = new Property(1, int.class, "category", false, "CATEGORY");
		public final static Property Userid = new Property(2, int.class, "userid", false, "USERID");
		public final static Property UserJson = new Property(3, String.class, "userJson", false, "USER_JSON");
	}

	public Users_DBDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With USERID NOT NULL UNIQUE, a plain insert of a second row for the same userid fails
		// with a constraint error. INSERT OR REPLACE instead deletes the old row first.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'USERS_DB' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "'CATEGORY' INTEGER NOT NULL,"
				+ "'USERID' INTEGER NOT NULL UNIQUE,"
				+ "'USER_JSON' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USERS_DB'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Users_DB entity) {
		// After clearing, a null id or userJson stays unbound, which means NULL. A NULL id lets
		// AUTOINCREMENT choose the row id.
		stmt.clearBindings();
		if (entity.id != null) {
			stmt.bindLong(1, entity.id);
		}
		stmt.bindLong(2, entity.category);
		stmt.bindLong(3, entity.userid);
		if (entity.userJson != null) {
			stmt.bindString(4, entity.userJson);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected Users_DB readEntity(Cursor cursor, int offset) {
		// category and userid are read with getInt without null checks, matching their NOT NULL
		// columns. Only USER_JSON at offset + 3 may be null.
		return new Users_DB(readKey(cursor, offset), cursor.getInt(offset + 1), cursor.getInt(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected void readEntity(Cursor cursor, Users_DB entity, int offset) {
		entity.id = readKey(cursor, offset);
		entity.category = cursor.getInt(offset + 1);
		entity.userid = cursor.getInt(offset + 2);
		entity.userJson = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
	}

	@Override
	protected Long updateKeyAfterInsert(Users_DB entity, long rowId) {
		entity.id = rowId;
		return rowId;
	}

	@Override
	protected Long getKey(Users_DB entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}

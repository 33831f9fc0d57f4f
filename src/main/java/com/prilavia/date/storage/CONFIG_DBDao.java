/*
 * Maps CONFIG_DB entities to the CONFIG_DB table for greenDAO. Every column except _id is
 * nullable, so each field is bound only when non-null and read back as null when the cursor holds
 * NULL. DaoMaster creates and drops the table, and DaoSession builds this Dao for the helper's
 * load, insert and delete calls. Column order in Properties, the CREATE statement, bind indexes
 * 1-7 and cursor offsets 0-6 must stay aligned.
 */
package com.prilavia.date.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 的 CONFIG_DB 表访问类
 */
public class CONFIG_DBDao extends AbstractDao<CONFIG_DB, Long> {

	public static final String TABLENAME = "CONFIG_DB";

	/** 列的属性，greenDAO 通过反射读取 */
	public static class Properties {
		/**
		 * Ordinal 0 is the key. Each ordinal n lines up with bind index n + 1 and cursor offset +
		 * n.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Category = new Property(1, Integer.class, "category", false, "CATEGORY");
		public final static Property Objname = new Property(2, String.class, "objname", false, "OBJNAME");
		public final static Property Min = new Property(3, String.class, "min", false, "MIN");
		public final static Property Max = new Property(4, String.class, "max", false, "MAX");
		public final static Property Code = new Property(5, Integer.class, "code", false, "CODE");
		public final static Property Name = new Property(6, String.class, "name", false, "NAME");
	}

	public CONFIG_DBDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// Unlike CITY_DB, no column here is NOT NULL, so a row may carry only min/max or only
		// code/name.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'CONFIG_DB' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "'CATEGORY' INTEGER,"
				+ "'OBJNAME' TEXT,"
				+ "'MIN' TEXT,"
				+ "'MAX' TEXT,"
				+ "'CODE' INTEGER,"
				+ "'NAME' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONFIG_DB'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CONFIG_DB entity) {
		// A null field stays unbound after clearing, and an unbound parameter is stored as NULL. A
		// range row with null code and name, for example, writes NULL into bind positions 6 and 7.
		stmt.clearBindings();
		if (entity.id != null) {
			stmt.bindLong(1, entity.id);
		}
		if (entity.category != null) {
			stmt.bindLong(2, entity.category);
		}
		if (entity.objname != null) {
			stmt.bindString(3, entity.objname);
		}
		if (entity.min != null) {
			stmt.bindString(4, entity.min);
		}
		if (entity.max != null) {
			stmt.bindString(5, entity.max);
		}
		if (entity.code != null) {
			stmt.bindLong(6, entity.code);
		}
		if (entity.name != null) {
			stmt.bindString(7, entity.name);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected CONFIG_DB readEntity(Cursor cursor, int offset) {
		// Each nullable column is checked with isNull before reading, so a missing category or
		// code comes back as null instead of a number. The order is id, category, objname, min,
		// max, code, name at offsets 0 to 6.
		return new CONFIG_DB(readKey(cursor, offset),
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
	}

	@Override
	protected void readEntity(Cursor cursor, CONFIG_DB entity, int offset) {
		// Refills an existing entity in place, using the same offsets and null checks as the
		// constructing readEntity.
		entity.id = readKey(cursor, offset);
		entity.category = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
		entity.objname = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.min = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.max = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.code = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
		entity.name = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
	}

	@Override
	protected Long updateKeyAfterInsert(CONFIG_DB entity, long rowId) {
		// Keeps the row id SQLite assigned, so later updates and deletes of this entity reach the
		// inserted row.
		entity.id = rowId;
		return rowId;
	}

	@Override
	protected Long getKey(CONFIG_DB entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}

/*
 * Maps CITY_DB entities to the CITY_DB table for greenDAO. DaoMaster calls createTable and
 * dropTable. bindValues fills an insert statement, the readEntity methods build or refill an
 * entity from a cursor, and updateKeyAfterInsert writes the new row id back. Column order must
 * agree across Properties, the CREATE statement, the bind indexes and the cursor offsets.
 */
package com.prilavia.date.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 的 CITY_DB 表访问类
 */
public class CITY_DBDao extends AbstractDao<CITY_DB, Long> {

	public static final String TABLENAME = "CITY_DB";

	/** 列的属性，greenDAO 通过反射读取 */
	public static class Properties {
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Category = new Property(1, int.class, "category", false, "CATEGORY");
		public final static Property Code = new Property(2, int.class, "code", false, "CODE");
		public final static Property Name = new Property(3, String.class, "name", false, "NAME");
	}

	public CITY_DBDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// _id autoincrements, so an entity saved with a null id gets a fresh row id, which
		// updateKeyAfterInsert then stores in the entity.
		db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "'CITY_DB' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "'CATEGORY' INTEGER NOT NULL,"
				+ "'CODE' INTEGER NOT NULL,"
				+ "'NAME' TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITY_DB'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, CITY_DB entity) {
		// Clearing first keeps no value from an earlier bind. A null id or name is left unbound
		// and so is written as NULL.
		stmt.clearBindings();
		if (entity.id != null) {
			stmt.bindLong(1, entity.id);
		}
		stmt.bindLong(2, entity.category);
		stmt.bindLong(3, entity.code);
		if (entity.name != null) {
			stmt.bindString(4, entity.name);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected CITY_DB readEntity(Cursor cursor, int offset) {
		// Offsets are relative to the row start: +0 id, +1 category, +2 code, +3 name. Category
		// and code are read as plain ints because their columns are NOT NULL.
		return new CITY_DB(readKey(cursor, offset), cursor.getInt(offset + 1), cursor.getInt(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
	}

	@Override
	protected void readEntity(Cursor cursor, CITY_DB entity, int offset) {
		entity.id = readKey(cursor, offset);
		entity.category = cursor.getInt(offset + 1);
		entity.code = cursor.getInt(offset + 2);
		entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
	}

	@Override
	protected Long updateKeyAfterInsert(CITY_DB entity, long rowId) {
		entity.id = rowId;
		return rowId;
	}

	@Override
	protected Long getKey(CITY_DB entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}

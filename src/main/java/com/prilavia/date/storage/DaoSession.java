/*
 * Holds one Dao per table, each built from a copy of the master's configuration with the requested
 * identity scope. Each Dao is registered under its entity class so the base session can route
 * generic calls to it.
 */
package com.prilavia.date.storage;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 会话：持有三张表的 Dao
 */
public class DaoSession extends AbstractDaoSession {

	private final CITY_DBDao cITY_DBDao;
	private final CONFIG_DBDao cONFIG_DBDao;
	private final Users_DBDao users_DBDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Each config is cloned so this session's identity scope is its own and not shared with
		// other sessions of the same master. A class missing from the map makes get return null,
		// and clone then throws a NullPointerException.
		DaoConfig cityConfig = daoConfigMap.get(CITY_DBDao.class).clone();
		cityConfig.initIdentityScope(type);
		DaoConfig configConfig = daoConfigMap.get(CONFIG_DBDao.class).clone();
		configConfig.initIdentityScope(type);
		DaoConfig usersConfig = daoConfigMap.get(Users_DBDao.class).clone();
		usersConfig.initIdentityScope(type);

		cITY_DBDao = new CITY_DBDao(cityConfig, this);
		cONFIG_DBDao = new CONFIG_DBDao(configConfig, this);
		users_DBDao = new Users_DBDao(usersConfig, this);

		registerDao(CITY_DB.class, cITY_DBDao);
		registerDao(CONFIG_DB.class, cONFIG_DBDao);
		registerDao(Users_DB.class, users_DBDao);
	}

	public CITY_DBDao getCITY_DBDao() {
		return cITY_DBDao;
	}

	public CONFIG_DBDao getCONFIG_DBDao() {
		return cONFIG_DBDao;
	}

	public Users_DBDao getUsers_DBDao() {
		return users_DBDao;
	}
}

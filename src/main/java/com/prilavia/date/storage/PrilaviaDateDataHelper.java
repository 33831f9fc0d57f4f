/*
 * Lazily built singleton. On first call it takes the three Daos from the application's DaoSession,
 * then wraps them in simple load, insert and delete calls per table.
 */
package com.prilavia.date.storage;

import android.content.Context;

import com.prilavia.date.PrilaviaDateApplication;

import java.util.List;

/**
 * 数据库操作的入口：城市字典、属性字典和用户资料的存取（greenDAO）
 */
public class PrilaviaDateDataHelper {
	private static PrilaviaDateDataHelper instance;

	private CITY_DBDao cityDao;
	private CONFIG_DBDao configDao;
	private Users_DBDao usersDao;

	private PrilaviaDateDataHelper() {
	}

	public static PrilaviaDateDataHelper getInstance(Context context) {
		// Later calls ignore their context and return the same instance, so every caller shares
		// the one session's Daos.
		if (instance == null) {
			DaoSession session = PrilaviaDateApplication.getInstance().getDaoSession(context);
			instance = new PrilaviaDateDataHelper();
			instance.cityDao = session.getCITY_DBDao();
			instance.configDao = session.getCONFIG_DBDao();
			instance.usersDao = session.getUsers_DBDao();
		}
		return instance;
	}

	/** 按保存顺序返回：每个省份后面紧跟它的城市 */
	public List<CITY_DB> loadAllCity() {
		// Ids autoincrement, so ordering by id returns rows in insertion order. That keeps each
		// province right before its cities, as the saved list laid them out.
		return cityDao.queryBuilder().orderAsc(CITY_DBDao.Properties.Id).list();
	}

	public void saveCITY_DB(CITY_DB city) {
		cityDao.insert(city);
	}

	public void saveCITYLists(List<CITY_DB> list) {
		// insertInTx writes the whole list in one transaction, so either all rows are stored or
		// none.
		cityDao.insertInTx(list);
	}

	public void deleteAllCity() {
		cityDao.deleteAll();
	}

	public List<CONFIG_DB> loadAllConfig() {
		return configDao.loadAll();
	}

	public void saveCONFIG_DB(CONFIG_DB config) {
		configDao.insert(config);
	}

	public void saveConfigLists(List<CONFIG_DB> list) {
		configDao.insertInTx(list);
	}

	public void deleteAllConfig() {
		configDao.deleteAll();
	}

	public List<Users_DB> loadAllUser() {
		return usersDao.loadAll();
	}

	/** 同一 userid 只保留最新的一行 */
	public void saveOrReplaceUser_DB(Users_DB user) {
		// Replacing relies on the UNIQUE USERID column: a second save for the same userid deletes
		// the old row and inserts the new one.
		usersDao.insertOrReplace(user);
	}
}

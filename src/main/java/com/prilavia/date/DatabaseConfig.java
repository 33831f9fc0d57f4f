/*
 * Names the app database file through one mutable static field.
 */
package com.prilavia.date;

public final class DatabaseConfig {

	public static String databaseName ="baihedate.db";/** 数据库名字 */
	
}

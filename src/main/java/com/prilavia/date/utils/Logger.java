/*
 * Wraps android.util.Log so each call prints only when LOG_LEVEL is at least that call's level.
 */
package com.prilavia.date.utils;

import android.util.Log;

import com.prilavia.date.AppConfig;

/**
 * 日志处理类
 */
public class Logger {

	public static final int ERROR = 1;
	public static final int WARN = 2;
	public static final int INFO = 3;
	public static final int DEBUG = 4;
	public static final int VERBOSE = 5;

	/**
	 * Public and changeable at run time. Example: 3 prints i, w and e but drops d and v; 0
	 * silences all.
	 */
	public static int LOG_LEVEL = AppConfig.loggerLevel;

	/**
	 * 详细日志
	 */
	public static void v(String tag, String msg) {
		if (LOG_LEVEL >= VERBOSE)
			Log.v(tag, msg);
	}

	/**
	 * 调试
	 * 
	 */
	public static void d(String tag, String msg) {
		if (LOG_LEVEL >= DEBUG)
			Log.d(tag, msg);
	}

	/**
	 * 一般信息
	 * 
	 */
	public static void i(String tag, String msg) {
		if (LOG_LEVEL >= INFO)
			Log.i(tag, msg);
	}

	/**
	 * 警告信息
	 * 
	 */
	public static void w(String tag, String msg) {
		if (LOG_LEVEL >= WARN)
			Log.w(tag, msg);
	}

	/**
	 * 错误信息
	 * 
	 */
	public static void e(String tag, String msg) {
		if (LOG_LEVEL >= ERROR)
			Log.e(tag, msg);
	}

}

package com.prilavia.date.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app-wide thread pool for network calls and parsing off the main thread.
 */
public class ThreadUtils {

	private static ThreadUtils instance;

	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static synchronized ThreadUtils getInstances() {
		if (instance == null) {
			instance = new ThreadUtils();
		}
		return instance;
	}

	public ExecutorService getPool() {
		return pool;
	}
}

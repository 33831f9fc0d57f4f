/*
 * Keeps one static list of activities that callers add to and remove from; the single instance
 * only gives access, since the list itself is static and shared.
 */
package com.prilavia.date;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈：记下一组需要一起处理的页面（闹钟提醒、注册步骤、资料页）
 */
public class ActivityStack {
	public static List<Activity> activities = new ArrayList<Activity>();

	private static final ActivityStack instance = new ActivityStack();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
}

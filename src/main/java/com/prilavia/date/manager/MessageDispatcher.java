package com.prilavia.date.manager;

import android.os.Handler;

import com.prilavia.date.DateUserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the Handlers of the screens that want to hear about new like-trace messages, and tells
 * whether the menu's trace entry has something new (DateUserPrefs' menuTraceHaveMsg).
 */
public final class MessageDispatcher {

	private static MessageDispatcher instance;

	private final List<Handler> handlers = new ArrayList<Handler>();

	public static synchronized MessageDispatcher getInstance() {
		if (instance == null) {
			instance = new MessageDispatcher();
		}
		return instance;
	}

	public void addHandler(Handler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public boolean isTragHaveMsg() {
		return DateUserPrefs.isMenuTraceHaveMsg();
	}
}

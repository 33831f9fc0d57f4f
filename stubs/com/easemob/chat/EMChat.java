/* Stand-in for com.easemob.chat.EMChat of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import android.content.Context;

import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;

/**
 * Start-up of the chat SDK: binds it to the application and holds the SDK-wide switches.
 */
public class EMChat {

	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Whether the last user is logged in again at start-up. Nothing to do here: this in-process stand-in
	 * keeps no session across starts, so there is never a user to log in again.
	 */
	public void setAutoLogin(boolean autoLogin) {
	}

	public void init(Context context) {
		EMChatManager.getInstance().init(context.getApplicationContext());
		PathUtil.getInstance().initDirs(context.getApplicationContext());
	}

	/** Whether {@link EMLog} writes to the log. */
	public void setDebugMode(boolean debugMode) {
		EMLog.debugMode = debugMode;
	}
}

/* Stand-in for com.easemob.util.EMLog of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.util;

import android.util.Log;

/**
 * The SDK's log, written only in debug mode (EMChat.setDebugMode).
 */
public class EMLog {

	public static boolean debugMode = true;

	public static void d(String tag, String msg) {
		if (debugMode) {
			Log.d(tag, msg);
		}
	}
}

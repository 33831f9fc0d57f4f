/* Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not on Maven Central). */
package com.umeng.analytics;

import android.content.Context;

/**
 * Usage statistics of the Umeng analytics SDK. The stand-in records nothing anywhere: every call is accepted
 * and dropped.
 */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void setDebugMode(boolean debug) {
	}
}

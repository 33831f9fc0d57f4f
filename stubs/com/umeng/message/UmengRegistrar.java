/* Stand-in for com.umeng.message.UmengRegistrar of the Umeng push SDK (not on Maven Central). */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Holds this device's push registration: the device token that {@link PushAgent#enable()} obtains.
 */
public class UmengRegistrar {

	private static final String PREFS = "umeng_push";
	private static final String KEY_TOKEN = "device_token";

	/** Returns the device token, or "" while the device is not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_TOKEN, "");
	}

	/** Registers the device once: a new random token is made and kept. */
	static void register(Context context) {
		if (getRegistrationId(context).length() == 0) {
			prefs(context).edit().putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}

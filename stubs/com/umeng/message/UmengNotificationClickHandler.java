/* Stand-in for com.umeng.message.UmengNotificationClickHandler of the Umeng push SDK (not on Maven Central). */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * Handles a click on a push notification.
 */
public class UmengNotificationClickHandler {

	/** Called when the sender asked for a custom action; does nothing unless overridden. */
	public void dealWithCustomAction(Context context, UMessage msg) {
	}

	/** Handles the click; by default opens the app at its launcher activity. */
	public void handleMessage(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}

/* Stand-in for com.umeng.message.UmengMessageHandler of the Umeng push SDK (not on Maven Central). */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Handles an arriving push message: custom messages go to {@link #dealWithCustomMessage}, notification
 * messages are shown as the notification {@link #getNotification} builds.
 */
public class UmengMessageHandler {

	/** Called with a custom (not shown) message; does nothing unless overridden. */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** Builds the default notification: the app's icon with the message's title and text. */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setAutoCancel(true)
				.build();
	}
}

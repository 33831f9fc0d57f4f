/* Stand-in for com.easemob.chat.OnMessageNotifyListener of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

/**
 * Supplies the texts and icon of the notification shown for messages that arrive while the app is in the
 * background.
 */
public interface OnMessageNotifyListener {

	/** Ticker text for the message that just arrived. */
	String onNewMessageNotify(EMMessage message);

	/** Content text, given how many users and messages were notified since the app was last resumed. */
	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	/** Small icon resource; 0 keeps the app icon. */
	int onSetSmallIcon(EMMessage message);
}

/* Stand-in for com.easemob.chat.EMChatOptions of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

/**
 * Chat settings, read by {@link EMChatManager} when it notifies of new messages.
 */
public class EMChatOptions {

	boolean acceptInvitationAlways = true;
	boolean notifyBySoundAndVibrate = true;
	boolean showNotificationInBackground = true;
	OnMessageNotifyListener notifyListener;
	OnNotificationClickListener notificationClickListener;

	/** Whether contact invitations are accepted without asking the user. */
	public void setAcceptInvitationAlways(boolean accept) {
		acceptInvitationAlways = accept;
	}

	public void setNotifyBySoundAndVibrate(boolean notify) {
		notifyBySoundAndVibrate = notify;
	}

	/** Whether a message that arrives while the app is in the background shows a notification. */
	public void setShowNotificationInBackgroud(boolean show) {
		showNotificationInBackground = show;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		notifyListener = listener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		notificationClickListener = listener;
	}
}

/* Stand-in for com.easemob.chat.OnNotificationClickListener of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import android.content.Intent;

/**
 * Gives the activity intent a chat notification opens.
 */
public interface OnNotificationClickListener {

	Intent onNotificationClick(EMMessage message);
}

/*
 * Handles the alarm broadcast. When AlarmPrefs reports the alarm enabled, it posts the alarm
 * notification and opens AlarmAlertActivity; otherwise the broadcast is dropped.
 */
package com.prilavia.date.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.R;
import com.prilavia.date.activity.AlarmAlertActivity;
import com.prilavia.date.utils.NotificationUtils;

/**
 * 红娘闹钟到点：闹钟开着时发出闹铃通知并打开 AlarmAlertActivity（它响铃并设好下一次闹钟）
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AlarmPrefs.isAlarmEnabled()) {
			return;
		}
		NotificationUtils.showAlarmNotification(context, "红娘闹钟", "红娘闹钟", context.getString(R.string.alarm_alert));
		Intent alert = new Intent(context, AlarmAlertActivity.class);
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}

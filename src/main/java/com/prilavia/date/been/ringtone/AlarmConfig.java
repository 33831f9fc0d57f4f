/*
 * Pairs a name string with an android.net.Uri held in the alarm field; both are stored and
 * returned as given.
 */
package com.prilavia.date.been.ringtone;

import android.net.Uri;

public final class AlarmConfig {
	private Uri alarm;
	private String name;

	public final Uri getAlarm() {
		return this.alarm;
	}

	public final String getName() {
		return this.name;
	}

	public final void setAlarm(Uri alarm) {
		this.alarm = alarm;
	}

	public final void setName(String name) {
		this.name = name;
	}
}

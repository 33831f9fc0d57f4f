/*
 * Pairs a titlename string with an alarm Uri. getName and setName read and write titlename.
 */
package com.prilavia.date.been.alarm;

import android.net.Uri;

public class RingTongAlarm {
	private String titlename;
	private Uri alarm;

	public String getName() {
		return titlename;
	}

	public void setName(String titlename) {
		this.titlename = titlename;
	}

	public Uri getAlarm() {
		return alarm;
	}

	public void setAlarm(Uri alarm) {
		this.alarm = alarm;
	}
}

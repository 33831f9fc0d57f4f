package com.prilavia.date.been.alarm;

import android.net.Uri;

/**
 * A ringtone: its title and its Uri. getName/setName and getTitle/setTitle read and write the
 * same title, as the choice list sets the name and the alarm screens show the title.
 */
public class AlarmRingtoneItem {
	private String title;
	private Uri uri;

	public String getName() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public Uri getUri() {
		return uri;
	}

	public void setName(String name) {
		this.title = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}
}

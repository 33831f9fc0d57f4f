/*
 * Keeps the alarm settings as string and boolean entries in the phone SharedPreferences taken from
 * PreferenceHolder. Each setter uses commit, so the value is written before the call returns.
 * Getters fall back to an empty string or false when nothing is stored.
 */
package com.prilavia.date;

import android.content.SharedPreferences;

import com.prilavia.date.state.PreferenceHolder;

/**
 * 闹钟设置的保存（phoneSP）：闹钟时间（"时-分"）、开关和铃声（地址和名字）
 */
public final class AlarmPrefs {
	/**
	 * Preference keys; renaming one leaves values stored under the old key unread.
	 */
	private static final String alarmTime = "alarm_time";
	private static final String alarmEnabled = "alarm_enabled";
	private static final String alarmConfigured = "alarm_configured";
	private static final String ringtoneUri = "alarm_ringtone_uri";
	private static final String ringtoneTitle = "alarm_ringtone_title";

	/**
	 * Looked up on every call rather than cached, so each access goes through PreferenceHolder's
	 * current phone preferences.
	 */
	private static SharedPreferences sp() {
		return PreferenceHolder.getInstance().getPhoneSP();
	}

	public static String getAlarmTime() {
		// An empty string, not null, means no time has been set.
		return sp().getString(alarmTime, "");
	}

	public static void setAlarmTime(String value) {
		sp().edit().putString(alarmTime, value).commit();
	}

	public static boolean isAlarmEnabled() {
		return sp().getBoolean(alarmEnabled, false);
	}

	public static void setAlarmEnabled(boolean value) {
		sp().edit().putBoolean(alarmEnabled, value).commit();
	}

	public static void setAlarmConfigured(boolean value) {
		sp().edit().putBoolean(alarmConfigured, value).commit();
	}

	/** The alarm guide's and the alert's name for the same "开启闹钟" switch. */
	public static boolean isLockEnabled() {
		return isAlarmEnabled();
	}

	public static void setLockEnabled(boolean value) {
		setAlarmEnabled(value);
	}

	/** The name of the chosen ringtone is its title, shown by the screens that read the title back. */
	public static void setAlarmName(String value) {
		setRingtoneTitle(value);
	}

	public static String getRingtoneUri() {
		return sp().getString(ringtoneUri, "");
	}

	public static void setRingtoneUri(String value) {
		sp().edit().putString(ringtoneUri, value).commit();
	}

	public static String getRingtoneTitle() {
		return sp().getString(ringtoneTitle, "");
	}

	public static void setRingtoneTitle(String value) {
		sp().edit().putString(ringtoneTitle, value).commit();
	}
}

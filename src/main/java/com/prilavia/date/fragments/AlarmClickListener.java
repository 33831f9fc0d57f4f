/*
 * Turns taps in the home panel's alarm editor into scheduling and navigation, reading and writing
 * the fragment's package-private wheel and selection fields. Save schedules an AlarmReceiver
 * broadcast at the next occurrence of the chosen time. It then records the configured and enabled
 * flags, the time and the ringtone in AlarmPrefs, and swaps the panel to
 * Fragment_Master_Alarm_Show. Close asks the home activity to close the panel, and the ringtone
 * row opens the ringtone list with tag "0".
 */
package com.prilavia.date.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;

import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.receiver.AlarmReceiver;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Handles save, close and ringtone clicks for PrilaviaDateAlarmManagerFragment.
 */
final class AlarmClickListener implements OnClickListener {
	/**
	 * The save branch reads this fragment's wheels and updates its selectedHour and
	 * selectedMinute.
	 */
	final PrilaviaDateAlarmManagerFragment fragment;

	AlarmClickListener(PrilaviaDateAlarmManagerFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View view) {
		// The cast runs before any branch, so the host must be PrilaviaDateHomeActivity for every
		// click.
		PrilaviaDateHomeActivity homeActivity = (PrilaviaDateHomeActivity) this.fragment.getActivity();
		switch (view.getId()) {
		
		case R.id.save_button:
			Logger.d("onclick", "submit");
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(fragment.getActivity(), AlarmReceiver.class);
				// Uses the same receiver and request code 0 as DateUserSetAlarmActivity, so both
				// build an equal PendingIntent. AlarmManager.set replaces an earlier alarm
				// scheduled for an equal PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						fragment.getActivity(), 0, intent, 0);
				long firstime = SystemClock.elapsedRealtime();
				firstime = System.currentTimeMillis();
				fragment.selectedHour = fragment.hourWheel.getCurrentItem();
				fragment.selectedMinute = fragment.minuteWheel.getCurrentItem();

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.MINUTE, fragment.selectedMinute);
				calendar.set(Calendar.HOUR_OF_DAY, fragment.selectedHour);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Past times roll to the next day: at 09:00, a choice of 08:30 becomes tomorrow
				// 08:30, while 09:30 stays today.
				if (firstime > calendar.getTimeInMillis()) {
					// 大于设置闹钟时间，则加一天
					calendar.add(Calendar.DATE, 1);
					firstime = calendar.getTimeInMillis();
				}
				AlarmManager am = (AlarmManager) fragment.getActivity().getSystemService(
						Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						pendingIntent);
				// Unlike the edit screen, this branch also marks the alarm as configured.
				AlarmPrefs.setAlarmConfigured(true);
				AlarmPrefs.setAlarmEnabled(true);
				// Saved as e.g. "8-30", the format that Fragment_Master_Alarm_Show.onResume
				// parses.
				AlarmPrefs.setAlarmTime(String.valueOf(fragment.selectedHour) + "-"
						+ fragment.selectedMinute);
				AlarmPrefs.setRingtoneUri(PrilaviaDateAlarmManagerFragment.ringtoneInfo.getUri()
						.toString());
				AlarmPrefs.setRingtoneTitle(PrilaviaDateAlarmManagerFragment.ringtoneInfo.getTitle());
				CommonMethod.alertByToast(fragment.getActivity(), "设置成功");
				// After saving, the panel switches to the status view, but only when the host is
				// still a PrilaviaDateHomeActivity.
				Fragment_Master_Alarm_Show toShow = new Fragment_Master_Alarm_Show();
				if (fragment.getActivity() != null
						&& fragment.getActivity() instanceof PrilaviaDateHomeActivity) {
					PrilaviaDateHomeActivity activity = (PrilaviaDateHomeActivity) fragment
							.getActivity();
					activity.replaceFragment(toShow);
				}
			}
			break;
		
		case R.id.close_button:
			homeActivity.closePanel();
			break;
			
		case R.id.ringtone_layout:
			Logger.d("alarm_root", "click");
			if(!CommonMethod.isFastDoubleClick()) {
			// The ringtone list is opened with the current title and URI of the shared
			// ringtoneInfo.
			CommonUtils.leavetToAlarmList(fragment.getActivity(), "0", PrilaviaDateAlarmManagerFragment.ringtoneInfo.getTitle(), PrilaviaDateAlarmManagerFragment.ringtoneInfo.getUri().toString());
			}
			break;
			
		default:
			break;
		}
	}
}

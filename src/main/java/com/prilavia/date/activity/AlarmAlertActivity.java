/*
 * Alarm screen with one stop button. On creation it starts AlarmService, adds itself to
 * ActivityStack.activities and, on a ThreadUtils pool thread, sets the next wake-up alarm again
 * from the time in AlarmPrefs when the lock flag is on. AlarmService is stopped from three places:
 * the stop button (which also opens SplashActivity and clears the alarm notification), the back
 * key (which also clears the notification and kills the app process) and onDestroy.
 */
package com.prilavia.date.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.prilavia.date.ActivityStack;
import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.R;
import com.prilavia.date.receiver.AlarmReceiver;
import com.prilavia.date.service.AlarmService;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.NotificationUtils;
import com.prilavia.date.utils.ThreadUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmAlertActivity extends Activity implements OnClickListener {
	/**
	 * Because three callers use this, the service may be asked to stop more than once; any
	 * exception is swallowed.
	 */
	private void stopAlarmService() {
		try {
			Intent it = new Intent(this, AlarmService.class);
			this.stopService(it);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStop:
			Logger.d("AlarmAlertActivity", "按钮被点击");
			if (!CommonMethod.isFastDoubleClick()) {
				stopAlarmService();
				Logger.d("AlarmAlertActivity", "openApp");
				Intent intent = new Intent(this, SplashActivity.class);
				startActivity(intent);
				NotificationUtils
						.cancelAlarmNotification(getApplicationContext());
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alarm_alert);
		Logger.d("AlarmAlertActivity", "AlarmAlertActivity oncreate");

		findViewById(R.id.btnStop).setOnClickListener(this);
		// Started here and stopped through stopAlarmService when the screen is left.
		Intent intent = new Intent(getApplicationContext(), AlarmService.class);
		startService(intent);
		// 加入ActivityStack
		ActivityStack.activities.add(this);

		// 重新设置下一次闹钟
		ThreadUtils.getInstances().getPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
				// The saved time is an "hour-minute" string such as "7-30". An empty string skips
				// re-arming. A value without a second part, or with non-numbers, throws inside the
				// try, so no alarm is set.
				if (AlarmPrefs.isLockEnabled() == true) {
					String alarmStr = AlarmPrefs.getAlarmTime();
					int alarmHour = 0;
					int alarmMinute = 0;
					String[] timeResult = new String[] { "", "" };
					if (!alarmStr.equals("")) {
						timeResult = alarmStr.split("-");
						try {
							alarmHour = Integer.parseInt(timeResult[0]);
							alarmMinute = Integer.parseInt(timeResult[1]);

							AlarmManager systemService = (AlarmManager) getSystemService(ALARM_SERVICE);
							// Cancelling with an equal PendingIntent (same AlarmReceiver target,
							// request code 0) removes the alarm set earlier for it before the new
							// one is set.
							systemService.cancel(PendingIntent.getBroadcast(
									AlarmAlertActivity.this, 0, new Intent(
											AlarmAlertActivity.this,
											AlarmReceiver.class), 0));
							PendingIntent sender = PendingIntent.getBroadcast(
									AlarmAlertActivity.this, 0, new Intent(
											AlarmAlertActivity.this,
											AlarmReceiver.class), 0);

							long firstTime = SystemClock.elapsedRealtime();
							long systime = System.currentTimeMillis();

							Calendar calendar = Calendar.getInstance();
							// The alarm hour is read in GMT+8, whatever the device's own time zone
							// is.
							calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
							calendar.setTimeInMillis(System.currentTimeMillis());
							// 闹钟的分钟
							calendar.set(Calendar.MINUTE, alarmMinute);
							// 闹钟的小时
							calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
							// 闹钟的秒数
							calendar.set(Calendar.SECOND, 0);
							// 闹钟的毫秒数
							calendar.set(Calendar.MILLISECOND, 0);

							long selectTime = calendar.getTimeInMillis();

							// A time already passed today moves to tomorrow. Saved "7-30" at 08:15
							// gives 07:30 the next day; at 06:00 it gives 07:30 today.
							if (systime > selectTime) {
								calendar.add(Calendar.DAY_OF_MONTH, 1);
								selectTime = calendar.getTimeInMillis();
							}

							// The alarm is one-shot, which is why this screen sets the next one
							// each time it is created with the lock flag on.
							systemService.set(AlarmManager.RTC_WAKEUP,
									calendar.getTimeInMillis(), sender);
							AlarmPrefs.setLockEnabled(true);

						} catch (Exception e) {
						}
					}
				}
			};
		});
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			stopAlarmService();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopAlarmService();
			finish();
			NotificationUtils.cancelAlarmNotification(getApplicationContext());
			Process.killProcess(Process.myPid());
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
}

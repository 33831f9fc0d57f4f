/*
 * Edits an existing alarm's time and ringtone on a standalone screen and reschedules the alarm on
 * save. onCreate reads the hour and minute from the Alarm_Hour and Alarm_Minute extras, falling
 * back to the current GMT+8 time. It then loads the saved ringtone, or the system default, into
 * the static ringtoneInfo and positions both wheels. onResume shows ringtoneInfo's title without
 * its extension, so a ringtone changed while away appears on return. Saving cancels the pending
 * AlarmReceiver broadcast, schedules a new one at the next occurrence of the chosen time, and
 * stores the time and ringtone through AlarmPrefs.
 */
package com.prilavia.date.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.NumericPlusWheelAdapter;
import com.prilavia.date.been.alarm.AlarmRingtoneItem;
import com.prilavia.date.receiver.AlarmReceiver;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 编辑闹钟的时间和铃声.
 */
public class DateUserSetAlarmActivity extends BaseActivity implements
		OnClickListener {

	private ImageView saveButton;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private TextView titleView;
	private RelativeLayout ringtoneLayout;
	/**
	 * Both are -1 until onCreate fills them from the extras or the clock, and save overwrites them
	 * with the wheel positions.
	 */
	private int selectedHour = -1;
	private int selectedMinute = -1;
	private TextView ringtoneText;
	/**
	 * Static, so its value outlives this activity instance. onCreate resets it on each creation,
	 * and both the save branch and the ringtone row read it.
	 */
	public static AlarmRingtoneItem ringtoneInfo = new AlarmRingtoneItem();
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_button:
			MobclickAgent.onEvent(this, "F_alarm_save");
			// When CommonMethod.isFastDoubleClick reports a rapid repeat tap, the whole save is
			// skipped.
			if (!CommonMethod.isFastDoubleClick()) {
				AlarmManager alarmManager = (AlarmManager) this
						.getSystemService(Context.ALARM_SERVICE);
				PendingIntent sender = PendingIntent.getBroadcast(this, 0,
						new Intent(this, AlarmReceiver.class), 0);
				// The old broadcast is cancelled and the alarm marked disabled before
				// rescheduling. An equal PendingIntent (same receiver, request code 0) identifies
				// the alarm to cancel.
				alarmManager.cancel(sender);
				AlarmPrefs.setAlarmEnabled(false);
				Intent intent = new Intent(this, AlarmReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
						0, intent, 0);
				long firstime = SystemClock.elapsedRealtime();
				firstime = System.currentTimeMillis();
				// The wheel positions are used directly as hour and minute, and both adapters
				// start at 0.
				selectedHour = hourWheel.getCurrentItem();
				selectedMinute = minuteWheel.getCurrentItem();

				// The target is today at the chosen time in GMT+8, with seconds and milliseconds
				// zeroed.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(Calendar.MINUTE, selectedMinute);
				calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				// Example: at 22:30 with the wheels at 7 and 15, today 07:15 is already past, so
				// the alarm moves to tomorrow 07:15. A time still ahead today is kept as is.
				if (firstime > calendar.getTimeInMillis()) {
					// 大于设置闹钟时间，则加一天
					calendar.add(Calendar.DATE, 1);
					firstime = calendar.getTimeInMillis();
				}
				AlarmManager am = (AlarmManager) this
						.getSystemService(Context.ALARM_SERVICE);
				// RTC_WAKEUP uses wall-clock time and wakes the device when the broadcast fires.
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						pendingIntent);

				AlarmPrefs.setAlarmEnabled(true);
				// Stored as hour-minute without padding, e.g. "7-5". Fragment_Master_Alarm_Show
				// splits this value on the dash.
				AlarmPrefs
						.setAlarmTime(String.valueOf(selectedHour) + "-" + selectedMinute);
				AlarmPrefs.setRingtoneUri(ringtoneInfo.getUri().toString());
				AlarmPrefs.setRingtoneTitle(ringtoneInfo.getTitle());
				CommonMethod.alertByToast(DateUserSetAlarmActivity.this,
						"设置成功");
				finish();
			}
			break;
		case R.id.close_button:
			finish();
			break;
		case R.id.ringtone_layout:
			if(!CommonMethod.isFastDoubleClick()){
				// Opens the ringtone list with tag "1" and the current title and URI of
				// ringtoneInfo.
				CommonUtils.leavetToAlarmList(this, "1", ringtoneInfo.getTitle(),ringtoneInfo.getUri()
				.toString());
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * 界面初始化.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_user_alarmmanager);
		try {
			Bundle bundle = getIntent().getExtras();
			// Bundle.getInt returns 0 for a missing key, so extras without these keys give 00:00.
			// With no extras at all, getExtras returns null and the catch block runs.
			this.selectedHour = bundle.getInt("Alarm_Hour");
			this.selectedMinute = bundle.getInt("Alarm_Minute");
		} catch (Exception ex) {
			ex.printStackTrace();
			// Fallback: the current GMT+8 time is used, and the alarm is recorded as not
			// configured.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			this.selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
			this.selectedMinute = calendar.get(Calendar.MINUTE);
			AlarmPrefs.setAlarmConfigured(false);
		}

		titleView = (TextView) findViewById(R.id.func_name);
		titleView.setText("编辑闹钟");
		saveButton = (ImageView) findViewById(R.id.save_button);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(R.drawable.recording_background_selector);

		hourWheel = (WheelView) findViewById(R.id.hours);
		minuteWheel = (WheelView) findViewById(R.id.mins);
		// Uses the user's chosen default alarm sound, or the system default alarm URI when none is
		// set.
		Uri defaultAlarmUri = RingtoneManager
				.getActualDefaultRingtoneUri(this,
						RingtoneManager.TYPE_ALARM);
		if (defaultAlarmUri == null) {
			defaultAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		}
		Ringtone defaultRingtone = RingtoneManager.getRingtone(this,
				defaultAlarmUri);
		Logger.d("initView", defaultAlarmUri.toString());
		// A stored, non-empty title and URI select the saved ringtone. Otherwise the system default alarm
		// sound and its title are used.
		if (!AlarmPrefs.getRingtoneTitle().equals("") && !AlarmPrefs.getRingtoneUri().equals("")) {
			ringtoneInfo.setTitle(AlarmPrefs.getRingtoneTitle());
			ringtoneInfo
					.setUri(Uri.parse(AlarmPrefs.getRingtoneUri()));
		} else {
		ringtoneInfo.setTitle(defaultRingtone.getTitle(this));
		ringtoneInfo.setUri(defaultAlarmUri);
		}
		ringtoneText = (TextView) findViewById(R.id.ringtone);
		ringtoneLayout = (RelativeLayout) findViewById(R.id.ringtone_layout);
		findViewById(R.id.close_button).setOnClickListener(this);
		ringtoneLayout.setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		this.hourWheel.setLabel("时");
		this.hourWheel.setVisibleItems(5);
		// Hours run 0 to 23 and are cyclic, so scrolling past 23 wraps to 0. Minutes run 0 to 59
		// and are shown two digits wide.
		this.hourWheel.setAdapter(new NumericPlusWheelAdapter(0, 23));
		this.hourWheel.setCyclic(true);
		this.minuteWheel.setLabel("分");
		this.minuteWheel.setVisibleItems(5);
		this.minuteWheel.setAdapter(new NumericPlusWheelAdapter(0, 59, "%02d"));
		this.minuteWheel.setCyclic(true);
		Logger.d("alarmManager", selectedHour + "!!" + selectedMinute);
		// The wheels are positioned after the adapters are set, so the selection falls inside
		// their range.
		this.hourWheel.setCurrentItem(selectedHour);
		this.minuteWheel.setCurrentItem(selectedMinute);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key, the same as the close button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return, so a title changed while away shows up. Text after the last dot is
		// dropped: "Alarm.ogg" shows as "Alarm", and a title with no dot shows unchanged.
		if (!ringtoneText.getText().equals(ringtoneInfo.getTitle())) {
			int ringtone_index = ringtoneInfo.getTitle().lastIndexOf(".");
			if (ringtone_index == -1) {
				ringtoneText.setText(ringtoneInfo.getTitle());
			} else {
				ringtoneText.setText(ringtoneInfo.getTitle().substring(0,
						ringtone_index));
			}
		}
	}
}

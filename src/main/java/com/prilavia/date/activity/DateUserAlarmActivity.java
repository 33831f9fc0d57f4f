/*
 * Lets the user pick an alarm time on two cyclic wheels and pick a ringtone, then schedules the
 * alarm. The wheels start at the current GMT+8 time. The ringtone row opens the chooser, which
 * writes its pick into the static ringtoneInfo shown by onResume. Saving sets a one-shot
 * RTC_WAKEUP broadcast to AlarmReceiver at the next occurrence of the time. It also stores the
 * flags, the time and the ringtone in AlarmPrefs, then opens DateUserAlarmGuideActivity and closes
 * this screen.
 */
package com.prilavia.date.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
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
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.receiver.AlarmReceiver;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 编辑红娘闹钟
 */
public class DateUserAlarmActivity extends BaseActivity {

	private ImageView backButton, saveButton;
	WheelView hourWheel, minuteWheel;
	private RelativeLayout ringtoneLayout;
	private TextView titleView, ringtoneName;

	/**
	 * -1 in both marks a time not chosen yet; onCreate then fills both from the current GMT+8
	 * clock.
	 */
	int hour = -1, minute = -1;
	/**
	 * Static so that DateUserAlarmChoiceActivity can write the chosen ringtone into it while this
	 * screen is in the background.
	 */
	public static AlarmRingtoneItem ringtoneInfo = new AlarmRingtoneItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_user_alarm);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		if (hour == -1 && minute == -1) {
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("红娘闹钟");
		saveButton = (ImageView) findViewById(R.id.rightBtn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(R.drawable.alarm_set_btn);

		hourWheel = (WheelView) findViewById(R.id.hour);
		minuteWheel = (WheelView) findViewById(R.id.mins);

		CommonUtils.getDefaultRingTong(this, ringtoneInfo);
		
		ringtoneName = (TextView) findViewById(R.id.ringtone_title);
		ringtoneLayout = (RelativeLayout) findViewById(R.id.ringtone_root);
		backButton = (ImageView) findViewById(R.id.leftArror);
		backButton.setVisibility(View.VISIBLE);

		hourWheel.setLabel("时");
		hourWheel.setVisibleItems(5);
		// The adapter starts at 0, so a wheel index equals its value: item 7 is hour 7.
		// setCurrentItem(hour) here and getCurrentItem() on save both rely on this.
		hourWheel.setAdapter(new NumericPlusWheelAdapter(0, 23));
		hourWheel.setCyclic(true);

		minuteWheel.setLabel("分");
		minuteWheel.setVisibleItems(5);
		// Minutes show two digits wide, so 5 appears as "05"; the value read back is still the
		// plain index 5.
		minuteWheel.setAdapter(new NumericPlusWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCyclic(true);

		Logger.d("alarmManager", hour + "!!" + minute);

		hourWheel.setCurrentItem(hour);
		minuteWheel.setCurrentItem(minute);

		saveButton.setOnClickListener(clickListener);

		hourWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				Logger.d("scroll finished", wheel.getCurrentItem() + "");
			}
		});

		minuteWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				Logger.d("scroll finish", wheel.getCurrentItem() + "");
			}
		});

		backButton.setOnClickListener(clickListener);
		ringtoneLayout.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.rightBtn:
				Logger.d("onclick", "submit");
				MobclickAgent.onEvent(DateUserAlarmActivity.this, "F_alarm_save");
				if (!CommonMethod.isFastDoubleClick()) {
					// This is the same AlarmReceiver intent with request code 0 that
					// AlarmAlertActivity cancels and rebuilds, so both screens manage one alarm.
					Intent intent = new Intent(DateUserAlarmActivity.this,AlarmReceiver.class);
					PendingIntent sender = PendingIntent.getBroadcast(
							DateUserAlarmActivity.this, 0, intent, 0);

					long firstTime = SystemClock.elapsedRealtime();
					long systime = System.currentTimeMillis();

					hour = hourWheel.getCurrentItem();
					minute = minuteWheel.getCurrentItem();

					Calendar calendar = Calendar.getInstance();
					calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					calendar.setTimeInMillis(System.currentTimeMillis());
					// 闹钟的分钟
					calendar.set(Calendar.MINUTE, minute);
					// 闹钟的小时
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					// 闹钟的秒数
					calendar.set(Calendar.SECOND, 0);
					// 闹钟的毫秒数
					calendar.set(Calendar.MILLISECOND, 0);

					long selectTime = calendar.getTimeInMillis();

					// Choosing 06:45 at 22:10 gives 06:45 tomorrow; choosing 23:00 at 22:10 gives
					// 23:00 today.
					if(systime > selectTime) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
						selectTime = calendar.getTimeInMillis();
					}

					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
							sender);

					// 设置闹钟

					AlarmPrefs.setAlarmEnabled(true);
					AlarmPrefs.setLockEnabled(true);
					// The time is saved without padding, so 7:05 becomes "7-5". AlarmAlertActivity
					// and DateUserAlarmGuideActivity split it on "-" to read it back.
					AlarmPrefs.setAlarmTime(hour + "-" + minute);

					AlarmPrefs.setRingtoneUri(ringtoneInfo.getUri().toString());
					AlarmPrefs.setAlarmName(ringtoneInfo.getName());
					CommonMethod.alertByToast(DateUserAlarmActivity.this, "设置成功");

					Intent it = new Intent(DateUserAlarmActivity.this, DateUserAlarmGuideActivity.class);
					startActivity(it);
					finish();
				}
				break;
			case R.id.leftArror:
				finish();
				break;

			// 铃声列表
			case R.id.ringtone_root:
				Logger.d("alarm_root", "click");

				if (!CommonMethod.isFastDoubleClick()) {
					// Passes "0" as the source, with the current ringtone name and URI. "0" is the
					// source for which DateUserAlarmChoiceActivity writes its pick into this
					// class's ringtoneInfo.
					CommonUtils.leavetToAlarmList(DateUserAlarmActivity.this,
							"0",ringtoneInfo.getName(),ringtoneInfo.getUri().toString());
				}
				break;
			default:
				break;

			}
		}
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.d("DateUserAlarmActivity", "-->" + ringtoneInfo.getName());

		// Runs on each return, including from the chooser, so the label follows ringtoneInfo. Text
		// from the last dot on is dropped: "Morning.ogg" shows as "Morning", and a name without a
		// dot is shown whole.
		if (!ringtoneName.getText().equals(ringtoneInfo.getName())) {

			int pos = ringtoneInfo.getName().lastIndexOf(".");
			Logger.d("DateUserAlarmActivity", pos + "____");

			if (pos == -1) {
				ringtoneName.setText(ringtoneInfo.getName());
			} else {
				ringtoneName.setText(ringtoneInfo.getName().substring(0, pos));
			}
		}
	}
}

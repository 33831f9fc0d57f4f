/*
 * Screen shown after an alarm is saved. It shows the saved alarm time and a lock toggle, and lists
 * six guide entries that each open their own PhoneSettingGuide screen. Tapping the time opens
 * DateUserSetAlarmActivity with the current hour and minute as extras. Tapping the lock flips it
 * and saves it with AlarmPrefs.setLockEnabled, the flag AlarmAlertActivity checks before setting
 * the next day's alarm. onResume reads both values back from AlarmPrefs, so returning from the
 * edit screen refreshes them.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.WhiteListGuideListAdapter;
import com.prilavia.date.been.guide.GuideItem;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class DateUserAlarmGuideActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private TextView titleView,timeText;
	private LinearLayout timeLayout;
	private RelativeLayout lockLayout;
	private ImageView backButton, lockIcon;
	private ListView guideList;
	private List<GuideItem> guideItems = new ArrayList<GuideItem>();
	/**
	 * Starts true, but onResume replaces it with the saved flag before the user can tap.
	 */
	private boolean lockEnabled = true;
	/**
	 * Filled by onResume from the saved time and sent as extras when the time row is tapped.
	 */
	private int hour = 0;
	private int minute = 0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_phone_setting_guide);

		// The items are added in the order 0 to 5, and onItemClick maps those same list positions
		// to guide screens, so reordering one means reordering the other.
		guideItems.add(new GuideItem(this.getResources().getString(
				R.string.white_list_360), 0));
		guideItems.add(new GuideItem(this.getResources().getString(
				R.string.white_list_tencent),
				1));
		guideItems.add(new GuideItem(this.getResources().getString(
				R.string.white_list_liebao),
				2));
		guideItems.add(new GuideItem(this.getResources().getString(
				R.string.white_list_baidu), 3));
		guideItems.add(new GuideItem(this.getResources().getString(
				R.string.white_list_miui), 4));
		guideItems.add(new GuideItem(this.getResources().getString(
				R.string.white_list_lbe), 5));

		guideList = (ListView) this.findViewById(R.id.guide_list);
		WhiteListGuideListAdapter adapter = new WhiteListGuideListAdapter(this,
				guideItems);
		guideList.setAdapter(adapter);
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText("红娘闹钟");
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);

		lockLayout = (RelativeLayout) findViewById(R.id.lock_root);
		lockIcon = (ImageView) findViewById(R.id.lock_icon);
		timeText = (TextView) findViewById(R.id.tv_alarm_time);
		backButton = (ImageView) findViewById(R.id.leftArror);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		lockLayout.setOnClickListener(this);

		guideList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.d("DateUserAlarmGuideActivity", position + "");
		Intent it;
		switch (position) {
		case 0:
			if (!CommonMethod.isFastDoubleClick()) {
				it = new Intent(DateUserAlarmGuideActivity.this, PhoneSettingGuide360.class);
				startActivity(it);
			}
			break;
		case 1:
			if (!CommonMethod.isFastDoubleClick()) {
				it = new Intent(DateUserAlarmGuideActivity.this, PhoneSettingGuideTencent.class);
				startActivity(it);
			}
			break;
		case 2:
			if (!CommonMethod.isFastDoubleClick()) {
				it = new Intent(DateUserAlarmGuideActivity.this,PhoneSettingGuideLiebao.class);
				startActivity(it);
			}
			break;
		case 3:
			if (!CommonMethod.isFastDoubleClick()) {
				it = new Intent(DateUserAlarmGuideActivity.this, PhoneSettingGuideBaidu.class);
				startActivity(it);
			}
			break;
		// Only this entry passes an extra to its guide screen, fromTag set to 0.
		case 4:
			if (!CommonMethod.isFastDoubleClick()) {
				it = new Intent(DateUserAlarmGuideActivity.this, PhoneSettingGuideMIUI.class);
				Bundle bd = new Bundle();
				bd.putInt("fromTag", 0);
				it.putExtras(bd);
				startActivity(it);
			}
			break;
		case 5:
			if (!CommonMethod.isFastDoubleClick()) {
				it = new Intent(DateUserAlarmGuideActivity.this, PhoneSettingGuideLbe.class);
				startActivity(it);
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		// 返回按钮
		case R.id.leftArror:
			finish();
			break;

		case R.id.time_layout:
			Log.d("onclick", "contain_click");
			
			it = new Intent(DateUserAlarmGuideActivity.this, DateUserSetAlarmActivity.class);
			Bundle bd = new Bundle();
			bd.putInt("Alarm_Hour", hour);
			bd.putInt("Alarm_Minute", minute);
			it.putExtras(bd);
			startActivity(it);
			break;
		case R.id.lock_root:
			Log.d("onclick", "lock_root_click");

			// The new state is saved at once and the icon follows it.
			lockEnabled = !lockEnabled;
			if (lockEnabled == true) {
				lockIcon.setBackgroundResource(R.drawable.lock_enable);
				AlarmPrefs.setLockEnabled(true);
			} else {
				lockIcon.setBackgroundResource(R.drawable.lock_disable);
				AlarmPrefs.setLockEnabled(false);
			}
			break;
		}
	}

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

		try {
			// Reads the "hour-minute" string saved by DateUserAlarmActivity, for example "7-5"
			// gives 7 and 5. An empty or malformed value throws and falls back to the current
			// GMT+8 time, which is shown but not saved.
			String alarmStr = AlarmPrefs.getAlarmTime();

			String[] timeResult = new String[] { "", "" };
			timeResult = alarmStr.split("-");
			hour = Integer.parseInt(timeResult[0]);
			minute = Integer.parseInt(timeResult[1]);
		} catch (Exception e) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			hour = calendar.get(Calendar.HOUR_OF_DAY);
			minute = calendar.get(Calendar.MINUTE);
		}

		// Only minutes are padded: 7 and 5 show as "7:05", and 12 and 30 as "12:30".
		if(minute < 10) {
			timeText.setText(hour+":0"+minute);
		} else {
			timeText.setText(hour+":"+minute);
		}
		// Re-read on each resume so that a change saved by another screen shows here.
		lockEnabled = AlarmPrefs.isLockEnabled();
		if (lockEnabled == true) {
			lockIcon.setBackgroundResource(R.drawable.lock_enable);
		} else {
			lockIcon.setBackgroundResource(R.drawable.lock_disable);
		}

	}
}

/*
 * Builds the alarm editor shown inside the home panel: hour and minute wheels, a ringtone row and
 * save and close buttons, all routed to one AlarmClickListener. On first creation the wheels start
 * at the current GMT+8 time. AlarmClickListener writes the saved values back into selectedHour and
 * selectedMinute, so a view recreated later on the same instance opens at the last saved time.
 * onResume refreshes the ringtone label from the static ringtoneInfo, which the ringtone list
 * shares.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.activity.DateUserAlarmActivity;
import com.prilavia.date.adapter.NumericPlusWheelAdapter;
import com.prilavia.date.been.alarm.AlarmRingtoneItem;
import com.prilavia.date.ui.ViewUtils;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 主界面中的闹钟设置板块.
 */
public class PrilaviaDateAlarmManagerFragment extends Fragment {
	/**
	 * Package-private so that AlarmClickListener can read the wheel positions on save.
	 */
	WheelView hourWheel;
	WheelView minuteWheel;
	/**
	 * -1 marks "not yet initialized", and onCreateView replaces the values only while both are
	 * still -1.
	 */
	int selectedHour = -1;
	int selectedMinute = -1;
	/**
	 * One listener instance serves save, close and the ringtone row, and tells them apart by view
	 * id.
	 */
	private OnClickListener listener = new AlarmClickListener(this);
	private TextView titleView;
	private ImageView closeButton;
	private ImageView saveButton;
	private RelativeLayout ringtoneLayout;
	private TextView ringtoneText;
	/**
	 * Static and shared with AlarmClickListener, which saves its title and URI. It is
	 * DateUserAlarmActivity's, which the ringtone list fills for tag "0", and separate from
	 * DateUserSetAlarmActivity's copy.
	 */
	public static AlarmRingtoneItem ringtoneInfo = DateUserAlarmActivity.ringtoneInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		if (selectedHour == -1 && selectedMinute == -1) {
			selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
			selectedMinute = calendar.get(Calendar.MINUTE);
		}
		// With a null root, the layout's own root layout attributes are not applied against the
		// container.
		View view = inflater.inflate(R.layout.cupid_alarm_manager, null);
		titleView = (TextView) view.findViewById(R.id.func_name);
		titleView.setText("红娘闹钟");
		saveButton = (ImageView) view.findViewById(R.id.save_button);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(R.drawable.recording_background_selector);
		hourWheel = (WheelView) view.findViewById(R.id.hours);
		minuteWheel = (WheelView) view.findViewById(R.id.mins);
		CommonUtils.getDefaultRingTong(getActivity(), ringtoneInfo);
		ringtoneText = (TextView) view.findViewById(R.id.ringtone);
		ringtoneLayout = (RelativeLayout) view.findViewById(R.id.ringtone_layout);
		hourWheel.setLabel("时");
		hourWheel.setVisibleItems(5);
		// Hours run 0 to 23 and minutes 0 to 59 (two digits), and both wheels are cyclic so they
		// wrap. The selections are set afterwards, so they fall within these ranges.
		hourWheel.setAdapter(new NumericPlusWheelAdapter(0, 23));
		hourWheel.setCyclic(true);
		minuteWheel.setLabel("分");
		minuteWheel.setVisibleItems(5);
		minuteWheel.setAdapter(new NumericPlusWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCyclic(true);
		Logger.d("alarmManager", selectedHour + "!!" + selectedMinute);
		this.hourWheel.setCurrentItem(selectedHour);
		this.minuteWheel.setCurrentItem(selectedMinute);
		saveButton.setOnClickListener(listener);
		// The scroll listeners only log, and the selection is read from the wheels when saving.
		hourWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				Logger.d("scroll finished",
						wheel.getCurrentItem() + "");

			}
		});
		minuteWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				Logger.d("scroll finish",
						wheel.getCurrentItem() + "");
			}
		});
		closeButton = (ImageView) view.findViewById(R.id.close_button);
		ViewUtils.getInstance();
		ViewUtils.attachCloseButton(closeButton);
		ViewUtils.getInstance();
		// The main-page close style is used only when there is no title message and the unread
		// count is zero or less. Otherwise the regular style applies.
		if(!DateUserPrefs.isTitleHaveMsg() && DateUserPrefs.getDateUserUnReadItemCount() <= 0) {
			closeButton.setBackgroundResource(R.drawable.close_btn_selector_main_page);
		} else {
			closeButton.setBackgroundResource(R.drawable.close_btn_selector);
		}
		closeButton.setOnClickListener(listener);
		ringtoneLayout.setOnClickListener(listener);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("alarmManger", "onDestory");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Drops the extension after the last dot, e.g. "Beep.mp3" shows as "Beep". The label is
		// rewritten only when it differs from the full title.
		if (!ringtoneText.getText().equals(ringtoneInfo.getTitle())) {
			int ringtone_index = ringtoneInfo.getTitle().lastIndexOf(".");
			Logger.d("PrilaviaDateAlarmManagerFragment",
					ringtone_index + "____");
			if (ringtone_index == -1) {
				ringtoneText.setText(ringtoneInfo.getTitle());
			} else {
				ringtoneText.setText(ringtoneInfo.getTitle().substring(0,
						ringtone_index));
			}
		}
	}
}

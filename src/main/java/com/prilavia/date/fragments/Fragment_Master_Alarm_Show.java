/*
 * Shows the saved alarm's status panel: its time, an on/off switch and a list of six phone-setting
 * guides. onResume reloads the time from the "hour-minute" string in AlarmPrefs and the switch
 * from the enabled flag, so edits made on the edit screen show on return. Tapping the time opens
 * DateUserSetAlarmActivity with the current hour and minute as extras. Tapping a list row opens
 * the guide activity for that position, and the close button asks PrilaviaDateHomeActivity to
 * close the panel.
 */
package com.prilavia.date.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.AlarmPrefs;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.activity.DateUserSetAlarmActivity;
import com.prilavia.date.activity.PhoneSettingGuide360;
import com.prilavia.date.activity.PhoneSettingGuideBaidu;
import com.prilavia.date.activity.PhoneSettingGuideLbe;
import com.prilavia.date.activity.PhoneSettingGuideLiebao;
import com.prilavia.date.activity.PhoneSettingGuideMIUI;
import com.prilavia.date.activity.PhoneSettingGuideTencent;
import com.prilavia.date.adapter.WhiteListGuideListAdapter;
import com.prilavia.date.been.guide.GuideItem;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class Fragment_Master_Alarm_Show extends Fragment implements
		OnClickListener, OnItemClickListener {
	private ListView listView;
	private TextView titleView;
	private ImageView closeButton;
	private LayoutInflater inflater;
	private LinearLayout containLayout;
	private RelativeLayout lockLayout;
	private ImageView lockIcon;
	private TextView timeText;
	private List<GuideItem> items = new ArrayList<GuideItem>();
	/**
	 * Mirrors AlarmPrefs.isAlarmEnabled. It is reloaded in onResume and flipped by the switch.
	 */
	private boolean lockEnabled = true;
	/**
	 * Filled in onResume and passed to the edit screen, so its wheels open at the time shown here.
	 */
	private int hour=0;
	private int minute=0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_button:
			// The cast requires the host to be a PrilaviaDateHomeActivity.
			PrilaviaDateHomeActivity homeActivity = ((PrilaviaDateHomeActivity) getActivity());
			homeActivity.closePanel();
			break;
		case R.id.lock_root:
			Log.d("onclick", "lock_root_click");
			// The switch flips the enabled flag stored in AlarmPrefs and updates its icon to
			// match. The stored time string is not touched.
			lockEnabled = !lockEnabled;
			if (lockEnabled) {
				lockIcon.setBackgroundResource(R.drawable.phone_list_switch_on);
				AlarmPrefs.setAlarmEnabled(true);
			} else {
				lockIcon.setBackgroundResource(R.drawable.phone_list_switch_off);
				AlarmPrefs.setAlarmEnabled(false);
			}
			break;
		case R.id.contain:
			Log.d("onclick", "contain_click");
			// Alarm_Hour and Alarm_Minute are the keys that DateUserSetAlarmActivity.onCreate
			// reads.
			Intent intent = new Intent(this.getActivity(), DateUserSetAlarmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("Alarm_Hour", hour);
			bundle.putInt("Alarm_Minute", minute);
			intent.putExtras(bundle);
			this.getActivity().startActivity(
					intent);
			break;
		default:
			break;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.cupid_monitor_list, container,
				false);
		// Cleared first because the list field outlives each view. Without this, a recreated view
		// would show twelve rows.
		items.clear();
		// Row order must match the position cases in onItemClick, since rows are dispatched by
		// position alone.
		items.add(new GuideItem(this.getActivity().getResources()
				.getString(R.string._phone_360), 0));
		items.add(new GuideItem(this.getActivity().getResources()
				.getString(R.string._phone_tencent), 1));
		items.add(new GuideItem(this.getActivity().getResources()
				.getString(R.string._phone_liebao), 2));
		items.add(new GuideItem(this.getActivity().getResources()
				.getString(R.string._phone_baidu), 3));
		items.add(new GuideItem(this.getActivity().getResources()
				.getString(R.string._phone_xiaomi), 4));
		items.add(new GuideItem(this.getActivity().getResources()
				.getString(R.string._phone_lbe), 5));
		listView = (ListView) view.findViewById(R.id.listView);
		WhiteListGuideListAdapter adapter = new WhiteListGuideListAdapter(this.inflater,
				items);
		listView.setAdapter(adapter);
		titleView = (TextView) view.findViewById(R.id.func_name);
		titleView.setText("红娘闹钟");
		containLayout = (LinearLayout) view.findViewById(R.id.contain);
		lockLayout = (RelativeLayout) view.findViewById(R.id.lock_root);
		lockIcon = (ImageView) view.findViewById(R.id.lock_icon);
		timeText = (TextView) view.findViewById(R.id.set_time);
		closeButton = (ImageView) view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(this);
		containLayout.setOnClickListener(this);
		lockLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.d("Fragment_Master_Alarm_Show", position + "");
		// Positions 0 to 5 follow the order in which items were added in onCreateView. A fast
		// repeat tap is ignored.
		switch (position) {
		case 0:
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(this.getActivity(),
						PhoneSettingGuide360.class);
				startActivity(intent);
			}
			break;
		case 1:
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(this.getActivity(),
						PhoneSettingGuideTencent.class);
				startActivity(intent);
			}
			break;
		case 2:
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(this.getActivity(),
						PhoneSettingGuideLiebao.class);
				startActivity(intent);
			}
			break;
		case 3:
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(this.getActivity(),
						PhoneSettingGuideBaidu.class);
				startActivity(intent);
			}
			break;
		case 4:
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(this.getActivity(),
						PhoneSettingGuideMIUI.class);
				// Only this guide gets fromTag 0 in its extras.
				Bundle bundle=new Bundle();
				bundle.putInt("fromTag", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case 5:
			if (!CommonMethod.isFastDoubleClick()) {
				Intent intent = new Intent(this.getActivity(),
						PhoneSettingGuideLbe.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try{
		// Parses the "hour-minute" string written on save, e.g. "7-5" gives hour 7 and minute 5.
		// An empty value, a value with no dash or a non-number throws, and the current GMT+8 time
		// is shown instead.
		String str=AlarmPrefs.getAlarmTime();
		String[] temp=new String[]{"",""};
		temp=str.split("-");
		hour=Integer.parseInt(temp[0]);
		minute=Integer.parseInt(temp[1]);
		}catch(Exception ex) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			hour=calendar.get(Calendar.HOUR_OF_DAY);
			minute=calendar.get(Calendar.MINUTE);
		}
		// Minutes are zero-padded and hours are not: 7 and 5 show as "7:05", and 18 and 30 show as
		// "18:30".
		if(minute<10) {
			timeText.setText(hour+":0"+minute);
		}else {
			timeText.setText(hour+":"+minute);
		}
		// Read again on each resume, so a change made elsewhere, such as a save re-enabling the
		// alarm, is reflected.
		lockEnabled = AlarmPrefs.isAlarmEnabled();
		if (lockEnabled) {
			lockIcon.setBackgroundResource(R.drawable.phone_list_switch_on);
		} else {
			lockIcon.setBackgroundResource(R.drawable.phone_list_switch_off);
		}
	}
}

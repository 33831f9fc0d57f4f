/*
 * Lists the device's alarm ringtones, previews the tapped one and hands the choice back to the
 * screen that opened it. onCreate reads the source tag and the current name and URI from the
 * extras, then loads the ringtones. It marks the current ringtone, adding it as the first row when
 * its name is not found. One MediaPlayer exists at a time. Back writes the chosen item into the
 * static ringtoneInfo of DateUserAlarmActivity for source "0", or of DateUserSetAlarmActivity
 * otherwise.
 */
package com.prilavia.date.activity;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.AlarmListAdapter;
import com.prilavia.date.been.alarm.AlarmRingtoneItem;
import com.prilavia.date.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DateUserAlarmChoiceActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private TextView titleView;
	private ListView listView;
	private AlarmListAdapter adapter;
	private List<AlarmRingtoneItem> alarmList;
	private RingtoneManager ringtoneManager;
	private MediaPlayer mediaPlayer;
	/**
	 * Set by onPause only when a preview was playing, so onResume restarts just that case.
	 */
	private boolean resumePreview = false;
	/**
	 * Index into alarmList of the chosen row, or -1 when none. With -1, get(-1) in saveAndFinish
	 * throws, the catch swallows it, and the target ringtoneInfo keeps its value.
	 */
	private int selectItem = -1;
	private String source = "0";
	private String alarmName = "";
	private String alarmUri = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_user_alarm_choice);

		// Each extra is read in its own try. With no extras, the getString calls throw, leaving
		// source at "0" and the name and URI empty.
		Bundle bd = getIntent().getExtras();
		try {
			String tag = bd.getString("Tag");
			Logger.d("DateUserAlarmChoiceActivity", tag);
			source = tag;
		} catch (Exception e) {
			source = "0";
		}
		
		try {
			String name = bd.getString("AlarmName");
			Logger.d("DateUserAlarmChoiceActivity", name+"---");
			alarmName = name;
		} catch (Exception e) {
			
		}
		try {
			alarmUri = bd.getString("AlarmUri");
		} catch (Exception e) {
			
		}
		loadRingtones();

		titleView = (TextView) findViewById(R.id.titleText);

		titleView.setText("选择铃声");
		listView = (ListView) findViewById(R.id.alarm_listView);

		int defaultIdx=0;
		// A name missing from the system list is added at index 0 with the passed URI, which moves
		// each system ringtone down one row.
		if(!alarmName.equals("")){
			int result = findSelectedIndex();
			if(result == -1) {

				AlarmRingtoneItem info=new AlarmRingtoneItem();
				info.setName(alarmName);
				info.setUri(Uri.parse(alarmUri));
				alarmList.add(0, info);
				defaultIdx=0;
				selectItem=0;
			} else {
				selectItem=result;
				defaultIdx=result;
			}

		}
		adapter = new AlarmListAdapter(this,alarmList,defaultIdx);
		listView.setAdapter(adapter);

		findViewById(R.id.leftArror).setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Linear search by exact title; the first match wins, so of two ringtones with the same title
	 * the earlier one is marked.
	 */
	private int findSelectedIndex() {
		int i = 0;
		for(i = 0; i < alarmList.size(); i++) {
			if(alarmList.get(i).getName().equals(alarmName)) {
				return i;
			}
		}
		return -1;
	}
	private void loadRingtones() {
		alarmList = new ArrayList<AlarmRingtoneItem>();

		ringtoneManager = new RingtoneManager(this);
		ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = ringtoneManager.getCursor();
		if (cursor.moveToFirst()) {
			// The base URI is taken once from the first row and each row's ID is appended to it,
			// which assumes all rows share that base. An empty cursor leaves the list empty.
			String prefix=cursor.getString(RingtoneManager.URI_COLUMN_INDEX)+"/";
			do {
				AlarmRingtoneItem info=new AlarmRingtoneItem();
				Logger.e("DateUserAlarmChoiceActivity", cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)+"^=^");
				info.setName(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				info.setUri(Uri.parse(prefix+cursor.getString(RingtoneManager.ID_COLUMN_INDEX)));
				alarmList.add(info);
			} while (cursor.moveToNext());
		}
	}

	/**
	 * If a player exists, it is torn down and the method calls itself; the second call finds
	 * mediaPlayer null and builds a new one. prepare() runs synchronously. On any failure the
	 * player is released and set to null, so the next tap starts clean.
	 */
	private void playRingtone(int position) {
		Logger.d("DateUserAlarmChoiceActivity","-->>>"+alarmList.get(position).getName());
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				float max = 1F;
				mediaPlayer.setVolume(max, max);
				mediaPlayer.setDataSource(this, alarmList.get(position).getUri());
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				stopPlayer();
				playRingtone(position);
			}
		} catch (Exception e) {
			Logger.d("palyAlarmFromList", e.getStackTrace().toString());
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	/**
	 * mediaPlayer must be non-null here, and every caller checks this first. Setting it to null is
	 * what lets playRingtone build a new player.
	 */
	private void stopPlayer() {
		mediaPlayer.stop();
		mediaPlayer.reset();
		mediaPlayer.release();
		mediaPlayer = null;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger.d("arg2", position + "");
		// Clearing the map before adding one entry leaves only the tapped position in it for the
		// adapter.
		adapter.map.clear();
		adapter.map.put(position, true);
		adapter.notifyDataSetChanged();
		try {
			if (selectItem != -1 && mediaPlayer != null) {
				stopPlayer();
			}
			playRingtone(position);
			selectItem = position;
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndFinish();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	private void saveAndFinish() {
		if (mediaPlayer != null) {
			stopPlayer();
		}

		if (source.equals("0")) {
			try {
				DateUserAlarmActivity.ringtoneInfo.setUri(alarmList.get(selectItem)
						.getUri());
				DateUserAlarmActivity.ringtoneInfo.setName(alarmList.get(selectItem)
						.getName());
			} catch (Exception e) {
			}
		} else {
			try {
				DateUserSetAlarmActivity.ringtoneInfo.setUri(alarmList.get(selectItem)
						.getUri());
				DateUserSetAlarmActivity.ringtoneInfo.setName(alarmList.get(selectItem)
						.getName());
			} catch (Exception e) {
			}
		}

		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.leftArror:
			Logger.d("DateUserAlarmChoiceActivity", "back click");
			saveAndFinish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumePreview && mediaPlayer != null) {
			mediaPlayer.start();
		}
		resumePreview = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			resumePreview = true;
		}
	}

	@Override
	protected void onDestroy() {
		// The preview player is released before the activity goes away.
		if (mediaPlayer != null) {
			stopPlayer();
		}
		super.onDestroy();
	}
}

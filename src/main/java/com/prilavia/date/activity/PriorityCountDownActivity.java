package com.prilavia.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Counts down the seconds left until the next midnight, refreshing a text view once a second in
 * "HH : MM : SS" form. onCreate computes the starting value from the clock and schedules
 * countdownTask, which decrements, redraws and reposts itself until it reaches zero. onDestroy
 * removes any pending run so the loop ends with the activity.
 */
public class PriorityCountDownActivity extends BaseActivity {

	private static String TAG = "MainActivity";
	Handler handler = new Handler();
	private TextView countdownView;
	private long remainingSeconds = 0;

	/**
	 * Example: 5385 splits into 89 min 45 s, then into 1 h 29 min, giving "01 : 29 : 45".
	 */
	public String formatLongToTimeStr(Long seconds) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		second = seconds.intValue();
		if (second >= 60) {
			minute = second / 60; // 取整
			second = second % 60; // 取余
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append((hour < 10 ? "0" : "")).append(hour).append(" : ");
		stringBuilder.append((minute < 10 ? "0" : "")).append(minute).append(" : ");
		stringBuilder.append((second < 10 ? "0" : "")).append(second);
		return stringBuilder.toString();

	}

	/**
	 * Example: 22:30:15 gives 3600 + 1740 + 60 - 15 = 5385.
	 */
	public long getSeconds(int hour, int minute, int second) {
		return (23 - hour) * 60 * 60 + (59 - minute) * 60 + 60 - second;
	};

	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// The value drops before it is shown, so the first display is one second below the
			// computed start.
			remainingSeconds--;
			countdownView.setText("" + formatLongToTimeStr(remainingSeconds));
			if (remainingSeconds > 0) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countdown);
		countdownView = (TextView) findViewById(R.id.countdown_time);
		// Scheduling before remainingSeconds is set is fine, because the first run comes a second
		// later, after onCreate has returned.
		handler.postDelayed(countdownTask, 1000);

		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		int hour = d.getHours();
		int minute = d.getMinutes();
		int second = d.getSeconds();
		remainingSeconds = getSeconds(hour, minute, second);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}

/*
 * Shows a live countdown to the end of the current day and hands the screen over to the preferred
 * view once the day rolls over. onResume sets the first value and starts a CountDownThread, which
 * posts to tickHandler about once a second while the shared stopped flag is false. Each message
 * recomputes the remaining time and either updates timerText or passes PreferredFragment's tag to
 * the home activity. onStop sets stopped, which ends the worker loop after its current sleep. A
 * tap on the record image opens the preferred records screen.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PreferredRecordsActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Fragment_CountDown extends Fragment implements View.OnClickListener {

	private HomeActivity activity;
	private RelativeLayout rootLayout;
	private ImageView describeImage;
	private TextView timerText;
	/**
	 * Read by CountDownThread on each pass of its loop; set by onStop and by the handler once the
	 * day ends, and cleared again by onResume.
	 */
	private boolean stopped;
	private CountDownThread timerThread;
	private String lastRemainingTime;

	@SuppressLint("HandlerLeak")
	private Handler tickHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				String remainingTime = getRemainingTime();

				// Ends the countdown at 00:00:00, or when the value jumps up past the previous
				// tick after midnight: if the 00:00:00 tick is missed, 00:00:01 is followed by
				// 23:59:59, which compares greater as a string.
				if (remainingTime.equals("00:00:00")
						|| (lastRemainingTime != null && remainingTime
								.compareTo(lastRemainingTime) > 0)) {
					activity.setContent(PreferredFragment.TAG);
					stopped = true;
				} else {
					timerText.setText(remainingTime);
				}
				lastRemainingTime = remainingTime;
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (HomeActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_count_down, null);

		rootLayout = (RelativeLayout) view
				.findViewById(R.id.rl_count_down_root);
		describeImage = (ImageView) view
				.findViewById(R.id.iv_count_down_discribe);
		describeImage.setBackgroundResource(R.drawable.bg_count_discribe);
		timerText = (TextView) view.findViewById(R.id.tv_count_down_timmer);

		View checkRecord = view
				.findViewById(R.id.iv_count_down_check_recoed);
		checkRecord.setOnClickListener(this);

		rootLayout.setOnClickListener(this);

		return view;
	}

	@SuppressLint("SimpleDateFormat")
	private static String getRemainingTime() {
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss");
		String time = formater.format(new Date(System.currentTimeMillis()));
		String[] h_m_s = time.split(":");
		int remaining_h = 23 - Integer.parseInt(h_m_s[0]);
		int remaining_m = 59 - Integer.parseInt(h_m_s[1]);
		int remaining_s = 59 - Integer.parseInt(h_m_s[2]);
		String remaining_time = String.format("%02d", remaining_h)
				+ ":" + String.format("%02d", remaining_m) + ":"
				+ String.format("%02d", remaining_s);
		return remaining_time;

	}

	@Override
	public void onResume() {
		super.onResume();
		stopped = false;
		lastRemainingTime = getRemainingTime();
		timerText.setText(lastRemainingTime);
		// Starts a thread only when none exists or the previous one has finished. If onResume
		// follows onStop within a second, the old thread may still be sleeping, and because
		// stopped is false again it just keeps running.
		if (timerThread != null && !timerThread.isAlive()) {
			timerThread = new CountDownThread();
			timerThread.start();
		} else if (timerThread == null) {
			timerThread = new CountDownThread();
			timerThread.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
	}

	public final class CountDownThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!stopped) {
				try {
					// Sleeps before posting, so the first tick comes about a second after
					// onResume, which is why onResume sets the text itself.
					Thread.sleep(1 * 1000);
					tickHandler.sendMessage(tickHandler.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.iv_count_down_check_recoed:
			MobclickAgent.onEvent(getActivity(), "RD_review");
			mIntent = new Intent(activity, PreferredRecordsActivity.class);
			activity.startActivity(mIntent);
			break;

		default:
			break;
		}
	}

}

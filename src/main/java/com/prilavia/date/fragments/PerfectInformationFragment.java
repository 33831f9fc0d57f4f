/*
 * Shows how complete the user's profile is, with a countdown to local midnight, and switches
 * HomeActivity to PreferredFragment when the countdown runs out. onResume reads the saved
 * completion percentage and animates the progress view to it. It also starts a TimerThread that
 * posts to timerHandler once a second, and the handler recomputes the remaining time on the main
 * thread. The shared stopped flag ends the thread; it is set by onStop or when the countdown
 * finishes.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.date.BaseFragment;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.view.PreferredProgressView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 完善资料页面
 *
 */
public class PerfectInformationFragment extends BaseFragment implements View.OnClickListener {

	private TextView countdownText;
	private Button button;
	private PreferredProgressView progressView;

	private HomeActivity homeActivity;

	/**
	 * onResume creates a new thread only when none exists or the previous one has ended.
	 */
	private TimerThread timerThread;

	/**
	 * Written on the main thread and read by the timer thread. When true, the thread leaves its
	 * loop after its current sleep.
	 */
	private boolean stopped;

	/**
	 * The last fraction animated to, so a resume with an unchanged value skips the animation.
	 */
	private float progress;

	@SuppressLint("HandlerLeak")
	private Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				String remainingTime = getRemainingTime();
				// Reaching or passing zero (a wrap to the next day shows a larger value than the one on
				// screen) leaves this page for PreferredFragment and ends the timer thread.
				if (remainingTime.equals("00:00:00")
						|| remainingTime.compareTo(countdownText.getText().toString()) > 0) {
					homeActivity.setContent(PreferredFragment.TAG);
					stopped = true;
				} else {
					countdownText.setText(remainingTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * 获取剩余时间
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getRemainingTime() {

		// Counts down to the next midnight by subtracting each local time field from its maximum.
		// For example, 14:20:05 gives 09:39:54 and 23:59:59 gives 00:00:00. The fixed two-digit
		// fields let the handler compare results as strings.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String currentTime = sdf.format(new Date(System.currentTimeMillis()));
		String[] timeArray = currentTime.split(":");
		int hour = 23 - Integer.parseInt(timeArray[0]);
		int minute = 59 - Integer.parseInt(timeArray[1]);
		int second = 59 - Integer.parseInt(timeArray[2]);
		String result = String.format("%02d", hour) + ":"
				+ String.format("%02d", minute) + ":"
				+ String.format("%02d", second);
		return result;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.homeActivity = (HomeActivity) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.perfect_information_btn:
			MobclickAgent.onEvent(getActivity(), "RD_cuvette_finish");
			Intent intent = new Intent(context, UserSettingProflieActivity.class);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_perfect_information, null);

		progressView = (PreferredProgressView) view.findViewById(R.id.progress_ppv);

		countdownText = (TextView) view.findViewById(R.id.perfect_information_tv);
		button = (Button) view.findViewById(R.id.perfect_information_btn);

		// A clickable root consumes taps, so they do not reach views lying beneath this page.
		view.findViewById(R.id.parent_ll).setClickable(true);

		button.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Stored on the activity. A value of 100 means the profile is complete, and the button is
		// then hidden.
		homeActivity.pendingValue = DateUserPrefs.getUserIntegerValue("My_SATURATION");

		if (homeActivity.pendingValue == 100) {
			button.setVisibility(View.GONE);
		}

		final float saturation = homeActivity.pendingValue / 100f;


		// After 200 ms, the first animation starts from 0 and later ones start from the previous
		// value, for example 0.6 to 0.8.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (progress != saturation) {
					if (progress == 0f) {
						progressView.startAnimation(saturation);
					} else {
						progressView.startAnimation(progress,
								saturation);
					}
					progress = saturation;
				}
			}
		}, 200);

		stopped = false;
		countdownText.setText(getRemainingTime());
		// If the page resumes within a second of onStop, the old thread is still alive and keeps
		// running once stopped is reset to false, so no second thread is started.
		if (timerThread != null && !timerThread.isAlive()) {
			timerThread = new TimerThread();
			timerThread.start();
		} else if (timerThread == null) {
			timerThread = new TimerThread();
			timerThread.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopped = true;
	}

	/**
	 * 计时线程
	 *
	 */
	public final class TimerThread extends Thread {
		public void run() {
			super.run();
			while (!stopped) {
				try {
					// Each loop sleeps first, so the first tick arrives about a second after
					// onResume set the text.
					sleep(1000);
					timerHandler.sendMessage(timerHandler.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

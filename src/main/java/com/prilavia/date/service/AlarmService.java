/*
 * Plays the alarm sound on one looping MediaPlayer from the first start command until the service
 * is destroyed. If the chosen ringtone fails to load or play, it falls back to the system default
 * alarm sound.
 */
package com.prilavia.date.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.prilavia.date.AlarmPrefs;

/**
 * 闹铃：循环播放设置的铃声（没有设置时用系统闹钟铃声），直到 AlarmAlertActivity 停止本服务
 */
public class AlarmService extends Service {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command that arrives while a player exists does nothing, so the sound is not
		// started a second time.
		if (player == null) {
			String ringtone = AlarmPrefs.getRingtoneUri();
			Uri uri = ringtone.equals("") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
					: Uri.parse(ringtone);
			player = new MediaPlayer();
			try {
				play(uri);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					// reset returns the half-configured player to idle, so the default Uri can be
					// set on the same instance after the first attempt threw.
					player.reset();
					play(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service, so
		// the sound is not replayed.
		return START_NOT_STICKY;
	}

	private void play(Uri uri) throws Exception {
		player.setDataSource(this, uri);
		player.setAudioStreamType(AudioManager.STREAM_ALARM);
		player.setLooping(true);
		player.prepare();
		player.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

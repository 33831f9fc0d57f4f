package com.prilavia.date.listener;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.IOException;

/**
 * Plays the voice message of a chat row when it is tapped; tapping it again, or another voice
 * message, stops the one playing. Only one voice plays at a time: isPlaying and
 * currentPlayListener describe it.
 */
public class VoicePlayClickListener implements View.OnClickListener {

	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener;

	private EMMessage message;
	private ImageView voiceIcon;
	private MediaPlayer player;

	public VoicePlayClickListener(EMMessage message, ImageView voiceIcon) {
		this.message = message;
		this.voiceIcon = voiceIcon;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			boolean same = currentPlayListener.message.getMsgId().equals(message.getMsgId());
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(((VoiceMessageBody) message.getBody()).getLocalUrl());
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayVoice();
			}
		});
		player.start();
		isPlaying = true;
		currentPlayListener = this;
		voiceIcon.setImageResource(android.R.drawable.ic_media_pause);
	}

	public void stopPlayVoice() {
		player.stop();
		player.release();
		isPlaying = false;
		currentPlayListener = null;
		voiceIcon.setImageResource(android.R.drawable.ic_media_play);
	}
}

/* Stand-in for com.easemob.util.VoiceRecorder of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message to an AMR file. While recording, the handler gets the sound level, 0 to 13, as
 * the message "what" every 100 ms.
 */
public class VoiceRecorder {

	private final Handler handler;
	private MediaRecorder recorder;
	private boolean recording;
	private long startTime;
	private File file;

	private final Runnable levelUpdate = new Runnable() {
		public void run() {
			if (recording) {
				handler.sendEmptyMessage(recorder.getMaxAmplitude() * 13 / 32767);
				handler.postDelayed(this, 100);
			}
		}
	};

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Starts recording into basePath, or the chat voice folder when it is null, in a file named after the
	 * chat partner; returns the file path.
	 */
	public String startRecording(String basePath, String username, Context context) throws IOException {
		startTime = System.currentTimeMillis();
		file = new File(basePath != null ? new File(basePath) : PathUtil.getInstance().getVoicePath(),
				getVoiceFileName(username));
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		file.createNewFile();
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
		recording = true;
		handler.post(levelUpdate);
		return file.getAbsolutePath();
	}

	/** Stops recording and returns its length in whole seconds; a recording under a second is deleted and gives 0. */
	public int stopRecoding() {
		recording = false;
		recorder.stop();
		recorder.release();
		recorder = null;
		int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (seconds == 0) {
			file.delete();
		}
		return seconds;
	}

	/** Stops recording, if it is going on, and deletes the file. */
	public void discardRecording() {
		recording = false;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() fails when nothing was recorded yet; the file is deleted anyway.
			}
			recorder.release();
			recorder = null;
			file.delete();
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public String getVoiceFilePath() {
		return file.getAbsolutePath();
	}

	/** The file name of the current recording with this chat partner. */
	public String getVoiceFileName(String username) {
		return username + startTime + ".amr";
	}
}

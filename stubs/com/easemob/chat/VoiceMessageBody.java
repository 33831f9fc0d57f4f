/* Stand-in for com.easemob.chat.VoiceMessageBody of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import java.io.File;

/**
 * Body of a voice message: the recorded file and its length in seconds.
 */
public class VoiceMessageBody extends MessageBody {

	private final String localUrl;
	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		localUrl = voiceFile.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}
}

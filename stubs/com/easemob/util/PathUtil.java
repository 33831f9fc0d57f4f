/* Stand-in for com.easemob.util.PathUtil of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.util;

import android.content.Context;

import java.io.File;

/**
 * Folders of the chat files, under the app's external files folder; made by EMChat.init.
 */
public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	private File imagePath;
	private File voicePath;

	public static PathUtil getInstance() {
		return instance;
	}

	public void initDirs(Context context) {
		File base = new File(context.getExternalFilesDir(null), "chat");
		imagePath = new File(base, "image");
		voicePath = new File(base, "voice");
		imagePath.mkdirs();
		voicePath.mkdirs();
	}

	public File getImagePath() {
		return imagePath;
	}

	File getVoicePath() {
		return voicePath;
	}
}

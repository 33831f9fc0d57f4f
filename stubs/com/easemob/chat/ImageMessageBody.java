/* Stand-in for com.easemob.chat.ImageMessageBody of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import java.io.File;

/**
 * Body of an image message: the local image file it was made from.
 */
public class ImageMessageBody extends MessageBody {

	private final String localUrl;

	public ImageMessageBody(File imageFile) {
		localUrl = imageFile.getAbsolutePath();
	}

	public String getLocalUrl() {
		return localUrl;
	}
}

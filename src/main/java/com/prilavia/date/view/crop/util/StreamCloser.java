package com.prilavia.date.view.crop.util;

import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.Closeable;

/**
 * Closes a stream in a finally block, through the uCrop library: a null stream (never opened) and an
 * error while closing are both ignored.
 */
public final class StreamCloser {

	private StreamCloser() {
	}

	public static void close(Closeable stream) {
		BitmapLoadUtils.close(stream);
	}
}

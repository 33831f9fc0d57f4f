package com.prilavia.date.view.crop.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream in a finally block: a null stream (never opened) and an error while closing are
 * both ignored.
 */
public final class StreamCloser {

	private StreamCloser() {
	}

	public static void close(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException ignored) {
			// Nothing more can be done with a stream that fails to close.
		}
	}
}

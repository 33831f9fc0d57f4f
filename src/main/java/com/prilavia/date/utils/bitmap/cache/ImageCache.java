package com.prilavia.date.utils.bitmap.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide memory cache of large local images, keyed by file path: the most recently used
 * bitmaps, up to an eighth of the heap.
 */
public class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void put(String path, Bitmap bitmap) {
		cache.put(path, bitmap);
	}
}

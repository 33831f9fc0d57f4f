package com.prilavia.date.utils.bitmap;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where cached files go.
 */
public class BitmapCommonUtils {

	/**
	 * The folder uniqueName in the app's cache directory on external storage when it is mounted,
	 * otherwise in the internal one.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File dir = new File(cacheDir, uniqueName);
		dir.mkdirs(); // callers write their files straight into it
		return dir;
	}
}

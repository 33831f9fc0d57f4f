/* Stand-in for the Umeng analytics SDK's com.umeng.analytics.AnalyticsConfig (not on Maven Central). */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Umeng analytics configuration: the distribution channel the app was built for.
 */
public class AnalyticsConfig {

	/** The manifest meta-data entry that names the channel. */
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/** Returns the channel named by the manifest's UMENG_CHANNEL meta-data, or null when there is none. */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString(CHANNEL_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

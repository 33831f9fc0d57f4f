/* Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat SDK (not on Maven Central). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {

	/** Reads WeChat's answer from an intent that reached the app and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

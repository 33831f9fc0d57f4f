/* Stand-in for com.umeng.message.UTrack of the Umeng push SDK (not on Maven Central). */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Push statistics of the Umeng push SDK. The stand-in records nothing anywhere.
 */
public class UTrack {

	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
	}
}

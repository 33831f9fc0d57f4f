package com.prilavia.date.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Decodes Base64 text sent by the server into a UTF-8 string.
 */
public class Base64Utils {

	public static String decodeString(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}

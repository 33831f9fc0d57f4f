/*
 * Exception that logs its message and its cause's message as warnings under the "NetError" tag as
 * soon as it is constructed, and carries an integer error code that starts at 0 and can be changed
 * later.
 */
package com.alipay.sdk.e;

import android.text.TextUtils;
import android.util.Log;

public final class a_2 extends Exception {
	private int a;

	public a_2() {
		this(null, null);
	}

	public a_2(String paramString) {
		this(paramString, null);
	}

	public a_2(String paramString, Throwable paramThrowable) {
		super(paramString, paramThrowable);
		this.a = 0;
		// Logging happens in every constructor path, since the other three constructors all
		// delegate here.
		printException(paramString, paramThrowable);
	}

	public a_2(Throwable paramThrowable) {
		this(null, paramThrowable);
	}

	public static void printException(String paramString,
			Throwable paramThrowable) {
		if (!TextUtils.isEmpty(paramString))
			Log.w("NetError", "NetError--" + paramString);
		if (paramThrowable != null)
			try {
				// A cause whose getMessage returns null is still logged, as "NetError--null".
				Log.w("NetError", "NetError--" + paramThrowable.getMessage());
				return;
			} catch (Exception localException) {
			}
	}

	public final int getErrorCode() {
		return this.a;
	}

	public final void setErrorCode(int paramInt) {
		this.a = paramInt;
	}
}

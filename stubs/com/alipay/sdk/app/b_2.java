/* Stand-in for com.alipay.sdk.app.b_2, the Alipay SDK's obfuscated name of PayTask (not on Maven Central). */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * {@link PayTask} under its obfuscated name: {@code new b_2(activity).a(orderInfo)} is
 * {@code new PayTask(activity).pay(orderInfo)}.
 */
public class b_2 extends PayTask {

	public b_2(Activity activity) {
		super(activity);
	}

	public String a(String orderInfo) {
		return pay(orderInfo);
	}
}

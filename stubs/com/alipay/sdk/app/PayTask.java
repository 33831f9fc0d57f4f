/* Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not on Maven Central). */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order with Alipay and returns Alipay's result string,
 * "resultStatus={status};memo={text};result={details}". There is no Alipay here, so nobody pays: the status
 * is 6001 (cancelled by the user) unless a test has called {@link #setPaid(boolean)}; then it is 9000 and
 * the details echo the order.
 */
public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={未支付};result={}";
	}

	/** For tests only: whether orders are answered as paid (false, unpaid, until a test says otherwise). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}

package com.prilavia.date.payment;

/**
 * Reads the result string Alipay's PayTask.pay returns,
 * "resultStatus={9000};memo={...};result={...}". Status 9000 is paid, 8000 pending, 6001
 * cancelled; anything else failed.
 */
public class PayResult {

	private final String resultStatus;

	public PayResult(String rawResult) {
		resultStatus = valueOf(rawResult, "resultStatus");
	}

	/** The status code, or "" when the string has none. */
	public String getResultStatus() {
		return resultStatus;
	}

	/** The text inside key={...}; it ends at the first "};" after it, or at the last '}'. */
	private static String valueOf(String raw, String key) {
		String prefix = key + "={";
		int start = raw.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? "" : raw.substring(start, end);
	}
}

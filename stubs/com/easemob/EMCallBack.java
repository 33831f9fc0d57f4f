/* Stand-in for com.easemob.EMCallBack of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob;

/**
 * Outcome of a chat call that completes later, such as a login or a sent message.
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}

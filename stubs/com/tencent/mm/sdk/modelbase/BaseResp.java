/* Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the old WeChat SDK (not on Maven Central). */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request of the app: which command it answers and how it ended.
 */
public abstract class BaseResp {

	/** 0 done, -1 failed, -2 cancelled by the user. */
	public int errCode;

	/** The command answered (5: pay). */
	public abstract int getType();
}

/* Stand-in for com.alipay.sdk.g.c, an Alipay SDK internal (not on Maven Central): the base that com.alipay.sdk.g.g extends. */
package com.alipay.sdk.g;

import com.alipay.sdk.c.e;
import com.alipay.sdk.c.f;

/** Built from a request config and a response handler, the only member g calls. */
public abstract class c {

	protected final e requestConfig;
	protected final f responseHandler;

	protected c(e requestConfig, f responseHandler) {
		this.requestConfig = requestConfig;
		this.responseHandler = responseHandler;
	}
}

/*
 * Abstract subclass of c that passes its two constructor arguments to c, adds a flag d starting
 * false, and declares three abstract accessors.
 */
package com.alipay.sdk.g;

public abstract class g extends c {
	
	boolean d = false;
	
	protected g(com.alipay.sdk.c.e paramRequestConfig, com.alipay.sdk.c.f paramResponseHandler) {
		super(paramRequestConfig, paramResponseHandler);
	}
	
	public abstract boolean a();
	public abstract int b();
	public abstract String c();

}

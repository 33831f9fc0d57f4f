/* Stand-in for com.alipay.sdk.c.f, an Alipay SDK internal (not on Maven Central): the response handler that com.alipay.sdk.g.g is built from. */
package com.alipay.sdk.c;

public class f {
}

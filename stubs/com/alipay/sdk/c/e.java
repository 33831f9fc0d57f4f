/* Stand-in for com.alipay.sdk.c.e, an Alipay SDK internal (not on Maven Central): the request config that com.alipay.sdk.g.g is built from. */
package com.alipay.sdk.c;

public class e {
}

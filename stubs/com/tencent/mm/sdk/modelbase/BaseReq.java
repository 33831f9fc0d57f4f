/* Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the old WeChat SDK (not on Maven Central). */
package com.tencent.mm.sdk.modelbase;

/**
 * A request WeChat sends to the app.
 */
public abstract class BaseReq {
}

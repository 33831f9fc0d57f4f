package com.prilavia.date.payment;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * The purchase page's window.orderFactory. The page calls pay(orderInfo) with the Alipay order
 * string it built, and the order is posted to the screen's Handler, which pays it: as message
 * 0x10006 for the purchase browser, or 0x10001 for the WeChat/Alipay entry screen (the one that
 * passes its Context).
 */
public class OrderFactory {

	private static final int BROWSER_ORDER = 0x10006;
	private static final int PAY_ENTRY_ORDER = 0x10001;

	private final Handler handler;
	private final int what;

	public OrderFactory(Handler handler) {
		this.handler = handler;
		this.what = BROWSER_ORDER;
	}

	public OrderFactory(Handler handler, Context context) {
		this.handler = handler;
		this.what = PAY_ENTRY_ORDER;
	}

	@JavascriptInterface
	public void pay(String orderInfo) {
		handler.sendMessage(handler.obtainMessage(what, orderInfo));
	}
}

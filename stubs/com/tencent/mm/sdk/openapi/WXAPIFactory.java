/* Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat SDK (not on Maven Central). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Makes the app's {@link IWXAPI}. There is no WeChat here, so nobody pays: every intent handled answers the
 * app's payment as cancelled by the user, unless a test has called {@link #setPaid(boolean)}.
 */
public class WXAPIFactory {

	/** The pay command, as {@link BaseResp#getType()} reports it. */
	private static final int COMMAND_PAY = 5;

	private static volatile boolean paid;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return COMMAND_PAY;
					}
				};
				resp.errCode = paid ? 0 : -2;
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** For tests only: whether payments are answered as paid (false, unpaid, until a test says otherwise). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}

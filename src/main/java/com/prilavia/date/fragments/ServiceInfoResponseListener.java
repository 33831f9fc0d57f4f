/*
 * Parses the user's service account on a worker thread, updates the application's VIP flag and
 * stored account, then sends message 103 with the chosen person's identifiers to the fragment's
 * handler.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.os.Message;

import com.android.volley.Response;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.utils.Utils;

final class ServiceInfoResponseListener implements Response.Listener<String> {
	final LikeMyLikeFragment fragment;
	/**
	 * Carried through the message bundle so the handler can build OperateConfirmListener for the
	 * right item.
	 */
	private final String oppId;
	private final int index;
	private final String tagName;

	ServiceInfoResponseListener(LikeMyLikeFragment fragment, String oppId, int index, String tagName) {
		this.fragment = fragment;
		this.oppId = oppId;
		this.index = index;
		this.tagName = tagName;
	}

	@Override
	public final void onResponse(final String response) {
		new Thread() {
			public void run() {
				ServiceAccount xqBean = Utils.parserXQServiceBean(response);
				// Any non-zero account type counts as VIP; for example, type 2 sets VIP true, type
				// 0 sets it false.
				if (xqBean.getAccountType() != 0) {
					PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(true);
				} else {
					PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(false);
				}
				// Must be stored before sendMessage, because case 103 reads userBean to choose its
				// dialog.
				PrilaviaDateApplication.getInstance().userBean = xqBean;
				
				Message msg = new Message();
				msg.what = 103;
				Bundle data = new Bundle();
				// The bundle keys OppId, Index and TagName must match what the handler's case 103
				// reads.
				data.putString("OppId", oppId);
				data.putInt("Index", index);
				data.putString("TagName", tagName);
				msg.setData(data);
				// There is no catch here, so a parse failure ends this thread without sending 103
				// and the progress dialog stays shown.
				fragment.handler.sendMessage(msg);
			}
		}.start();
	}
}

/*
 * Positive button of the confirmation dialog: sends the request for one person and, on success,
 * marks that item's status locally so its row redraws.
 */
package com.prilavia.date.fragments;

import android.content.DialogInterface;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;

final class OperateConfirmListener implements DialogInterface.OnClickListener {
	final LikeMyLikeFragment fragment;
	/**
	 * Identify the person on the server (oppId) and the same item locally (tagName group, index
	 * within that group).
	 */
	private final String oppId;
	private final String tagName;
	private final int index;

	OperateConfirmListener(LikeMyLikeFragment fragment, String oppId, String tagName, int index) {
		this.fragment = fragment;
		this.oppId = oppId;
		this.tagName = tagName;
		this.index = index;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		fragment.progressDialog.show();
		String url = ApiUrls.ilikeApi;
		HttpParams params = new HttpParams();
		params.put("oppid", oppId);
		// islike is sent as the fixed value 2.
		params.put("islike", "2");
		HttpRequestUtils.sendRequestByGet(url, params, 
				new OperateResponseListener(fragment, new LikeMyLikeFragment.OperateCallback() {
					@Override
					public void operateSuccess() {
						// Status "56" matches none of 55, 57, 58 or 59 in LikeItemAdapter, so the
						// row switches to the red text and hides the button.
						fragment.groupedItems.get(tagName).get(index).setStatus("56");
						// Notifying the group adapter is enough because the changed item lives in
						// a list its child adapters already hold.
						fragment.groupAdapter.notifyDataSetChanged();
					}
				}), new OperateErrorListener(fragment));
	}
}

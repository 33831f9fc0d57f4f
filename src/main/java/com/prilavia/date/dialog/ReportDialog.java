/*
 * Shows four reasons as rows with check icons, tracks the picked one, and on OK sends the report
 * by GET. Every click goes through onClick. A reason row only moves the selection and leaves the
 * dialog open, while OK and cancel both dismiss it. The reply arrives after the dialog has closed
 * and is shown only as a toast.
 */
package com.prilavia.date.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report dialog for the recommended user currently shown (the head of the priority list): the
 * user picks one of four reasons and OK sends it to the report API.
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

	/** Rows and check icons of the reasons, in the order of the reason numbers 1..4. */
	private static final int[] REASON_ROWS = { R.id.btn_dialog_sms, R.id.btn_dialog_eroticism, R.id.btn_dialog_swindle,
			R.id.btn_dialog_AD };
	private static final int[] REASON_ICONS = { R.id.iv_icon_report_sms, R.id.iv_icon_report_eroticism,
			R.id.iv_icon_report_swindle, R.id.iv_icon_report_AD };

	/**
	 * Index 0..3 into both arrays. The constructor selects 0, so the first reason is sent if the
	 * user picks none.
	 */
	private int selectedIndex = 0;

	public ReportDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_user_report);
		for (int id : REASON_ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.dialog_cancel_btn).setOnClickListener(this);
		findViewById(R.id.dialog_ok_btn).setOnClickListener(this);
		select(0);
	}

	private void select(int index) {
		selectedIndex = index;
		for (int i = 0; i < REASON_ICONS.length; i++) {
			findViewById(REASON_ICONS[i]).setBackgroundResource(
					i == index ? R.drawable.icon_report_user_check : R.drawable.icon_report_user_none);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < REASON_ROWS.length; i++) {
			if (REASON_ROWS[i] == id) {
				select(i);
				// Returning here keeps the dialog open; falling through would dismiss it.
				return;
			}
		}
		if (id == R.id.dialog_ok_btn) {
			sendReport();
		}
		dismiss();
	}

	/** The server's reason numbers start at 1. */
	private void sendReport() {
		HttpParams params = new HttpParams();
		// The reported user is read from the priority list at send time. The list must hold at
		// least one entry here, or get(0) throws.
		params.put("oppId", String.valueOf(PrilaviaDateApplication.getPriority_list().get(0).getUserId()));
		// Example: the third row picked gives selectedIndex 2, which sends reason 3.
		params.put("reason", String.valueOf(selectedIndex + 1));
		HttpRequestUtils.sendRequestByGet(ApiUrls.reportApi, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Only code 0 counts as success. Any other code, or a body that does not
					// parse, falls through to the failure toast.
					if (new JSONObject(response).getInt("code") == 0) {
						ToastUtils.toast("举报成功");
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtils.toast("举报失败");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.toastNetError();
			}
		});
	}
}

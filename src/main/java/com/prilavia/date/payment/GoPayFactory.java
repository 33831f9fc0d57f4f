/*
 * Bridges JavaScript in a web page to native screens. `goPayment` turns a relative payment path
 * into a full URL and opens the payment activity for a result under the request code given at
 * construction. `alert` shows a native one-button dialog.
 */
package com.prilavia.date.payment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.prilavia.date.AppConfig;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.wxapi.WXPayEntryActivity;

public class GoPayFactory {
    private Context context;
    private Activity activity;
    private int requestCode;

    public GoPayFactory(Context context, Activity activity, int requstCode) {
        this.context = context;
        this.activity = activity;
        this.requestCode = requstCode;

    }

    /**
     * 开始支付
     *
     * @param url
     */
    @JavascriptInterface
    public void goPayment(String url) {
        // The version parameter is added with '&', so the page is expected to pass a path that
        // already opens a query string.
        String requestUrl = AppConfig.payBaseUrl + url + "&apver=2.2.0";
        Log.i("GoPayFactory", "url:" + requestUrl);
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.putExtra("pay_request_url", requestUrl);
        // The result comes back to the host activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @JavascriptInterface
    public void alert(final String info) {
        PrilaviaDialog.Builder builder = new PrilaviaDialog.Builder(context);
        builder.setTitle("提示").setMessage(info).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

}

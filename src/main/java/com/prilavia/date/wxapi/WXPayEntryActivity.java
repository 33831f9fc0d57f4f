/*
 * Runs a payment web page, completes the purchase through one of two SDK paths, then activates the
 * bought service. The page gets an OrderFactory under the name orderFactory that shares this
 * activity's handler; the handler treats message 65537 as an order string, which payOrder hands to
 * b_2 on a worker thread, and the result comes back as message 65538. WeChat results arrive
 * through onNewIntent and onResp. On success both paths call activateService, which fetches
 * service info, parses it off the main thread into message 65539, updates the stored user's VIP
 * flag and account type, and finishes with RESULT_OK.
 */
package com.prilavia.date.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.b_2;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseWebViewActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.payment.OrderFactory;
import com.prilavia.date.payment.PayResult;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseWebViewActivity implements View.OnClickListener, IWXAPIEventHandler {

    public static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private PrilaviaProgressDialog.Builder progressDialog;

    private ImageView backIv;

    private TextView titleTv;

    private FrameLayout errorLayout;
    private TextView errorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Created before any load so that activateService can show it whichever payment path
        // finishes first.
        progressDialog = new PrilaviaProgressDialog.Builder(context);
        findViews();
        bindListeners();
        initWebView();
        initRootLayout(R.id.parent_my_ll);
    }

    private void bindListeners() {
        backIv.setOnClickListener(this);
        errorTv.setOnClickListener(this);
    }

    private void findViews() {
        backIv = (ImageView) findViewById(R.id.pay_title_back_iv);
        titleTv = (TextView) findViewById(R.id.pay_title_content_tv);

        errorLayout = (FrameLayout) findViewById(R.id.pay_error_fl);
        errorTv = (TextView) findViewById(R.id.pay_error_load_tv);
    }

    @Override
    public int getWebViewId() {
        return R.id.pay_wv;
    }

    @Override
    public String getUrl() {
        String url = getIntent().getStringExtra("pay_request_url");
        if (url == null) {
            url = "";
        }
        Log.i("WXPayEntryActivity", url);
        return url;
    }

    @Override
    public void configureWebView(WebView webView) {
        // The handler field is set when the object is constructed, so it already exists when it is
        // passed here.
        webView.addJavascriptInterface(
                new OrderFactory(handler, context),
                "orderFactory");
    }

    @Override
    public void onPageLoaded() {
        errorLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadSuccess(String title) {
        titleTv.setText(title);
        errorLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadFailure(String title) {
        titleTv.setText(title);

        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The SDK call runs on a new thread, and its result string is sent to the main thread as
     * message 65538 so the handler can show toasts and start activation there.
     */
    private void payOrder(String orderInfo) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final String arg = orderInfo;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                b_2 alipay = new b_2(WXPayEntryActivity.this);
                String result = alipay.a(arg);

                Message msg = new Message();
                msg.what = 65538;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so it handles messages on the
     * main looper; it routes the three message codes 65537, 65538 and 65539 used in this activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 65537:
                    String orderString = (String) msg.obj;
                    // A null or empty order string shows a failure toast and starts no payment.
                    if (orderString == null || orderString.equals("")) {
                        ToastUtils.toast("订单获取失败", 0);
                        return;
                    }
                    payOrder(orderString);
                    break;
                case 65538:
                    PayResult resultObj = new PayResult((String) msg.obj);
                    {
                        String resultStatus = resultObj.getResultStatus();
                        // Only status 9000 leads to activateService; 8000, 6001 and any other
                        // status only show their own toast and leave the activity open.
                        if (resultStatus.equals("9000")) {
                            activateService();
                        } else if (resultStatus.equals("8000")) {
                            ToastUtils.toastNetError("支付结果确认中");
                        } else if (resultStatus.equals("6001")) {
                            ToastUtils.toastNetError("已取消支付");
                        } else {
                            ToastUtils.toastNetError("支付失败");
                        }
                    }
                    break;
                case 65539:
                    final ServiceAccount serviceBean = (ServiceAccount) msg.obj;
                    // The user's data changes only when code is 0; any nonzero account type sets
                    // VIP, so account type 2 sets VIP true and stores 2, while 0 sets VIP false
                    // and stores 0.
                    if (serviceBean.getCode() == 0) {
                        if (serviceBean.getAccountType() != 0) {
                            PrilaviaDateApplication.getUser_info().getResult()
                                                        .setVIP(true);
                            }else {
                            PrilaviaDateApplication.getUser_info().getResult()
                                                        .setVIP(false);
                            }
                        PrilaviaDateApplication.getUser_info().getResult()
                                                        .setAccountType(serviceBean.getAccountType());
                    }
                    // Runs whatever the code was, so every 65539 message shows the success toast
                    // and finishes with RESULT_OK.
                    ToastUtils.toastFinish("服务开通成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    //微信支付回调
    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Only responses of type 5 are acted on; responses of any other type are ignored.
     */
    @Override
    public void onResp(BaseResp resp) {
        // 5: WeChat pay command
        if (resp.getType() == 5) {
            // errCode -1 and -2 only show toasts; every other code, 0 included, goes on to
            // activateService.
            if (resp.errCode == -1) {
                ToastUtils.toastNetError("支付发生异常");
            } else if (resp.errCode == -2) {
                ToastUtils.toastNetError("已取消支付");
            } else {
                activateService();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads the WeChat response carried by the new intent and calls back onReq or
        // onResp on this activity.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.handleIntent(intent, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_title_back_iv:
                goBackOrFinish();
                break;
            case R.id.pay_error_load_tv:
                reload();
                break;
        }
    }

    private void activateService() {
        // The dialog is shown before the request; in this method only the error path dismisses it.
        progressDialog.show();
        HttpRequestUtils.sendRequestByGet(ApiUrls.getServiceInfoApi, new HttpParams(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final String result = response;
                        // Parsing runs on a new thread, and the parsed ServiceAccount reaches the
                        // handler as message 65539, where the user's data is updated and the
                        // activity finishes.
                        Thread thread = new Thread() {
                            @SuppressLint("SimpleDateFormat")
                            @Override
                            public void run() {
                                ServiceAccount serviceBean = Utils.parserXQServiceBean(result);
                                Message serviceMessage = new Message();
                                serviceMessage.what = 65539;
                                serviceMessage.obj = serviceBean;
                                handler.sendMessage(serviceMessage);
                            }
                        };
                        thread.start();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request also shows the success toast and finishes with
                        // RESULT_OK, the same ending as message 65539 but without updating the
                        // user's VIP flag or account type.
                        progressDialog.dismiss();
                        ToastUtils.toastFinish("服务开通成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }
}

/*
 * Hosts a service page in a web view, supplying BaseWebViewActivity with the web view id, the URL
 * from the intent and extra web view setup. It reacts to page and load callbacks by setting the
 * title and showing or hiding an error layout and an order-center icon. The page gets a
 * GoPayFactory under the name goPayFactory, and the icon opens the order center with request code
 * 1001. A RESULT_OK for request 1000 or 1001 reloads the page.
 */
package com.prilavia.date.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.BaseWebViewActivity;
import com.prilavia.date.R;
import com.prilavia.date.activity.OrderCenterActivity;
import com.prilavia.date.payment.GoPayFactory;
import com.umeng.analytics.MobclickAgent;

public class ServiceWebActivity extends BaseWebViewActivity implements View.OnClickListener {

    public static final String TAG = ServiceWebActivity.class.getSimpleName();
    private ImageView backIv;
    private ImageView orderIv;

    private TextView titleTv;

    private FrameLayout errorLayout;
    private TextView errorTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_web);
        // findViews runs before bindListeners, which sets listeners on the views it looks up.
        findViews();
        bindListeners();
        initWebView();
        initRootLayout(R.id.parent_my_ll);
    }

    private void findViews() {
        backIv = (ImageView) findViewById(R.id.service_web_title_back_iv);
        orderIv = (ImageView) findViewById(R.id.service_web_title_order_iv);
        titleTv = (TextView) findViewById(R.id.service_web_title_content_tv);

        errorLayout = (FrameLayout) findViewById(R.id.service_web_error_fl);
        errorTv = (TextView) findViewById(R.id.ervice_web_error_load_tv);
    }

    private void bindListeners() {
        backIv.setOnClickListener(this);
        orderIv.setOnClickListener(this);

        errorTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_web_title_back_iv:
                goBackOrFinish();
                break;
            case R.id.service_web_title_order_iv:
                // Logs an analytics event, then opens the order center; its result comes back as
                // request 1001 in onActivityResult.
                MobclickAgent.onEvent(context, "MP_service_order");
                Intent serviceOrderIntent = new Intent(this, OrderCenterActivity.class);
                startActivityForResult(serviceOrderIntent, 1001);
                break;
            case R.id.ervice_web_error_load_tv:
                reload();
                break;
        }
    }

    @Override
    public int getWebViewId() {
        return R.id.service_web_wv;
    }

    @Override
    public String getUrl() {
        String url = getIntent().getStringExtra("service_web_request_url");
        // A missing extra becomes an empty string rather than null.
        return url == null ? "" : url;
    }

    @Override
    public void configureWebView(WebView webView) {
        // Page scripts can call this object as goPayFactory; the value 1000 passed in is the same
        // code onActivityResult treats as a finished payment.
        webView.addJavascriptInterface(
                new GoPayFactory(context, this, 1000),
                "goPayFactory");
    }

    @Override
    public void onPageLoaded() {
        // Hides the order icon until onLoadSuccess decides from the title whether to show it.
        orderIv.setVisibility(View.GONE);
        errorLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadSuccess(String title) {
        titleTv.setText(title);
        // The order icon shows only when the title is exactly 我的服务; any other title, including
        // null, hides it.
        if ("我的服务".equals(title)) {
            orderIv.setVisibility(View.VISIBLE);
        } else {
            orderIv.setVisibility(View.GONE);
        }
        errorLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadFailure(String title) {
        titleTv.setText(title);

        errorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the page as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000://支付结束
                    reload();
                    break;
                case 1001://不同的服务订单
                    reload();
                    break;
            }
        }
    }
}

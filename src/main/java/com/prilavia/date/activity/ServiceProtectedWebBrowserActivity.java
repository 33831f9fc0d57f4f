/*
 * Shows one fixed web page inside the screen frame of PrilaviaDateWebViewActivity by filling in
 * the hooks the base class calls. It keeps the title TextView it is given, attaches its own
 * WebViewClient and WebChromeClient, shows only the left title button, and loadUrl sets the title
 * and loads the page. loadUrl uses titleText, so setTitle must have stored it first. While pages
 * load, the WebViewClient keeps navigation inside the WebView and shows or closes a loading dialog
 * through CommonMethod.
 */
package com.prilavia.date.activity;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateWebViewActivity;
import com.prilavia.date.utils.CommonMethod;

public class ServiceProtectedWebBrowserActivity extends PrilaviaDateWebViewActivity {

    /**
     * Stored by setTitle and used by loadUrl.
     */
    private TextView titleText;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Closes the dialog opened in onPageStarted, then replaces the failed page with a
            // short inline HTML notice.
            CommonMethod.closeDialog();
            view.loadData("<html><body>Please check your network settings.</body></html>",
                    "text/html", null);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            CommonMethod.showDialog(ServiceProtectedWebBrowserActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            CommonMethod.closeDialog();
        }
    };

    /**
     * Every override here only calls super, so the WebView gets the default chrome behaviour.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public boolean onJsTimeout() {
            return super.onJsTimeout();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

    };

    @Override
    public void setTitle(TextView titleText) {
        this.titleText = titleText;
    }

    @Override
    public void setWebViewClient(WebView webView) {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void addJavascriptInterface(WebView webView) {

    }

    @Override
    public void loadUrl(WebView webView) {
        // A fixed address with a fixed title; nothing passed to the activity changes it.
        String url = "http://act.lovedate.example/2014/0226/";
        titleText.setText("缘分相亲");
        webView.loadUrl(url);
    }

    @Override
    public void setTitleBtn(ImageView leftBtn, ImageView rightBtn) {
        leftBtn.setVisibility(View.VISIBLE);
        // The right button is hidden, which matches the empty responseRightButtonClick.
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    public void responseRightButtonClick() {

    }

    @Override
    public void Finish() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once instead of going back through the WebView's history;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

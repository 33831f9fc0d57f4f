/*
 * Shows a web page whose address comes from the launching intent, inside the web view set up by
 * the base activity. onCreate reads the address from the extra keyed "reuqestUrl", logs it and
 * passes it to refresh. Of the hook methods overridden here, only Finish, setTitle and
 * setWebViewClient do anything; the others are left empty. The installed WebViewClient and
 * WebChromeClient forward every callback to their superclass, so the page gets default WebView
 * behaviour.
 */
package com.prilavia.date.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateWebViewActivity;
import com.prilavia.date.utils.Logger;

public class WebBrowseActivity extends PrilaviaDateWebViewActivity {

	private String requestUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = this.getIntent().getExtras();

		// With no extras, getExtras returns null and the call throws, so requestUrl falls back to
		// "". If extras exist but lack the key, getString returns null instead.
		try {

			requestUrl = extras.getString("reuqestUrl");

		} catch (Exception e) {
			requestUrl = "";
		}

		Logger.d("onCreate", requestUrl);
		// The value handed on may be empty or null, depending on the case above.
		this.refresh(requestUrl);
	}



	@Override
	public void Finish() {

		this.finish();
	}

	@Override
	public void setTitle(TextView titleView) {
		titleView.setText("星桥交友");

	}

	@Override
	public void setTitleBtn(ImageView btnLeft, ImageView btnright) {

	}

	@Override
	public void addJavascriptInterface(WebView webView) {

	}

	@Override
	public void loadUrl(WebView webView) {
	}

	@Override
	public void responseRightButtonClick() {
	}

	@Override
	public void setWebViewClient(WebView Webview) {
		Webview.setWebViewClient(webViewClient);
		Webview.setWebChromeClient(webChromeClient);

	}

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		// The default returns false, so links load inside this web view rather than in another
		// app.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		// The default returns false, so a page's request to open a new window is refused.
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog,
				boolean userGesture, Message resultMsg) {
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
		}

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
	};

}

/*
 * Shows a web page whose address comes from the launching Intent's extras under the key
 * "reuqestUrl", passing it to refresh() of PrilaviaDateWebViewActivity in onCreate. It supplies
 * its own WebViewClient and WebChromeClient through setWebViewClient; their overrides only log or
 * defer to the framework defaults. The other base-class hooks are left empty, and Finish simply
 * closes the activity.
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

/**
 * 真实身份认证界面
 */
public class RealNameWebBrowser extends PrilaviaDateWebViewActivity {

	/**
	 * Stays empty when reading the extras throws, for example when the Intent carries no extras
	 * and getExtras() returns null.
	 */
	private String requestUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		try {
			// The key is spelled "reuqestUrl"; whoever starts this screen must put the URL under
			// exactly that name.
			requestUrl = bundle.getString("reuqestUrl");
		} catch (Exception e) {
			requestUrl = "";
		}

		Logger.d("RealNameWebBrowser", "onCreate:" + requestUrl);
		
		refresh(requestUrl);
		
		
	}

	@Override
	public void loadUrl(WebView webView) {

	}

	@Override
	public void setWebViewClient(WebView webView) {
		// Both clients are field initializers, so they exist as soon as the object is constructed
		// and are not null here.
		webView.setWebViewClient(pageClient);
		webView.setWebChromeClient(chromeClient);
	}

	@Override
	public void Finish() {
		finish();
	}

	@Override
	public void addJavascriptInterface(WebView webView) {

	}

	@Override
	public void setTitle(TextView titleView) {

	}

	@Override
	public void setTitleBtn(ImageView titleLeftBtn, ImageView titleRightBtn) {

	}

	@Override
	public void responseRightButtonClick() {

	}

	private WebViewClient pageClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Logger.d("RealNameWebBrowser", "shouldOverrideUrlLoading:" + url);

			// The default WebViewClient answer is false, so the WebView loads each navigated URL
			// itself; this override only adds logging.
			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			Logger.d("RealNameWebBrowser", "onPageFinished:" + url);

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	};

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsTimeout() {
			return super.onJsTimeout();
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
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

	};

}

/*
 * Shows one web address, taken from the LOCAL_URL intent extra, in a WebView and keeps the title
 * bar in step with each load. The overridden hooks receive the WebView and the title view and keep
 * them in fields, and loadUrl then loads url. Each load shows a progress dialog in onPageStarted
 * and closes it on error or finish. The loadFailed flag is cleared at each start and set by
 * showLoadError, and it keeps the error title from being replaced by the page title.
 */
package com.prilavia.date.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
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

/**
 * 打开本地网页的Activity
 * 
 * 
 */
public class LocalWebBrowserActivity extends PrilaviaDateWebViewActivity {
	private TextView titleView;
	private WebView webView;
	private String url;
	private boolean loadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so url is already set when loadUrl runs inside it.
		url = getIntent().getStringExtra("LOCAL_URL");
		super.onCreate(savedInstanceState);
	}

	public void initData() {

	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in the same view and returning true keeps every followed link
			// inside this screen instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		// Closes the dialog opened in onPageStarted and switches the title to the error text
		// through showLoadError.
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			CommonMethod.closeDialog();
			showLoadError();
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			CommonMethod.closeDialog();
			if (!loadFailed) {
				titleView.setText(view.getTitle());
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadFailed = false;
			CommonMethod.showDialog(LocalWebBrowserActivity.this);
		}
	};

	/**
	 * Every override here only calls the default WebChromeClient behaviour.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		/**
		 * 当前网页加载的进度
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		};

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		};

		@Override
		public boolean onJsTimeout() {
			return super.onJsTimeout();
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	};

	/**
	 * Keeps the WebView for onKeyDown and attaches both clients, so the dialog and title handling
	 * above apply only to a WebView passed in here.
	 */
	@Override
	public void setWebViewClient(WebView webView) {
		this.webView = webView;
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);

	}

	@Override
	public void setTitle(TextView titleView) {
		this.titleView = titleView;
	}

	/**
	 * Only the right icon is made visible; leftButton is left as given.
	 */
	@Override
	public void setTitleBtn(ImageView leftButton, ImageView rightIv) {
		rightIv.setVisibility(View.VISIBLE);
	}

	@Override
	public void responseRightButtonClick() {

	}

	@Override
	public void loadUrl(WebView webView) {
		webView.loadUrl(url);
	}

	@Override
	public void addJavascriptInterface(WebView webView) {

	}

	@Override
	public void Finish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			// Back steps through web history first and closes the screen only when there is none.
			// This relies on setWebViewClient having stored webView.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Finish();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * titleView must already be set by setTitle; the flag stays true until the next onPageStarted.
	 */
	public void showLoadError() {
		loadFailed = true;
		titleView.setText("找不到网页");
	}
}

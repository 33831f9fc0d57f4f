/*
 * Shows the matchmaker assistant page in a WebView, passing the user's auth cookie value as the
 * key query parameter, and keeps its own list of visited URLs so the back key and the title-bar
 * back button step through pages. onPageStarted records each new URL, collapsing a return to the
 * previous page and ignoring a trailing-slash difference. Finish pops the list and reloads the
 * prior URL, setting skipHistoryRecord so that reload is not recorded, and closes the activity
 * once only one page is left.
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

import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateWebViewActivity;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒人页面加载
 */
public class MatchmakerWebBrowserActivity extends PrilaviaDateWebViewActivity {

	private WebView webView;
	private TextView titleView;
	/**
	 * True while a back-navigation reload is loading; onPageFinished clears it.
	 */
	private boolean skipHistoryRecord;
	private List<String> pageHistory = new ArrayList<String>();

	@Override
	public void Finish() {
		if (pageHistory.size() > 1) {
			skipHistoryRecord = true;
			pageHistory.remove(pageHistory.size() - 1);
			String previousUrl = pageHistory.get(pageHistory.size() - 1);
			webView.loadUrl(previousUrl);
		} else {
			this.finish();
		}
	}

	@Override
	public void addJavascriptInterface(WebView webView) {

	}

	@Override
	public void loadUrl(WebView webView) {
		String cookie = "";
		try {
			cookie = UserCookieStore.getInstance().getCOOKIE();
			// Keeps only the cookie's first ';'-separated pair and strips its name, e.g.
			// "XQAuthCookie=abc; Path=/" gives "abc".
			cookie = cookie.split(";")[0];
			cookie = cookie.replace("XQAuthCookie=", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.loadUrl(AppConfig.host("http://matchmaker.example") + "/assistant?key=" + cookie);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.Finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void responseRightButtonClick() {

	}

	@Override
	public void setTitle(TextView titleView) {
		this.titleView = titleView;
	}

	@Override
	public void setTitleBtn(ImageView leftBtn, ImageView rightBtn) {
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public void setWebViewClient(WebView webView) {
		this.webView = webView;
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			CommonMethod.closeDialog();
			titleView.setText(view.getTitle());
			skipHistoryRecord = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			CommonMethod.showDialog(MatchmakerWebBrowserActivity.this);
			if (!skipHistoryRecord) {
				// With two or more entries, the last two are popped and compared with the new URL:
				// returning to the second-last page (e.g. [A, B] then A) collapses the list to
				// [A]; otherwise both are restored and the URL is appended.
				if (pageHistory.size() > 1) {
					String secondLastUrl = pageHistory.get(pageHistory.size() - 2);
					String lastUrl = pageHistory.get(pageHistory.size() - 1);
					pageHistory.remove(pageHistory.size() - 1);
					pageHistory.remove(pageHistory.size() - 1);
					if (!secondLastUrl.equals(url)) {
						// 忽略结尾斜杠的差异后再比较
						String compared = secondLastUrl;
						if (compared.length() < url.length()) {
							compared = compared + "/";
						} else {
							if (compared.length() > url.length()) {
								compared = compared.substring(0, compared.length() - 1);
							}
						}
						if (!compared.equals(url)) {
							pageHistory.add(secondLastUrl);
							pageHistory.add(lastUrl);
							pageHistory.add(url);
						} else {
							pageHistory.add(secondLastUrl);
						}
					} else {
						pageHistory.add(secondLastUrl);
					}
				} else {
					// With one entry, the URL is added only if it differs from that entry after
					// the same slash normalization; an empty list always takes it.
					if (pageHistory.size() > 0) {
						String last = pageHistory.get(0);
						if (!last.equals(url)) {
							if (last.length() < url.length()) {
								last = last + "/";
							} else {
								if (last.length() > url.length()) {
									last = last.substring(0, last.length() - 1);
								}
							}
							if (!last.equals(url)) {
								pageHistory.add(url);
							}
						}
					} else {
						pageHistory.add(url);
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			CommonMethod.closeDialog();
			// Replaces the failed page with a fixed notice; the spinner opened in onPageStarted is
			// closed first.
			view.loadData("<html><body>Please check your network settings.</body></html>", "text/html", null);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeping navigation inside this WebView sends every followed link through
			// onPageStarted and so into the history list.
			view.loadUrl(url);
			return true;
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		// These overrides only delegate to the default WebChromeClient behaviour.
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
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

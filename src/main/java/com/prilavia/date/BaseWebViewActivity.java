/*
 * Base for activities that show a page in a ProgressWebView. Subclasses supply the view id, the
 * start URL and a settings hook, and receive the load callbacks. initWebView must run after the
 * content view is set: it looks up the view, applies settings, registers a listener that records
 * the last loaded URL, then loads the start URL. reload replays that recorded URL, and the back
 * key steps back through history before finishing.
 */
package com.prilavia.date;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.view.ProgressWebView;

public abstract class BaseWebViewActivity extends BaseActivity {
	protected ProgressWebView webView;
	protected String url;
	private String currentUrl;
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(){
		// getWebViewId must return the id of the ProgressWebView in the current content view, not a
		// layout id. Otherwise the lookup or the cast fails.
		webView = (ProgressWebView) findViewById(getWebViewId());
		url = getUrl();
		// Subclass settings run before the fixed ones below, so any setting chosen here that they
		// also set is overwritten.
		configureWebView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setDatabaseEnabled(true);

		String dir = "/data/data/" + webView.getContext().getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条一点空间

		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		// LocalStorage 的支持
		// 它比Cookie能存储更多的数据，而且可以长期有效
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebClientListener(new ProgressWebView.WebClientListener() {
			
			@Override
			public void onUrlLoading(String url) {
				// Fires the subclass's no-argument onPageLoaded on each navigation, before the
				// load result is known.
				BaseWebViewActivity.this.onPageLoaded();
			}
			
			@Override
			public void onPageLoaded(boolean success, String title, String url) {
				// Stored before success or failure is dispatched, so reload also retries a page
				// that failed to load.
				currentUrl = url;
				if (success) {
					onLoadSuccess(title);
				} else {
					onLoadFailure(title);
				}
			}
		});
		webView.loadUrl(url);
	}
	
	public void goBackOrFinish(){
		if(webView!=null&&webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}
	
	public void reload(){
		if (webView != null) {
			// currentUrl stays null until the first load result arrives, so a call before that
			// passes null to loadUrl.
			webView.loadUrl(currentUrl);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonMethod.closeKeyboard(this);
			goBackOrFinish();
			// After back is handled, this returns false, so the event is reported as not consumed.
			handled=false;
		}else{
			handled= super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	public abstract void configureWebView(WebView webView);
	
	public abstract void onLoadSuccess(String title);
	
	public abstract void onLoadFailure(String title);
	
	
	public abstract int getWebViewId();
	
	public abstract String getUrl();

	public abstract void onPageLoaded();
	
	
}

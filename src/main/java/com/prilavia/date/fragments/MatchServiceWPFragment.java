/*
 * Shows the WP service web page in a ProgressWebView with JavaScript and DOM storage on, and
 * exposes a GoPayFactory object to the page as "goPayFactory". A load listener shows the error
 * overlay on a failed load and hides it while a URL loads or after success. Tapping the error text
 * reloads the same URL. onCreateView runs findViews, then resolves the URL, then configures the
 * web view (which starts the first load), so the view fields exist before they are used.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.payment.GoPayFactory;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.ProgressWebView;

public class MatchServiceWPFragment extends BaseFragment{

	public static final String TAG = MatchServiceWPFragment.class.getSimpleName();

	private ProgressWebView webView;
	private FrameLayout errorLayout;
	private TextView errorText;

	private String serviceUrl;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_match_service_wp, null);

		findViews(rootView);

		initServiceUrl();

		setupWebView();

		bindRetryListener();

		return rootView;
	}

	private void bindRetryListener() {

		errorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The retry always uses the URL resolved in onCreateView, not whatever page the
				// user had navigated to.
				webView.loadUrl(serviceUrl);
			}
		});
	}

	private void initServiceUrl() {

		serviceUrl = Utils.getServiceWPH5Url();
	}

	private void setupWebView() {

		webView.getSettings().setJavaScriptEnabled(true);// 支持js
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setDatabaseEnabled(true);
		// Web database storage is placed under the app's own data directory, built from the
		// package name.
		webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);// 启用插件支持
		webView.getSettings().setSupportMultipleWindows(true); // 多窗口
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDomStorageEnabled(true);

		// context and activity are inherited fields. Page scripts reach this object under the name
		// "goPayFactory".
		webView.addJavascriptInterface(new GoPayFactory(context, activity, 4009), "goPayFactory");

		webView.setWebClientListener(new ProgressWebView.WebClientListener() {
			@Override
			public void onUrlLoading(String url) {

				// Clearing the overlay at the start of each load lets a retry hide an earlier
				// error straight away.
				errorLayout.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onPageLoaded(boolean isSuccess, String title, String url) {

				// Unlike the QX page, the title is not reported anywhere, because this page always
				// sits inside the tab pager.
				if (isSuccess) {
					errorLayout.setVisibility(View.INVISIBLE);
				}else {
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.loadUrl(serviceUrl);
	}

	private void findViews(View rootView) {

		webView = (ProgressWebView) rootView.findViewById(R.id.match_service_wv);

		errorLayout = (FrameLayout) rootView.findViewById(R.id.match_service_error_fl);
		errorText = (TextView) rootView.findViewById(R.id.match_service_error_load_tv);
	}
}

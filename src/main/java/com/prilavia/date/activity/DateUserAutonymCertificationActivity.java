/*
 * Runs the real-name check as a web page inside a WebView and turns the page's result redirect
 * into native dialogs and local user-state updates. onCreate configures the WebView, copies the
 * app's session cookie into the WebView cookie store with synCookies, shows a loading dialog and
 * loads CHECK_PAGE. The page can finish or fail without notice, but when it navigates to an
 * id5/result? URL, shouldOverrideUrlLoading reads the result code from the URL and picks a
 * success, duplicate, bound-account, age or generic failure dialog. The static cookieHeader keeps
 * the last cookie string across instances, so a later failed cookie read can reuse it.
 */
package com.prilavia.date.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.listener.CertificationResultListener;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.Base64Utils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.view.CertificationFailureDialog;
import com.prilavia.date.view.CertificationSuccessDialog;
import com.prilavia.date.view.ConfirmDialog;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 实名认证主界面
 * */

public class DateUserAutonymCertificationActivity extends BaseActivity implements
		OnClickListener {

	private TextView titleView;
	private WebView webView;
	/**
	 * Holds the last cookie string built by synCookies in the form name=value;domain=domain; it is
	 * static, so it outlives this activity and is reused when reading the cookie store throws.
	 */
	private static String cookieHeader="";
	/** The check's page, at the host setting where it is set (AppConfig.host). */
	private static final String CHECK_PAGE = AppConfig.host("http://certification.example") + "/id5";
	/**
	 * Points WebView database storage at the app's own databases folder, built from the package
	 * name.
	 */
	public void setDatabasePath(WebView webView) {
		String databasePath = "/data/data/"
				+ webView.getContext().getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
	}

	/**
	 * An empty URL is skipped, so nothing loads; a null URL would throw on equals.
	 */
	public void refresh(String url) {
		if(!url.equals(""))
		webView.loadUrl(url);
	}

	/**
	 * Handles page events; only shouldOverrideUrlLoading changes behaviour, and the other
	 * callbacks log before deferring to the defaults.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public final void onPageFinished(WebView view, String url) {
			Logger.d("DateUserAutonymCertificationActivity", "onPageFinished:" + url);
			// Closes the loading dialog opened in onCreate once any page, including a redirect
			// step, finishes loading.
			CommonMethod.closeDialog();
			if (url.contains("idverify.example/appnew")) 
			   Logger.d("DateUserAutonymCertificationActivity", "close dialog");
			
			super.onPageFinished(view, url);
		}
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
	      Logger.d("DateUserAutonymCertificationActivity", "onPageStarted:" + url);
	      super.onPageStarted(view, url, favicon);
	      
	    }
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	      Logger.d("DateUserAutonymCertificationActivity", "onReceivedError:" + errorCode);
	      super.onReceivedError(view, errorCode, description, failingUrl);
	    }
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Starts as true so a result URL is never loaded by the WebView, even when parsing it
			// throws and the exception is swallowed below.
			boolean handled=true;
			
			Logger.d("DateUserAutonymCertificationActivity", "shouldOverrideUrlLoading:" + url);
			if(url.contains("id5/result?"))
			{
				try
				{					
					// The URL is split on every '=': for …/id5/result?code=90000&name=X the parts
					// are "…?code", "90000&name" and "X", so urlParts[1] holds the code plus the
					// next key, and urlParts[2] the next value.
					String[] urlParts= url.split("=");
					
					// Codes 90000 and 90005 both take the success path; contains() matches the
					// code anywhere inside urlParts[1].
					if(urlParts[1].contains("90000")||urlParts[1].contains("90005"))
					{
						
						// The name is everything from just after the first "&name=" to the end of
						// the URL, decoded from Base64.
						int nameIndex=url.indexOf("&name=");
						String encodedName=url.substring(nameIndex+"&name=".length(), url.length());
						Logger.d("DateUserAutonymCertificationActivity", "DECODE:" + encodedName);
						String realName=Base64Utils.decodeString(encodedName);
						// The stored nickname changes only when decoding yields a non-empty
						// string, so a missing or undecodable name keeps the old one.
						if (realName!=null && !realName.equals("")) {
							PrilaviaDateApplication.getInstance().getUser_info().getResult().setNickName(realName);
						}
						// Pressing the dialog's first action closes the activity with RESULT_OK;
						// its second action does nothing.
						new CertificationSuccessDialog(DateUserAutonymCertificationActivity.this,
								new CertificationResultListener() {
									
									@Override
									public void ToPriority() {
										
										finishWithSuccess();
									}
									
									@Override
									public void ReConfirm() {
										
									}
								});
						// The real-name flag is set as soon as the success dialog is built, before
						// and whatever the user taps.
						PrilaviaDateApplication.getInstance().getUser_info().getResult().setRealname(true);
					}
					else if(urlParts[1].contains("90065"))
					{
						// 90065：不做处理
					}else if(urlParts[1].contains("90070"))
					{
						// Codes 90070, 90071, 90072 and 90075 each show a ConfirmDialog whose OK
						// button ends the activity through finishWithSuccess.
						final ConfirmDialog failureDialog = new ConfirmDialog(DateUserAutonymCertificationActivity.this);
						failureDialog.setOkListener("确认", new ConfirmDialog.OkListener() {
							
							@Override
							public void ok() {
								finishWithSuccess();
							}
						});	
						failureDialog.setContent(R.drawable.icon_realname_fail, Html.fromHtml("你的身份信息重复认证"));
						failureDialog.show();
						
					}else if(urlParts[1].contains("90071"))
					{
						final ConfirmDialog failureDialog = new ConfirmDialog(DateUserAutonymCertificationActivity.this);
						failureDialog.setOkListener("确认", new ConfirmDialog.OkListener() {
							
							@Override
							public void ok() {
								finishWithSuccess();
							}
						});	
						// The value from urlParts[2] is HTML-escaped before going into
						// Html.fromHtml, so its characters show as text inside the red span rather
						// than being read as markup.
						failureDialog.setContent(R.drawable.icon_realname_fail, Html.fromHtml("你的身份信息已绑定过相亲账号:<font color='red'>"+TextUtils.htmlEncode(urlParts[2])+"</font>，"+"当前账号无法完成认证，请使用原账号登录使用。"));
						failureDialog.show();
					}else if(urlParts[1].contains("90072"))
					{
						final ConfirmDialog failureDialog = new ConfirmDialog(DateUserAutonymCertificationActivity.this);
						failureDialog.setOkListener("确定", new ConfirmDialog.OkListener() {
							
							@Override
							public void ok() {
								finishWithSuccess();
							}
						});	
						failureDialog.setContent(R.drawable.icon_realname_fail, Html.fromHtml("你的身份信息已绑定过百合账号:<font color='red'>"+TextUtils.htmlEncode(urlParts[2])+"</font>，"+"当前账号无法完成认证，请使用原账号登录使用。"));
						failureDialog.show();
					}else if(urlParts[1].contains("90075"))
					{
						final ConfirmDialog failureDialog = new ConfirmDialog(DateUserAutonymCertificationActivity.this);
						failureDialog.setOkListener("确定", new ConfirmDialog.OkListener() {
							
							@Override
							public void ok() {
								finishWithSuccess();
							}
						});	
						failureDialog.setGravityText();
						failureDialog.setContent(R.drawable.icon_realname_fail, "无法完成认证\r年满18周岁才可以使用百合相亲服务哦！");
						failureDialog.show();
					}else
					{
						// Any other code shows the generic failure dialog; its retry action
						// reloads CHECK_PAGE in the same WebView.
						new CertificationFailureDialog(
								DateUserAutonymCertificationActivity.this,
								new CertificationResultListener() {
									
									@Override
									public void ToPriority() {
										
									}
									
									@Override
									public void ReConfirm() {
										refresh(CHECK_PAGE);
									}
								});
					}
					
				}catch(Exception ex)
				{
				   	
				}
			}else
			{
				// URLs other than the result URL go to the default handling.
				handled=super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}
		  
	  };
	
	 /**
	  * Every callback here only logs or passes straight through to the default WebChromeClient.
	  */
	 private WebChromeClient webChromeClient=new WebChromeClient()
	 {
		 @Override
		public final void onCloseWindow(WebView window) {
			 Logger.d("DateUserAutonymCertificationActivity", "onCloseWindow");
			 super.onCloseWindow(window);
		}
		 @Override
		public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			 return super.onCreateWindow(view, isDialog,  isUserGesture, resultMsg);
		}
		 @Override
		public final boolean onJsTimeout() {
			 Logger.d("DateUserAutonymCertificationActivity", "onJsTimeout");
			 return super.onJsTimeout();
		}
		 @Override
		public final void onProgressChanged(WebView view, int newProgress) {
			 Logger.d("DateUserAutonymCertificationActivity", "onProgressChanged");
			 super.onProgressChanged(view, newProgress);
		}
		 @Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
	 };
   /**
    * Copies the first cookie from the app's HTTP cookie store into the WebView's CookieManager for
    * the given URL, then syncs it.
    */
   public static void synCookies(Context context, String url)
   {
     CookieSyncManager.createInstance(context);
     CookieManager cookieManager = CookieManager.getInstance();
     cookieManager.setAcceptCookie(true);
     try
     {
    	   List<Cookie> cookies=UserCookieStore.getInstance().getCookie_store().getCookies();
    	 // With an empty store nothing is set and cookieHeader keeps its earlier value.
    	 if(cookies.size()>0)
    	 {
             Cookie meCookie=cookies.get(0);
     		 String cookieString=meCookie.getName()+"="+meCookie.getValue()+";domain="+meCookie.getDomain();
    		 Logger.d("DateUserAutonymCertificationActivity", meCookie.getName()+";domain="+meCookie.getDomain());
    		 cookieHeader=cookieString;
    		 cookieManager.setCookie(url, cookieString);
    	 }
     }catch(Exception ex){
    	 // If reading the store fails, the cookie saved by an earlier call is applied instead,
    	 // provided one exists.
    	 if(cookieHeader!=null&&!cookieHeader.equals(""))
    	   cookieManager.setCookie(url, cookieHeader);
     }
     // Pushes the cookie from memory to persistent storage through CookieSyncManager.
     CookieSyncManager.getInstance().sync();
   }
   /**
    * Shared exit used by the title-bar back button, the back key and the dialogs; it sets
    * RESULT_OK before finishing.
    */
   final void finishWithSuccess() {  
	        setResult(RESULT_OK);  
	        finish();  
	   }  
	/**
	 * Runs the default back handling first, then the shared exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithSuccess();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_common_title_left_button:
				finishWithSuccess();
				break;
	
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_autonym_certification);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("实名认证");

		webView = (WebView) findViewById(R.id.wv_autocertification_content);
		// Gives the WebView focus so the page can take key input.
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(this.webViewClient);
		webView.setWebChromeClient(webChromeClient);

		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		// JavaScript and DOM storage are turned on for the check page; saved form data and
		// passwords are off.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.getSettings().setDatabaseEnabled(true);
		setDatabasePath(webView);
		webView.getSettings().setBlockNetworkImage(false);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDomStorageEnabled(true);
		// The cookie must be set before refresh loads CHECK_PAGE, or the first page request would
		// go without the session cookie.
		synCookies(DateUserAutonymCertificationActivity.this,CHECK_PAGE);
		try {
			// Any error while showing the loading dialog is ignored so the page still loads;
			// onPageFinished closes it.
			CommonMethod.showDialog(DateUserAutonymCertificationActivity.this);
		} catch (Exception ex) {
		}
		refresh(CHECK_PAGE);// 获取网页
		// On KitKat and later the status bar is made translucent and tinted red, so the root
		// layout is padded by the bar's insets to keep the title bar out from under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.parent_ll);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(0xff, 0x35, 0x43));
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			layout.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

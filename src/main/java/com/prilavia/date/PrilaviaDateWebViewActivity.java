/*
 * Base for web screens that load the charge page. onCreate reads the buyorderid and buytag extras,
 * builds the charge URL into a WebPropertyEntity, lets the subclass set the title and buttons,
 * sets up the WebView and passes it to the subclass loadUrl. Subclasses supply the title, buttons,
 * WebViewClient, JavaScript bridge, URL loading and closing through the abstract methods. The back
 * key walks web history before closing, and synCookies hands the first stored HTTP cookie to the
 * WebView cookie manager.
 */
package com.prilavia.date;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.been.webproperty.WebPropertyEntity;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.payment.PaymentManager;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * WebViewActivity 基类
 * 统一封装Html WebView
 * 
 */
public abstract class PrilaviaDateWebViewActivity extends BaseActivity
{
	private TextView titleView;
	private ImageView leftButton;
	private ImageView rightButton;
	private WebView webView;
	/**
	 * Holds the form tag and the charge URL built in onCreate; subclasses read it through this
	 * public field or getWeb_entity.
	 */
	public WebPropertyEntity webEntity;
	/**
	 * Taken from PaymentManager.getInstance when the activity object is constructed, before
	 * onCreate runs.
	 */
	protected PaymentManager paymentManager = PaymentManager.getInstance(); ;
	
	public static void synCookies(Context context, String url)
	{  
		 // Session cookies already in the WebView are removed, cookies are taken from
		 // UserCookieStore and the store is cleared, then only the first cookie is set for url.
		 // For example, a cookie sid=abc for domain charge.example becomes the string sid=abc;
		 // domain=charge.example.
		 CookieSyncManager.createInstance(context);  
		 CookieManager cookieManager = CookieManager.getInstance();  
		 cookieManager.setAcceptCookie(true);  
		 cookieManager.removeSessionCookie();
		 List<Cookie> cookies = UserCookieStore.getInstance().getCookie_store().getCookies();
		 UserCookieStore.getInstance().clearCOOKIE();
		 if(cookies.size() > 0)
		 {
			 Cookie cookie = cookies.get(0);
			 String cookieString =cookie.getName() + "=" + cookie.getValue()+"; "+"domain=" + cookie.getDomain(); 
			 cookieManager.setCookie(url, cookieString);  
		 }
		 // The sync call runs even when the cookie list was empty.
		 CookieSyncManager.getInstance().sync();
	} 
	
	public PrilaviaProgressDialog.Builder progressDialog;
	/**
	 * formTag -1 and an empty orderId are the values kept if reading the extras fails.
	 */
	private int formTag = -1;
	private String orderId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_webview);
		progressDialog = new PrilaviaProgressDialog.Builder(this);
		webEntity = new WebPropertyEntity();
		Bundle extras = getIntent().getExtras();
		// If the intent carries no extras, the exception is caught and printed, and no load URL is
		// set.
		try
		{
			// A missing buyorderid gives null and selects the branch without orderid; a missing
			// buytag gives 0, which maps to type xq06.
			orderId = extras.getString("buyorderid");
			formTag = extras.getInt("buytag");
			webEntity.setForm_tag(formTag);
			if(orderId == null)
			{
				if(formTag == 0)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq06"
									+"&apver=2.2.0");
				}else if(formTag == 1)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq12"
									+"&apver=2.2.0");
				}else if(formTag == 2)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq01"
							+"&apver=2.2.0");
				}else if(formTag == 3)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq0101"
									+"&apver=2.2.0");
				}else if(formTag == 4)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq05"
									+"&apver=2.2.0");
				}else if(formTag == 5)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq06_2"
							+"&apver=2.2.0");
				}else if(formTag == 6)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq12_2"
									+"&apver=2.2.0");
				}else if(formTag == 7)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq01_2"
									+"&apver=2.2.0");
				}
			}else
			{
				// Same tag table, with &orderid= and the order id inserted before apver.
				if(formTag == 0)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq06&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 1)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq12&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 2)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq01&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 3)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq0101&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 4)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq05&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 5)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq06_2&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 6)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq12_2&orderid="+orderId
							+"&apver=2.2.0");
				}else if(formTag == 7)
				{
					webEntity.setLoadUrl(""+AppConfig.payBaseUrl+"xqcharge?uid="
							+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type=xq01_2&orderid="+orderId
							+"&apver=2.2.0");
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
		// The subclass hooks get the title views before the WebView is set up, so at this point
		// they can rely only on the entity and these views.
		setTitle(titleView);
		setTitleBtn(leftButton,rightButton);
		
		// initWebView must come first because it assigns the webView field passed to loadUrl; in
		// the reverse order loadUrl would receive null.
		initWebView();
		loadUrl(webView);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Calls the subclass Finish hook rather than finish directly.
				Finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				responseRightButtonClick();
			}
		});
		
		//为了适应4.4以上的沉浸式状态栏，起码得有一个状态栏的高度
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Same status bar handling as BaseFragmentActivity.initRootLayout, applied to
					// the web_ll layout, with the translucent flag set through the window
					// attributes.
					LinearLayout ll = (LinearLayout)findViewById(R.id.web_ll);
					//透明状态栏
					Window window = getWindow();
					WindowManager.LayoutParams params = window.getAttributes();
					params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
					window.setAttributes(params);
					SystemBarTintManager tintManager = new SystemBarTintManager(this);
					//使用SystemBarTintManager控制状态栏颜色
					tintManager.setStatusBarTintEnabled(true);
					tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
					//获取状态栏的高度，然后为上方加一段至相同高度的padding
					SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
					int height = config.getPixelInsetTop(false);//获取状态栏高度
					int bottomHeight = config.getPixelInsetBottom();//获取导航栏高度

					int rightSpace = config.getPixelInsetRight();

					//为了确保status bar的背景只出现在status bar下，使用padding为其留出空间
					ll.setPadding(0, height, rightSpace, bottomHeight);
				}
		
	}
	public abstract void responseRightButtonClick();
	public abstract void addJavascriptInterface(WebView webView);
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView()
	{
		webView = (WebView) findViewById(R.id.wv_date_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The bridge is added after JavaScript is enabled and before the subclass client is set
		// and the page loads.
		addJavascriptInterface(webView);
		webView.requestFocus(View.FOCUS_DOWN);//获取焦点
		setWebViewClient(webView);
		settings.setDatabaseEnabled(true);
		setDatabasePath(webView);
		settings.setBlockNetworkImage(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportMultipleWindows(true);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Form data and password saving are turned off, while DOM storage and the web database at
		// the path set above are on.
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setDomStorageEnabled(true);
	}
	
	@SuppressLint("SdCardPath")
	public void setDatabasePath(WebView wv)
	{
		// For the package com.prilavia.date this gives /data/data/com.prilavia.date/databases/.
		wv.getSettings().setDatabasePath("/data/data/"+ wv.getContext().getPackageName() + "/databases/");
	}
	
	public WebPropertyEntity getWeb_entity()
	{
		return webEntity;
	}
	/**
	 * 设置标题的根据所维护的Web属性实体，答复实际显示中所应该展示给用户的标题
	 * @param titleView
	 */
	public abstract void setTitle(TextView titleView);
	
	public abstract void setTitleBtn(ImageView leftButton, final ImageView rightButton);
	
	public abstract void loadUrl(WebView webView);
	/**
	 *设置webView的WebViewClient
	 * 
	 * @param webView
	 */
	public abstract void setWebViewClient(WebView webView);
	public abstract void Finish();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the keyboard, then steps back in web history if there is any and otherwise
		// calls Finish; the back key never reaches super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			CommonMethod.closeKeyboard(this);
	        if (webView != null && webView.canGoBack()) 
			{
	        	webView.goBack();
	        }else
	        {
	        	Finish();
	        }
	        return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		//设置 headButton
		leftButton.setBackgroundResource(R.drawable.title_back);
	}
	
	public void refresh(String url)
	{
		// An empty url is ignored, and the current page stays as it is.
		if(!url.equals(""))
		{
			webView.loadUrl(url);
		}
	}
	public void skip2target()
	{
		String type = "";
		// Same tag table as onCreate, split over two if chains; tags outside 0 to 7 leave type
		// empty.
		if(formTag == 0)
		{
			type = "xq06";
		}else if(formTag == 1)
		{
			type = "xq12";
		}else if(formTag == 2)
		{
			type = "xq01";
		}else if(formTag == 3)
		{
			type = "xq0101";
		}else if(formTag == 4)
		{
			type = "xq05";
		}
		if(formTag == 5)
		{
			type = "xq06_2";
		}else if(formTag == 6)
		{
			type = "xq12_2";
		}else if(formTag == 7)
		{
			type = "xq01_2";
		}
		String url = "";
		if(orderId == null)
		{
			url = "http://charge.example/xqcharge?uid="
					+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type="+type
					+"&apver=2.2.0";
		}else
		{
			url = "http://charge.example/xqcharge?uid="
					+PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"&channel=android&type="+type
					+"&orderid="+orderId+"&apver=2.2.0";
		}
		// Loads the URL directly and does not go through the subclass loadUrl hook.
		webView.loadUrl(url);
	}
}

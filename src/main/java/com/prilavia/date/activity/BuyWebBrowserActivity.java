/*
 * Hosts the purchase web page and pays for the orders it hands back through Alipay. An
 * OrderFactory is exposed to page scripts under the name orderFactory and is given orderHandler. A
 * non-empty order string arriving at that handler as message 0x10006 starts buyPrilaviaProduct,
 * which runs PayTask.pay on a background thread and posts the result string to payHandler as
 * message 1111. payHandler parses the result with PayResult, picks a result toast from the status
 * and product name, and closes the activity only for status "9000". pageClient shows
 * progressDialog while a page loads and hides it when loading finishes or fails.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.prilavia.date.PrilaviaDateWebViewActivity;
import com.prilavia.date.payment.OrderFactory;
import com.prilavia.date.payment.PayResult;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;

public class BuyWebBrowserActivity extends PrilaviaDateWebViewActivity {

	@Override
	public void Finish() {
		// Finish is what payHandler calls to close the screen after a "9000" result.
		finish();
	}

	@Override
	public void addJavascriptInterface(WebView webview) {
		// orderHandler is passed in so that OrderFactory's messages are handled on the handler's
		// thread rather than on the script thread.
		webview.addJavascriptInterface(new OrderFactory(this.orderHandler),
				"orderFactory");
	}

	/**
	 * Left empty because setTitleBtn hides the right button.
	 */
	@Override
	public void responseRightButtonClick() {
		
	}
	
	@SuppressLint("HandlerLeak")
	Handler orderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x10006:
				String orderString = (String) msg.obj;
				// A null or empty order only shows a toast, so no payment thread is started.
				if (orderString == null || orderString.equals("")) {
					ToastUtils.toast("订单获取失败", 0);
					return;
				} else {
					buyPrilaviaProduct(orderString);
				}
				break;
			}
		}

	};

	/**
	 * PayTask.pay waits for the payment flow to end and then returns its result string, so it runs
	 * on a new thread instead of the UI thread; the result comes back to the UI thread through
	 * payHandler.
	 */
	public void buyPrilaviaProduct(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(BuyWebBrowserActivity.this);
				String result = alipay.pay(orderInfo);

				// payHandler only acts on what == 1111, with the raw result string carried in obj.
				Message msg = new Message();
				msg.what = 1111;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	private WebViewClient pageClient = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog.show();
		}

		@Override  
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
			// Dismissed here too, so the dialog opened in onPageStarted does not stay up; the
			// failed page is replaced with a short inline HTML message.
			progressDialog.dismiss();
			// 在这个方法里面写加载一个本地html  
            view.loadData("<html><body>Please check your network settings.</body></html>", "text/html", null);  
        } 
	};

	/**
	 * Every override only calls super, so this client behaves like a default WebChromeClient.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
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
	
	@Override
	public void setWebViewClient(WebView webview) {
		webview.setWebViewClient(this.pageClient);
		webview.setWebChromeClient(this.chromeClient);
		
	}

	@Override
	public void loadUrl(WebView webview) {
		String url = webEntity.getLoadUrl();
		// An empty load URL skips the page and calls skip2target instead.
		if(!url.equals("")){
			webview.loadUrl(webEntity.getLoadUrl());
		}else{
			skip2target();
		}
	}
	
	@Override
	public void setTitle(TextView tv_title) {
		tv_title.setText("购买");
	}

	@Override
	public void setTitleBtn(ImageView leftButton, ImageView rightButton) {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resultInfo;
			switch (msg.what) {
			case 1111:
				resultInfo = (String) msg.obj;
				PayResult payResult = new PayResult(resultInfo);
				String resultStatus = payResult.getResultStatus();
				// For "9000" the product name is cut from the result string between "&subject="
				// and "&total_fee". For example, "...&subject=X&total_fee=1" gives start = index
				// of "&subject=" + 9 and yields "X".
				if (resultStatus.equals("9000")) {

					int productNameStart = resultInfo.indexOf("&subject=");
					int productNameEnd = resultInfo.indexOf("&total_fee");
					String productName = resultInfo.substring(productNameStart
							+ "&subject=".length(), productNameEnd);
					// The branches are tested in order and the first contains() match sets the
					// toast code. A name that matches none shows no toast and leaves the result
					// unset, but the activity still finishes.
					if (productName.contains("单月包")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 6);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					} else if (productName.contains("人工半年包")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 4);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					} else if (productName.contains("人工一年包")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 5);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					} else if (productName.contains("5次人工牵线")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 13);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					} else if (productName.contains("12个月牵线会员")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 11);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					} else if (productName.contains("6个月牵线会员")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 10);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					} else if (productName.contains("1个月相亲会员")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 12);
						BuyWebBrowserActivity.this.setResult(RESULT_OK);
					}
					// Runs for every "9000" result, whether or not a product name matched.
					BuyWebBrowserActivity.this.Finish();
				} else {
					// For any other status the activity stays open: "8000" and "6001" get their
					// own toast codes and every other status gets code 3.
					if (resultStatus.equals("8000")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 8);
					}
					else if (resultStatus.equals("6001")) {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 7);
					} else {
						CommonMethod.showresultToast(
								BuyWebBrowserActivity.this, 3);
					}
				}
				break;
			}
		}
	};

}

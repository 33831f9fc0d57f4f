/*
 * Shows the matchmaking service list, with a banner, a rules text and a price button for each
 * service. loadServices either fetches the service account from the API or uses one passed in the
 * intent. On a worker thread it computes the banner height and keeps only the items whose
 * serviceSign is 2. It then hands the list to messageHandler, which sizes the views, shows the
 * content and refreshes the adapter on the main thread. The fields serviceItems, ruleText and
 * bannerHeight are filled by the worker thread and read by the handler and the adapter.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.been.ServiceItem;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务中心
 * 
 */
public class PrilaviaServiceCenterActivity extends BaseActivity implements View.OnClickListener {
	private LayoutInflater inflater;
	private LinearLayout contentLayout;
	private ImageView backIcon;
	private TextView titleView;
	/**
	 * Starts empty so that the adapter can report a count of zero before loading ends. The handler
	 * replaces it with the filtered list.
	 */
	private List<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
	private String ruleText;
	private ImageView topImage;

	private ListView serviceListView;
	private ServiceItemAdapter serviceAdapter;
	private ServiceAccount xqServiceBean;
	private LinearLayout errorLayout;
	private Button retryButton;
	private TextView ruleTextView;
	private PrilaviaProgressDialog.Builder progressDialogBuilder;
	/**
	 * Screen-width-scaled height of the banner, computed off the main thread before the handler
	 * applies it.
	 */
	private int bannerHeight;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			progressDialogBuilder.dismiss();
			serviceItems = (List<ServiceItem>) msg.obj;
			View item = inflater.inflate(R.layout.layout_match_service_item, null);
			// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the row reports its
			// natural height.
			item.measure(0, 0);
			int measuredHeight = item.getMeasuredHeight();
			topImage.getLayoutParams().height = bannerHeight;
			// Sets the list to the height of all its rows so that it shows every item without
			// scrolling; for example, 3 items with 120 px rows give 360 px. This assumes every row
			// has the height of the sample row.
			serviceListView.getLayoutParams().height = measuredHeight * serviceItems.size();

			topImage.getLayoutParams().height = bannerHeight;
			contentLayout.setVisibility(View.VISIBLE);
			ruleTextView.setText(ruleText);

			serviceAdapter.notifyDataSetChanged();
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_match_service);
		inflater = LayoutInflater.from(this);
		xqServiceBean = (ServiceAccount) getIntent().getSerializableExtra("XQServiceBean");
		contentLayout = (LinearLayout) findViewById(R.id.parent_ll);
		backIcon = (ImageView) findViewById(R.id.title_back_iv);
		titleView = (TextView) findViewById(R.id.title_content_tv);
		ruleTextView = (TextView) findViewById(R.id.match_line_rule_tv);
		topImage = (ImageView) findViewById(R.id.match_top_iv);
		serviceListView = (ListView) findViewById(R.id.match_service_lv);
		errorLayout = (LinearLayout) findViewById(R.id.match_service_load_error_ll);
		retryButton = (Button) findViewById(R.id.match_service_load_error_btn);
		titleView.setText("牵线");
        progressDialogBuilder = new PrilaviaProgressDialog.Builder(context);
		serviceAdapter = new ServiceItemAdapter();
		serviceListView.setAdapter(serviceAdapter);
		backIcon.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		loadServices();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// This local view is a different view (parent_my_ll) from the contentLayout field, and
			// only this one gets the status bar padding.
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.parent_my_ll);

			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
			
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			
			
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			contentLayout.setPadding(0,config.getPixelInsetTop(false), config.getPixelInsetRight(),config.getPixelInsetBottom());
			
		}
	}

	private void loadServices() {
		progressDialogBuilder.show();
		// When no ServiceAccount was passed in the intent, the data is fetched with a GET using
		// client=1. Otherwise the passed account's items are used with no request.
		if (xqServiceBean == null) {
			
			String url = ApiUrls.getServiceInfoApi;
			HttpParams params = new HttpParams();
			
			params.put("client", "1");
			HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(final String response) {
					new Thread(){
						@SuppressLint("SimpleDateFormat")
						@Override
						public void run() {
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Decodes only the bounds, which gives the drawable's size without
							// loading its pixels.
							options.inJustDecodeBounds = true;

							BitmapFactory.decodeResource(getResources(), R.drawable.service_banner, options);
							int imageHeight = options.outHeight;
							int imageWidth = options.outWidth;

							float scaleHeight = ((float) getWindowManager().getDefaultDisplay().getWidth()) / imageWidth;
							// Scales the image height by screen width over image width; for
							// example, a 720×300 image on a 1080 px wide screen gives 1.5 × 300 =
							// 450.
							bannerHeight = (int) (imageHeight * scaleHeight);
							// Stores the parsed account on the application object and marks the
							// current user as VIP when the account type is anything other than 0.
							PrilaviaDateApplication.getInstance().userBean = Utils.parserXQServiceBean(response);
							if (PrilaviaDateApplication.getInstance().userBean.getAccountType() != 0) {
								PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(true);						
							} else {
								PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(false);
							}
							
							List<ServiceItem> tempList = new ArrayList<ServiceItem>();
							for (ServiceItem item : PrilaviaDateApplication.getInstance().userBean.getmXQServicePreiceBeans()) {
								if(item.getServiceSign() == 2){
									tempList.add(item);
								}
							}

							// The rules text comes from the account's ext value and is shown by
							// the handler.
							ruleText = PrilaviaDateApplication.getInstance().userBean.getExt();
							Message message = new Message();
							message.obj = tempList;
							messageHandler.sendMessage(message);
						}
					}.start();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					progressDialogBuilder.dismiss();
					// Leaves the content hidden and shows the error panel, whose retry button
					// calls loadServices again.
					errorLayout.setVisibility(View.VISIBLE);
				}
			});
		} else {
			new Thread(){
				@Override
				public void run() {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;

					BitmapFactory.decodeResource(getResources(), R.drawable.service_banner, options);
					int imageHeight = options.outHeight;
					int imageWidth = options.outWidth;

					float scaleHeight = ((float) getWindowManager().getDefaultDisplay().getWidth()) / imageWidth;
					bannerHeight = (int) (imageHeight * scaleHeight);
					
					List<ServiceItem> tempList = new ArrayList<ServiceItem>();
					for (ServiceItem item : xqServiceBean.getmXQServicePreiceBeans()) {
						if(item.getServiceSign() == 2){
							tempList.add(item);
						}
					}

					// Even in this branch, the rules text is read from the application's userBean,
					// not from the passed xqServiceBean.
					ruleText = PrilaviaDateApplication.getInstance().userBean.getExt();
					Message message = new Message();
					message.obj = tempList;
					messageHandler.sendMessage(message);
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_iv:
			finish();
			break;
		// Hides the error panel before retrying, so that a new failure can show it again.
		case R.id.match_service_load_error_btn:
			errorLayout.setVisibility(View.INVISIBLE);
			loadServices();
			break;
		}
	}

	/**
	 * Binds serviceItems, which the handler replaces before it calls notifyDataSetChanged.
	 */
	final class ServiceItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return serviceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its cached ViewHolder when there is one, so findViewById
			// runs only for newly inflated rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_match_service_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.match_title_tv);
				holder.descView = (TextView) convertView.findViewById(R.id.match_content_tv);
				holder.priceButton = (Button) convertView.findViewById(R.id.match_price_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ServiceItem item = serviceItems.get(position);
			holder.nameView.setText(item.getName());
			holder.descView.setText(item.getDesc());
			holder.priceButton.setText("￥" + item.getPrice());
			// The listener is reset on every bind, because recycled rows would otherwise keep the
			// previous position. It buys the service type of the item shown.
			holder.priceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ServiceItem item = serviceItems.get(position);
					Utils.buyService(context,item.getType());
				}
			});
			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView nameView;
		public TextView descView;
		public Button priceButton;
	}
}

/*
 * Loads service offers from the server and shows the ones with service sign 2 in a fixed-height
 * list, below a banner and a rule text. loadServiceData shows a progress dialog and sends a GET. A
 * new background thread handles the response: it sizes the banner, stores the parsed user bean on
 * the application singleton, sets its VIP flag and filters the items. The result reaches
 * resultHandler as a message, which either switches the home activity to MatchFragment for account
 * type 2 or sizes and reveals the layout. A failed request shows an error panel whose button
 * retries the load.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.been.ServiceItem;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 红线服务确认页面
 */
public class PrilaviaServiceCenterFragmentV3 extends BaseFragment implements View.OnClickListener {
	public static final String TAG = PrilaviaServiceCenterFragmentV3.class.getSimpleName();
	private HomeActivity homeActivity;
	private LinearLayout parentLayout;
	private ImageView titleBackImage;
	private TextView titleContent;
	private TextView lineRuleView;
	private View statusTitleView;
	private ImageView topImage;
	private Button loadErrorButton;
	private ListView serviceList;
	private LinearLayout loadErrorLayout;
	private ServiceAdapter adapter;
	/**
	 * Backing list for ServiceAdapter; resultHandler replaces it with the filtered items before
	 * calling notifyDataSetChanged.
	 */
	private List<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
	private PrilaviaProgressDialog.Builder progressBuilder;
	private String ruleText;
	/**
	 * Banner height in pixels, scaled to the screen width. It is written on the worker thread
	 * before the message is sent, so resultHandler reads the finished value.
	 */
	private int bannerHeight;
	
	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			progressBuilder.dismiss();
			if(PrilaviaDateApplication.getInstance().userBean.getAccountType() == 2) {
				homeActivity.setContent(MatchFragment.TAG);
			} else {
				serviceItems = (List<ServiceItem>) msg.obj;
				//先测量列表项的高度
				View itemHightInflate = homeActivity.layoutInflater.inflate(R.layout.layout_match_service_item, null);
				itemHightInflate.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
				int itemHeight = itemHightInflate.getMeasuredHeight();
				
				topImage.getLayoutParams().height = bannerHeight;
				// Sets the list to the full height of its rows so every item shows at once; 3
				// items of 120 px give 360 px. This holds only while each row measures the same as
				// the spare one.
				serviceList.getLayoutParams().height = itemHeight * serviceItems.size();
				parentLayout.setVisibility(View.VISIBLE);
				lineRuleView.setText(ruleText);
				adapter.notifyDataSetChanged();
			}
		};
	};
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.homeActivity = (HomeActivity) activity;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_match_service, null);
		parentLayout = (LinearLayout) view.findViewById(R.id.parent_ll);
		titleBackImage = (ImageView) view.findViewById(R.id.title_back_iv);
		titleContent = (TextView) view.findViewById(R.id.title_content_tv);
		lineRuleView = (TextView) view.findViewById(R.id.match_line_rule_tv);
		topImage = (ImageView) view.findViewById(R.id.match_top_iv);
		statusTitleView = view.findViewById(R.id.service_statue_title_view);
		serviceList = (ListView) view.findViewById(R.id.match_service_lv);
		loadErrorLayout = (LinearLayout) view.findViewById(R.id.match_service_load_error_ll);
		loadErrorButton = (Button) view.findViewById(R.id.match_service_load_error_btn);
		
		// On KITKAT and later the status bar spacer takes the top inset height from the activity's
		// system bar config and is made visible; on older versions the layout's own setting stays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statusTitleView.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusTitleView.setVisibility(View.VISIBLE);
		}
		titleBackImage.setVisibility(View.GONE);
		titleContent.setText("牵线");
		loadErrorButton.setOnClickListener(this);
		
		progressBuilder = new PrilaviaProgressDialog.Builder(context);
		adapter = new ServiceAdapter();
		serviceList.setAdapter(adapter);
		//加载数据
		loadServiceData();
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match_service_load_error_btn:
			// Hides the error panel before retrying; the error listener shows it again if the
			// retry also fails.
			loadErrorLayout.setVisibility(View.INVISIBLE);
			loadServiceData();
			break;
		default:
			break;
		}
	}
	
	
	 /**
	  * 加载红娘服务的数据
	  */
	  private void loadServiceData() {
		 progressBuilder.show();
		 String url = ApiUrls.getServiceInfoApi;
		 HttpParams params = new HttpParams();
		 params.put("client", "1");
		 HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
				 @Override
				 public void onResponse(final String response) {
					 new Thread() {
						 @SuppressLint("SimpleDateFormat")
						 public void run() {
							 //首先获取图片的尺寸
							 BitmapFactory.Options options = new BitmapFactory.Options();
							 // Reads only the image bounds, with no pixels allocated, to work out
							 // the banner height. A 750 x 300 image on a 1080 px wide screen gives
							 // a scale of 1.44 and a bannerHeight of 432.
							 options.inJustDecodeBounds = true;
							 BitmapFactory.decodeResource(homeActivity.getResources(), R.drawable.service_banner, options);
							 int height = options.outHeight;
	                         int width = options.outWidth;
	                         float scale = (float) homeActivity.getWindowManager().getDefaultDisplay().getWidth() / width;
	                         bannerHeight = (int) (scale * height);
							 PrilaviaDateApplication.getInstance().userBean = Utils.parserXQServiceBean(response);
							 // Any account type other than 0 sets the VIP flag on the cached user
							 // info, and 0 clears it.
							 if(PrilaviaDateApplication.getInstance().userBean.getAccountType() != 0) {
								 PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(true);
							 } else {
								 PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(false);
							 }
							 List<ServiceItem> redLineItems = new ArrayList<ServiceItem>();
							 //只显示红线服务
							 for(ServiceItem item : PrilaviaDateApplication.getInstance().userBean.getmXQServicePreiceBeans()) {
								 if(item.getServiceSign() == 2) {
									 redLineItems.add(item);
								 }
							 }
							 ruleText = PrilaviaDateApplication.getInstance().userBean.getExt();
							 // Hands the filtered list over in msg.obj, so all view changes happen
							 // in resultHandler and not on this thread.
							 Message msg = new Message();
							 msg.obj = redLineItems;
							 resultHandler.sendMessage(msg);
						 }
					 }.start();
				 }
			 }, new Response.ErrorListener() {
				 public void onErrorResponse(VolleyError error) {
					 progressBuilder.dismiss();
					 loadErrorLayout.setVisibility(View.VISIBLE);
				 }
			 });
	 }
	  
	 public final class ViewHolder {
		 public TextView titleView;
		 public TextView contentView;
		 public Button priceButton;
	 }
	 
	 final class ServiceAdapter extends BaseAdapter {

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
			ViewHolder holder;
			// Reuses a recycled row and its cached ViewHolder when one is supplied; a new row is
			// inflated and tagged only when none is.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = homeActivity.layoutInflater.inflate(R.layout.layout_match_service_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.match_title_tv);
				holder.contentView = (TextView) convertView.findViewById(R.id.match_content_tv);
				holder.priceButton = (Button) convertView.findViewById(R.id.match_price_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ServiceItem serviceItem = serviceItems.get(position);
			holder.titleView.setText(serviceItem.getName());
			holder.contentView.setText(serviceItem.getDesc());
			holder.priceButton.setText("￥" + serviceItem.getPrice());
			// A new listener is set on each bind so a recycled button always refers to the current
			// position. Tapping it passes that item's type to Utils.buyService.
			holder.priceButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					ServiceItem serviceItem = serviceItems.get(position);
					// 购买该服务
					Utils.buyService(context, serviceItem.getType());
				}
			});
			return convertView;
		}
	 }
	
}

/*
 * Shows the signed-in user's membership summary above a list of services that can be bought.
 * onCreate binds the views and the adapter, then calls loadServiceList. That method shows a
 * progress dialog and sends a GET request. A worker thread parses the reply into the
 * application-wide userBean, sets the user's VIP flag and filters the price list by account type.
 * The filtered list is posted to messageHandler on the main thread, which swaps it into
 * serviceItems, fills the header from userBean and refreshes the adapter. A failed request shows
 * the error layout, whose button retries, and an OK result from certain started screens also
 * reloads.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.been.ServiceItem;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 我的服务(VIP会员充值、高端会员充值等)
*/
public class UserServicePageActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and used by both the adapter and the handler, so neither may run before
	 * onCreate has assigned it.
	 */
	private LayoutInflater inflater;
	
	private LinearLayout parentLayout;
	private ImageView backIcon;
	private ImageView orderIcon;
	private TextView titleText;
	private ListView serviceList;
	private LinearLayout errorLayout;
	private Button errorButton;
	
	private ImageView vipIcon;
	private TextView vipNameText;
	private TextView vipCountText;
	private TextView vipExpireText;
	
	private PrilaviaProgressDialog.Builder progressDialog;
	
	/**
	 * Backing list for the adapter. messageHandler replaces it with a new list rather than
	 * changing it, and then calls notifyDataSetChanged so the adapter reads the new list.
	 */
	private List<ServiceItem> serviceItems = new ArrayList<ServiceItem>();
	private ServiceAdapter adapter;

	/**
	 * Every method reads the serviceItems field directly, so the adapter always follows whichever
	 * list was assigned last.
	 */
	final class ServiceAdapter extends BaseAdapter{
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
			// The row position doubles as its id, because ServiceItem offers no id here.
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view's tag, so the four findViewById
			// lookups run only once per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				// With a null parent, the layout_ attributes on the row's root element are not
				// applied when inflating.
				convertView = inflater.inflate(R.layout.layout_match_service_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.match_icon_iv);
				holder.title = (TextView) convertView.findViewById(R.id.match_title_tv);
				holder.content = (TextView) convertView.findViewById(R.id.match_content_tv);
				holder.priceButton = (Button) convertView.findViewById(R.id.match_price_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final ServiceItem item = serviceItems.get(position);
			int sign = item.getServiceSign();
			// The service sign picks the icon. Any sign other than 1, 2 or 3 sets no background,
			// so a recycled row keeps the icon of the item it showed before.
			if(sign == 1){
				holder.icon.setBackgroundResource(R.drawable.match_line_xq_big_vip);
			}else if(sign == 2){
				holder.icon.setBackgroundResource(R.drawable.match_line_big_vip);
			}else if(sign == 3){
				holder.icon.setBackgroundResource(R.drawable.match_line_people_big_vip);
			}
			holder.title.setText(item.getName());
			holder.content.setText(item.getDesc());
			holder.priceButton.setText("￥"+item.getPrice());
			// A new listener is set on every bind, so a recycled button never acts on the position
			// of its earlier item.
			holder.priceButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is looked up again when the click happens, so the click uses the
					// list current at that moment.
					ServiceItem serviceItem = serviceItems.get(position);
					Utils.buyService(context, serviceItem.getType());
				}
			});
			return convertView;
		}
	}
	
	public final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView content;
		public Button priceButton;
	} 
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread. Its only
	 * sender is the parsing thread in loadServiceList, which puts the filtered list in msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			serviceItems = (List<ServiceItem>)msg.obj;
			ServiceAccount userBean = PrilaviaDateApplication.getInstance().userBean;
			// This row is inflated only to measure one row's height. It is never added to the
			// screen.
			View view = inflater.inflate(R.layout.layout_match_service_item, null);
			// UNSPECIFIED gives the natural height of one row.
			view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int itemHeight = view.getMeasuredHeight();
			ViewGroup.LayoutParams params = serviceList.getLayoutParams();
			// The list is made tall enough for every row. For example, 3 items with a measured row
			// height of 120 px give 360 px.
			params.height = itemHeight * serviceItems.size();
			parentLayout.setVisibility(View.VISIBLE);
			orderIcon.setVisibility(View.VISIBLE);
			vipNameText.setText(userBean.getAccountName());
			vipCountText.setText("我的牵线次数："+userBean.getUserServiceTotal() + "次");
			// Account type 2 or 1 shows the count line, a type-specific badge and the expiry date.
			// Type 0 hides the count and picks a badge by gender code, where 0 gives the girl icon
			// and any other code gives the boy icon. Any other type leaves the badge and expiry
			// text unchanged.
			int type = userBean.getAccountType();
			if(type == 2){ // 高端服务会员
				vipCountText.setVisibility(View.VISIBLE);
				vipIcon.setBackgroundResource(R.drawable.xq_line_vip_user);
				vipExpireText.setText("会员到期时间："+userBean.getServiceEndTime());
			}else if (type == 1){ // 会员
				vipCountText.setVisibility(View.VISIBLE);
				vipIcon.setBackgroundResource(R.drawable.xq_vip_user);
				vipExpireText.setText("会员到期时间："+userBean.getServiceEndTime());
			}else if(type == 0){ // 普通用户
				vipCountText.setVisibility(View.GONE);
				int sex = PrilaviaDateApplication.getInstance().getUser_info().getResult().getGender().getCode();
				if(sex == 0){
					vipIcon.setBackgroundResource(R.drawable.xq_normal_girl_user);
				}else{
					vipIcon.setBackgroundResource(R.drawable.xq_normal_boy_user);
				}
				vipExpireText.setText("升级牵线会员，尊享一对一专属红娘人工服务。");
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	/** 载入服务列表信息 */
	private void loadServiceList(){
		// The dialog is dismissed on both paths: in messageHandler after success, and in the error
		// listener.
		progressDialog.show();
		String requestUrl = ApiUrls.getServiceInfoApi;
		HttpParams params = new HttpParams();
		params.put("client", "1");
		HttpRequestUtils.sendRequestByGet(requestUrl, params, new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {
				final String json = response;
				// Parsing and filtering run off the UI thread. The result goes back through
				// messageHandler because views may only be touched on the main thread.
				new Thread(){
					@SuppressLint("SimpleDateFormat")
					@Override
					public void run() {
						// Overwrites the shared application userBean, which messageHandler reads
						// afterwards for the header.
						PrilaviaDateApplication.getInstance().userBean = Utils.parserXQServiceBean(json);
						int type = PrilaviaDateApplication.getInstance().userBean.getAccountType();
						// Any non-zero account type counts as VIP.
						if(type != 0){
							PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(true);
						}else{
							PrilaviaDateApplication.getInstance().getUser_info().getResult().setVIP(false);
						}
						List<ServiceItem> serviceItems = PrilaviaDateApplication.getInstance().userBean.getmXQServicePreiceBeans();
						List<ServiceItem> showServiceItems = new ArrayList<ServiceItem>();
						// Sign 1 is hidden for type 2, and sign 3 is hidden for types 0 and 1.
						// Everything else is kept. For example, a type-1 account with signs [1, 2,
						// 3] sees [1, 2].
						for(ServiceItem item:serviceItems){
							int sign = item.getServiceSign();
							if(sign == 1 && PrilaviaDateApplication.getInstance().userBean.getAccountType() == 2){  // 高端服务会员不显示此服务
								continue;
							}else if(sign == 3 && (PrilaviaDateApplication.getInstance().userBean.getAccountType() == 0 || 
									PrilaviaDateApplication.getInstance().userBean.getAccountType() == 1)){ // 非高端服务会员不显示此服务
								continue;
							}
							showServiceItems.add(item);
						}
						Message msg = new Message();
						msg.obj = showServiceItems;
						messageHandler.sendMessage(msg);
					} 
				}.start();
			} 
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure, the list and header keep whatever they showed before, and only the
				// error layout appears.
				progressDialog.dismiss();
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result never triggers a reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Request codes 4, 5, 6, 7 and 100 all reload the page. Code 100 is the one used to launch
		// the order centre in onClick.
		switch (requestCode) {
			case 4:
				loadServiceList();
				break;
			case 5:
				loadServiceList();
				break;
			case 6:
				loadServiceList();
				break;
			case 7:
				loadServiceList();
				break;
			case 100:
				loadServiceList();
				break;
			default:
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back_iv:  //返回
			finish();
			break;
		case R.id.title_order_iv:  //订单中心
			MobclickAgent.onEvent(context, "MP_service_order");
			Intent intent = new Intent(UserServicePageActivity.this,OrderCenterActivity.class);
			// When the order centre finishes with RESULT_OK, onActivityResult receives code 100
			// and reloads the services.
			startActivityForResult(intent,100);
			break;
		case R.id.match_service_load_error_btn:  //加载失败之后的重新加载
			// The error layout is hidden before retrying. The error listener shows it again if
			// this attempt also fails.
			errorLayout.setVisibility(View.INVISIBLE);
			loadServiceList();
			break;
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_service);
		inflater = LayoutInflater.from(UserServicePageActivity.this);
		parentLayout = (LinearLayout) findViewById(R.id.parent_ll);
		backIcon = (ImageView) findViewById(R.id.title_back_iv);
		orderIcon = (ImageView) findViewById(R.id.title_order_iv);
		titleText = (TextView) findViewById(R.id.title_content_tv);
		serviceList = (ListView) findViewById(R.id.match_service_lv);
		errorLayout = (LinearLayout) findViewById(R.id.match_service_load_error_ll);
		errorButton = (Button) findViewById(R.id.match_service_load_error_btn);
		vipIcon = (ImageView) findViewById(R.id.user_vip_iv);
		vipNameText = (TextView) findViewById(R.id.user_vip_tv);
		vipCountText = (TextView) findViewById(R.id.user_vip_count_tv);
		vipExpireText = (TextView) findViewById(R.id.user_vip_time_tv);
		titleText.setText("我的服务");
		// Must exist before loadServiceList, which calls show on it at once.
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		adapter = new ServiceAdapter();
		serviceList.setAdapter(adapter);
		backIcon.setOnClickListener(this);
		orderIcon.setOnClickListener(this);
		errorButton.setOnClickListener(this);
		// Called only after every view, the dialog and the adapter are set, because its callbacks
		// use all of them.
		loadServiceList();
		// On KitKat and later, the status bar is made translucent and tinted. parent_my_ll is
		// padded by the system bar insets so content does not sit under the bar.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			 LinearLayout ll = (LinearLayout) this.findViewById(R.id.parent_my_ll);
		       // 透明状态栏
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        // 创建状态栏的管理实例
		        SystemBarTintManager tintManager = new SystemBarTintManager(this);
		        // 激活状态栏设置
		        tintManager.setStatusBarTintEnabled(true);
		        // 设置一个颜色给系统栏
		        tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
		        // 这样可以获取到StatusBar高度
		        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
		        ll.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());

	        }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns true, so the default back handling does
        // not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
}

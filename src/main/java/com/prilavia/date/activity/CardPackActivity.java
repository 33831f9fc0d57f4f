/*
 * Shows the user's cards in a two-column grid, fetched page by page from the card-list endpoint.
 * loadCards runs the request on a pool thread, turns each JSON entry into a DateNotice, and posts
 * the page to the handler. It sends what 1 with the list, what 3 on a parse failure, or what 2 on
 * a network error. On the main thread the handler appends to cards, rebuilds the adapter, resizes
 * the grid and reports to cardLoadListener, while the scroll view's loadMore callback advances
 * pageIndex for the next page. The handler calls cardLoadListener without a null check, so
 * setCardloadListener must run before the first reply is handled.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.DateNotice;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.CardDialogView;
import com.prilavia.date.view.CardPackChildView;
import com.prilavia.date.view.CardPackGridView;
import com.prilavia.date.view.CardPackScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡包Activity
 */
public class CardPackActivity extends BaseActivity implements View.OnClickListener,CardPackScrollView.OnCardScrollListener{

	LayoutInflater inflater;
	private PrilaviaProgressDialog.Builder progressDialog;
	
	/**
	 * Sent as pagesize; a reply with fewer entries than this is treated as the last page.
	 */
	private int pageSize = 10;
	/**
	 * Starts at 0, is raised by loadMore and lowered again on failure, so a retry asks for the
	 * same page.
	 */
	private int pageIndex;//当前页数
	private int screenHeight;
	
	private CardAdapter adapter;
	/**
	 * Grows across pages and is changed only in the handler on the main thread; the adapter and
	 * the click listener both index into it by grid position.
	 */
	List<DateNotice>cards=new ArrayList<DateNotice>();
	
	private ImageView backView;
	private LinearLayout emptyView;
	private CardPackGridView gridView;
	private int childWidth;
	private int childHeight;
	private CardPackScrollView scrollView;
	/**
	 * One params object sized in onCreate and applied to every cell, so all cards share the same
	 * width and height.
	 */
	private LinearLayout.LayoutParams childLayoutParams;
	private CardLoadListener cardLoadListener;
	
	/** 加载卡券Handler */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Every message hides the progress dialog, including unknown codes, so each loadCards
			// call is matched by one dismiss.
			progressDialog.dismiss();
			switch(msg.what){
			//卡券数据加载正常
			case 1:
				List<DateNotice> result = ((List<DateNotice>)msg.obj);
				if(result.size()>0){
					emptyView.setVisibility(View.INVISIBLE);
					cards.addAll(result);
					adapter = new CardAdapter();
					gridView.setAdapter(adapter);
					int size = cards.size();
					// Rounds up to whole rows of two: 5 cards gives 2 + 1 = 3 rows.
					int rowCount = (size/2)+size%2;
					// The grid is stretched only when its rows are taller than the screen. With
					// childHeight 656 and 3 rows, the height becomes 1968 + 131 = 2099.
					if(screenHeight<childHeight*rowCount){
						gridView.getLayoutParams().height = childHeight*rowCount+childHeight/5;
					}
					
					// Reports the total row count across all loaded pages, not just this page.
					cardLoadListener.loadSucess(rowCount);
					
					if(result.size()<pageSize){//不足一页
						cardLoadListener.loadFinish();//最后一页加载完成
					}
				}else{
					// An empty page shows the empty view only if nothing was ever loaded;
					// otherwise it just ends paging.
					if(cards.size()==0){
						 emptyView.setVisibility(View.VISIBLE);
						 cardLoadListener.loadSucess(0);
					 }
					 cardLoadListener.loadFinish();//最后一页加载完成
				}
				
				break;
			case 2://网络异常
				// Undoes the increment made by loadMore, and the guard keeps the first page at 0.
				if(pageIndex>0){
					pageIndex--;
				}
				// With no cards at all the empty view is shown and reported as zero rows; with
				// cards already shown, only the failure is reported.
				if(cards.size()==0){//卡券为空时
					 emptyView.setVisibility(View.VISIBLE);
					 cardLoadListener.loadSucess(0);
				 }else{
					cardLoadListener.loadFail();
				 }
				ToastUtils.toastNetError();
				break;
			case 3:
				if(pageIndex>0){
					pageIndex--;
				}
				if(cards.size()==0){
					 emptyView.setVisibility(View.VISIBLE);
					 cardLoadListener.loadSucess(0);
				 }else{
					cardLoadListener.loadFail();
				 }
				 ToastUtils.toast("好像出现了问题,请稍后再试...", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	
	final class ViewHolder{
		public CardPackChildView cardView;
	}
	
	final class CardAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder =null;
			if(convertView==null){
				holder = new ViewHolder();
				// Inflated without a parent, so the layout's own size is not applied; the cell
				// size is set explicitly below instead.
				convertView=inflater.inflate(R.layout.layout_card_pack_child, null);
				holder.cardView=(CardPackChildView) convertView.findViewById(R.id.child_cpcv);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Recycled views may still hold another card, so the data and the size are rebound on
			// every call.
			holder.cardView.setCardInfo(cards.get(position));
			holder.cardView.setLayoutParams(childLayoutParams);
			return convertView;
		}
		
	}
	
	private void loadCards(){
		// Shown on the calling thread before the work moves to the pool; the handler dismisses it.
		progressDialog.show();
		ThreadUtils.getInstances().getPool().execute(new Thread(){
			public void run() {
				HttpParams httpParams = new HttpParams();
				httpParams.put("apver", "1.1.0");
				httpParams.put("status", "1");
				// Reads pageIndex at request time, so it must already be advanced or rolled back
				// before this runs.
				httpParams.put("page", pageIndex+"");
				httpParams.put("pagesize", pageSize+"");
				HttpRequestUtils.sendRequestByGet(ApiUrls.getCardListApi, httpParams, new Response.Listener<String>() {
					@Override
					public void onResponse(String response){ 
						try{
							// This local list holds only this page. The
							// handler appends it on its own thread.
							List<DateNotice> pageCards = new ArrayList<DateNotice>();
							// Any missing key or wrong type throws, so the whole page is dropped
							// and what 3 is sent instead.
							JSONObject responseJson = new JSONObject(response);
							JSONObject resultJson = responseJson.getJSONObject("result");
							JSONArray listArray= resultJson.getJSONArray("list");
							for(int i=0;i<listArray.length();i++){
								JSONObject cardJson = listArray.getJSONObject(i);
								DateNotice card = new DateNotice();
								String id = cardJson.getString("id");
								int type = cardJson.getInt("type");
								String dtime = cardJson.getString("dtime");
								int status = cardJson.getInt("status");
								card.setId(id);
								card.setDtime(dtime);
								card.setType(type);
								card.setStatus(status);
								// Day cards carry a count and a time window, type 3000 carries a
								// text, and the 2000 group carries only an end time. Other types
								// keep just id, type, dtime and status.
								switch(type){
								case 1://第一天卡
								case 5:
								case 10:
								case 1000://第2天卡
								case 1005:
								case 1010:
									JSONObject dtMetaJson = cardJson.getJSONObject("descMetaData");
									int count = dtMetaJson.getInt("count");
									String startTime = dtMetaJson.getString("starttime");
									String endTime = dtMetaJson.getString("endtime");
									card.setCount(count);
									card.setStarttime(startTime);
									card.setEndtime(endTime);
									break;
								case 3000://爱情箴言卡
									JSONObject rdMetaJson = cardJson.getJSONObject("descMetaData");
									String rdMsg = rdMetaJson.getString("text");
									card.setText(rdMsg);
									break;
								case 2000://自助单月包
								case 2005:
								case 2010:
									JSONObject vipMetaJson = cardJson.getJSONObject("descMetaData");
									String vipEndTime = vipMetaJson.getString("endtime");
									card.setEndtime(vipEndTime);
									break;
								default:
									break;
								}
								pageCards.add(card);
							}
							Message msg = new Message();
							msg.what=1;
							msg.obj=pageCards;
							handler.sendMessage(msg);
						}catch(Exception e){
							e.printStackTrace();
							handler.sendEmptyMessage(3);
						}
					}
				}, new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(2);
					}
				});
			};
		});
	}
	
	/**
	 * Computes the cell size from the screen width, starts the first page load, then wires the
	 * back button, scroll paging, card taps and status-bar styling.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_card_pack);
		inflater=LayoutInflater.from(context);
		backView=(ImageView) findViewById(R.id.card_pack_back_iv);
		emptyView=(LinearLayout) findViewById(R.id.card_pack_null_ll);
		gridView=(CardPackGridView) findViewById(R.id.card_pack_cpgv);
		scrollView=(CardPackScrollView) findViewById(R.id.card_pack_cpsv);
		WindowManager wm = this.getWindowManager();
		int screenWidth=wm.getDefaultDisplay().getWidth();
		screenHeight=wm.getDefaultDisplay().getHeight();
		// Scales a 168-pixel margin laid out for a 720-wide screen. At width 1080 the margin is
		// 252 and childWidth is (1080 - 252) / 2 = 414.
		float marginW=screenWidth/720f*168;//margin边距值，布局文件定制
		childWidth= (int) ((screenWidth-marginW)/2);
		// Keeps a 276:350 card ratio, so 414 gives 525, and the next line adds a quarter for the
		// label strip: 525 + 131 = 656.
		childHeight= childWidth*350/276;//按卡片宽高比计算
		childHeight+=childHeight/4;//增加卡下栏高度
		childLayoutParams=new LinearLayout.LayoutParams(childWidth, childHeight);
		gridView.setChildHeight(childHeight);
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		try{
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The reply is queued to the handler, so it is handled only after onCreate returns and the
		// listeners below are in place.
		loadCards();
		
		backView.setOnClickListener(this);
		scrollView.setOnCardScrollListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//				打开卡片并弹出对话框
				final DateNotice notice = cards.get(position);
				Handler dHandler = new Handler();
				// A zero delay still defers building the dialog until after the current click has
				// been handled on the main thread.
				dHandler.postDelayed(new Runnable() {
					@SuppressLint("InflateParams")
					@Override
					public void run() {
						final Dialog dialog = new Dialog(context,R.style.dialog);
						View msgView = inflater.inflate(R.layout.layout_card_dialog, null);
						final ImageView closeIv = (ImageView) msgView.findViewById(R.id.card_dialog_close_iv);
						final CardDialogView closeView = (CardDialogView) msgView.findViewById(R.id.card_dialog_close_cv);
						final TextView tipsView = (TextView) msgView.findViewById(R.id.card_dialog_close_tv);
						final ImageView toBuyView = (ImageView) msgView.findViewById(R.id.card_dialog_use_iv);
						closeView.setDialog(dialog);
						closeIv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						closeView.setCardInfo(notice);
						// A null notice falls to the message telling the user that today's draws
						// are used up.
						if(notice!=null){
							int type = notice.getType();
							switch(type){
							case 1://第一天卡
							case 5:
							case 10:
								tipsView.setText("今日优选推荐会员增加"+notice.getCount()+"人，有效期：至今日23：59：59");
								break;
							case 1000://第2天卡
							case 1005:
							case 1010:
								tipsView.setText("明日优选推荐会员增加"+notice.getCount()+"人，有效期：次日0时起到23：59：59");
								break;
							case 2000://自助单月包
							case 2005:
							case 2010:
								tipsView.setText("自助单月包买一送一：使用该卡购买相亲98元自助单月包，赠送1个月");
								// Only the monthly-package cards get a working use button; for
								// other types it has no listener.
								toBuyView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Goes to the purchase screen with argument 3 only when a
										// network is available; otherwise it shows the
										// network-error toast.
										if(CommonMethod.isNet(CardPackActivity.this)){
											CommonUtils.leaveToBuyActivity(CardPackActivity.this,3);
										}else{
											ToastUtils.toastNetError();
										}
										
									}
								});
								break;
							case 3000://爱情箴言卡
								tipsView.setText("爱情箴言卡将在卡包中保存7天");
								break;
							default:
								break;
							}
						}else{
							tipsView.setText("今天的抽奖次数用完啦，明天再来吧！");
						}
						dialog.setContentView(msgView);
						Window dialogWindow = dialog.getWindow();
						// Stretches the dialog to the full window instead of its content size.
						dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
						dialog.show();
					}
				}, 0);
			}
		});
		// On KitKat and later the status bar is made translucent and tinted, and the root layout
		// is padded by the bar insets so content does not sit under it.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){//适配状态栏颜色
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.parent_rl);
			Window w = this.getWindow();
			WindowManager.LayoutParams winParams = w.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			w.setAttributes(winParams);
			SystemBarTintManager _SystemBarManager = new SystemBarTintManager(this);
	        // enable status bar tint
			_SystemBarManager.setStatusBarTintEnabled(true);
			_SystemBarManager.setStatusBarTintColor(Color.argb(220, 0, 0, 0));
	        //get the SystemBarConfig
	        SystemBarTintManager.SystemBarConfig _SystemBarConfig = _SystemBarManager.getConfig();
	        //Open Activity布局移动（标题栏覆盖），并且占用空间（状态栏透明） 
	        layout.setPadding(0, _SystemBarConfig.getPixelInsetTop(false), _SystemBarConfig.getPixelInsetRight(), _SystemBarConfig.getPixelInsetBottom());
		}
	}

	@Override
	public void loadMore() {
		// Called by the scroll view when more cards are wanted; a failed load rolls this increment
		// back.
		pageIndex++;//加载下一页
		loadCards();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.card_pack_back_iv:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public void setCardloadListener(CardLoadListener cardLoadLinstener){
		this.cardLoadListener=cardLoadLinstener;
	}
	
	/**
	 * loadSucess gets the total row count (0 when the list is empty), loadFinish marks the last
	 * page, and loadFail is used only when a load fails after some cards are already shown.
	 */
	public interface CardLoadListener{
		public void loadFinish();
		public void loadSucess(int childNum);
		public void loadFail();
	}
}

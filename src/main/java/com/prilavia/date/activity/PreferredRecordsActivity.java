/*
 * Shows the user's recommendation records as a horizontal gallery of cards, loaded from the server
 * one page at a time, and opens a full profile when a card is tapped. Requests go out through
 * HttpRequestUtils with Volley listeners. Each successful response is parsed on a new thread, and
 * the result is posted as a Message to the handler, which updates records and the adapter or
 * starts the profile screen. The records list is the shared state: loadRecords appends to it,
 * RecordsAdapter reads it, and selectedPosition links a tapped card to the result the profile
 * screen returns. The progress dialog is shown before every request and dismissed in each handler
 * case and each error listener.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.systembartint.SystemBarTintManager.SystemBarConfig;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.R;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.been.UserSummary;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PreferredRecordsActivity extends BaseActivity {
	
	private LayoutInflater inflater;

	private LinearLayout rootLayout;
	private ImageView backButton;
	private Gallery gallery;
	
	private RecordsAdapter adapter;	
	/**
	 * Card width in pixels, four fifths of the screen width. It is also used as the avatar height,
	 * so avatars come out square.
	 */
	private int itemWidth;
	private Gallery.LayoutParams itemLayoutParams;
	
	/**
	 * Index in records of the last tapped card, read back in onActivityResult to update that card.
	 */
	int selectedPosition;
	/**
	 * Total record count reported by the server, overwritten by each page load; paging stops once
	 * records.size() equals it.
	 */
	int totalCount;
	List<UserSummary> records;
	
	PrilaviaProgressDialog.Builder progressDialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_preferred_records);
		
		inflater = LayoutInflater.from(context);
		
		records = new ArrayList<UserSummary>();
		
		this.rootLayout = (LinearLayout)findViewById(R.id.preferred_records_ll);
		this.backButton = (ImageView)findViewById(R.id.preferred_records_back_iv);
		this.gallery = (Gallery)findViewById(R.id.preferred_records_gly);
		
		
		// On KitKat and later the status bar becomes translucent and is tinted, so the root layout
		// is padded by the system bar insets to keep content out from under the bars.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255,53,67));
			SystemBarConfig config = tintManager.getConfig();
			rootLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());

		}
		
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		
		// For example, a 1080-pixel-wide screen gives 1080*4/5 = 864.
		itemWidth = DeviceInfo.getInstances().getSCREEN_WIDTH()*4/5;
		itemLayoutParams = new Gallery.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		adapter = new RecordsAdapter();
		gallery.setAdapter(adapter);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferredRecordsActivity.this.finish();
				
			}
		});
		
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				MobclickAgent.onEvent(PreferredRecordsActivity.this, "RD_review_profile");
				
				// Saved before the request so the profile screen's result can be matched to this
				// card. The gallery position is used directly as an index into records.
				selectedPosition = position;
				UserSummary record = records.get(position);
				String userid = String.valueOf(record.getUserId());

				progressDialog.show();
				
				String url = ApiUrls.profileApi;
				HttpParams params = new HttpParams();
				params.put("userId",userid);
				// The profile's other.isRealname flag is copied into the application's current
				// user info before the result object is converted. Any exception here, such as a
				// missing "other" object, sends message 3 instead of 2.
				HttpRequestUtils.sendRequestByGet(url,params,new Response.Listener<String>(){
					@Override
					public void onResponse(final String response) {
						//解析
						new Thread(){
							public void run() {
								try {
									
									JSONObject object = JSON.parseObject(response);
									boolean isRealname = object.getJSONObject("other").getBoolean("isRealname");
									
									PrilaviaDateApplication.getInstance().getUser_info().getResult().setRealname(isRealname);
									
									String result = object.getString("result");
									final UserProfile2 profile = JsonUtils.jsonToObject(result,UserProfile2.class);
									Message msg = new Message();
									msg.what = 2;
									msg.obj=profile;
									handler.sendMessage(msg);
									
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							};
						}.start();
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
				
			}
		});
		
		// Load the next page when the second-to-last item is selected
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				int currentSize = records.size();
				// The totalCount check stops requests once every record is loaded. For example,
				// with 10 of 25 records loaded, selecting position 8 calls loadRecords(11).
				if(totalCount != currentSize && position == (currentSize-2)){
					loadRecords(currentSize+1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		loadRecords(1);
		
	}
	
	/**
	 * Requests one page of records, beginning at startIndex. Indices appear to be 1-based: the
	 * first call passes 1 and later calls pass the current size plus 1. Parsing runs off the main
	 * thread, and the outcome reaches the handler as message 4 (a page of UserSummary items) or
	 * message 5 (a parse failure).
	 */
	final void loadRecords(int startIndex){

		progressDialog.show();
		
		String url = ApiUrls.recomLogApi;
		HttpParams params = new HttpParams();
		params.put("startIndex",String.valueOf(startIndex));
		HttpRequestUtils.sendRequestByGet(url,params,new Response.Listener<String>(){
			@Override
			public void onResponse(final String response) {
				//解析
				new Thread(){
					public void run() {
						try {
							
							JSONObject object = JSON.parseObject(response);
							// Taken from every page's response, so the latest page decides when
							// paging stops.
							totalCount = object.getJSONObject("other").getIntValue("count");
							String result = object.getString("result");
							List<UserSummary> listResult = JSON.parseArray(result, UserSummary.class);
							
							Message msg = new Message();
							msg.what = 4;
							msg.obj=listResult;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							
							handler.sendEmptyMessage(5);
						}
						
					};
				}.start();
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
				progressDialog.dismiss();
				ToastUtils.toastNetError();
			}
		});
	
	}
	
	
	/**
	 * Runs on the main thread and dispatches on what: 2 opens the parsed UserProfile2, 4 appends a
	 * page of records, and 3 and 5 are parse failures that show the network error toast.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case 2:
					progressDialog.dismiss();
				UserProfile2 preferredRecommendInfo = (UserProfile2) msg.obj;
		    			
	    				// The profile travels as a serializable extra under the key
	    				// PreferredRecommendInfo. Request code 1 is the one onActivityResult
	    				// handles.
	    				Intent data = new Intent(context,PrefferUserActivity.class);
	    				Bundle bundle = new Bundle();
	    				bundle.putSerializable("PreferredRecommendInfo", preferredRecommendInfo);
	    				data.putExtras(bundle);

	    	    		startActivityForResult(data, 1);
	    				
		    		break;
		    		
		    case 3:
					progressDialog.dismiss();
					
					ToastUtils.toastNetError();
			    break;
			    
			    
		case 4:
					
					progressDialog.dismiss();
					List<UserSummary> listResult = (List<UserSummary>) msg.obj;
					
					// New pages are appended, not swapped in, so positions already shown keep
					// their indices and selectedPosition stays valid.
					records.addAll(listResult);
					adapter.notifyDataSetChanged();
					
					break;
		   case 5:
					
					progressDialog.dismiss();
					ToastUtils.toastNetError();

					break;			    
			    
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (requestCode)
	    {
	      case 1:
			  // The card is updated only for RESULT_OK with a non-null returned profile. Only its
			  // enjoy status is copied back into records, and the gallery is then redrawn.
			  if (resultCode == RESULT_OK)
		        {
		        	UserProfile2 returnedProfile = (UserProfile2)data.getSerializableExtra("PreferredRecommendInfo");
		        	if(returnedProfile != null){
		        		
		        		records.get(selectedPosition).setEnjoyStatus(returnedProfile.getEnjoyStatus());
		        		adapter.notifyDataSetChanged();
		        	}
		        	
		        }
		        break;
	    }
	}
	
	/**
	 * Serves the records list to the gallery; item ids are simply positions.
	 */
	final class RecordsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new view is inflated, sized, and tagged with a fresh holder. A recycled view
			// reuses the holder in its tag, so sizing is done only once per view.
			ViewHolder holder = null;
			if(view == null){
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.layout_preferred_records_item, null);
			
				holder.avatar = (ImageView)view.findViewById(R.id.preferred_records_head_iv);
				holder.nameText = (TextView)view.findViewById(R.id.preferred_records_name_tv);
				holder.likeIcon = (ImageView)view.findViewById(R.id.preferred_records_operate_iv);
				holder.contentText = (TextView)view.findViewById(R.id.preferred_records_content_tv);
				holder.photoCountText = (TextView)view.findViewById(R.id.preferred_records_photo_count_tv);
				holder.answerCountText = (TextView)view.findViewById(R.id.preferred_records_anwser_count_tv);
				
				holder.avatar.getLayoutParams().height = itemWidth;
				// The same itemLayoutParams instance is set on every new card, giving each card
				// the fixed width itemWidth.
				view.setLayoutParams(itemLayoutParams);

				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			UserSummary user = records.get(position);
			
			String avatarStr =  user.getCoverPhoto();
			// An empty or null cover URL skips loading and clears the image the view already
			// had.
			if(avatarStr != null && !avatarStr.equals("")){
				ImageLoader2.getIntance(context).displayImage(holder.avatar, avatarStr, 2, -1);			
			}else{
				holder.avatar.setImageDrawable(null);
			}
			String answerCount = user.getQueCount();
			int photoCount = user.getPhotoCount();
			String name = user.getNickName();
			String age = user.getAge();
			String address = user.getCityZh();
			int enjoyStatus = user.getEnjoyStatus();

			// Null fields get defaults so setText never shows "null": name and city become empty,
			// and answer count and age become "0".
			if(name == null){
				name = "";
			}
			if(address == null){
				address = "";
			}
			if(answerCount == null){
				answerCount = "0";
			}
			if(age == null){
				age = "0";
			}

			holder.nameText.setText(name);
			// Age and city are joined by a full-width comma and two spaces; for example, age "25"
			// with a null city shows "25，  ".
			holder.contentText.setText(age+"\uff0c  "+address);//年龄，城市
			holder.photoCountText.setText(String.valueOf(photoCount));
			holder.answerCountText.setText(answerCount);
			
			
			// An enjoyStatus of 60 shows the not-like icon; every other value shows the like icon.
			// A recycled view's icon is therefore always overwritten.
			switch(enjoyStatus){
				case 60:
					holder.likeIcon.setImageResource(R.drawable.preferred_not_like_p);
					break;
				default:
					
					holder.likeIcon.setImageResource(R.drawable.preferred_like_p);

					break;
			
			}
			
			return view;
		}
	}

	/**
	 * Holds the child views of one card, stored as that card's view tag so getView skips repeated
	 * findViewById calls.
	 */
	final class ViewHolder{
		public ImageView avatar;
		public ImageView likeIcon;
		public TextView nameText;
		public TextView photoCountText;
		public TextView answerCountText;
		public TextView  contentText;
	}
}

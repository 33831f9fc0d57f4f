/*
 * Shows the user's liked people as a list of named groups, each a grid of people, with
 * pull-to-refresh and load-more paging. Network listeners in this package parse replies and hand
 * results to the handler by message code; the handler updates the views and the page state. The
 * fields page, loading, totalCount, groupedItems, groupNames and childAdapters are shared with
 * those listeners. Tapping a photo opens that person's profile; tapping the action button checks
 * the user's service account, then asks for confirmation before sending the request.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.activity.PrilaviaServiceCenterActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PrefferUserActivity;
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.widgets.ExpandGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshListView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeMyLikeFragment extends BaseFragment {

	/**
	 * Set in onAttach; its layoutInflater builds the footer and all rows, so attachment must
	 * happen before views are created.
	 */
	private HomeActivity homeActivity;
	private ListView listView;
	PullToRefreshListView pullListView;
	PullToRefreshScrollView emptyScrollView;
	
	TextView emptyText;
	private View footerContent;
	
	/**
	 * Server-reported total, written by LikeListResponseListener and read only by the handler's
	 * case 1.
	 */
	int totalCount;
	/**
	 * Next page to request; a refresh reply resets it to 1, and each successful batch advances it
	 * by one.
	 */
	int page = 1;
	
	/**
	 * True while a list request is in flight and also once the last page is reached, so
	 * LoadMoreScrollListener sends nothing in either state.
	 */
	boolean loading;
	
	public GroupAdapter groupAdapter;
	/**
	 * One child adapter per group name, created lazily by GroupAdapter.getView and cleared on
	 * refresh.
	 */
	public Map<String, LikeItemAdapter> childAdapters = new HashMap<String, LikeItemAdapter>();
	/**
	 * Group name to its people; a HashMap has no order, so groupNames supplies the display order
	 * and must hold exactly the same keys.
	 */
	public Map<String, List<DateMatch>> groupedItems = new HashMap<String, List<DateMatch>>();

	PrilaviaProgressDialog.Builder progressDialog;
	
	/**
	 * The same list-or-empty choice is also written out inline in the handler and in
	 * LikeListErrorListener.
	 */
	public void showListOrEmptyView(){
		if (groupedItems.size() == 0) {
			pullListView.setVisibility(View.GONE);
			emptyScrollView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			pullListView.setVisibility(View.VISIBLE);
			emptyScrollView.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Position-ordered keys for GroupAdapter; getItem(i) looks up groupedItems by
	 * groupNames.get(i).
	 */
	public List<String> groupNames = new ArrayList<String>();
	
	/**
	 * One-shot flag for the first automatic load, consumed by whichever of onCreateView or
	 * setUserVisibleHint first sees the fragment visible.
	 */
	public boolean needRefresh = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if this fragment is attached to any other activity
		// type.
		homeActivity = (HomeActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_like_parent, null);
		
		emptyText = (TextView) view.findViewById(R.id.like_child_tv);
		emptyScrollView = (PullToRefreshScrollView) view.findViewById(R.id.like_child_ptrsv);;
		pullListView = (PullToRefreshListView) view.findViewById(R.id.like_child_ptrlv);
		emptyText.setText("暂时还没有你喜欢的人哦！");
		
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		
		/**
		 * ListView PullToRefresh主体View
		 * --------------------------------------------------
		 * --------------------------------------------------
		 */
		listView = pullListView.getRefreshableView();
		
		// The footer sits after the last group row, which is the position LoadMoreScrollListener
		// waits for; its content stays hidden until more pages are known to exist.
		View footerView = homeActivity.layoutInflater.inflate(R.layout.pull_to_load_footer, null);
		footerContent = footerView.findViewById(R.id.pull_to_load_footer_content);
		footerContent.setVisibility(View.GONE);
		listView.addFooterView(footerView);
		listView.setFocusable(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setDivider(getResources().getDrawable(R.drawable.transparent));
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(getResources().getDrawable(R.drawable.transparent));
		listView.setScrollbarFadingEnabled(false);
		// The widget's own pull-up loading is off because paging is driven by
		// LoadMoreScrollListener.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(false);
		pullListView.setOnRefreshListener(new ListRefreshListener(this));
		listView.setOnScrollListener(new LoadMoreScrollListener(this));
		
		groupAdapter = new GroupAdapter();
		listView.setAdapter(groupAdapter);
		
		// The empty view gets a full-size blank child so the scroll view has content to pull while
		// the list is hidden.
		emptyScrollView.getRefreshableView().addView(new View(context),
		 			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emptyScrollView.setPullLoadEnabled(false);
		emptyScrollView.setScrollLoadEnabled(false);
		emptyScrollView.setOnRefreshListener(new ScrollRefreshListener(this));
		
		// If the page is already visible when its views are built, the first load starts here,
		// because setUserVisibleHint skipped it while pullListView was null.
		if (getUserVisibleHint() && needRefresh) {
			needRefresh = false;
			refreshData();
		}
		
		return view;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Undoes the setPullRefreshEnabled(false) made by whichever listener started the
				// request.
				pullListView.setPullRefreshEnabled(true);
				
				pullListView.onPullDownRefreshComplete();
				emptyScrollView.onPullDownRefreshComplete();

				// page is still the page just received. With 10 per page and totalCount 25, page 2
				// gives 20 >= 25, which is false, so paging stays open. Page 3 gives 30 >= 25, so
				// loading stays true and the footer hides.
				if (page*10 >= totalCount || totalCount == 0) {
					loading = true;
				} else {
					loading = false;
				}

				// The footer content shows only while more pages remain, e.g. page 1 of totalCount
				// 25.
				if (loading) {
					footerContent.setVisibility(View.GONE);
				} else {
					footerContent.setVisibility(View.VISIBLE);
				}
				
				if (groupedItems.size() == 0) {
					pullListView.setVisibility(View.GONE);
					emptyScrollView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					pullListView.setVisibility(View.VISIBLE);
					emptyScrollView.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}
				// A single notify on the group adapter is enough for appended items, because each
				// child adapter holds the same list object that was extended.
				groupAdapter.notifyDataSetChanged();
				
				// When the list reply carried ret 40020, the activity's authentication dialog is
				// shown half a second after the list is updated.
				if (msg.arg1 == 40020) {
					handler.postDelayed(new Runnable() {
						public void run() {
							homeActivity.showAuthenticateDialog();
						}
					}, 500);
				}
				
				// Advanced last, so the paging check above still uses the page just received.
				page = page + 1;
				break;
			case 2:
				// Clearing loading lets a later scroll retry the page that failed.
				loading = false;
				ToastUtils.toastNetError();
				
				pullListView.setPullRefreshEnabled(true);
				
				pullListView.onPullDownRefreshComplete();
				emptyScrollView.onPullDownRefreshComplete();
				if (groupedItems.size() == 0) {
					pullListView.setVisibility(View.GONE);
					emptyScrollView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					pullListView.setVisibility(View.VISIBLE);
					emptyScrollView.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}
				break;
			case 101:
				progressDialog.dismiss();
				
				// msg.obj holds the profile parsed by UserInfoResponseListener; the message bundle
				// with the row indexes is forwarded as intent extras alongside it.
				UserProfile2 userProfile = (UserProfile2) msg.obj;
				Intent intent = new Intent(context, PrefferUserActivity.class);
				Bundle data = msg.getData();
				data.putSerializable("PreferredRecommendInfo", userProfile);
				intent.putExtras(data);
				// Started through the host activity with request code 201, so the reply arrives in
				// the activity's onActivityResult, not in this fragment's.
				activity.startActivityForResult(intent, 201);
				break;
			case 102:
				progressDialog.dismiss();
				
				ToastUtils.toastNetError();
				break;
			case 103:
				progressDialog.dismiss();
				
				Bundle operateData = msg.getData();
				String oppId = operateData.getString("OppId");
				final int index = operateData.getInt("Index");
				final String tagName = operateData.getString("TagName");
				
				// userBean was replaced by ServiceInfoResponseListener just before this message
				// was sent, so this reads the fresh account data.
				if (PrilaviaDateApplication.getInstance().userBean.getAccountType() == 2) {
					int userServiceTotal = PrilaviaDateApplication.getInstance().userBean.getUserServiceTotal();
					
					PrilaviaDialog.Builder builder = new PrilaviaDialog.Builder(context);
					// At least 2 remaining uses shows the confirmation dialog whose positive
					// button sends the request; fewer offers the purchase page instead.
					if (userServiceTotal >= 2) {
						String title = "单向倾心红娘牵线使用规则";
						String message = "你即将使用单向倾心人工牵线服务，由于对方未明确表达喜欢意向，所以单向倾心的牵线难度较大。当牵线完成时：\n\n如对方明确表示同意牵线，扣除人工牵线次数2次；\n如对方明确表示拒绝牵线，扣除人工牵线次数1次；\n如多次无法联系到对方，不扣除人工牵线次数。";
						builder.setTitle(title).setMessage(message)
								.setNegativeButton("取消", new CancelDialogListener(LikeMyLikeFragment.this))
								.setPositiveButton("确认牵线", new OperateConfirmListener(LikeMyLikeFragment.this, oppId, tagName, index));
						builder.show();
					} else {
						String title = "没有足够的牵线次数了";
						String message = "购买人工服务获得更多牵线次数就能找红娘牵线啦，不要犹豫哦，说不定Ta就是你要找的人！";
						builder.setTitle(title).setMessage(message)
							.setNegativeButton("取消", new DismissDialogListener(LikeMyLikeFragment.this))
							.setPositiveButton("立即购买", new OpenServicePageListener(LikeMyLikeFragment.this));
						builder.show();
					}
				} else {
					// Accounts of any type other than 2 go straight to the service center,
					// carrying the current account bean.
					Intent serviceIntent = new Intent(context, PrilaviaServiceCenterActivity.class);
					Bundle sendData = new Bundle();
					sendData.putSerializable("XQServiceBean", PrilaviaDateApplication.getInstance().userBean);
					serviceIntent.putExtras(sendData);
					startActivity(serviceIntent);
				}
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Starts the visible pull view's refresh animation, which calls its OnRefreshListener and
	 * sends the page-1 request; exceptions are only printed.
	 */
	public void refreshData() {
		try {
			if (emptyScrollView.getVisibility() == View.VISIBLE) {
				emptyScrollView.doPullRefreshing(true, 10);
			} else {
				pullListView.doPullRefreshing(true, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// needRefresh is cleared before refreshData runs, so later visibility changes never
		// refresh again, even if this call throws. Before the views exist, onCreateView runs it.
		if (isVisibleToUser && needRefresh && pullListView != null) {
			needRefresh = false;
			refreshData();
		}
		if (isVisibleToUser) {
			// An analytics event is logged on every visible transition, not only on the first
			// load.
			MobclickAgent.onEvent(context, "L_ilike");
		}
		
	};

	/**
	 * Each row is one group: its name as a title and its people in an ExpandGridView.
	 */
	public final class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupedItems.size();
		}

		@Override
		public Object getItem(int i) {
			return groupedItems.get(groupNames.get(i));
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = homeActivity.layoutInflater.inflate(R.layout.layout_like_child_gv_item, null);
				
				holder.timeView = (TextView) convertView.findViewById(R.id.like_child_time_tv);
				holder.gridView = (ExpandGridView) convertView.findViewById(R.id.like_child_gv);
				
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			
			String tagName = groupNames.get(position);
			// Reusing the cached adapter keeps a group's grid stable when rows are recycled; the
			// adapter is keyed by name, not by position.
			LikeItemAdapter childAdapter = childAdapters.get(tagName);
			if (childAdapter == null) {
				childAdapter = new LikeItemAdapter(groupedItems.get(tagName), tagName, position);
				childAdapters.put(tagName, childAdapter);
			}
			
			holder.gridView.setAdapter(childAdapter);
			holder.timeView.setText(tagName);
			
			return convertView;
		}
		
		final class GroupViewHolder {
			public TextView timeView;
			public ExpandGridView gridView;
		}
		
	}
	
	/**
	 * items is the same list object stored in groupedItems, so appends made by
	 * LikeListResponseListener show up without calling refreshData.
	 */
	final class LikeItemAdapter extends BaseAdapter {

		List<DateMatch> items ;
		
		String groupName;
		/**
		 * Position of the group in groupNames when the adapter was built, passed on to the profile
		 * lookup.
		 */
		int groupIndex;
		
		public LikeItemAdapter(List<DateMatch> items, String groupName, int groupIndex) {
			this.items = items;
			this.groupName = groupName;
			this.groupIndex = groupIndex;
		}
		
		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@SuppressLint("InflateParams")
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = homeActivity.layoutInflater.inflate(R.layout.layout_like_child_item, null);
				
				holder.headView = (ImageView) convertView.findViewById(R.id.like_head_iv);
				holder.nameView = (TextView) convertView.findViewById(R.id.like_name_tv);
				holder.ageView = (TextView) convertView.findViewById(R.id.like_age_tv);
				holder.statusButton = (Button) convertView.findViewById(R.id.like_statue_btn);
				holder.statusView = (TextView) convertView.findViewById(R.id.like_statue_tv);
				
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			
			// Kept final so the click listeners below act on the person bound at this moment.
			final DateMatch match = items.get(position);
			
			String displayName = match.getNickName();
			// A null or empty nickname falls back to a fixed display name.
			if (displayName == null || displayName.equals("")) {
				displayName = "相亲会员";
			}
			holder.nameView.setText(displayName);
			holder.ageView.setText(match.getAge());
			
			// The status must be a numeric string; parseInt throws on anything else.
			int status = Integer.parseInt(match.getStatus());
			holder.statusButton.setText("牵线");
			// 55 shows the action button; 57, 58 and 59 show fixed grey or green text; every other
			// value shows red text, e.g. "56", which OperateConfirmListener sets after a
			// successful request.
			if (status == 55) {
				holder.statusButton.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
			} else if (status == 57){
				holder.statusView.setText("牵线失败");
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusButton.setVisibility(View.GONE);
				holder.statusView.setTextColor(Color.rgb(146, 146, 146));
			} else if (status == 58){
				holder.statusView.setText("未联系上");
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusButton.setVisibility(View.GONE);
				holder.statusView.setTextColor(Color.rgb(146, 146, 146));
			} else if (status == 59){
				holder.statusView.setText("牵线成功");
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusButton.setVisibility(View.GONE);
				holder.statusView.setTextColor(Color.rgb(152, 208, 183));
			} else {
				holder.statusView.setText("牵线中");
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusButton.setVisibility(View.GONE);
				holder.statusView.setTextColor(Color.rgb(255, 53, 67));
			}
			
			ImageLoader2.getIntance(context).displayImage(holder.headView,
					match.getMainPhoto(), 6,
					R.drawable.head_default);
			// Shows the progress dialog and fetches this person's profile; the reply becomes
			// handler message 101 or 102.
			holder.headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog.show();
					String url = ApiUrls.profileApi;
					HttpParams params = new HttpParams();
					params.put("userId", match.getOppId());
					HttpRequestUtils.sendRequestByGet(url, params, 
							new UserInfoResponseListener(LikeMyLikeFragment.this, position, groupName, groupIndex), new UserInfoErrorListener(LikeMyLikeFragment.this));
				}
			});
			
			// Fetches the user's service account first; the reply becomes message 103, which
			// decides between a dialog and the service center.
			holder.statusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, "L_ilike_layer");
					
					progressDialog.show();
					String url = ApiUrls.getServiceInfoApi;
					HttpParams params = new HttpParams();
					params.put("client", "1");
					HttpRequestUtils.sendRequestByGet(url, params, 
							new ServiceInfoResponseListener(LikeMyLikeFragment.this, match.getOppId() + "", position, groupName), 
							new ServiceInfoErrorListener(LikeMyLikeFragment.this));
				}
			});
			
			return convertView;
		}
		
		/**
		 * Swaps in a new list object; the list stored in groupedItems is not replaced by this
		 * call.
		 */
		public final void refreshData(List<DateMatch> newItems) {
			this.items = newItems;
			notifyDataSetChanged();
		}
		
		final class ItemViewHolder {
			public ImageView headView;
			public TextView nameView;
			public TextView ageView;
			
			public Button statusButton;
			public TextView statusView;
		}

	}
	
	/**
	 * Called by OperateResponseListener when the server returns code 0.
	 */
	interface OperateCallback {
		void operateSuccess();
	}
	
}

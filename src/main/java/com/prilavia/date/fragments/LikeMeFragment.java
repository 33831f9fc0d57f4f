/*
 * Shows a paged list of people who liked the user, grouped under group-name headers, each group
 * drawn as a grid of people. A pull-down refresh on the list or on the empty-state scroll view
 * fetches page 1 and replaces every group. Stopping a scroll on the footer row fetches the next
 * page and merges it into the existing groups. Each response is parsed on a background thread,
 * then merged through the shared handler, and the result is reported back to that handler as a
 * message. The maps groupedItems, groupNames and adapterCache hold the shared state; page, loading
 * and totalCount control paging.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PrefferUserActivity;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.been.ParamGroup;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.widgets.ExpandGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.pullrefresh.view.PullToRefreshListView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeMeFragment extends BaseFragment {
	private HomeActivity homeActivity;

	/**
	 * Next page number to request. Each refresh merge resets it to 1, and case 1 of the handler
	 * increments it after every successful merge, so after a refresh the next scroll load asks for
	 * page 2.
	 */
	int page = 1;
	private ListView listView;
	private View footerView;
	/**
	 * Blocks bottom-scroll loads while a request is in flight, and stays true once every page has
	 * been loaded.
	 */
	boolean loading;
	PrilaviaProgressDialog.Builder progressDialog;
	public GroupListAdapter groupAdapter;
	TextView emptyText;
	PullToRefreshScrollView scrollRefresh;
	PullToRefreshListView listRefresh;
	/**
	 * Total count reported by the server on the last response; case 1 of the handler compares it
	 * with page * 10.
	 */
	int totalCount;

	/**
	 * Shows the list when at least one group exists; otherwise shows the scroll view and its empty
	 * text, which can still be pulled to refresh.
	 */
	public void showListOrEmptyView() {
		if (groupedItems.size() == 0) {
			listRefresh.setVisibility(View.GONE);
			scrollRefresh.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			listRefresh.setVisibility(View.VISIBLE);
			scrollRefresh.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a HomeActivity; its layoutInflater
		// and showAuthenticateDialog are used throughout.
		homeActivity = (HomeActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		final View likeView = inflater.inflate(R.layout.layout_like_parent,null);
		emptyText = (TextView) likeView.findViewById(R.id.like_child_tv);
		scrollRefresh = (PullToRefreshScrollView) likeView.findViewById(R.id.like_child_ptrsv);
		listRefresh = (PullToRefreshListView) likeView.findViewById(R.id.like_child_ptrlv);
		emptyText.setText("暂时还没有喜欢你的人哦！");
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		listView = listRefresh.getRefreshableView();
		// The footer's root is added to the list, but only its inner content view is toggled, so
		// the footer row always holds position groupedItems.size().
		View footer = homeActivity.layoutInflater.inflate(R.layout.pull_to_load_footer, null);
		footerView = footer.findViewById(R.id.pull_to_load_footer_content);
		footerView.setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setFocusable(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setDivider(getResources().getDrawable(R.drawable.transparent));
		listView.setVerticalScrollBarEnabled(false);
		listView.setSelector(getResources().getDrawable(R.drawable.transparent));
		listView.setScrollbarFadingEnabled(false);
		// The library's own pull-up loading is turned off; the scroll listener below does the
		// paging instead.
		listRefresh.setPullLoadEnabled(false);
		listRefresh.setScrollLoadEnabled(false);
		listRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Setting loading blocks scroll loads, and disabling pull refresh blocks a second
				// refresh, until the handler or the error listener re-enables them.
				loading = true;
				listRefresh.setPullRefreshEnabled(false);
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				// Always requests page 1 with a page size of 10, so a refresh replaces the content
				// rather than appending to it.
				params.put("type", "2");
				params.put("page", "1");
				params.put("pagesize", "10");
				HttpRequestUtils.sendRequestByGet(url, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(final String response) {
								// Called only on a successful refresh response, not on scroll
								// loads.
								PrilaviaDateApplication.getInstance()
										.alertSettings.closeLikeMe();
								// JSON parsing happens off the main thread, and any missing key or
								// bad format lands in the catch, which sends message 2.
								new Thread() {
									@Override
									public void run() {
										try {
											JSONObject json = JSON
													.parseObject(response);
											JSONObject resultObj = json
													.getJSONObject("result");
											int ret = json.getInteger("ret");
											totalCount = resultObj
													.getInteger("count");
											final List<ParamGroup> pageGroups = JSON
													.parseArray(
															resultObj.getString("list"),
															ParamGroup.class);
											final Message msg = new Message();
											msg.what = 1;
											msg.obj = pageGroups;
											msg.arg1 = ret;
											// The merge runs as a posted runnable, so it changes
											// the maps on the handler's thread, where the adapters
											// also read them.
											handler.post(new Runnable() {
												@Override
												public void run() {
												try {
											// 说明是下拉刷新的结果，替换内容之前，先清除
											page = 1;
											// Clearing adapterCache along with the groups ensures
											// no grid adapter that still holds an old list is
											// reused for a group with the same name.
											groupedItems.clear();
											adapterCache.clear();
											groupNames.clear();
											int size = pageGroups.size();
											// Groups with the same name, within this page or
											// across pages, are merged into one list, and
											// groupNames keeps the order of first appearance
											// because the HashMap keeps none. For example, pages
											// with groups A, B and then B, C give three rows: A, B
											// with both parts, and C.
											for (int i = 0; i < size; i++) {
												ParamGroup group = pageGroups
														.get(i);
												String groupName = group
														.getName();
												List<DateMatch> value = group
														.getValue();
												// 原来没这个组的
												if (groupedItems
														.get(groupName) == null) {
													List<DateMatch> newGroup = new ArrayList<DateMatch>();
													newGroup.addAll(value);
													groupedItems.put(groupName,newGroup);
													groupNames.add(groupName);
												} else {
													groupedItems.get(groupName).addAll(value);
												}
											}
											// The message is sent only after the merge, so case 1
											// refreshes the list against the updated maps.
											handler.sendMessage(msg);
												} catch (Exception e) {
													// A failure during the merge is treated like a parse
													// failure and ends the request through case 2.
													handler.sendEmptyMessage(2);
												}
												}
											});
										} catch (Exception e) {
											handler.sendEmptyMessage(2);
										}
									}
								}.start();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Ends the request in the same way as case 2 of the handler: it
								// resets loading, toasts, re-enables pull refresh, closes both
								// refresh headers and chooses the list or the empty view.
								loading = false;
								ToastUtils.toastNetError();
								listRefresh.setPullRefreshEnabled(true);
								listRefresh.onPullDownRefreshComplete();
								scrollRefresh.onPullDownRefreshComplete();
								if (groupedItems.size() == 0) {
									listRefresh.setVisibility(View.GONE);
									scrollRefresh.setVisibility(View.VISIBLE);
									emptyText.setVisibility(View.VISIBLE);
								} else {
									listRefresh.setVisibility(View.VISIBLE);
									scrollRefresh.setVisibility(View.GONE);
									emptyText.setVisibility(View.GONE);
								}
							}
						});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		// Only the scroll-state change is used for paging; onScroll does nothing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer row sits after the group rows, so with 3 groups (positions 0 to 2)
				// reaching it means the last visible position is 3. The load fires only when
				// scrolling has stopped there and loading is false.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE// 滑动停止
						&& view.getLastVisiblePosition() == groupedItems.size()
						&& loading == false) {// 此时已经滑到底部,同时要判断是否在加载中
					loading = true;
					listRefresh.setPullRefreshEnabled(false);
					String url = ApiUrls.likeListApi;
					HttpParams params = new HttpParams();
					params.put("type", "2");
					// Uses the current page, which case 1 of the handler has already advanced past
					// the last loaded page.
					params.put("page", page
							+ "");
					params.put("pagesize", "10");
					HttpRequestUtils.sendRequestByGet(url, params,
							new Response.Listener<String>() {
								@Override
								public void onResponse(final String response) {
									new Thread() {
										@Override
										public void run() {
											try {
												JSONObject json = JSON
														.parseObject(response);
												JSONObject resultObj = json
														.getJSONObject("result");
												int ret = json.getInteger("ret");
												totalCount = resultObj
														.getInteger("count");
												final List<ParamGroup> pageGroups = JSON
														.parseArray(
																resultObj.getString("list"),
																ParamGroup.class);
												final Message msg = new Message();
												msg.what = 1;
												msg.obj = pageGroups;
												msg.arg1 = ret;
												handler.post(new Runnable() {
													@Override
													public void run() {
													try {
												// Unlike a refresh, nothing is cleared here. New
												// items for an existing group are added to the same
												// list that its cached grid adapter already holds,
												// so the grid shows them when the row is rebound.
												int size = pageGroups.size();
												for (int i = 0; i < size; i++) {
													ParamGroup group = pageGroups.get(i);
													String groupName = group.getName();
													List<DateMatch> value = group.getValue();
													if (groupedItems.get(groupName) == null) {
														List<DateMatch> newGroup = new ArrayList<DateMatch>();
														newGroup.addAll(value);
														groupedItems.put(groupName,newGroup);
														groupNames.add(groupName);
													} else {
														groupedItems.get(groupName).addAll(value);
													}
												}
												handler.sendMessage(msg);
													} catch (Exception e) {
														handler.sendEmptyMessage(2);
													}
													}
												});
											} catch (Exception e) {
												handler.sendEmptyMessage(2);
											}
										}
									}.start();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									loading = false;
									ToastUtils.toastNetError();
									listRefresh.setPullRefreshEnabled(true);
									listRefresh.onPullDownRefreshComplete();
									scrollRefresh.onPullDownRefreshComplete();
									if (groupedItems.size() == 0) {
										listRefresh.setVisibility(View.GONE);
										scrollRefresh.setVisibility(View.VISIBLE);
										emptyText.setVisibility(View.VISIBLE);
									} else {
										listRefresh.setVisibility(View.VISIBLE);
										scrollRefresh.setVisibility(View.GONE);
										emptyText.setVisibility(View.GONE);
									}
								}
							});
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		groupAdapter= new GroupListAdapter();
		listView.setAdapter(groupAdapter);
		// Gives the empty-state scroll view a blank child that fills it, so it can be pulled to
		// refresh.
		scrollRefresh.getRefreshableView().addView(new View(context),ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		scrollRefresh.setPullLoadEnabled(false);
		scrollRefresh.setScrollLoadEnabled(false);
		// Same request and merge as the list's refresh listener, so a pull on the empty view
		// replaces content and can bring the list back.
		scrollRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loading = true;
				listRefresh.setPullRefreshEnabled(false);
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "2");
				params.put("page", "1");
				params.put("pagesize", "10");
				HttpRequestUtils.sendRequestByGet(url, params,
						new Response.Listener<String>() {

							@Override
							public void onResponse(final String response) {
								PrilaviaDateApplication.getInstance()
										.alertSettings.closeLikeMe();
								new Thread() {
									@Override
									public void run() {
										try {
											JSONObject json = JSON
													.parseObject(response);
											JSONObject resultObj = json
													.getJSONObject("result");
											int ret = json.getInteger("ret");
											totalCount = resultObj
													.getInteger("count");
											final List<ParamGroup> pageGroups = JSON
													.parseArray(
															resultObj.getString("list"),
															ParamGroup.class);
											final Message msg = new Message();
											msg.what = 1;
											msg.obj = pageGroups;
											msg.arg1 = ret;
											handler.post(new Runnable() {
												@Override
												public void run() {
												try {
											// 说明是下拉刷新的结果，替换内容之前，先清除
											page = 1;
											groupedItems.clear();
											adapterCache.clear();
											groupNames.clear();
											int size = pageGroups.size();
											for (int i = 0; i < size; i++) {
												ParamGroup group = pageGroups
														.get(i);
												String groupName = group
														.getName();
												List<DateMatch> value = group
														.getValue();
												// 原来没这个组的
												if (groupedItems
														.get(groupName) == null) {
													List<DateMatch> newGroup = new ArrayList<DateMatch>();
													newGroup.addAll(value);
													groupedItems.put(groupName,newGroup);
													groupNames.add(groupName);
												} else {
													groupedItems.get(groupName).addAll(value);
												}
											}
											handler.sendMessage(msg);
												} catch (Exception e) {
													handler.sendEmptyMessage(2);
												}
												}
											});
										} catch (Exception e) {
											handler.sendEmptyMessage(2);
										}
									}
								}.start();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								loading = false;
								ToastUtils.toastNetError();
								listRefresh.setPullRefreshEnabled(true);
								listRefresh.onPullDownRefreshComplete();
								scrollRefresh.onPullDownRefreshComplete();
								if (groupedItems.size() == 0) {
									listRefresh.setVisibility(View.GONE);
									scrollRefresh.setVisibility(View.VISIBLE);
									emptyText.setVisibility(View.VISIBLE);
								} else {
									listRefresh.setVisibility(View.VISIBLE);
									scrollRefresh.setVisibility(View.GONE);
									emptyText.setVisibility(View.GONE);
								}
							}
						});
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// Covers the case where the fragment was already marked visible before its views existed,
		// so setUserVisibleHint could not refresh yet.
		if (getUserVisibleHint() && firstShow) {
			firstShow = false;
			refreshData();
		}
		return likeView;
	}

	/**
	 * Starts the refresh on whichever view is currently visible, which triggers that view's
	 * onPullDownToRefresh listener. Any exception is printed and otherwise ignored.
	 */
	public void refreshData() {
		try {
			if (scrollRefresh.getVisibility() == View.VISIBLE) {
				scrollRefresh.doPullRefreshing(true, 10);
			} else {
				listRefresh.doPullRefreshing(true, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 标记是否是首次显示,每次回到这个，都可以刷新，但是自动刷新只要一次
	public boolean firstShow = true;

	/**
	 * This callback can arrive before onCreateView, so the null check on listRefresh defers the
	 * first automatic refresh to onCreateView. firstShow makes sure only one automatic refresh
	 * happens.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && firstShow && listRefresh != null) {
			firstShow = false;
			refreshData();
		}

		if (isVisibleToUser) {
			// Logs an analytics event every time the fragment becomes visible, not just the first
			// time.
			MobclickAgent.onEvent(context, "L_likeme");
		}
	}

	/**
	 * One row per group: a header label with the group name and an expanding grid of people.
	 */
	public final class GroupListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groupedItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the group's list, looked up by position through groupNames.
			return groupedItems.get(groupNames.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			if (convertView == null) {
				holder = new GroupViewHolder();
				convertView = homeActivity.layoutInflater.inflate(R.layout.layout_like_child_gv_item, null);
				holder.timeView = (TextView) convertView.findViewById(R.id.like_child_time_tv);
				holder.gridView = (ExpandGridView) convertView.findViewById(R.id.like_child_gv);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			String groupName = groupNames.get(position);
			// Each group's grid adapter is created once and then reused from adapterCache, so
			// recycled rows rebind the same adapter and keep the group's list reference.
			PeopleGridAdapter adapter = adapterCache.get(groupName);

			if (adapter == null) {
				adapter = new PeopleGridAdapter(groupedItems.get(groupName),
						groupName, position);
				adapterCache.put(groupName, adapter);
			}
			holder.gridView.setAdapter(adapter);
			holder.timeView.setText(groupName);
			return convertView;
		}

		final class GroupViewHolder {
			public TextView timeView;
			public ExpandGridView gridView;
		}
	}

	/**
	 * Grid adapters keyed by group name; only a refresh clears it.
	 */
	public Map<String, PeopleGridAdapter> adapterCache = new HashMap<String, PeopleGridAdapter>();

	/**
	 * Items for each group name; a group's key is added at the same time as its entry in
	 * groupNames, so both always have the same size.
	 */
	public Map<String, List<DateMatch>> groupedItems = new HashMap<String, List<DateMatch>>();

	/**
	 * Order in which the group rows are displayed; the position in this list is the row position.
	 */
	public List<String> groupNames = new ArrayList<String>();

	/**
	 * Fills one group's grid. It keeps the list it was given, so items appended to that list later
	 * show up on the next bind.
	 */
	final class PeopleGridAdapter extends BaseAdapter {
		public PeopleGridAdapter(List<DateMatch> items, String groupName,
				int groupIndex) {
			super();
			this.items = items;
			this.groupName = groupName;
			// The row position when the adapter was created; it is passed on with the click and
			// not updated afterwards.
			this.groupIndex = groupIndex;
		}

		String groupName;
		int groupIndex;
		List<DateMatch> items;

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = homeActivity.layoutInflater.inflate(R.layout.layout_like_child_item, null);
				holder.lockHeadView = (ImageView) convertView.findViewById(R.id.like_lock_head_iv);
				holder.headView = (ImageView) convertView.findViewById(R.id.like_head_iv);
				holder.nameView = (TextView) convertView.findViewById(R.id.like_name_tv);
				holder.ageView = (TextView) convertView.findViewById(R.id.like_age_tv);
				holder.statusButton = (Button) convertView.findViewById(R.id.like_statue_btn);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			// The status button is hidden for every item.
			holder.statusButton.setVisibility(View.GONE);
			// When the signed-in account type is 0, each photo is shown with a lock overlay that
			// opens the service page when clicked.
			if (PrilaviaDateApplication.getInstance().getUser_info().getResult().getAccountType() == 0) {
				holder.lockHeadView.setVisibility(View.VISIBLE);
			} else {
				holder.lockHeadView.setVisibility(View.GONE);
			}
			final DateMatch match = items.get(position);
			String name = match.getNickName();

			// A null or empty nickname falls back to a fixed placeholder name.
			if (name == null || name.equals("")) {
				name = "相亲会员";
			}

			holder.nameView.setText(name);
			holder.ageView.setText(match.getAge());
			ImageLoader2.getIntance(context).displayImage(holder.headView,match.getMainPhoto(), 6, R.drawable.head_default);

			// Tapping a photo loads that person's profile and opens it through case 101 of the
			// handler; the dialog stays open until case 101, case 102 or the error listener closes
			// it.
			holder.headView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog.show();
					String url = ApiUrls.profileApi;
					HttpParams params = new HttpParams();
					params.put("userId", match.getOppId());
					HttpRequestUtils.sendRequestByGet(url, params,
							new Response.Listener<String>() {

								@Override
								public void onResponse(final String response) {
									new Thread() {
										@Override
										public void run() {
											try {
												JSONObject json = JSON.parseObject(response);
												// The real-name flag from the profile response is
												// stored on the global user info before the profile
												// itself is decoded.
												boolean isRealName = json.getJSONObject("other").getBoolean("isRealname");
												PrilaviaDateApplication.getInstance().getUser_info().getResult().setRealname(isRealName);
												UserProfile2 data = JsonUtils.jsonToObject(json.getString("result"),UserProfile2.class);
												Message msg = new Message();
												msg.what = 101;
												msg.obj = data;
												Bundle bundle = new Bundle();
												// The item position, group name and group index go
												// with the profile so that the activity started in
												// case 101 can find the tapped item.
												bundle.putInt("RequestListIndex",position);
												bundle.putString("RequestTagName",groupName);
												bundle.putInt("RequestTagIndex",groupIndex);
												msg.setData(bundle);
												handler.sendMessage(msg);
											} catch (Exception e) {
												e.printStackTrace();
												// Any parsing failure closes the dialog and shows a
												// network-error toast through case 102.
												handler.sendEmptyMessage(102);
											}
										}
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

			// Only reachable when the lock overlay is visible.
			holder.lockHeadView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserServicePageActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Replaces the list reference instead of copying it, then redraws the grid.
		 */
		public void refreshData(List<DateMatch> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		final class ItemViewHolder {
			public ImageView lockHeadView, headView;
			public Button statusButton;
			public TextView nameView, ageView;
		}
	}

	/**
	 * Receives results from both the list requests and the profile requests: 1 is a merged page, 2
	 * is a failed list request, 101 is a loaded profile and 102 is a failed profile request.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Both refresh headers are closed because the request may have come from
					// either view.
					listRefresh.setPullRefreshEnabled(true);
					listRefresh.onPullDownRefreshComplete();
					scrollRefresh.onPullDownRefreshComplete();
					// Decides whether more pages exist, using the page just loaded, because page
					// is only advanced at the end of this case. With totalCount 25: after page 1,
					// 10 >= 25 is false, so loading stays false and the footer shows. After page 3,
					// 30 >= 25 sets loading true, which hides the footer and also blocks further
					// bottom-scroll loads. A count of 0 stops paging too.
					if (page * 10 >= totalCount || totalCount == 0) {
						loading = true;
					} else {
						loading = false;
					}
					if (loading) {
						footerView.setVisibility(View.GONE);
					} else {
						footerView.setVisibility(View.VISIBLE);
					}
					// Runs after the merge, so an empty first page switches the display to the
					// empty view.
					if (groupedItems.size() == 0) {
						listRefresh.setVisibility(View.GONE);
						scrollRefresh.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.VISIBLE);
					} else {
						listRefresh.setVisibility(View.VISIBLE);
						scrollRefresh.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
					}
					// Rebinding the rows also reattaches each group's cached grid adapter, which
					// redraws items appended to existing groups.
					groupAdapter.notifyDataSetChanged();
					// When the response's ret value equals 40020, the authentication dialog is
					// shown half a second later, after the list has been updated.
					if (msg.arg1 == 40020) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								homeActivity.showAuthenticateDialog();
							}
						}, 500);
					}
					// Advanced last, so the end-of-data check above still uses the page that was
					// just loaded.
					page++;
					break;
				// Parsing failures end up here, like network errors; loading is reset so the user
				// can try again.
				case 2:
					loading = false;
					ToastUtils.toastNetError();
					listRefresh.setPullRefreshEnabled(true);
					listRefresh.onPullDownRefreshComplete();
					scrollRefresh.onPullDownRefreshComplete();
					if (groupedItems.size() == 0) {
						listRefresh.setVisibility(View.GONE);
						scrollRefresh.setVisibility(View.VISIBLE);
						emptyText.setVisibility(View.VISIBLE);
					} else {
						listRefresh.setVisibility(View.VISIBLE);
						scrollRefresh.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
					}
					break;
				// Adds the profile to the bundle that was built on click and starts the profile
				// screen for a result with request code 202.
				case 101:
					progressDialog.dismiss();
					UserProfile2 data = (UserProfile2) msg.obj;
					Intent intent = new Intent(context,PrefferUserActivity.class);
					Bundle bundle = msg.getData();
					bundle.putSerializable("PreferredRecommendInfo", data);
					intent.putExtras(bundle);
					activity.startActivityForResult(intent, 202);
					break;
				// Closes the dialog left open by the photo click.
				case 102:
					progressDialog.dismiss();
					ToastUtils.toastNetError();
					break;
			}
		}
	};
}

/*
 * Loads a paged user list from ApiUrls.likeListApi (type 1) into a three-column pull-to-refresh
 * grid, and swaps to a pull-to-refresh scroll view holding a placeholder whenever the list is
 * empty. Pull-down on either view reloads page 1 and replaces the list, while pull-up on the grid
 * requests the next page and appends it. Each response is parsed on a new worker thread, the list
 * change is posted to the handler's thread, and handler messages then end the refresh indicators
 * and pick which view to show. Loading starts on the first setUserVisibleHint(true) or on
 * refreshData, and only when the user id is not -1.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.UserListAdapter;
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 找缘分  -我收藏的
 */
public class Fragment_Find_Love_My extends Fragment {

	/**
	 * Backing list for the grid and the only input to every empty check; it is changed on the
	 * handler's thread (posted runnables and removeIndex), never on the parsing threads.
	 */
	List<AdmireUser> users = new ArrayList<AdmireUser>();
	/**
	 * Makes setUserVisibleHint start a load only the first time the fragment becomes visible.
	 */
	private boolean firstLoad = true;
	/**
	 * Last page held in users: reset to 1 by each pull-down, and advanced by pull-up only after
	 * the next page has been merged.
	 */
	int currentPage;
	/**
	 * 21 fills seven rows of the three-column grid and also sets the end-of-data threshold
	 * pageSize * page.
	 */
	int pageSize;
	/**
	 * Set by a parse thread when the server count shows the last page, read by message 103 to
	 * switch off pull-up loading, and cleared again by each pull-down.
	 */
	boolean noMoreData;
	PullToRefreshGridView gridRefreshView;
	PullToRefreshScrollView scrollRefreshView;
	private GridView gridView;
	private UserListAdapter userAdapter;
	Activity activity;
	
	@Override
	public void onAttach(Activity activityContext) {
		super.onAttach(activityContext);
		// The host is FindLoveActivity or the sliding home's 恋爱足迹 page.
		activity = activityContext;
	}
	
	/**
	 * Builds both refresh views and wires their listeners; page state is reset here, so a
	 * recreated view starts again from page 1 while users keeps whatever it already held.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_love_layout, container,false);
		
		gridRefreshView = (PullToRefreshGridView) view.findViewById(R.id.gv_ptrgv);
		scrollRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.sv_ptrgv);
		
		currentPage = 1;
		pageSize = 21;
		gridView = gridRefreshView.getRefreshableView();
		
		// The adapter is given users; the grid is redrawn from it by notifyDataSetChanged in
		// message 103 and in removeIndex.
		userAdapter = new UserListAdapter(activity,inflater,users,401);
		gridView.setAdapter(userAdapter);

		gridView.setNumColumns(3);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(getResources().getDrawable(R.drawable.transparent));// 设置GridView焦点为空,并去掉阴影
		gridView.setScrollbarFadingEnabled(false);

		// Pull-up (next page) starts enabled for the grid and message 103 turns it off once
		// noMoreData is set; loading on scroll stays off.
		gridRefreshView.setPullLoadEnabled(true);
		gridRefreshView.setScrollLoadEnabled(false);

		gridRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down is a full reload: page 1 is requested and the list replaced, so
				// noMoreData is cleared before the new count decides it again.
				currentPage = 1;
				noMoreData = false;
				// Captured copies, so the response code tests end of data against the page
				// actually requested even if currentPage changes before the reply.
				final int page = currentPage;
				final boolean clear = true;

				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "1");
				params.put("page", page + "");
				params.put("pagesize", pageSize + "");
				// Without network no request is sent; the same cleanup as a failed request runs at
				// once so the pull indicator stops.
				if (CommonMethod.isNet(activity))
				{
					HttpRequestUtils.sendRequestByGet(url,params, new Response.Listener<String>() {
						@Override
						public void onResponse(final String response)
						{
							// Parsing runs off the main thread. The outcome reaches the main
							// thread only through the handler: the list change is posted to it,
							// then messages 103 (success) and 102 (failure) follow.
							new Thread()
							{
								@Override
								public void run()
								{
									try {
										// A parse failure, a missing result or a non-numeric count
										// lands in the catch below and sends 102, which stops the
										// refresh without touching the list.
										LikeListSearchResponse pageResponse = new Gson().fromJson(response, LikeListSearchResponse.class);
										int total = Integer.parseInt(pageResponse.result.getCount());
										// With pageSize 21, page 1 and total 15: 15 < 21, so there
										// are no more pages; with total 30, 30 < 21 fails and
										// pull-up stays enabled for page 2.
										if (total == 0 || total < pageSize * page) //total为说明所有数据获取完毕
											noMoreData = true;

										final List<AdmireUser> findList = pageResponse.getResult().getList();
										// The list is only changed on the handler's thread, where
										// the adapter also reads it; 103 is sent from inside the
										// runnable, so it is handled after the change.
										handler.post(new Runnable()
										{
											@Override
											public void run()
											{
												try {
													if (clear)
													{
														users.clear();
														users.addAll(findList);
													} else {
														users.addAll(findList);
													}
													handler.sendEmptyMessage(103);
												} catch (Exception e) {
													handler.sendEmptyMessage(102);
												}
											}
										});
										
									} catch (Exception e) {
										handler.sendEmptyMessage(102);
									}
								}
							}.start();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							// A failed request leaves the list unchanged, ends all three refresh
							// indicators whichever one started, and shows the placeholder only if
							// the list is empty.
							ToastUtils.toastNetError();
							scrollRefreshView.onPullDownRefreshComplete();
							gridRefreshView.onPullDownRefreshComplete();
							gridRefreshView.onPullUpRefreshComplete();
							if(users.size() == 0)
							{
								gridRefreshView.setVisibility(View.GONE);
								scrollRefreshView.setVisibility(View.VISIBLE);
							}else {
								scrollRefreshView.setVisibility(View.GONE);
								gridRefreshView.setVisibility(View.VISIBLE);
							}
							
						}
					});
				}
				else 
				{
					ToastUtils.toastNetError();
					scrollRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullUpRefreshComplete();
					if(users.size() == 0)
					{
						gridRefreshView.setVisibility(View.GONE);
						scrollRefreshView.setVisibility(View.VISIBLE);
					}else {
						scrollRefreshView.setVisibility(View.GONE);
						gridRefreshView.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The call asks for the next page; currentPage is advanced once that page has come.
				final int page = currentPage + 1;
				// Appends rather than replaces; noMoreData is not reset here, only a pull-down
				// clears it.
				final boolean clear = false;
				String url = ApiUrls.likeListApi;

				HttpParams params = new HttpParams();
				params.put("type", "1");
				params.put("page", page + "");
				params.put("pagesize", pageSize + "");
				if (CommonMethod.isNet(activity))
				{
					HttpRequestUtils.sendRequestByGet(url,params, new Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {
							new Thread() {
								@Override
								public void run() {
									try {
										LikeListSearchResponse pageResponse = new Gson().fromJson(response, LikeListSearchResponse.class);
										int total = Integer.parseInt(pageResponse.result.getCount());
										// Same test for the next page, e.g. page 2 and total 40:
										// 40 < 42, so this is the last page and message 103
										// switches pull-up off.
										if (total == 0 || total < pageSize * page) //total为说明所有数据获取完毕
											noMoreData = true;
										
										final List<AdmireUser> findList = pageResponse.getResult().getList();
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													if (clear) {
														users.clear();
														users.addAll(findList);
													} else {
														users.addAll(findList);
													}
													// Advanced only after the page is merged, so a
													// failed pull-up asks for the same page again next
													// time.
													currentPage = page;
													handler.sendEmptyMessage(103);
												} catch (Exception e) {
													handler.sendEmptyMessage(102);
												}
											}
										});
									} catch (Exception e) {
										handler.sendEmptyMessage(102);
									}
								}
							}.start();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							ToastUtils.toastNetError();
							scrollRefreshView.onPullDownRefreshComplete();
							gridRefreshView.onPullDownRefreshComplete();
							gridRefreshView.onPullUpRefreshComplete();
							if(users.size() == 0)
							{
								gridRefreshView.setVisibility(View.GONE);
								scrollRefreshView.setVisibility(View.VISIBLE);
							}else {
								scrollRefreshView.setVisibility(View.GONE);
								gridRefreshView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
				else {
					ToastUtils.toastNetError();
					scrollRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullUpRefreshComplete();
					if(users.size() == 0)
					{
						gridRefreshView.setVisibility(View.GONE);
						scrollRefreshView.setVisibility(View.VISIBLE);
					}else {
						scrollRefreshView.setVisibility(View.GONE);
						gridRefreshView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The scroll view holds only a placeholder for the empty list, so the user can still pull
		// down to reload while the grid is hidden.
		ScrollView scrollView = scrollRefreshView.getRefreshableView();
		View scrollChild = inflater.inflate(R.layout.layout_findlove_no_data, null);
		ImageView iconImageView = (ImageView) scrollChild.findViewById(R.id.iv_find_love_content_icon);
		iconImageView.setBackgroundResource(R.drawable.icon_find_love_like);
		scrollView.addView(scrollChild, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Pull-up is off because the placeholder has no pages to append; its onPullUpToRefresh is
		// left empty.
		scrollRefreshView.setPullLoadEnabled(false);//上拉
		scrollRefreshView.setScrollLoadEnabled(false);
		scrollRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Same reload as the grid's pull-down; results fill users, and message 103 swaps
				// the grid back in once the list is no longer empty.
				currentPage = 1;
				noMoreData = false;
				final int page = currentPage;
				final boolean clear = true;

				String url = ApiUrls.likeListApi;

				HttpParams params = new HttpParams();
				params.put("type", "1");
				params.put("page", page + "");
				params.put("pagesize", pageSize + "");
		
				if (CommonMethod.isNet(activity))
				{
					HttpRequestUtils.sendRequestByGet(url,params, new Response.Listener<String>() {
						@Override
						public void onResponse(final String response) {
							new Thread() {
								@Override
								public void run() {
									try {
										LikeListSearchResponse pageResponse = new Gson().fromJson(response, LikeListSearchResponse.class);
										int total = Integer.parseInt(pageResponse.result.getCount());
										if (total == 0 || total < pageSize * page) //total为说明所有数据获取完毕
											noMoreData = true;

										final List<AdmireUser> findList = pageResponse.getResult().getList();
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													if (clear) {
														users.clear();
														users.addAll(findList);
													} else {
														users.addAll(findList);
													}
													handler.sendEmptyMessage(103);
												} catch (Exception e) {
													handler.sendEmptyMessage(102);
												}
											}
										});
										
									} catch (Exception e) {
										handler.sendEmptyMessage(102);
									}
								}
							}.start();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							ToastUtils.toastNetError();
							scrollRefreshView.onPullDownRefreshComplete();
							gridRefreshView.onPullDownRefreshComplete();
							gridRefreshView.onPullUpRefreshComplete();
							if(users.size() == 0)
							{
								gridRefreshView.setVisibility(View.GONE);
								scrollRefreshView.setVisibility(View.VISIBLE);
							}else {
								scrollRefreshView.setVisibility(View.GONE);
								gridRefreshView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			else {
				ToastUtils.toastNetError();
				scrollRefreshView.onPullDownRefreshComplete();
				gridRefreshView.onPullDownRefreshComplete();
				gridRefreshView.onPullUpRefreshComplete();
				if(users.size() == 0)
				{
					gridRefreshView.setVisibility(View.GONE);
					scrollRefreshView.setVisibility(View.VISIBLE);
				}else {
					scrollRefreshView.setVisibility(View.GONE);
					gridRefreshView.setVisibility(View.VISIBLE);
				}
			}
			
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
		// Records this fragment's tab as 1 in the static currentTab, which both match maker
		// fragments set to 0 in their own onCreateView.
		PrilaviaFindLoveFragment.currentTab = 1;
		return view;
	}

	/**
	 * Receives 102 (load failed) and 103 (list updated) from the request code; the no-argument
	 * Handler is bound to the looper of the thread that constructs the fragment, and all the view
	 * calls below run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Failure leaves the list as it was, so the grid stays if it has entries and the
				// placeholder shows otherwise.
				case 102:
					scrollRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullUpRefreshComplete();
					if(users.size() == 0)
					{
						gridRefreshView.setVisibility(View.GONE);
						scrollRefreshView.setVisibility(View.VISIBLE);
					}else {
						scrollRefreshView.setVisibility(View.GONE);
						gridRefreshView.setVisibility(View.VISIBLE);
					}
					break;
				case 103:
					// Success: the adapter is told first so the grid reflects the already changed
					// list, then the paging state decides whether pull-up stays available.
					userAdapter.notifyDataSetChanged();
					scrollRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullUpRefreshComplete();

					gridRefreshView.setHasMoreData(!noMoreData);
					gridRefreshView.setPullLoadEnabled(noMoreData ? false : true);
					if(users.size() == 0)
					{
						gridRefreshView.setVisibility(View.GONE);
						scrollRefreshView.setVisibility(View.VISIBLE);
					}else {
						scrollRefreshView.setVisibility(View.GONE);
						gridRefreshView.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * For a user id other than -1 it starts a pull refresh on whichever view is visible, whose
	 * listener reloads page 1; for -1 it sends no request and only matches the visible view to the
	 * list.
	 */
	public void refreshData() {
		
		if(PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
			if(scrollRefreshView.getVisibility() == View.VISIBLE) {
				scrollRefreshView.doPullRefreshing(true, 10L);
			} else {
				gridRefreshView.doPullRefreshing(true, 10L);
			}
		} else {
			if(users.size() == 0) {
				gridRefreshView.setVisibility(View.GONE);
				scrollRefreshView.setVisibility(View.VISIBLE);
			}else {
				scrollRefreshView.setVisibility(View.GONE);
				gridRefreshView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Drops one entry and redraws the grid without a request; index must lie within users, or
	 * ArrayList.remove throws IndexOutOfBoundsException.
	 */
	public void removeIndex(int index) {
		users.remove(index);
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * The first time the fragment becomes visible it starts the initial load through the grid's
	 * pull refresh, or, for user id -1, only shows the view matching the list; later visibility
	 * changes do nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) { // 是否第一次
			if (firstLoad) {
				firstLoad = false;
				if(PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
					gridRefreshView.doPullRefreshing(true, 10L);
				} else {
					if(users.size() == 0) {
						gridRefreshView.setVisibility(View.GONE);
						scrollRefreshView.setVisibility(View.VISIBLE);
					}else {
						scrollRefreshView.setVisibility(View.GONE);
						gridRefreshView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}

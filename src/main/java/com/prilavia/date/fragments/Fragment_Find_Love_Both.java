/*
 * Pages through a user list fetched from likeListApi with type 3. The list is kept in the shared
 * users list that backs a three-column grid. Three pull listeners build the same GET request. The
 * reply is parsed with Gson on a new worker thread, and the list change is posted back through
 * handler so that users and the adapter change on handler's thread. Handler then turns message 103
 * (success) or 102 (failure) into ending the refresh animations and choosing between the grid and
 * the placeholder scroll view. A load starts only from a pull or from refreshData, which acts
 * after setUserVisibleHint first reports the tab visible.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.prilavia.date.pullrefresh.view.PullToRefreshBase.OnRefreshListener;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing users fetched from likeListApi with type "3". The grid shows the list when it has
 * entries; otherwise a pull-to-refresh scroll view with a placeholder image is shown. Both views
 * can start a pull-down reload.
 */
public class Fragment_Find_Love_Both extends Fragment{
	Activity activity;
	private GridView gridView;
	private UserListAdapter adapter;
	/**
	 * Shared with the adapter by reference. A pull-down replaces its contents and a pull-up
	 * appends to them, and both changes happen only in runnables posted to handler.
	 */
	List<AdmireUser> users = new ArrayList<AdmireUser>();
	/**
	 * Set to 1 when a pull-down starts, and raised only when a pull-up page has arrived.
	 */
	int page;
	int pageSize;
	PullToRefreshGridView pullGridView;
	PullToRefreshScrollView pullScrollView;
	private boolean firstShow = true;

	/**
	 * Set on a worker thread when the count the server reports cannot fill the page just asked
	 * for. Handler's 103 case uses it to switch off pull-up loading.
	 */
	boolean noMoreData;
	/**
	 * Set on first visibility. refreshData clears it, so the automatic load happens once.
	 */
	public boolean needsRefresh;

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		// The host is FindLoveActivity or the sliding home's 恋爱足迹 page.
		activity = _activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_love_layout,
				container, false);
		pullGridView = (PullToRefreshGridView) view
				.findViewById(R.id.gv_ptrgv);
		pullScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.sv_ptrgv);
		page = 1;
		// Paging starts at page 1 with 21 users per request, which fills seven rows of the
		// three-column grid.
		pageSize = 21;
		
		gridView = pullGridView.getRefreshableView();
		
		adapter = new UserListAdapter(activity, inflater, users, -1);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(3);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
		gridView.setScrollbarFadingEnabled(false);
		// Pull-up loads the next page; scrolling to the bottom alone does not start a load.
		pullGridView.setPullLoadEnabled(true);
		pullGridView.setScrollLoadEnabled(false);
		pullGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// A pull-down restarts paging, so the end-of-list flag is cleared before page 1 is
				// requested.
				page = 1;
				noMoreData = false;
				// Copied into a final local so the worker thread compares the count against the
				// page that was actually requested.
				final int pageNumber = page;
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "3");
				params.put("page", new StringBuilder(String.valueOf(pageNumber)).toString());
				params.put("pagesize", new StringBuilder(String.valueOf(pageSize)).toString());
				// Without a connection no request is sent, and the same steps as a failed request
				// run at once.
				if (CommonMethod.isNet(activity)) {
					HttpRequestUtils.sendRequestByGet(url, params,
							new Listener<String>() {

								@Override
								public void onResponse(final String json) {
									// Parsing runs off the calling thread. Any exception there,
									// such as a missing result or a count that is not a number,
									// ends as message 102.
									new Thread(){
										public void run() {
											try {
												LikeListSearchResponse response = new Gson().fromJson(json, LikeListSearchResponse.class);
												int total = Integer.parseInt(response.result.getCount());
												// Example with pageSize 21 on page 1: a count of 15
												// gives 15 < 21, so there are no more pages. A count
												// of 21 passes the test and pull-up stays enabled.
												if(total == 0 || total < pageNumber*pageSize){
													noMoreData = true;
												}
												final List<AdmireUser> contentList = response.getResult().getList();
												// The list is changed inside a runnable posted to
												// handler, so users is never modified on the worker
												// thread while the adapter reads it.
												handler.post(new Runnable() {
													public void run() {
														try {
															users.clear();
															users.addAll(contentList);
															handler.sendEmptyMessage(103);
														} catch (Exception e) {
															handler.sendEmptyMessage(102);
														}
													}
												});
											} catch (Exception e) {
												handler.sendEmptyMessage(102);
											}
								}}.start();}
							},
							new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.toastNetError();
							pullScrollView.onPullDownRefreshComplete();
							pullGridView.onPullDownRefreshComplete();
							pullGridView.onPullUpRefreshComplete();
							// An error leaves users as it was, so the placeholder shows only if
							// nothing had been loaded before.
							if(users.size() == 0){
								pullGridView.setVisibility(View.GONE);
								pullScrollView.setVisibility(View.VISIBLE);
							}else{
								pullScrollView.setVisibility(View.GONE);
								pullGridView.setVisibility(View.VISIBLE);
							}
						}
					});

				} else {
					ToastUtils.toastNetError();
					pullScrollView.onPullDownRefreshComplete();
					pullGridView.onPullDownRefreshComplete();
					pullGridView.onPullUpRefreshComplete();
					if(users.size() == 0){
						pullGridView.setVisibility(View.GONE);
						pullScrollView.setVisibility(View.VISIBLE);
					}else{
						pullScrollView.setVisibility(View.GONE);
						pullGridView.setVisibility(View.VISIBLE);
					}
				}
				// Reloading from the top clears the both-love notice, but only while its flag is
				// set.
				if (PrilaviaDateApplication.getInstance().alertSettings.isBothLove()) {
					PrilaviaDateApplication.getInstance().alertSettings.closeBothLove();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The call asks for the next page; page is raised once that page has come.
				final int pageNumber = page + 1;
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "3");
				params.put("page", new StringBuilder(String.valueOf(pageNumber)).toString());
				params.put("pagesize", new StringBuilder(String.valueOf(pageSize)).toString());
				if (CommonMethod.isNet(activity)) {
					HttpRequestUtils.sendRequestByGet(url, params,
							new Listener<String>() {

								@Override
								public void onResponse(final String json) {
									new Thread(){
										public void run() {
											try {
												LikeListSearchResponse response = new Gson().fromJson(json, LikeListSearchResponse.class);
												int total = Integer.parseInt(response.result.getCount());
												// Example for a pull-up asking for page 2 with
												// pageSize 21: a count of 40 gives 40 < 42 and marks
												// the end. A count of 42 leaves pull-up enabled.
												if(total == 0 || total < pageNumber*pageSize){
													noMoreData = true;
												}
												final List<AdmireUser> contentList = response.getResult().getList();
												handler.post(new Runnable() {
													public void run() {
														try {
															// Appends after earlier pages. page only moves
															// forward here, so a failed pull-up asks for the
															// same page again next time.
															users.addAll(contentList);
															page = pageNumber;
															handler.sendEmptyMessage(103);
														} catch (Exception e) {
															handler.sendEmptyMessage(102);
														}
													}
												});
											} catch (Exception e) {
												handler.sendEmptyMessage(102);
											}
								}}.start();}
							},
							new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.toastNetError();
							pullScrollView.onPullDownRefreshComplete();
							pullGridView.onPullDownRefreshComplete();
							pullGridView.onPullUpRefreshComplete();
							if(users.size() == 0){
								pullGridView.setVisibility(View.GONE);
								pullScrollView.setVisibility(View.VISIBLE);
							}else{
								pullScrollView.setVisibility(View.GONE);
								pullGridView.setVisibility(View.VISIBLE);
							}
						}
					});

				} else {
					ToastUtils.toastNetError();
					pullScrollView.onPullDownRefreshComplete();
					pullGridView.onPullDownRefreshComplete();
					pullGridView.onPullUpRefreshComplete();
					if(users.size() == 0){
						pullGridView.setVisibility(View.GONE);
						pullScrollView.setVisibility(View.VISIBLE);
					}else{
						pullScrollView.setVisibility(View.GONE);
						pullGridView.setVisibility(View.VISIBLE);
					}
				}
			}});
		// The placeholder is a scroll view holding the no-data layout with this tab's icon, so the
		// empty state can still be pulled down to reload.
		ScrollView sv = pullScrollView.getRefreshableView();
		View emptyView = inflater.inflate(R.layout.layout_findlove_no_data, null);
		ImageView ivEmpty= (ImageView) emptyView.findViewById(R.id.iv_find_love_content_icon);
		ivEmpty.setBackgroundResource(R.drawable.icon_find_love_both);
		sv.addView(emptyView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Only pull-down is wired on the placeholder; its pull-up listener below is empty.
		pullScrollView.setPullLoadEnabled(false);
		pullScrollView.setScrollLoadEnabled(false);
		pullScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				page = 1;
				noMoreData = false;
				final int pageNumber = page;
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "3");
				params.put("page", new StringBuilder(String.valueOf(pageNumber)).toString());
				params.put("pagesize", new StringBuilder(String.valueOf(pageSize)).toString());
				if (CommonMethod.isNet(activity)) {
					HttpRequestUtils.sendRequestByGet(url, params,
							new Listener<String>() {

								@Override
								public void onResponse(final String json) {
									new Thread(){
										public void run() {
											try {
												LikeListSearchResponse response = new Gson().fromJson(json, LikeListSearchResponse.class);
												int total = Integer.parseInt(response.result.getCount());
												if(total == 0 || total < pageNumber*pageSize){
													noMoreData = true;
												}
												final List<AdmireUser> contentList = response.getResult().getList();
												handler.post(new Runnable() {
													public void run() {
														try {
															users.clear();
															users.addAll(contentList);
															handler.sendEmptyMessage(103);
														} catch (Exception e) {
															handler.sendEmptyMessage(102);
														}
													}
												});
											} catch (Exception e) {
												handler.sendEmptyMessage(102);
											}
								}}.start();}
							},
							new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.toastNetError();
							pullScrollView.onPullDownRefreshComplete();
							pullGridView.onPullDownRefreshComplete();
							pullGridView.onPullUpRefreshComplete();
							if(users.size() == 0){
								pullGridView.setVisibility(View.GONE);
								pullScrollView.setVisibility(View.VISIBLE);
							}else{
								pullScrollView.setVisibility(View.GONE);
								pullGridView.setVisibility(View.VISIBLE);
							}
						}
					});

				} else {
					ToastUtils.toastNetError();
					pullScrollView.onPullDownRefreshComplete();
					pullGridView.onPullDownRefreshComplete();
					pullGridView.onPullUpRefreshComplete();
					if(users.size() == 0){
						pullGridView.setVisibility(View.GONE);
						pullScrollView.setVisibility(View.VISIBLE);
					}else{
						pullScrollView.setVisibility(View.GONE);
						pullGridView.setVisibility(View.VISIBLE);
					}
				}
				if (PrilaviaDateApplication.getInstance().alertSettings.isBothLove()) {
					PrilaviaDateApplication.getInstance().alertSettings.closeBothLove();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}});
		// Records index 0 in the static tab field of PrilaviaFindLoveFragment; the considered tab
		// writes 2.
		PrilaviaFindLoveFragment.currentTab=0;
		return view;
	}
	/**
	 * Runs on the thread that created the fragment. 102 follows any failure and 103 a successful
	 * merge into users. Both cases end all three refresh animations, because either view may have
	 * started the request.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				pullScrollView.onPullDownRefreshComplete();
				pullGridView.onPullDownRefreshComplete();
				pullGridView.onPullUpRefreshComplete();
				if(users.size() == 0){
					pullGridView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.VISIBLE);
				}else{
					pullScrollView.setVisibility(View.GONE);
					pullGridView.setVisibility(View.VISIBLE);
				}
				break;
			case 103:
				adapter.notifyDataSetChanged();
				pullScrollView.onPullDownRefreshComplete();
				pullGridView.onPullDownRefreshComplete();
				pullGridView.onPullUpRefreshComplete();
				// Pull-up is turned off once noMoreData is set. It comes back on after the next
				// pull-down that finds a full page.
				pullGridView.setHasMoreData(!noMoreData);
				pullGridView.setPullLoadEnabled(!noMoreData);
				if(users.size() == 0){
					pullGridView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.VISIBLE);
				}else{
					pullScrollView.setVisibility(View.GONE);
					pullGridView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Acts only while needsRefresh is set, and clears it first, so repeated calls do nothing
	 * unless needsRefresh is set again.
	 */
	public void refreshData() {
		if(needsRefresh){
			needsRefresh = false;
			// With a user id of -1 no request is made; only the grid or the placeholder is chosen,
			// based on what users holds.
			if(PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1){
				// The pull refresh is started on whichever of the two views is showing.
				if(pullScrollView.getVisibility() == View.VISIBLE){
					pullScrollView.doPullRefreshing(true, 10);
				}else{
					pullGridView.doPullRefreshing(true, 10);
				}
			}else{
				if(users.size() == 0){
					pullGridView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.VISIBLE);
				}else{
					pullScrollView.setVisibility(View.GONE);
					pullGridView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	
	/**
	 * 首次可见时标记需要刷新
	 */
	@Override  
	public void setUserVisibleHint(boolean isVisibleToUser) {  
	    super.setUserVisibleHint(isVisibleToUser);  
	    // firstShow is never set back to true, so later visibility changes leave needsRefresh
	    // alone.
	    if(isVisibleToUser && firstShow){   
	    	firstShow = false;
	        needsRefresh = true; 
	    }  
	}  
}

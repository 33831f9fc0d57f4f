/*
 * Shows a paged two-column grid of matches fetched from the like-list API with type "5" and ten
 * items per page, and opens a profile screen when a cell is tapped. Each Volley reply is parsed on
 * a new background thread and posted to the fragment's Handler under a message code, so the list,
 * page and view changes all happen on the handler's thread. Whether matches is empty decides which
 * view is shown: the grid, or a blank pull-to-refresh scroll view with a tip. Both views reload
 * page 1 when pulled, and the loading flag gates scroll-triggered paging. onAttach must run before
 * onCreateView because it sets homeActivity, whose inflater builds the footer and the cells.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class MatchDoFragment extends BaseFragment {

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_match_child, null);
		// Shown while a tapped user's profile loads and dismissed by handler codes 101 and 102 or
		// by that request's error listener.
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		refreshGrid = (PullToRefreshGridView) view
				.findViewById(R.id.match_child_ptrgv);
		refreshScroll = (PullToRefreshScrollView) view
				.findViewById(R.id.match_child_ptrsv);
		emptyTipView = (TextView) view.findViewById(R.id.match_child_tv);
		emptyTipView.setText("暂时还没有牵线中的人哦！");
		gridView = refreshGrid.getRefreshableView();
		// The footer stays in the grid even while hidden, so grid positions past the last match do
		// not map to a match; the click guard and the scroll check below rely on this.
		View footer = homeActivity.layoutInflater.inflate(
				R.layout.pull_to_load_footer, null);
		loadMoreFooter = footer
				.findViewById(R.id.pull_to_load_footer_content);
		// 添加一个footer
		loadMoreFooter.setVisibility(View.GONE);
		gridView.addFooterView(footer);
		gridView.setNumColumns(2);
		gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
		gridView.setScrollbarFadingEnabled(false);
		adapter = new MatchAdapter();
		gridView.setAdapter(adapter);
		// The widget's own pull-up and scroll loading are off; the scroll listener below drives
		// paging instead.
		refreshGrid.setPullLoadEnabled(false);
		refreshGrid.setScrollLoadEnabled(false);
		refreshGrid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						loadMatches(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
					}
				});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or beyond matches.size() are not matches (for example the footer),
				// so taps on them are ignored.
				if (position >= matches.size()) {
					return;
				}
				requestUserProfile(matches.get(position).getOppId());
			}

		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动空闲，触发加載更多
					// Example: with 10 matches the data fills positions 0 to 9, so a last visible
					// position of 11 or 12 requests the next page.
					int lastItemPosition = view.getLastVisiblePosition();
					if (lastItemPosition == matches.size() + 1
							|| lastItemPosition == matches.size() + 2) {
						// loading is true both while a request is in flight and after the last
						// page has arrived, so this also stops paging at the end.
						if (loading) {
							return;
						}
						loadMatches(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});
		ScrollView scrollView = refreshScroll.getRefreshableView();
		// A full-size blank child gives the scroll view something to pull, so the empty state can
		// still be refreshed.
		View blankView = new View(context);
		scrollView.addView(blankView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		refreshScroll.setPullLoadEnabled(false);
		refreshScroll.setScrollLoadEnabled(false);
		refreshScroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadMatches(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		// Triggers the grid's pull-down refresh when the view is created, and its listener then
		// loads page 1.
		refreshGrid.doPullRefreshing(true, 100);
		return view;
	}

	/**
	 * Fetches one user's profile by id. On success it also copies "isRealname" from the reply's
	 * "other" object into the application's current user, then posts the parsed profile as code
	 * 101. Any parse failure, such as a missing "other" object, posts 102 instead.
	 */
	private void requestUserProfile(String userId) {
		progressDialog.show();
		String url = ApiUrls.profileApi;
		HttpParams params = new HttpParams();
		params.put("userId", userId);
		HttpRequestUtils.sendRequestByGet(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						// Parsing runs off the listener thread; the handler moves the result back
						// to the thread that created the fragment.
						new Thread() {
							@Override
							public void run() {
								try {
									JSONObject json = JSON
											.parseObject(response);
									boolean isRealname = json
											.getJSONObject("other")
											.getBoolean("isRealname");
									PrilaviaDateApplication
											.getInstance()
											.getUser_info()
											.getResult()
											.setRealname(isRealname);
									UserProfile2 profile = JsonUtils
											.jsonToObject(
													json.getString("result"),
													UserProfile2.class);
									Message msg = new Message();
									msg.what = 101;
									msg.obj = profile;
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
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

	/**
	 * Sets loading first so the scroll listener cannot start a second request. requestPage is
	 * captured now so the handler can tell whether the reply is still for the page it expects.
	 */
	private void loadMatches(final boolean isReloadData) {
		loading = true;
		final int requestPage = page;
		String url = ApiUrls.likeListApi;
		HttpParams params = new HttpParams();
		params.put("type", "5");
		// A reload always asks for page 1 but leaves page alone; the handler resets it when the
		// reply arrives.
		if (isReloadData) {
			params.put("page", "" + 1);
		} else {
			params.put("page", "" + page);
		}
		// The handler's end-of-list check multiplies by 10, so it must change together with this
		// size.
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
									JSONObject result = json
											.getJSONObject("result");
									// If "count" is missing, getInteger returns null and unboxing
									// it into the int throws; the catch turns this into code 2.
									totalCount = result
											.getInteger("count");
									List<DateMatch> list = JSON
											.parseArray(
													result.getString("list"),
													DateMatch.class);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = list;
									// totalCount is written on this worker thread; the handler
									// resets page for a refresh and drops a page that is no longer
									// the next one.
									if (isReloadData) {
										msg.arg1 = 1;
									} else {
										msg.arg1 = 0;
										msg.arg2 = requestPage;
									}
									handler.sendMessage(msg);
								} catch (Exception e) {
									handler.sendEmptyMessage(2);
								}
							}
						}.start();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						// Mirrors handler code 2: clearing loading lets a later scroll retry, and
						// the visible view is chosen by whether any matches are held.
						loading = false;
						ToastUtils.toastNetError();
						refreshGrid.onPullDownRefreshComplete();
						refreshScroll.onPullDownRefreshComplete();
						if (matches.size() == 0) {
							refreshGrid
									.setVisibility(View.GONE);
							refreshScroll
									.setVisibility(View.VISIBLE);
							emptyTipView
									.setVisibility(View.VISIBLE);
						} else {
							emptyTipView.setVisibility(View.GONE);
							refreshScroll
									.setVisibility(View.GONE);
							refreshGrid.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	/**
	 * Reads the fragment's matches list directly, so it shows new data only after
	 * notifyDataSetChanged, which only handler code 1 calls.
	 */
	final class MatchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return matches.size();
		}

		@Override
		public Object getItem(int position) {
			return matches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Builds a cell and its holder once; recycled cells reuse the holder stored in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = homeActivity.layoutInflater.inflate(
						R.layout.layout_match_child_item1, null);
				holder.headView = (ImageView) convertView
						.findViewById(R.id.match_head_iv);
				holder.stateIcon = (ImageView) convertView
						.findViewById(R.id.match_state_iv);
				holder.contentText = (TextView) convertView
						.findViewById(R.id.match_text_tv);
				holder.stateText = (TextView) convertView
						.findViewById(R.id.match_state_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DateMatch match = matches.get(position);
			String headUrl = match.getMainPhoto();
			String nickName = match.getNickName();
			String status = match.getStatus();
			// A null or blank nickname is replaced by a default label.
			if (nickName == null || nickName.equals("")) {
				nickName = "相亲会员";
			}
			holder.contentText.setText(nickName + "，" + match.getAge());
			// Status strings fall into three groups, each with its own label and icon. Any other
			// status clears both, which matters because a recycled cell still shows the previous
			// row's label and icon.
			if ("51".equals(status) || "52".equals(status)
					|| "53".equals(status)) {
				holder.stateText.setText("互相喜欢");
				holder.stateIcon.setBackgroundResource(R.drawable.like_both_icon);
			} else if ("56".equals(status) || "57".equals(status)
					|| "58".equals(status) || "59".equals(status)) {
				holder.stateText.setText("我喜欢的");
				holder.stateIcon.setBackgroundResource(R.drawable.me_like_icon);
			} else if ("62".equals(status) || "63".equals(status)
					|| "64".equals(status) || "65".equals(status)) {
				holder.stateText.setText("喜欢我的");
				holder.stateIcon.setBackgroundResource(R.drawable.like_me_icon);
			} else {
				holder.stateText.setText("");
				holder.stateIcon.setBackgroundResource(0);
			}
			// The image is set on every bind because the cell may be recycled; head_default is the
			// fallback drawable.
			ImageLoader2.getIntance(context).displayImage(holder.headView,
					headUrl, 6, R.drawable.head_default);
			return convertView;
		}

		final class ViewHolder {
			public ImageView headView;
			public ImageView stateIcon;
			public TextView contentText;
			public TextView stateText;
		}
	}

	/**
	 * Next page to request, starting at 1; only handler code 1 advances it, after a page is
	 * applied.
	 */
	int page = 1;
	/**
	 * The "count" from the latest list reply, used to detect the last page.
	 */
	int totalCount;
	List<DateMatch> matches = new ArrayList<DateMatch>();
	private MatchAdapter adapter;
	private GridViewWithHeaderAndFooter gridView;
	private View loadMoreFooter;
	/**
	 * True while a list request is in flight or when no more pages remain.
	 */
	boolean loading;
	PullToRefreshGridView refreshGrid;
	PullToRefreshScrollView refreshScroll;
	TextView emptyTipView;
	PrilaviaProgressDialog.Builder progressDialog;

	/**
	 * Codes: 1 is a parsed list page, 2 a failed list parse, 101 a parsed profile, 102 a failed
	 * profile parse.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Example: page is 3 and a page-3 request is pending when a refresh reply arrives.
				// The refresh sets page to 1, applies its list and advances page to 2. The late
				// page-3 reply then has arg2 3, which is not 2, so it is dropped rather than
				// appended after the refreshed list.
				if (msg.arg1 == 1) {
					page = 1;
				} else if (msg.arg2 != page) {
					break;
				}
				refreshGrid.onPullDownRefreshComplete();
				refreshScroll.onPullDownRefreshComplete();
				refreshScroll.setPullRefreshEnabled(true);
				// Uses page before the increment below, and the factor 10 must match "pagesize".
				// Example with totalCount 25: the checks are 10 >= 25 and 20 >= 25, both false, so
				// loading resumes. On the third page, 30 >= 25 keeps loading true and hides the
				// footer for good until a refresh. An empty result (totalCount 0) also stops
				// paging.
				if (page * 10 >= totalCount
						|| totalCount == 0) {// page+1>pagecount
					// totalCount为0的情况
					loading = true;
				} else {
					loading = false;
				}
				if (loading) {
					loadMoreFooter.setVisibility(View.GONE);
				} else {
					loadMoreFooter.setVisibility(View.VISIBLE);
				}
				// A refresh reply replaces the held list, and a paging reply appends to it.
				List<DateMatch> list = (List<DateMatch>) msg.obj;
				if (msg.arg1 == 1) {// 此列表是上下拉刷新而来
					matches.clear();
				}
				matches.addAll(list);
				if (matches.size() == 0) {
					refreshGrid.setVisibility(View.GONE);
					refreshScroll.setVisibility(View.VISIBLE);
					emptyTipView.setVisibility(View.VISIBLE);
				} else {
					emptyTipView.setVisibility(View.GONE);
					refreshScroll.setVisibility(View.GONE);
					refreshGrid.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				// Advanced only after the end-of-list check above, which used the old value.
				page++;
				break;
			case 2:
				// Clearing loading lets the user retry by scrolling or pulling again.
				loading = false;
				ToastUtils.toastNetError();
				refreshGrid.onPullDownRefreshComplete();
				refreshGrid.onPullUpRefreshComplete();
				refreshScroll.onPullDownRefreshComplete();
				if (matches.size() == 0) {
					refreshGrid.setVisibility(View.GONE);
					refreshScroll.setVisibility(View.VISIBLE);
					emptyTipView.setVisibility(View.VISIBLE);
				} else {
					emptyTipView.setVisibility(View.GONE);
					refreshScroll.setVisibility(View.GONE);
					refreshGrid.setVisibility(View.VISIBLE);
				}
				break;
			// Opens the profile screen with the parsed profile passed as a serializable extra
			// under "PreferredRecommendInfo".
			case 101:
				progressDialog.dismiss();
				UserProfile2 profile = (UserProfile2) msg.obj;
				Intent intent = new Intent(context, PrefferUserActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("PreferredRecommendInfo", profile);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				break;
			case 102:
				progressDialog.dismiss();
				ToastUtils.toastNetError();
				break;
			}
		}
	};

	private HomeActivity homeActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity; any other activity makes this cast throw.
		homeActivity = (HomeActivity) activity;
	}
	
}

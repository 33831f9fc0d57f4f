/*
 * Shows finished matches as a two-column grid that loads ten entries per page from the like-list
 * endpoint with type 6, and opens a profile screen when an entry is tapped. Network callbacks
 * parse JSON on a new thread and post results to handler, the only place that changes matches,
 * pageIndex and the footer, so the adapter and listeners read state owned by the main thread. A
 * pull-to-refresh scroll view wrapping an empty child replaces the grid when the list is empty, so
 * pulling down still reloads.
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
import com.prilavia.date.been.DateMatch;
import com.prilavia.date.been.UserProfile2;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.JsonUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * “牵线”-->完成
 *
 */
public class MatchFinishFragment extends BaseFragment {

	/**
	 * Set in onAttach; the cast means this fragment can only be attached to a HomeActivity, whose
	 * layoutInflater builds the footer and the grid cells.
	 */
	private HomeActivity homeActivity;
	public MatchFinishAdapter matchAdapter;
	/**
	 * Backing list for the adapter; it is cleared and extended only in handler, so it must be
	 * changed only on the main thread.
	 */
	public List<DateMatch> matches = new ArrayList<DateMatch>();
	PullToRefreshGridView pullGridView;
	PullToRefreshScrollView pullScrollView;
	TextView emptyTextView;
	private GridViewWithHeaderAndFooter contentGrid;

	private View footerContent;

	/**
	 * True while a list request is in flight, or once the last loaded page reached totalCount; the
	 * scroll listener checks it so a second load-more request is not issued.
	 */
	boolean loadMoreBlocked;

	/**
	 * 接口更新所需字段
	 */
	int pageIndex = 1;
	/**
	 * Total entry count from result.count; compared against pageIndex * 10 to decide whether more
	 * pages exist.
	 */
	int totalCount;

	/**
	 * Progress dialog for the profile request; each outcome of requestUserProfile dismisses it.
	 */
	PrilaviaProgressDialog.Builder loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (HomeActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_match_child, null);
		loadingDialog = new PrilaviaProgressDialog.Builder(context);
		pullGridView = (PullToRefreshGridView) view
				.findViewById(R.id.match_child_ptrgv);
		pullScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.match_child_ptrsv);
		emptyTextView = (TextView) view.findViewById(R.id.match_child_tv);
		emptyTextView.setText("暂时还没有完成牵线的人哦！");
		contentGrid = pullGridView.getRefreshableView();
		View footerView = homeActivity.layoutInflater.inflate(
				R.layout.pull_to_load_footer, null);
		footerContent = footerView
				.findViewById(R.id.pull_to_load_footer_content);
		// The footer stays hidden until the handler finds that more pages remain.
		footerContent.setVisibility(View.GONE);
		contentGrid.addFooterView(footerView);
		contentGrid.setNumColumns(2);
		contentGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
		contentGrid.setVerticalScrollBarEnabled(false);
		contentGrid
				.setSelector(getResources().getDrawable(R.drawable.transparent));
		contentGrid.setScrollbarFadingEnabled(false);
		matchAdapter = new MatchFinishAdapter();
		contentGrid.setAdapter(matchAdapter);
		// Built-in pull-up and scroll loading are off; load-more is driven by the scroll listener
		// below instead.
		pullGridView.setPullLoadEnabled(false);
		pullGridView.setScrollLoadEnabled(false);
		pullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
						// 下拉刷新
						requestMatchList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
					}
				});
		contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past matches.size() are not data items, so taps there are
				// ignored.
				if (position >= matches.size()) {
					return;
				}
				requestUserProfile(matches.get(position).getOppId(), position);
			}
		});
		contentGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A stop with the last visible position one or two past the data count means the
				// end of the grid is on screen; with 10 matches, a last visible position of 11 or
				// 12 requests the next page.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& (view.getLastVisiblePosition() == matches.size() + 1
						|| view.getLastVisiblePosition() == matches.size() + 2)) {
					if (!loadMoreBlocked) {
						// 上拉加载
						requestMatchList(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// The empty child gives the scroll view content, so it can still be pulled down while the
		// empty message shows.
		View childView = new View(
				context);
		ScrollView emptyListView = pullScrollView.getRefreshableView();
		emptyListView.addView(childView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pullScrollView.setPullLoadEnabled(false);
		pullScrollView.setScrollLoadEnabled(false);
		pullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 下拉刷新
						requestMatchList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		// Puts the grid into the pull-down refresh state on open; the first list request goes
		// through the pull-down listener above.
		pullGridView.doPullRefreshing(true, 100);
		return view;
	}

	/**
	 * 获取牵线列表，isFromPull 为 true 时重新加载第一页
	 */
	private void requestMatchList(final boolean isFromPull) {
		// Blocks scroll-triggered loads until the handler or the error listener decides whether
		// another page may be loaded.
		loadMoreBlocked = true;
		// Captured so the handler can drop a load-more response whose page no longer equals
		// pageIndex, for example when a refresh reset paging meanwhile.
		final int requestPage = pageIndex;
		String url = ApiUrls.likeListApi;
		HttpParams params = new HttpParams();
		params.put("type", "6");
		if (isFromPull) {
			// 下拉刷新
			params.put("page", "1");
		} else {
			// 上拉加载
			params.put("page", "" + pageIndex);
		}
		params.put("pagesize", "10");
		HttpRequestUtils.sendRequestByGet(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(
							final String response) {
						// Parsing runs off the main thread; the result returns through handler
						// because views and matches are changed only there.
						new Thread() {
							public void run() {
								try {
									JSONObject data = JSON
											.parseObject(
													response)
											.getJSONObject(
													"result");
									// getInteger yields an Integer, so a missing count throws on
									// unboxing and ends in the catch, which reports failure as
									// message 2.
									totalCount = data
											.getInteger("count");
									List<DateMatch> newMatches = JSON
											.parseArray(
													data.getString("list"),
													DateMatch.class);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = newMatches;
									// The handler resets pageIndex before incrementing, which
									// leaves it at 2 after a refresh. arg1 tells the handler to
									// replace the list instead of appending to it.
									if (isFromPull) {
										msg.arg1 = 1;
									} else {
										msg.arg1 = 0;
										msg.arg2 = requestPage;
									}
									handler.sendMessage(msg);
								} catch (Exception e) {
									// Any parse failure, including a missing result object,
									// becomes message 2 so the main thread unblocks loading and
									// shows the network toast.
									handler.sendEmptyMessage(2);
								}
							};
						}.start();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError error) {
						// Unblocks loading so a later scroll or pull can retry; pageIndex is
						// unchanged, so the same page is requested again.
						loadMoreBlocked = false;
						ToastUtils.toastNetError();
						pullGridView.onPullDownRefreshComplete();
						pullScrollView
								.onPullDownRefreshComplete();
						if (matches.size() == 0) {
							pullGridView
									.setVisibility(View.GONE);
							pullScrollView
									.setVisibility(View.VISIBLE);
							emptyTextView
									.setVisibility(View.VISIBLE);
						} else {
							emptyTextView
									.setVisibility(View.GONE);
							pullScrollView
									.setVisibility(View.GONE);
							pullGridView
									.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * 获取对方信息
	 */
	private void requestUserProfile(String userId, final int position) {
		// Stays up until handler case 101 or 102, or the error listener below, dismisses it.
		loadingDialog.show();
		String url = ApiUrls.profileApi;
		HttpParams params = new HttpParams();
		params.put("userId", userId);
		HttpRequestUtils.sendRequestByGet(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(final String response) {
						new Thread() {
							public void run() {
								try {
									JSONObject json = JSON
											.parseObject(response);
									// Besides loading the profile, the response's other.isRealname
									// flag is copied into the signed-in user's info held by the
									// application.
									boolean isRealName = json
											.getJSONObject("other")
											.getBoolean("isRealname");
									PrilaviaDateApplication
											.getInstance()
											.getUser_info()
											.getResult()
											.setRealname(isRealName);
									UserProfile2 userProfile2 = JsonUtils
											.jsonToObject(
													json.getString("result"),
													UserProfile2.class);
									Message msg = new Message();
									msg.what = 101;
									msg.obj = userProfile2;
									// The tapped list position travels to PrefferUserActivity as
									// RequestListIndex in the same bundle as the profile.
									Bundle bundle = new Bundle();
									bundle.putInt("RequestListIndex",
											position);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(102);
								}
							};
						}.start();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 设置数据
				if (msg.arg1 == 1) {
					pageIndex = 1;
				} else if (msg.arg2 != pageIndex) {
					break;
				}
				pullGridView.onPullDownRefreshComplete();
				pullScrollView.onPullDownRefreshComplete();
				pullScrollView.setPullRefreshEnabled(true);
				// pageIndex is still the page just loaded: with totalCount 25, page 2 gives 20 <
				// 25 so loading stays open and the footer shows; page 3 gives 30 >= 25 and blocks
				// further loads.
				if (pageIndex * 10 >= totalCount || totalCount == 0) {
					loadMoreBlocked = true;
				} else {
					loadMoreBlocked = false;
				}
				if (loadMoreBlocked) {
					footerContent.setVisibility(View.GONE);
				} else {
					footerContent.setVisibility(View.VISIBLE);
				}
				@SuppressWarnings("unchecked")
				List<DateMatch> newMatches = (List<DateMatch>) msg.obj;
				// A refresh replaces the list; a load-more page is appended.
				if (msg.arg1 == 1) {
					matches.clear();
				}
				matches.addAll(newMatches);
				if (matches.size() == 0) {
					pullGridView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.VISIBLE);
					emptyTextView.setVisibility(View.VISIBLE);
				} else {
					emptyTextView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.GONE);
					pullGridView.setVisibility(View.VISIBLE);
				}
				matchAdapter.notifyDataSetChanged();
				// Reached only for an accepted page, since a dropped stale response leaves through
				// the break above.
				pageIndex++;
				break;
			case 2:
				loadMoreBlocked = false;
				ToastUtils.toastNetError();
				pullGridView.onPullDownRefreshComplete();
				pullGridView.onPullUpRefreshComplete();
				pullScrollView.onPullDownRefreshComplete();
				if (matches.size() == 0) {
					pullGridView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.VISIBLE);
					emptyTextView.setVisibility(View.VISIBLE);
				} else {
					emptyTextView.setVisibility(View.GONE);
					pullScrollView.setVisibility(View.GONE);
					pullGridView.setVisibility(View.VISIBLE);
				}
				break;
			case 101:
				loadingDialog.dismiss();
				UserProfile2 userProfile2 = (UserProfile2) msg.obj;
				Intent intent = new Intent(context,
						PrefferUserActivity.class);
				Bundle bundle = msg.getData();
				bundle.putSerializable("PreferredRecommendInfo", userProfile2);
				intent.putExtras(bundle);
				// Started through activity with request code 402, not through the fragment's own
				// startActivityForResult.
				activity.startActivityForResult(intent,
						402);
				break;
			case 102:
				loadingDialog.dismiss();
				ToastUtils.toastNetError();
				break;
			}
		};
	};
	
	/**
	 * Same grid-or-empty switch as after each load: the grid when matches has entries, otherwise
	 * the empty message with its pullable scroll view.
	 */
	public void showListOrEmptyView() {
		if (matches.size() == 0) {
			pullGridView.setVisibility(View.GONE);
			pullScrollView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			emptyTextView.setVisibility(View.GONE);
			pullScrollView.setVisibility(View.GONE);
			pullGridView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 完成适配器
	 *
	 */
	public final class MatchFinishAdapter extends BaseAdapter {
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
			// Ids are list positions, so they change when a refresh replaces the list.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchFinishViewHolder holder;
			// Cells are recycled: a view and holder are inflated only when convertView is null;
			// otherwise the holder stored in its tag is reused.
			if (null == convertView) {
				holder = new MatchFinishViewHolder();
				convertView = homeActivity.layoutInflater.inflate(
						R.layout.layout_match_child_item2, null);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.match_head_iv);
				holder.stateIcon = (ImageView) convertView
						.findViewById(R.id.match_state_iv);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.match_text_tv);
				holder.likeText = (TextView) convertView
						.findViewById(R.id.match_state_tv);
				holder.stateText = (TextView) convertView
						.findViewById(R.id.match_state2_tv);
				convertView.setTag(holder);
			} else {
				holder = (MatchFinishViewHolder) convertView.getTag();
			}
			DateMatch dateMatch = matches.get(position);
			String status = dateMatch.getStatus();
			String mainPhoto = dateMatch.getMainPhoto();
			String nickName = dateMatch.getNickName();
			// A null or empty nickname falls back to a generic member label, so the name line
			// never shows null.
			if (null == nickName || nickName.equals("")) {
				nickName = "相亲会员";
			}
			holder.nameText.setText(nickName + "，" + dateMatch.getAge());
			// The status string drives two separate labels: outcome text and colour here,
			// like-direction text and icon below; for example "52" shows success in green together
			// with the mutual-like icon.
			if ("53".equals(status) || "57".equals(status)
					|| "64".equals(status)) {
				holder.stateText.setText("牵线失败");
				holder.stateText.setTextColor(Color.rgb(146, 146, 146));
			} else if ("58".equals(status) || "63".equals(status)) {
				holder.stateText.setText("未联系上");
				holder.stateText.setTextColor(Color.rgb(146, 146, 146));
			} else if ("52".equals(status) || "59".equals(status)
					|| "65".equals(status)) {
				holder.stateText.setText("牵线成功");
				holder.stateText.setTextColor(Color.rgb(152, 208, 183));
			}
			if ("51".equals(status) || "52".equals(status)
					|| "53".equals(status)) {
				holder.likeText.setText("互相喜欢");
				holder.stateIcon.setBackgroundResource(R.drawable.like_both_icon);
			} else if ("56".equals(status) || "57".equals(status)
					|| "58".equals(status) || "59".equals(status)) {
				holder.likeText.setText("我喜欢的");
				holder.stateIcon.setBackgroundResource(R.drawable.me_like_icon);
			} else if ("62".equals(status) || "63".equals(status)
					|| "64".equals(status) || "65".equals(status)) {
				holder.likeText.setText("喜欢我的");
				holder.stateIcon.setBackgroundResource(R.drawable.like_me_icon);
			}
			// Loads the head photo through ImageLoader2 with head_default as the fallback image.
			ImageLoader2.getIntance(context).displayImage(holder.headImage,
					mainPhoto, 6, R.drawable.head_default);
			return convertView;
		}

		/**
		 * Holds a cell's child views so recycled cells skip findViewById.
		 */
		final class MatchFinishViewHolder {
			public ImageView headImage;
			public ImageView stateIcon;
			public TextView nameText;
			public TextView likeText;
			public TextView stateText;
		}
	}

}

/*
 * Shows the users with whom a like is mutual, as rows of groups, each group a name heading over a
 * grid of user avatars. Three entry points request the same like-list endpoint with type 3:
 * pull-down on the list, pull-down on the empty-state scroll view, and stopping a scroll at the
 * end of the list. Each response is parsed on a new thread. Its groups are then merged into groups
 * and groupNames on the handler's thread, after which message 1 updates paging state, footer and
 * which view is shown, and failures send message 2. Tapping an avatar fetches that user's profile
 * and opens it through messages 101 and 102.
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

/**
 * 互相喜欢
 */
@SuppressLint("UseSparseArrays")
public class LikeBothFragment extends BaseFragment
{

	TextView emptyText;
	PullToRefreshScrollView emptyScrollView;
	PullToRefreshListView pullListView;
	private ListView listView;
	private LikeGroupAdapter groupAdapter;
	/**
	 * Next page to request when scrolling loads more; a refresh resets it to 1 and each success in
	 * message 1 increments it.
	 */
	int page = 1;
	/**
	 * Blocks the scroll loader while a request is running, and stays true after the last page so
	 * no further page is asked for.
	 */
	boolean isLoading;
	int totalCount;
	/**
	 * Caches one grid adapter per group name so redrawing a group row reuses it; cleared on
	 * refresh together with the group data.
	 */
	Map<String, LikeItemAdapter> itemAdapters = new HashMap<String, LikeBothFragment.LikeItemAdapter>();
	private HomeActivity homeActivity;
	PrilaviaProgressDialog.Builder progressDialog;
	/**
	 * Group name mapped to its users. groupNames keeps the order in which names first arrived,
	 * because the map has no order.
	 */
	Map<String, List<DateMatch>> groups = new HashMap<String, List<DateMatch>>();
	List<String> groupNames = new ArrayList<String>();
	private View footerContent;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must be a HomeActivity; any other activity makes this cast throw.
		this.homeActivity = (HomeActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_like_parent, null);
		emptyText = (TextView) view.findViewById(R.id.like_child_tv);
		emptyScrollView = (PullToRefreshScrollView) view.findViewById(R.id.like_child_ptrsv);
		pullListView = (PullToRefreshListView) view.findViewById(R.id.like_child_ptrlv);
		emptyText.setText("暂时还没有互相喜欢的人哦！");
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		listView = pullListView.getRefreshableView();

		// The footer stays hidden until message 1 finds more pages remain.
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

		// Pull-up loading is off; further pages come from the scroll listener below.
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Marks a load in progress and disables pull-down until the response or error
				// re-enables it.
				isLoading = true;
				pullListView.setPullRefreshEnabled(false);
				// Fixed to true here, so this path always asks for page 1 and replaces the
				// existing groups.
				final boolean isRefresh = true;
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "3");
				if (isRefresh)
				{
					params.put("page", "1");
				}
				else
				{
					params.put("page", page + "");
				}
				params.put("pagesize", "10");
				HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>()
				{
					@Override
					public void onResponse(final String response)
					{
						// Parsing runs on a new thread; the shared collections are only changed
						// inside the runnable posted to the handler.
						new Thread()
						{
							public void run()
							{
								if (isRefresh)
								{
									// Called only for refreshes, before the response is parsed.
									PrilaviaDateApplication.getInstance().alertSettings.closeBothLove();
								}
								try
								{
									JSONObject json = JSON.parseObject(response);
									JSONObject resultObj = json.getJSONObject("result");
									// A response without result, ret or count throws here and ends
									// as message 2.
									int ret = json.getInteger("ret");
									totalCount = resultObj.getInteger("count");
									String listStr = resultObj.getString("list");
									final List<ParamGroup> list = JSON.parseArray(listStr, ParamGroup.class);
									final Message msg = new Message();
									msg.what = 1;
									msg.arg1 = ret;
									// Posting to the handler applies the merge on the handler's
									// thread, the same thread on which the adapters read groups
									// and groupNames.
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
										try
										{
									if (isRefresh)
									{
										page = 1;
										groups.clear();
										itemAdapters.clear();
										groupNames.clear();
									}

									// Groups are merged by name: if a group with 10 users arrives
									// on one page and 3 more under the same name on the next, the
									// row shows 13. New names are appended to groupNames.
									for (int i = 0, len = list.size(); i < len; i++)
									{
										ParamGroup group = list.get(i);
										String name = group.getName();
										List<DateMatch> users = group.getValue();
										List<DateMatch> groupList = groups.get(name);
										if (groupList == null)
										{
											List<DateMatch> userList = new ArrayList<DateMatch>();
											userList.addAll(users);
											groups.put(name, userList);
											groupNames.add(name);
										}
										else
										{
											groups.get(name).addAll(users);
										}
									}
									// Sent only after the merge, so message 1 counts and draws the
									// merged groups.
									handler.sendMessage(msg);
										}
										catch (Exception e)
										{
											handler.sendEmptyMessage(2);
										}
										}
									});
								}
								catch (Exception e)
								{
									handler.sendEmptyMessage(2);
								}
							}
						}.start();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// On a request error the list is restored directly here, without going
						// through the handler.
						isLoading = false;
						ToastUtils.toastNetError();
						pullListView.setPullRefreshEnabled(true);
						pullListView.onPullDownRefreshComplete();
						emptyScrollView.onPullDownRefreshComplete();
						if (groups.size() == 0)
						{
							pullListView.setVisibility(View.GONE);
							emptyScrollView.setVisibility(View.VISIBLE);
							emptyText.setVisibility(View.VISIBLE);
						}
						else
						{
							pullListView.setVisibility(View.VISIBLE);
							emptyScrollView.setVisibility(View.GONE);
							emptyText.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});

		// 向上滑动刷新
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// Fires once scrolling stops with the last visible position equal to the group
					// count, one past the last group's index, and only when no load is running or
					// the last page has not yet been reached.
					if ((view.getLastVisiblePosition() == groups.size()) && (!isLoading))
					{
						isLoading = true;
						pullListView.setPullRefreshEnabled(false);
						// Fixed to false here, so the stored page is sent and existing groups are
						// kept and extended.
						final boolean isRefresh = false;
						String url = ApiUrls.likeListApi;
						HttpParams params = new HttpParams();
						params.put("type", "3");
						if (isRefresh)
						{
							params.put("page", "1");
						}
						else
						{
							params.put("page", page + "");
						}
						params.put("pagesize", "10");
						HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>()
						{
							@Override
							public void onResponse(final String response)
							{
								new Thread()
								{
									public void run()
									{
										if (isRefresh)
										{
											PrilaviaDateApplication.getInstance().alertSettings.closeBothLove();
										}
										try
										{
											JSONObject json = JSON.parseObject(response);
											JSONObject resultObj = json.getJSONObject("result");
											int ret = json.getInteger("ret");
											totalCount = resultObj.getInteger("count");
											String listStr = resultObj.getString("list");
											final List<ParamGroup> list = JSON.parseArray(listStr, ParamGroup.class);
											final Message msg = new Message();
											msg.what = 1;
											msg.arg1 = ret;
											handler.post(new Runnable()
											{
												@Override
												public void run()
												{
												try
												{
											if (isRefresh)
											{
												page = 1;
												groups.clear();
												itemAdapters.clear();
												groupNames.clear();
											}

											for (int i = 0, len = list.size(); i < len; i++)
											{
												ParamGroup group = list.get(i);
												String name = group.getName();
												List<DateMatch> users = group.getValue();
												List<DateMatch> groupList = groups.get(name);
												if (groupList == null)
												{
													List<DateMatch> userList = new ArrayList<DateMatch>();
													userList.addAll(users);
													groups.put(name, userList);
													groupNames.add(name);
												}
												else
												{
													groups.get(name).addAll(users);
												}
											}
											handler.sendMessage(msg);
												}
												catch (Exception e)
												{
													handler.sendEmptyMessage(2);
												}
												}
											});
										}
										catch (Exception e)
										{
											handler.sendEmptyMessage(2);
										}
									}
								}.start();
							}
						}, new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								isLoading = false;
								ToastUtils.toastNetError();
								pullListView.setPullRefreshEnabled(true);
								pullListView.onPullDownRefreshComplete();
								emptyScrollView.onPullDownRefreshComplete();
								if (groups.size() == 0)
								{
									pullListView.setVisibility(View.GONE);
									emptyScrollView.setVisibility(View.VISIBLE);
									emptyText.setVisibility(View.VISIBLE);
								}
								else
								{
									pullListView.setVisibility(View.VISIBLE);
									emptyScrollView.setVisibility(View.GONE);
									emptyText.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		groupAdapter = new LikeGroupAdapter();
		listView.setAdapter(groupAdapter);

		// The empty-state scroll view gets a blank child filling it, so it has content to pull
		// down.
		emptyScrollView.getRefreshableView().addView(new View(context), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		emptyScrollView.setPullLoadEnabled(false);
		emptyScrollView.setScrollLoadEnabled(false);
		emptyScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Same request as the list's pull-down, started from the empty state; it also
				// re-enables pulling on the list, not on this view.
				isLoading = true;
				pullListView.setPullRefreshEnabled(false);
				final boolean isRefresh = true;
				String url = ApiUrls.likeListApi;
				HttpParams params = new HttpParams();
				params.put("type", "3");
				if (isRefresh)
				{
					params.put("page", "1");
				}
				else
				{
					params.put("page", page + "");
				}
				params.put("pagesize", "10");
				HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>()
				{
					@Override
					public void onResponse(final String response)
					{
						new Thread()
						{
							public void run()
							{
								if (isRefresh)
								{
									PrilaviaDateApplication.getInstance().alertSettings.closeBothLove();
								}
								try
								{
									JSONObject json = JSON.parseObject(response);
									JSONObject resultObj = json.getJSONObject("result");
									int ret = json.getInteger("ret");
									totalCount = resultObj.getInteger("count");
									String listStr = resultObj.getString("list");
									final List<ParamGroup> list = JSON.parseArray(listStr, ParamGroup.class);
									final Message msg = new Message();
									msg.what = 1;
									msg.arg1 = ret;
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
										try
										{
									if (isRefresh)
									{
										page = 1;
										groups.clear();
										itemAdapters.clear();
										groupNames.clear();
									}

									for (int i = 0, len = list.size(); i < len; i++)
									{
										ParamGroup group = list.get(i);
										String name = group.getName();
										List<DateMatch> users = group.getValue();
										List<DateMatch> groupList = groups.get(name);
										if (groupList == null)
										{
											List<DateMatch> userList = new ArrayList<DateMatch>();
											userList.addAll(users);
											groups.put(name, userList);
											groupNames.add(name);
										}
										else
										{
											groups.get(name).addAll(users);
										}
									}
									handler.sendMessage(msg);
										}
										catch (Exception e)
										{
											handler.sendEmptyMessage(2);
										}
										}
									});
								}
								catch (Exception e)
								{
									handler.sendEmptyMessage(2);
								}
							}
						}.start();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						isLoading = false;
						ToastUtils.toastNetError();
						pullListView.setPullRefreshEnabled(true);
						pullListView.onPullDownRefreshComplete();
						emptyScrollView.onPullDownRefreshComplete();
						if (groups.size() == 0)
						{
							pullListView.setVisibility(View.GONE);
							emptyScrollView.setVisibility(View.VISIBLE);
							emptyText.setVisibility(View.VISIBLE);
						}
						else
						{
							pullListView.setVisibility(View.VISIBLE);
							emptyScrollView.setVisibility(View.GONE);
							emptyText.setVisibility(View.GONE);
						}
					}
				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
			}
		});
		// Loads at once if the fragment is already visible when its view is built; otherwise
		// setUserVisibleHint starts the first load.
		if (getUserVisibleHint() && needsInitialRefresh)
		{
			needsInitialRefresh = false;
			refreshData();
		}
		return view;
	}

	/**
	 * A Handler built without a Looper is bound to the thread that creates the fragment; all
	 * messages and posted runnables run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				pullListView.setPullRefreshEnabled(true);
				pullListView.onPullDownRefreshComplete();
				emptyScrollView.onPullDownRefreshComplete();
				// page is the page just loaded. With a count of 25, pages 1 and 2 leave loading
				// open (10 and 20 are less than 25), and page 3 closes it (30 is not). A count of
				// 0 closes it at once.
				if ((page * 10 < totalCount) && totalCount != 0)
				{
					isLoading = false;
				}
				else
				{
					// No more pages: isLoading stays true so the scroll listener makes no further
					// requests, and the footer is hidden.
					isLoading = true;
				}

				if (isLoading)
				{
					footerContent.setVisibility(View.GONE);
				}
				else
				{
					footerContent.setVisibility(View.VISIBLE);
				}
				if (groups.size() == 0)
				{
					pullListView.setVisibility(View.GONE);
					emptyScrollView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
				}
				else
				{
					pullListView.setVisibility(View.VISIBLE);
					emptyScrollView.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}
				groupAdapter.notifyDataSetChanged();
				// A ret of 40020 additionally shows the authentication dialog, half a second
				// later.
				if (msg.arg1 == 40020)
				{
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							homeActivity.showAuthenticateDialog();
						}
					}, 500);
				}
				// Runs after the paging check, so the next scroll load asks for the following
				// page.
				page++;
				break;
			// Parsing or merging failed: loading is allowed again, and whichever of the list or
			// empty view fits the current groups is shown.
			case 2:
				isLoading = false;
				ToastUtils.toastNetError();
				pullListView.setPullRefreshEnabled(true);
				pullListView.onPullDownRefreshComplete();
				emptyScrollView.onPullDownRefreshComplete();
				if (groups.size() == 0)
				{
					pullListView.setVisibility(View.GONE);
					emptyScrollView.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.VISIBLE);
				}
				else
				{
					pullListView.setVisibility(View.VISIBLE);
					emptyScrollView.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}
				break;
			// A profile was fetched: it is passed as a serializable extra under
			// PreferredRecommendInfo to the opened activity.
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

	/**
	 * 组内适配器
	 */
	final class LikeItemAdapter extends BaseAdapter
	{

		/**
		 * This is the same list object stored in groups, so users merged into an existing group
		 * appear here without a new adapter.
		 */
		List<DateMatch> users;

		public LikeItemAdapter(List<DateMatch> users)
		{
			this.users = users;
		}

		@Override
		public int getCount()
		{
			return users.size();
		}

		@Override
		public Object getItem(int position)
		{
			return users.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ItemHolder holder;
			if (view == null)
			{
				holder = new ItemHolder();
				view = homeActivity.layoutInflater.inflate(R.layout.layout_like_child_item, null);
				holder.avatar = (ImageView) view.findViewById(R.id.like_head_iv);
				holder.nameView = (TextView) view.findViewById(R.id.like_name_tv);
				holder.ageView = (TextView) view.findViewById(R.id.like_age_tv);
				holder.statusButton = (Button) view.findViewById(R.id.like_statue_btn);
				view.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) view.getTag();
			}
			// The status button is hidden on every row.
			holder.statusButton.setVisibility(View.GONE);
			final DateMatch match = users.get(position);
			String name = match.getNickName();
			// Users with a missing or empty nickname get a fixed fallback name.
			if (name == null || name.equals(""))
			{
				name = "相亲会员";
			}
			holder.nameView.setText(name);
			holder.ageView.setText(match.getAge());
			ImageLoader2.getIntance(context).displayImage(holder.avatar, match.getMainPhoto(), 6,
					R.drawable.head_default);
			// Each bind sets a new click listener capturing this row's match, so recycled views
			// open the right user.
			holder.avatar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					LikeBothFragment.this.progressDialog.show();
					String url = ApiUrls.profileApi;
					HttpParams params = new HttpParams();
					params.put("userId", match.getOppId());
					HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>()
					{
						@Override
						public void onResponse(final String response)
						{
							new Thread()
							{
								public void run()
								{
									try
									{
										JSONObject json = JSON.parseObject(response);
										JSONObject otherObject = json.getJSONObject("other");
										// Stores the returned isRealname flag on the current
										// user's info before parsing the profile.
										boolean isReal = otherObject.getBoolean("isRealname");
										PrilaviaDateApplication.getInstance().getUser_info().getResult()
												.setRealname(isReal);
										UserProfile2 user = JsonUtils.jsonToObject(json.getString("result"),
												UserProfile2.class);

										Message msg = new Message();
										msg.what = 101;
										msg.obj = user;
										// The result goes back through the handler, which
										// dismisses the dialog on its own thread.
										handler.sendMessage(msg);
									}
									catch (Exception e)
									{
										e.printStackTrace();
										handler.sendEmptyMessage(102);
									}
								}
							}.start();
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							progressDialog.dismiss();
							ToastUtils.toastNetError();
						}
					});
				}
			});
			return view;
		}

		/**
		 * Swaps in a different user list and redraws the grid.
		 */
		public void refreshData(List<DateMatch> users)
		{
			this.users = users;
			notifyDataSetChanged();
		}

		final class ItemHolder
		{
			public ImageView avatar;
			public TextView nameView;
			public TextView ageView;
			public Button statusButton;
		}
	}

	/**
	 * 组内容
	 */
	final class LikeGroupAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return groups.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Rows follow groupNames order; the name then picks the group's users from the map.
			return groups.get(groupNames.get(position));
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			GroupHolder holder;
			if (view == null)
			{
				holder = new GroupHolder();
				view = homeActivity.layoutInflater.inflate(R.layout.layout_like_child_gv_item, null);
				holder.timeText = (TextView) view.findViewById(R.id.like_child_time_tv);
				holder.grid = (ExpandGridView) view.findViewById(R.id.like_child_gv);
				view.setTag(holder);
			}
			else
			{
				holder = (GroupHolder) view.getTag();
			}
			String groupName = groupNames.get(position);
			// Adapters are reused per group name; since refresh clears this cache, new group lists
			// get new adapters.
			LikeItemAdapter adapter = itemAdapters.get(groupName);
			if (adapter == null)
			{
				adapter = new LikeItemAdapter(groups.get(groupName));
				itemAdapters.put(groupName, adapter);
			}
			// The adapter is set on every bind, so the grid redraws with the group's current users
			// whenever the group list is notified.
			holder.grid.setAdapter(adapter);
			holder.timeText.setText(groupName);
			return view;
		}

		final class GroupHolder
		{
			public TextView timeText;
			public ExpandGridView grid;
		}
	}

	public boolean needsInitialRefresh = true;

	/**
	 * Starts a pull-down refresh on whichever view is showing: the empty-state view when no groups
	 * are shown, the list otherwise.
	 */
	public void refreshData()
	{
		try
		{
			if (emptyScrollView.getVisibility() == View.VISIBLE)
			{
				emptyScrollView.doPullRefreshing(true, 10);
			}
			else
			{
				pullListView.doPullRefreshing(true, 10);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// pullListView is null until onCreateView has run; in that case onCreateView performs the
		// first load instead.
		if (isVisibleToUser && this.needsInitialRefresh && pullListView != null)
		{
			this.needsInitialRefresh = false;
			this.refreshData();
		}
		if (isVisibleToUser)
		{
			// An analytics event is recorded each time the fragment becomes visible.
			MobclickAgent.onEvent(context, "L_likeeachother");
		}
	}
}

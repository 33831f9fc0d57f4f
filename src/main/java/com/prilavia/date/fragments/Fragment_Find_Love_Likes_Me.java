/*
 * Shows the users returned by the like-list API (type 2) in a three-column pull-to-refresh grid,
 * fetched 21 at a time, and swaps to a placeholder scroll view whenever the list is empty. The
 * pull-down and pull-up listeners call getData. getData sends a Volley GET, parses the JSON with
 * Gson on a new thread, and then posts the list change to refreshHandler. refreshHandler completes
 * the pull indicators, decides whether more pages can load, and picks which view is visible. The
 * page counter, the noMoreData flag and the users list are shared by these steps and the adapter,
 * and page advances only after a page has been merged.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.UserServicePageActivity;
import com.prilavia.date.adapter.UserListAdapter;
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.parser.UserServiceParser;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase;
import com.prilavia.date.pullrefresh.view.PullToRefreshBase.OnRefreshListener;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.pullrefresh.view.PullToRefreshScrollView;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Find_Love_Likes_Me extends Fragment {
    PullToRefreshGridView pullGridView;
    PullToRefreshScrollView pullScrollView;
    private GridView gridView;
    /**
     * Last page number merged successfully. It starts at 1 in onCreateView and is changed only
     * after a page has been added, so a failed load-more retries the same page.
     */
    int page;
    int pageSize;
    /**
     * Set on the parsing thread when the total count shows the last page was reached.
     * refreshHandler reads it to turn off pull-up loading, and every pull-down clears it.
     */
    boolean noMoreData;
    /**
     * Backing list handed to the adapter. It is changed only inside refreshHandler callbacks or
     * removeIndex, and its size decides whether the grid or the placeholder is shown.
     */
    List<AdmireUser> users = new ArrayList<AdmireUser>();
    Activity findLoveActivity;

    private UserListAdapter userAdapter;


    /**
     * Makes the work in setUserVisibleHint run only the first time this fragment instance becomes
     * visible, since it is never set back to true.
     */
    private boolean firstShow = true;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstShow) {
                firstShow = false;
                // When the shared userListChanged flag is set, the adapter redraws the users it
                // already holds. The flag itself is not cleared here.
                if (PrilaviaDateApplication.userListChanged){
                	userAdapter.notifyDataSetChanged();
                }
                // Loading and the VIP check only start for a user id other than -1. With -1,
                // nothing more is done.
                if(PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1){
                	pullGridView.doPullRefreshing(true, 10L);
                    // refresh the VIP status
                    if (!PrilaviaDateApplication.getUser_info().getResult().isVIP) {
                        // The VIP check runs on the shared thread pool and only when the stored
                        // user is not already VIP. On success the parsed flag is written back to
                        // the stored user; on error the flag is left as it was.
                        ThreadUtils.getInstances().getPool().execute(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                HttpParams params = new HttpParams();
                                HttpRequestUtils.sendRequestByGet(ApiUrls.getServiceInfoApi, params, new Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        boolean isVip = UserServiceParser.getInstance().IsVIPPaser(response);
                                        PrilaviaDateApplication.getUser_info().getResult().setVIP(isVip);
                                    }
                                }, new ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is FindLoveActivity or the sliding home's 恋爱足迹 page.
        findLoveActivity = activity;
    }

    /**
     * Runs each time the view is built and resets page to 1 and the page size to 21. The users
     * list keeps any entries from an earlier view, so the new adapter shows them at once.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_find_love_layout, container, false);
        pullGridView = (PullToRefreshGridView) fragView.findViewById(R.id.gv_ptrgv);
        pullScrollView = (PullToRefreshScrollView) fragView.findViewById(R.id.sv_ptrgv);
        page = 1;
        pageSize = 21;
        gridView = pullGridView.getRefreshableView();
        // The pay callback logs an analytics event and opens UserServicePageActivity with fromTag
        // in a bundle.
        userAdapter = new UserListAdapter(findLoveActivity, inflater, users, new UserListAdapter.PayListener() {
            @Override
            public void pay() {
                MobclickAgent.onEvent(getActivity(), "RD_history_headsculpture");
                Intent intent = new Intent(getActivity(), UserServicePageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fromTag", 0);// 有喜欢我的人界面  0
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }, 402);
        gridView.setAdapter(userAdapter);
        gridView.setVerticalScrollBarEnabled(false);
        // With three columns and a page size of 21, each full page fills seven rows.
        gridView.setNumColumns(3);
        gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        gridView.setScrollbarFadingEnabled(false);
        // Pull-up loads the next page. Scroll-triggered loading is off, so more data is fetched
        // only by an explicit pull.
        pullGridView.setPullLoadEnabled(true);
        pullGridView.setScrollLoadEnabled(false);
        pullGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down restarts from page 1 and re-enables paging. Because refresh is true,
                // getData replaces the list instead of appending to it. If the like-me alert is
                // set, it is closed on every pull-down.
                page = 1;
                noMoreData = false;
                getData(page, true);
                if (PrilaviaDateApplication.getInstance().alertSettings.isLikeMe()) {
                    PrilaviaDateApplication.getInstance().alertSettings.closeLikeMe();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Asks for one page past the last one loaded. page itself moves only once the
                // response has been merged.
                getData(page + 1, false);
            }
        });

        ScrollView refreshableView = pullScrollView.getRefreshableView();
        // Placeholder shown when the list is empty; its icon is set to the like-me image.
        View placeholderView = inflater.inflate(R.layout.layout_findlove_no_data, null);
        ImageView findLoveIconImageView = (ImageView) placeholderView.findViewById(R.id.iv_find_love_content_icon);
        findLoveIconImageView.setBackgroundResource(R.drawable.icon_find_love_like_me);
        // The placeholder fills the scroll view.
        refreshableView.addView(placeholderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The placeholder allows pull-down only and runs the same reset as the grid's pull-down,
        // so an empty screen can still be refreshed.
        pullScrollView.setPullLoadEnabled(false);
        pullScrollView.setScrollLoadEnabled(false);
        pullScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                noMoreData = false;

                getData(page, true);
                if (PrilaviaDateApplication.getInstance().alertSettings.isLikeMe()) {
                    PrilaviaDateApplication.getInstance().alertSettings.closeLikeMe();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });

        // Stores 3 in the static currentTab of PrilaviaFindLoveFragment whenever this view is
        // created.
        PrilaviaFindLoveFragment.currentTab = 3;

        return fragView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Public way to reload. With a user id other than -1 it triggers a pull refresh on whichever
     * view is visible, so that view's indicator animates. Otherwise it sends no request and only
     * picks grid or placeholder from the current list size.
     */
    public void refreshData() {
        if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1)
		{
            if (pullScrollView.getVisibility() == View.VISIBLE)
			{
                pullScrollView.doPullRefreshing(true, 10L);
            } else
			{
                pullGridView.doPullRefreshing(true, 10L);
            }
		} else {
            if (users.size() == 0) {
                pullGridView.setVisibility(View.GONE);
                pullScrollView.setVisibility(View.VISIBLE);
            } else {
                pullScrollView.setVisibility(View.GONE);
                pullGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Requests one page of the like list with type 2. When refresh is true the page replaces
     * users; when false it is appended. Every path ends by completing all three pull indicators
     * and choosing between grid and placeholder.
     */
    private void getData(final int pageNumber, final boolean refresh) {
        HttpParams params = new HttpParams();
        params.put("type", "2");
        params.put("page", pageNumber + "");
        params.put("pagesize", pageSize + "");
        String url = ApiUrls.likeListApi;

        // When this network check fails, no request is sent, and the else branch runs the same
        // cleanup and toast as the request's error path.
        if (CommonMethod.isNet(findLoveActivity))
		{
            HttpRequestUtils.sendRequestByGet(url, params, new Listener<String>() {

                @Override
                public void onResponse(final String response) {
                    // Parsing runs on a new thread. Any exception there, such as a missing result
                    // or a count that is not a number, sends message 102.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Gson gson = new Gson();
                                LikeListSearchResponse respnseObj = gson.fromJson(response, LikeListSearchResponse.class);
                                int count = Integer.parseInt(respnseObj.result.getCount());
                                // With pageSize 21 and a total count of 50, page 2 needs 42 and 50
                                // is not less, so more pages remain. Page 3 needs 63, and 50 < 63
                                // sets noMoreData. A count of 0 always ends paging.
                                if (count == 0 || count < (pageSize * pageNumber)) {
                                    // 已经没有更多数据了。
                                    noMoreData = true;
                                }

                                final List<AdmireUser> pageUsers = respnseObj.getResult().getList();
                                refreshHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
											// Appending does not check whether a user is already
											// in the list.
											if (refresh) {
                                                users.clear();
                                                users.addAll(pageUsers);
											} else {
                                                users.addAll(pageUsers);
											}
                                            // The list change and the adapter and view updates are not done on
                                            // the worker thread. They go through refreshHandler, which runs on
                                            // the looper of the thread that built this fragment.
                                            page = pageNumber;
                                            // Message 103 redraws the adapter and updates the
                                            // indicators, and is sent only after both the list and
                                            // page have been changed.
                                            refreshHandler.sendEmptyMessage(103);
                                        } catch (Exception e) {
                                            refreshHandler.sendEmptyMessage(102);
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                refreshHandler.sendEmptyMessage(102);
                            }
                        }

                    }.start();

                }

            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // All three indicators are completed because the request may have come from
                    // either pull view and either direction.
                    pullScrollView.onPullDownRefreshComplete();
                    pullGridView.onPullDownRefreshComplete();
                    pullGridView.onPullUpRefreshComplete();
                    ToastUtils.toastNetError();

                    // An empty list shows the placeholder; otherwise the grid keeps showing what
                    // was already loaded.
                    if (users.size() == 0) {
                        pullGridView.setVisibility(View.GONE);
                        pullScrollView.setVisibility(View.VISIBLE);
                    } else {
                        pullScrollView.setVisibility(View.GONE);
                        pullGridView.setVisibility(View.VISIBLE);
                    }
                }
            });
		}
        else {
            pullScrollView.onPullDownRefreshComplete();
            pullGridView.onPullDownRefreshComplete();
            pullGridView.onPullUpRefreshComplete();
            ToastUtils.toastNetError();
            if (users.size() == 0) {
                pullGridView.setVisibility(View.GONE);
                pullScrollView.setVisibility(View.VISIBLE);
            } else {
                pullScrollView.setVisibility(View.GONE);
                pullGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Built with the no-argument constructor in a field initializer, so it is bound to the looper
     * of the thread that constructs the fragment. Message 102 marks a failed parse and 103 a
     * merged page.
     */
    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:// 数据解析失败
                    pullScrollView.onPullDownRefreshComplete();
                    pullGridView.onPullDownRefreshComplete();
                    pullGridView.onPullUpRefreshComplete();

                    if (users.size() == 0) {
                        pullGridView.setVisibility(View.GONE);
                        pullScrollView.setVisibility(View.VISIBLE);
                    } else {
                        pullScrollView.setVisibility(View.GONE);
                        pullGridView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 103:// 正确
                    userAdapter.notifyDataSetChanged();
                    pullScrollView.onPullDownRefreshComplete();
                    pullGridView.onPullDownRefreshComplete();
                    pullGridView.onPullUpRefreshComplete();
                    // When noMoreData is set, the grid is told no more data exists and pull-up is
                    // disabled until the next pull-down clears the flag.
                    pullGridView.setHasMoreData(!noMoreData);
                    pullGridView.setPullLoadEnabled(!noMoreData);
                    if (users.size() == 0) {
                        pullGridView.setVisibility(View.GONE);
                        pullScrollView.setVisibility(View.VISIBLE);
                    } else {
                        pullScrollView.setVisibility(View.GONE);
                        pullGridView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * Removes the user at pos from the shown list and redraws. pos must be from 0 to size minus 1,
     * or ArrayList throws IndexOutOfBoundsException. page is not changed, so the next load-more
     * still asks for page plus one.
     */
    public void removeIndex(int pos) {
        users.remove(pos);
        userAdapter.notifyDataSetChanged();
    }

}

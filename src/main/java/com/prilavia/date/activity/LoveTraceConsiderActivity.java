/*
 * Shows a paged three-column grid of users fetched from the like-list API with type 4. Whenever
 * the list is empty, it swaps the grid for a pull-to-refresh empty-state view. Both pull views
 * call loadList, which requests a page, parses the JSON on a worker thread, then posts back to
 * merge the page into dataList and sends the handler 103 on success or 102 on failure. Those
 * messages settle the refresh indicators and choose which view is visible. pageNo and noMoreData
 * are shared by all these callbacks, and pageNo moves only after a page has been merged. Results
 * returning with request code 403 can remove one entry.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.UserListAdapter;
import com.prilavia.date.been.UserProfile2;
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
 * 我考虑的
 */
public class LoveTraceConsiderActivity extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private ImageView leftButton;
	private UserListAdapter adapter;
	/**
	 * Given to the adapter in onCreate and only changed in place (clear, addAll, remove), each
	 * change followed by notifyDataSetChanged.
	 */
	List<AdmireUser> dataList = new ArrayList<AdmireUser>();
	PullToRefreshGridView gridRefreshView;
	PullToRefreshScrollView scrollRefreshView;
	private GridView gridView;
	/**
	 * Last page that was merged into dataList; starts at 1 and is reset to 1 by every pull-down.
	 */
	int pageNo;
	int pageSize;
	/**
	 * Set on the worker thread once the server count shows no further page; only a pull-down
	 * clears it, and message 103 reads it to turn pull-up loading off.
	 */
	boolean noMoreData;
	private LayoutInflater inflater;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The same 403 is handed to the adapter in onCreate.
			case 403: {
				UserProfile2 recommendInfo = (UserProfile2) data.getSerializableExtra("RecommendInfo");
				if (recommendInfo != null) {
					// Status 2 and status 5 both remove the entry at RequestListIndex; only 5 also
					// reports RESULT_OK to this screen's caller. A missing index (-1) leaves the
					// list untouched.
					int enjoyStatus = recommendInfo.getEnjoyStatus();
					if (enjoyStatus == 2) {
						int listIndex = data.getIntExtra("RequestListIndex", -1);
						if (listIndex != -1) {
							dataList.remove(listIndex);
							adapter.notifyDataSetChanged();
						}
					} else if (enjoyStatus == 5) {
						int listIndex = data.getIntExtra("RequestListIndex", -1);
						if (listIndex != -1) {
							dataList.remove(listIndex);
							adapter.notifyDataSetChanged();
							setResult(RESULT_OK);
						}
					}
				}
			}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_love_consider_layout);
		inflater = LayoutInflater.from(this);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		leftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		gridRefreshView = (PullToRefreshGridView) findViewById(R.id.gv_ptrgv);
		scrollRefreshView = (PullToRefreshScrollView) findViewById(R.id.sv_ptrgv);
		titleView.setText("我考虑的");
		leftButton.setOnClickListener(this);

		pageNo = 1;
		// 21 entries fill exactly seven rows of the three columns.
		pageSize = 21;
		gridView = gridRefreshView.getRefreshableView();
		adapter = new UserListAdapter(LoveTraceConsiderActivity.this, inflater, dataList, 403);
		gridView.setAdapter(adapter);
		gridView.setNumColumns(3);
		gridView.setScrollbarFadingEnabled(false);
		gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
		gridView.setScrollbarFadingEnabled(false);
		// Pull-up starts enabled; message 103 switches it off once noMoreData is set.
		gridRefreshView.setPullLoadEnabled(true);
		gridRefreshView.setScrollLoadEnabled(false);
		gridRefreshView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Restarts from page 1 and clears noMoreData so paging can resume; isRefresh true
				// makes the merge replace the list rather than append.
				pageNo = 1;
				noMoreData = false;
				loadList(pageNo, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageNo itself is not advanced here, only after this page is merged, so a failed
				// load-more asks for the same page again.
				loadList(pageNo + 1, false);
			}
		});
		ScrollView v = scrollRefreshView.getRefreshableView();
		// The empty-state view sits inside a pull-to-refresh scroll view so the user can still
		// pull down when there are no entries.
		View noDataView = inflater.inflate(R.layout.layout_findlove_no_data, null);
		ImageView ivNoDataIcon = (ImageView) noDataView.findViewById(R.id.iv_find_love_content_icon);
		ivNoDataIcon.setBackgroundResource(R.drawable.icon_find_love_concider);
		v.addView(noDataView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// Only pull-down is active on the empty view, which is why its pull-up callback is empty.
		scrollRefreshView.setPullLoadEnabled(false);
		scrollRefreshView.setScrollLoadEnabled(false);
		scrollRefreshView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNo = 1;
				noMoreData = false;
				loadList(pageNo, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});

		// The status bar is made translucent and tinted, and the root layout is padded by the
		// bar's top inset so the title bar is not drawn underneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout pareantLl = (LinearLayout) findViewById(R.id.parent_ll);
			
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));// (0xFF3543)
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			pareantLl.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}

		// A user id other than -1 starts a refresh at once. Otherwise nothing is loaded, and since
		// dataList is still empty here, the empty-state view is shown.
		if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
			gridRefreshView.doPullRefreshing(true, 100);
		} else {
			if (dataList.size() == 0) {
				gridRefreshView.setVisibility(View.GONE);
				scrollRefreshView.setVisibility(View.VISIBLE);
			} else {
				scrollRefreshView.setVisibility(View.GONE);
				gridRefreshView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages and posted
	 * runnables run on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after a page is merged: redraws the grid, ends every refresh indicator, and
			// reflects noMoreData in the grid's has-more and pull-up state.
			case 103:
				adapter.notifyDataSetChanged();
				scrollRefreshView.onPullDownRefreshComplete();
				gridRefreshView.onPullDownRefreshComplete();
				gridRefreshView.onPullUpRefreshComplete();
				gridRefreshView.setHasMoreData(!noMoreData);
				gridRefreshView.setPullLoadEnabled(!noMoreData);
				if (dataList.size() == 0) {
					gridRefreshView.setVisibility(View.GONE);
					scrollRefreshView.setVisibility(View.VISIBLE);
				} else {
					scrollRefreshView.setVisibility(View.GONE);
					gridRefreshView.setVisibility(View.VISIBLE);
				}
				break;

			// Failure path: ends the indicators but leaves the has-more state as it was.
			case 102:
				scrollRefreshView.onPullDownRefreshComplete();
				gridRefreshView.onPullDownRefreshComplete();
				gridRefreshView.onPullUpRefreshComplete();
				if (dataList.size() == 0) {
					gridRefreshView.setVisibility(View.GONE);
					scrollRefreshView.setVisibility(View.VISIBLE);
				} else {
					scrollRefreshView.setVisibility(View.GONE);
					gridRefreshView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * 加载列表
	 */
	private void loadList(final int pageNumber, final boolean isRefresh) {
		String url = ApiUrls.likeListApi;
		HttpParams params = new HttpParams();
		params.put("type", "4");
		params.put("page", pageNumber + "");
		params.put("pagesize", pageSize + "");
		// When offline, no request is sent; the user gets the network toast and the views are
		// settled exactly as on a failed request.
		if (CommonMethod.isNet(this)) {
			HttpRequestUtils.sendRequestByGet(url, params, new Listener<String>() {

				@Override
				public void onResponse(final String response) {
					// Parsing runs on a fresh thread, while dataList and the adapter are touched
					// only inside the runnable posted to the handler.
					new Thread() {
						@Override
						public void run() {
							try {
								Gson gson = new Gson();
								LikeListSearchResponse likeListSearchResponse = gson.fromJson(response,
										LikeListSearchResponse.class);
								// The count is the server's total. With 21 per page, a count of 50
								// on page 2 needs 42 ≤ 50, so more remain; on page 3, 63 > 50 sets
								// noMoreData. Bad JSON, a missing result or a non-numeric count
								// throws and sends 102 with the list unchanged.
								int count = Integer.parseInt(likeListSearchResponse.getResult().getCount());
								if (0 == count || count < pageSize * pageNumber) {
									noMoreData = true;
								}
								final List<AdmireUser> datas = likeListSearchResponse.getResult().getList();
								handler.post(new Runnable() {
									@Override
									public void run() {
										try {
											if (isRefresh) {
												dataList.clear();
												dataList.addAll(datas);
											} else {
												dataList.addAll(datas);
											}
											// The only place pageNo advances, so it always names
											// the last page actually shown.
											pageNo = pageNumber;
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
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Volley failures settle the views the same way as the offline branch.
					ToastUtils.toastNetError();
					scrollRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullDownRefreshComplete();
					gridRefreshView.onPullUpRefreshComplete();
					if (dataList.size() == 0) {
						gridRefreshView.setVisibility(View.GONE);
						scrollRefreshView.setVisibility(View.VISIBLE);
					} else {
						scrollRefreshView.setVisibility(View.GONE);
						gridRefreshView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			ToastUtils.toastNetError();
			scrollRefreshView.onPullDownRefreshComplete();
			gridRefreshView.onPullDownRefreshComplete();
			gridRefreshView.onPullUpRefreshComplete();
			if (dataList.size() == 0) {
				gridRefreshView.setVisibility(View.GONE);
				scrollRefreshView.setVisibility(View.VISIBLE);
			} else {
				scrollRefreshView.setVisibility(View.GONE);
				gridRefreshView.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Shows the matchmaking page: a title, a label with the user's count of matchmaking uses, and a
 * grid of users from a like-list search, or an empty layout when that list has no entries.
 * onCreateView builds the views and the menu button. On each onResume with a network and a
 * signed-in user, it opens a progress dialog and starts two background tasks: a service-info GET
 * and SearchLikeList. Both report to the handler with COMMIN_HTTP_REQUEST_COMPLETE. An arg2 of 1
 * refreshes the count label from shared user info, and any other arg2 rebuilds the grid from
 * likeList. The dialog closes once the handler has counted two completions.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.MatchMasterGridAdapter;
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.been.user.service.UserService;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.parser.UserServiceParser;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SeachListUtils;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.FindLoveGridView;

import java.util.ArrayList;
import java.util.List;

public class PrilaviaDateMatchMakerLineFragment extends Fragment {

	private TextView titleView;
	private TextView matchCountView;
	private FindLoveGridView gridView;
	private ImageView emptyIcon;
	private RelativeLayout emptyLayout;
	/**
	 * Kept so the handler can build the grid adapter after onCreateView has returned.
	 */
	private LayoutInflater inflater;

	private ImageView menuButton;
	private List<ImageView> iconViews = new ArrayList<ImageView>();
	public LikeListSearchResponse likeList = new LikeListSearchResponse();;

	/**
	 * Incremented once per 857 message, whatever arg2 holds, and reset to 0 when it reaches 2 and
	 * at the start of each onResume. Each onResume is therefore expected to deliver exactly two such messages.
	 */
	public int pendingRequests = 0; // 已完成的网络请求数目，满2时关闭对话框
	/**
	 * Static, so all instances share it; onCreateView sets it back to 0.
	 */
	public static int pageIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_date_match_maker_line, null);
		pageIndex = 0;
		titleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("红娘牵线");
		matchCountView = (TextView) view.findViewById(R.id.tv_match_master_count);
		gridView = (FindLoveGridView) view.findViewById(R.id.gv_fragment_content);
		emptyIcon = (ImageView) view.findViewById(R.id.iv_find_love_content_icon);
		emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_fragment_empty_msg_root);

		menuButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);
		// NewMsgManager is given this button; the background chosen here reflects new messages or
		// a positive unread count at the time the view is created.
		NewMsgManager.getInstance().addCurrentImageView(menuButton);
		if (NewMsgManager.getInstance().haveNewMsg() || DateUserPrefs.getDateUserUnReadItemCount() > 0) {
			menuButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
		} else {
			menuButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
		}
		
		menuButton.setOnClickListener(menuClickListener);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Without a network only a toast is shown: no dialog opens and no request starts.
		if (CommonMethod.isNet(getActivity())) {
			// A userId of -1 means no signed-in user; then nothing loads and no toast is shown.
			if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {

					pendingRequests = 0;
					// Each resume fills a new likeList, so the grid's adapter keeps its list
					// until the new one is set.
					likeList = new LikeListSearchResponse();
					// Any exception from showDialog is swallowed, so the two requests below still
					// start.
					try {
						CommonMethod.showDialog(getActivity());
					} catch (Exception e) {
					}

					// The two tasks run on the shared pool and may finish in either order; the
					// handler tells them apart only by arg2.
					ThreadUtils.getInstances().getPool().execute(new Thread() {
						@Override
						public void run() {
							super.run();
							HttpRequestUtils.sendRequestByGet(ApiUrls.getServiceInfoApi, new HttpParams(), new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {

									try {
										UserService userService = new UserService();
										Logger.d("PrilaviaDateMatchMakerFragment", "解析userserviceinfo结果code"
												+ UserServiceParser.getInstance().UserServiceInfoParser(response, userService));

										// Shared user info is updated before posting because the
										// handler reads the count from there, not from the
										// message. If parsing throws, the message is still sent so
										// pendingRequests is advanced for this request.
										PrilaviaDateApplication.getUser_info().getResult().getServicedetail()
												.setServiceEndTime(userService.getRecommenEndTime());
										PrilaviaDateApplication.getUser_info().getResult().getServicedetail()
												.setServicecount(userService.getlovepulltotal());
										// 服务数据
										Message msg = new Message();
										msg.what = SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE;
										// An arg2 of 1 marks the service-info reply; the handler
										// treats any other arg2 as the like-list result.
										msg.arg2 = 1;
										PrilaviaDateMatchMakerLineFragment.this.handler.sendMessage(msg);
									} catch (Exception e) {
										// obtainMessage(what, 0, 1) sets arg1 to 0 and arg2 to 1,
										// so the handler shows whatever count the shared user info
										// already holds.
										PrilaviaDateMatchMakerLineFragment.this.handler.obtainMessage(SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE, 0, 1).sendToTarget();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// A network error takes the same path, so this request still
									// adds one to pendingRequests.
									PrilaviaDateMatchMakerLineFragment.this.handler.obtainMessage(SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE, 0, 1).sendToTarget();
								}
							});
						}
					});
				
					ThreadUtils.getInstances().getPool().execute(new Thread() {
						@Override
						public void run() {
							super.run();
							// The handler is given to the search together with likeList, and its
							// non-1 branch reads likeList when the completion arrives.
							SeachListUtils.SearchLikeList(getActivity(), 6, handler, 40, likeList);
						}
					});
				
			}
		} else {
			ToastUtils.toastNetError();
		}

	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the fragment, and the view updates below run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// This case only shows a toast; pendingRequests and the dialog are left unchanged.
			case SeachListUtils.COMMON_HTTP_REQUEST_NET_ERROR:
				ToastUtils.toastNetError();
				break;
			case SeachListUtils.COMMIN_HTTP_REQUEST_COMPLETE:
				int replySource = msg.arg2;
				Logger.d("PrilaviaDateMatchMakerFragment", "rec_tag:---" + replySource);
				pendingRequests++;
				if (replySource == 1) {

					// The null check covers a message that arrives before onCreateView has set the
					// label.
					if (matchCountView != null) {
						// Example: with a service count of 5 the text becomes "  5", set in a
						// colored font tag after the prefix and rendered through Html.fromHtml.
						String count = "  " + PrilaviaDateApplication.getUser_info().getResult().getServicedetail().getServicecount();
						matchCountView.setText(Html.fromHtml("我的牵线次数:<font color = \"#c1313b\">" + count + "</font>"));
					}

				} else {
					if (likeList.getResult().getList().size() > 0) {
						for (int index = 0; index < likeList.getResult().getList().size(); index++) {
							// An exception while reading an item's main photo is caught. If that
							// item has opp info, its photo is then set to an empty string, so the
							// adapter gets every entry, including the one that failed.
							try {
								Logger.d(
										"Fragment_Find_Love_Both",
										likeList.getResult().getList().get(index).getOppInfo()
												.getMainPhoto());
							} catch (Exception e) {
								Logger.d(
										"Fragment_Find_Love_Both", "url 出错 index is" + index);
								if (likeList.getResult().getList().get(index).getOppInfo() != null) {
									likeList.getResult().getList().get(index).getOppInfo().setMainPhoto("");
								}
							}
						}
						// A new adapter is built on each reply over the list filled for this
						// resume, so the grid never keeps the previous list.
						MatchMasterGridAdapter adapter = new MatchMasterGridAdapter(PrilaviaDateMatchMakerLineFragment.this.inflater, likeList
								.getResult().getList(), PrilaviaDateMatchMakerLineFragment.this.getActivity(), 6, null);
						gridView.setAdapter(adapter);
						gridView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					} else {
						gridView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						emptyIcon.setBackgroundResource(R.drawable.warning_no_line_complete);
					}
				}
				Logger.d("PrilaviaDateMatchMakerFragment", PrilaviaDateMatchMakerLineFragment.this.pendingRequests + "@@@");
				// Example: the service reply raises the count to 1, the list reply raises it to 2,
				// and at 2 the dialog closes and the count goes back to 0.
				if (PrilaviaDateMatchMakerLineFragment.this.pendingRequests == 2) {
					CommonMethod.closeDialog();
					pendingRequests = 0;
				}
				break;
			}
		}
	};
	/**
	 * Only the title bar's left button uses this listener, wired in onCreateView.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast assumes the host activity is PrilaviaDateHomeActivity.
			switch (v.getId()) {
			case R.id.iv_common_title_left_button:
				((PrilaviaDateHomeActivity) getActivity()).toggleMenu();
				break;
			}
		}
	};
}

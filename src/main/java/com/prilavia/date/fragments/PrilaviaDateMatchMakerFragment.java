/*
 * Shows the matchmaker screen: a three-column pull-to-refresh grid of users and a count of
 * remaining matchmaking uses. When the view is created it shows the progress dialog and requests
 * service info; MatchMakerResponseListener parses the reply on a ParseThread, which posts 1001 to
 * messageHandler, and that case sets the count and calls refreshData. PullRefreshListener requests
 * pages of the like list and reads and writes pageNumber, pageSize and noMoreData. The listeners
 * reach this fragment through their owner field and report back by posting integer codes to
 * messageHandler.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.adapter.MatchMasterGridAdapter;
import com.prilavia.date.been.admire.AdmireUser;
import com.prilavia.date.been.admire.LikeListSearchResponse;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.pullrefresh.view.PullToRefreshGridView;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 牵线 Fragment
 */
public class PrilaviaDateMatchMakerFragment extends Fragment {

    public static final String TAG = PrilaviaDateMatchMakerFragment.class.getSimpleName();

    public int unusedCounter = 0;


    /**
     * Static, so every instance shares it, and it is reset to 0 each time a view is created here.
     */
    public static int sharedCounter = 0;

    /**
     * 中间的标题
     */
    private TextView titleText;

    private HomeActivity homeActivity;
    private LayoutInflater inflater;

    private TextView countText;
    private List<ImageView> imageViews = new ArrayList<ImageView>();


    public LikeListSearchResponse likeListResponse = new LikeListSearchResponse();

    PullToRefreshGridView pullRefreshGrid;


    private GridView gridView;
    private MatchMasterGridAdapter gridAdapter;
    /**
     * Backs the grid: the adapter holds this same list, so case 103 only needs
     * notifyDataSetChanged after the list changes.
     */
    List<AdmireUser> matchMasters = new ArrayList<AdmireUser>();
    /**
     * pageNumber is the last page asked for, starting at 1; PullRefreshListener resets it on
     * pull-down and advances it on pull-up.
     */
    int pageSize, pageNumber;
    /**
     * Reset to false on pull-down; while true, case 103 reports no more data and turns pull-up
     * loading off.
     */
    boolean noMoreData;


    RelativeLayout emptyLayout;


    private ImageView menuButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, or this cast throws ClassCastException; its
        // progressBuilder serves as the loading dialog.
        homeActivity = (HomeActivity) activity;
    }

    @SuppressLint({"InflateParams", "UseValueOf"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_date_match_maker, null);
        sharedCounter = 0;


        titleText = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
        titleText.setText("牵线");

        countText = (TextView) view.findViewById(R.id.tv_match_master_count);

        pullRefreshGrid = (PullToRefreshGridView) view.findViewById(R.id.gv_ptrgv);
        // A page of 21 fills seven rows of the three-column grid set below.
        pageNumber = 1;
        pageSize = 21;

        gridView = pullRefreshGrid.getRefreshableView();


        gridAdapter = new MatchMasterGridAdapter(inflater, matchMasters, getActivity(), 6, null);
        gridView.setAdapter(gridAdapter);
        gridView.setNumColumns(3);
        gridView.setScrollbarFadingEnabled(false);
        gridView.setSelector(getResources().getDrawable(R.drawable.transparent));
        gridView.setVerticalScrollBarEnabled(false);

        pullRefreshGrid.setPullLoadEnabled(true);
        pullRefreshGrid.setScrollLoadEnabled(false);
        pullRefreshGrid.setOnRefreshListener(new PullRefreshListener(this));

        emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_fragment_empty_msg_root);


        menuButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);

        NewMsgManager.getInstance().addCurrentImageView(menuButton);

        // 根据是否有新消息设置菜单按钮背景
        if (NewMsgManager.getInstance().haveNewMsg() || DateUserPrefs.getDateUserUnReadItemCount() > 0) {
            // Picks the "have" background when NewMsgManager reports a new message or the unread
            // count is above 0, and the "empty" one otherwise.
            menuButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
        } else {
            menuButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
        }

        menuButton.setOnClickListener(menuClickListener);

        // The 1001 message dismisses this dialog after the service config has been parsed; the
        // no-network path and message 854 (the request failed) dismiss it too.
        homeActivity.progressBuilder.show();

        // Without a network no request is sent, so the dialog is closed here; with one, success
        // ends in message 1001 and failure in 854.
        if (CommonMethod.isNet(getActivity())) {
            String url = ApiUrls.getServiceInfoApi;
            HttpParams params = new HttpParams();
            params.put("client", "1");

            HttpRequestUtils.sendRequestByGet(url, params, new MatchMakerResponseListener(this), new MatchMakerErrorListener(this));
        } else {
            homeActivity.progressBuilder.dismiss();
            ToastUtils.toastNetError();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                default:
                    break;
            }

        }
    };

    public void refreshData() {
        // A userId other than -1 starts a pull-down refresh on the grid; otherwise nothing is
        // loaded, and the empty view appears only when the list holds no users, so earlier results
        // stay visible.
        if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
            // 获取数据
            pullRefreshGrid.doPullRefreshing(true, 10);
        } else {
            // 显示无数据
            if (matchMasters.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages posted from ParseThread and the listeners are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs for every code before the switch, so the 855 and 856 cases repeat a close that
            // has already been made.
            CommonMethod.closeDialog();

            switch (msg.what) {


                // 加载数据出错
                case 102:
                    // Items already shown stay visible on error; the empty view appears only when
                    // nothing has been loaded.
                    if (matchMasters.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                // 加载数据成功
                case 103:

                    // The empty view is hidden first and shown again below only if the list is
                    // still empty.
                    emptyLayout.setVisibility(View.GONE);

                    gridAdapter.notifyDataSetChanged();
                    pullRefreshGrid.onPullDownRefreshComplete();
                    pullRefreshGrid.onPullUpRefreshComplete();
                    // Example: after the last page noMoreData is true, so both calls pass false
                    // and the grid stops offering pull-up loading.
                    pullRefreshGrid.setHasMoreData(!noMoreData);
                    pullRefreshGrid.setPullLoadEnabled(!noMoreData);
                    // 添加emptyview
                    if (matchMasters.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 854:
                    homeActivity.progressBuilder.dismiss();
                    // Codes 854 to 856 close the shared dialog; 854, which a failed service request
                    // sends too, also closes the progress dialog and shows a network error.
                    // Any exception from closeDialog is ignored.
                    try {

                        CommonMethod.closeDialog();

                    } catch (Exception e) {
                    }

                    ToastUtils.toastNetError();
                    break;

                case 855:
                    try {

                        CommonMethod.closeDialog();

                    } catch (Exception e) {
                    }
                    break;

                case 856:
                    try {

                        CommonMethod.closeDialog();

                    } catch (Exception e) {
                    }


                    break;
                case 857:
                    // Only an arg2 of 3 rewrites the count text, using the user info's service
                    // count; every value ends in refreshData.
                    int dataSource = msg.arg2;
                    Logger.d(TAG, "arg2：" + dataSource);
                    if (dataSource == 3) {
                        if (countText != null) {
                            String count = "  " + PrilaviaDateApplication.getUser_info().getResult().getServicedetail().getServicecount();
                            countText.setText(Html.fromHtml("剩余牵线次数:<font color = \"" + "#ff5f6a"
                                    + "\">" + count + "次</font>"));
                        }
                    }

                    refreshData();
                    break;

                case 1000:
                    refreshData();
                    break;
                case 1001: {
                    // ParseThread sends this after setting userBean, so the total read below is
                    // the newly parsed one.
                    homeActivity.progressBuilder.dismiss();
                    countText.setText(Html.fromHtml("剩余牵线次数:<font color = \"" + "#ff5f6a"
                            + "\">" + PrilaviaDateApplication.getInstance().userBean.getUserServiceTotal() + "次</font>"));
                    refreshData();
                }
                break;
                default:
                    break;
            }
        }
    };


}

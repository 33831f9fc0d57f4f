/*
 * Runs the recommendation tab. When its view is built, it calls the recommendation API from a pool
 * thread, parses each reply on a new thread, and turns the outcome into numeric codes posted to
 * uiHandler. The handler closes the loading dialog and places one of four child screens (empty,
 * list, countdown or network error) into the host activity's content container. It also re-sends
 * failed requests a limited number of times. Parsed users go into application-wide priority and
 * records lists, which onDestroy clears. The fragment observes the application's alert settings
 * and keeps the title's right button drawable in step with them.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.AppConfig;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.FindLoveActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.dialog.ReportDialog;
import com.prilavia.date.state.AlertSettings;
import com.prilavia.date.manager.MessageDispatcher;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a HomeActivity: onAttach casts the host and uses its fragmentManager, and
 * onCreateView reads its skipLoadingDialog flag.
 */
public class PrilaviaPriorityFragment extends Fragment implements Observer {
    public static final String logTag = PrilaviaPriorityFragment.class.getSimpleName();
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Saved and restored under STATE_POSITION; onCreateView takes the saved value only while this
     * is still 0.
     */
    private int statePosition = 0;

    private LayoutInflater layoutInflater;
    private LinearLayout rootLayout;
    private TextView centerTitleView;//tv_common_title_center_msg
    /**
     * Set in onCreateView and null before that, which is also what getTitleRightBtn returns until
     * then; uiHandler and onResume change its drawable and visibility.
     */
    ImageView rightButton;// 备注 iv_common_title_priority_right_button

    private HomeActivity homeActivity;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private AlertSettings alertNotifier;
    /**
     * Copy of alertNotifier.isAlert(), taken in onAttach and refreshed by update; onResume and
     * alertRefreshTask choose the right button drawable from it.
     */
    boolean alertEnabled;
    /**
     * Request attempts so far for one load. onCreateView starts it at 1 and handler code 10
     * re-sends while it is below 4, so one load makes at most four requests before the error
     * screen appears.
     */
    private int retryCount;
    /**
     * Built on the first update call and reused afterwards, so repeated notifications post the
     * same Runnable, which reads alertEnabled at the moment it runs.
     */
    private Runnable alertRefreshTask;

    final private int initialTab = 3;
    private String contentKey = "content";

    /**
     * Parses the recommendation reply on a new thread, so JSON work and list filling happen off
     * the delivery thread. Every branch ends by posting a code to uiHandler rather than touching
     * views.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String responseBody) {
            Logger.d(logTag, responseBody);
            new Thread() {
                public void run() {
                    try {
                        JSONObject responseResult = new JSONObject(responseBody);
                        try {
                            String message = responseResult.getString("message");
                            // The server's please-log-in reply, in either punctuation, is sent as
                            // code 10 and so takes the same retry path as a network failure.
                            if ("请先登录！".equals(message) || "请先登录!".equals(message)) {
                                uiHandler.sendEmptyMessage(10);
                            } else {
                                // A missing "message" or "code" field throws JSONException, which
                                // is caught below as code 3; that code only closes the dialog.
                                if (responseResult.getInt("code") == 0) {

                                    try {
                                        // The VIP flag and AppConfig.recommendNum are stored
                                        // before the list is read. If "other" or either of its
                                        // fields is missing, code 4 shows the network error screen
                                        // and the result array is not read.
                                        JSONObject other = responseResult.getJSONObject("other");
                                        int recommendNum = other.getInt("recomNum");
                                        int isVip = other.getInt("isVip");
                                        PrilaviaDateApplication.getUser_info().getResult().setVIP(isVip == 0 ? false : true);
                                        AppConfig.recommendNum = recommendNum;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        uiHandler.sendEmptyMessage(4);
                                        return;
                                    }


                                    try {
                                        JSONArray resultArray = responseResult.getJSONArray("result");
                                        // Hands the result array and the two shared lists to
                                        // DataOptionUtils.addPriorityUser; the list sizes
                                        // afterwards pick the screen. Both empty gives 6, no
                                        // priority users gives 7 for a non-VIP or 8 for a VIP, and
                                        // anything else gives 9. For example, a VIP whose reply
                                        // leaves only records entries ends on code 8, the
                                        // countdown screen.
                                        DataOptionUtils.addPriorityUser(resultArray, PrilaviaDateApplication.getPriority_list(), PrilaviaDateApplication.getRecords_list());
                                        if (PrilaviaDateApplication.getPriority_list().size() == 0 && PrilaviaDateApplication.getRecords_list().size() == 0) {
                                            uiHandler.sendEmptyMessage(6);//列表为空
                                        } else if (PrilaviaDateApplication.getPriority_list().size() == 0) {
                                            if (!PrilaviaDateApplication.getUser_info().getResult().isVIP()) {
                                                uiHandler.sendEmptyMessage(7);
                                            } else {
                                                uiHandler.sendEmptyMessage(8);
                                            }
                                        } else {
                                            uiHandler.sendEmptyMessage(9);
                                        }
                                    } catch (JSONException e) {
                                        uiHandler.sendEmptyMessage(4);
                                    }
                                } else if (responseResult.getInt("ret") == 10) {
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = "账号验证失败请重新登录";
                                    uiHandler.sendMessage(msg);
                                } else {
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.obj = "服务器错误";
                                    uiHandler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            uiHandler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        uiHandler.sendEmptyMessage(4);
                    }
                }
            }.start();
        }
    };

    /**
     * Every Volley error is handled like a login-required reply: code 10 either re-sends the
     * request or, once attempts run out, shows the error screen.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            uiHandler.sendEmptyMessage(10);
        }
    };

    /**
     * Posts code 11 with the screen choice in arg1, so the child fragment is replaced on the
     * handler's thread. Handler codes 6 to 9 come back through here; in case 11, arg1 values other
     * than 6 to 9 do nothing.
     */
    public void showListResult(final int value) {
        uiHandler.sendMessage(uiHandler.obtainMessage(11, value, 0));
    }

    /**
     * For the right button: without network access it only shows the network toast. Otherwise,
     * unless the tap is a fast double click, it logs an analytics event and opens
     * FindLoveActivity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(logTag, "toggleMenu");
            switch (v.getId()) {
                case R.id.title_right_button://举报对方
                    new ReportDialog(getActivity(), R.style.ReportDialog)
                            .show();
                    break;
                case R.id.iv_common_title_priority_right_button:
                    if (!CommonMethod.isNet(getActivity())) {
                        ToastUtils.toastNetError();
                    } else if (!CommonMethod.isFastDoubleClick()) {
                        MobclickAgent.onEvent(getActivity(), "RD_history");
                        Logger.d(logTag, "check_click");
                        Intent intent = new Intent(getActivity(), FindLoveActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the Looper of the thread that constructs the fragment. Every view change and
     * fragment swap triggered by the network code goes through it. It is also registered with
     * MessageDispatcher from onCreateView until onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    CommonMethod.closeDialog();
                    currentFragment = new Fragment_Priority_Net_Error();
                    // commitAllowingStateLoss lets the swap go ahead even when the reply arrives
                    // after the host has saved its state, though that swap may then be lost on
                    // restore.
                    fragmentManager.beginTransaction()
                            .replace(R.id.fragment_priority_user_content, currentFragment)
                            .commitAllowingStateLoss();
                    ToastUtils.toastNetError();
                    break;
                case 10:
                    // With retryCount starting at 1, the first three failures raise it to 2, 3 and
                    // 4 and each re-send the request, so the fourth failure reaches the else
                    // branch.
                    if (retryCount < 4) {
                        retryCount++;
                        ThreadUtils
                                .getInstances()
                                .getPool()
                                .execute(
                                        new Thread() {
                                            public void run() {
                                                HttpParams httpParams = new HttpParams();
                                                HttpRequestUtils.sendRequestByGet(ApiUrls.recomApi,
                                                        httpParams, responseListener,
                                                        errorListener);
                                            }
                                        });
                    } else {
                        CommonMethod.closeDialog();
                        ToastUtils.toastNetError();
                        currentFragment = new Fragment_Priority_Net_Error();
                        fragmentManager.beginTransaction().replace(R.id.fragment_priority_user_content, currentFragment).commitAllowingStateLoss();
                    }
                    break;
                case 5:
                    // obj carries the toast text chosen by the response parser; the current child
                    // screen is left unchanged.
                    String errormessage = (String) msg.obj;
                    CommonMethod.closeDialog();
                    ToastUtils.toast(errormessage);
                    break;
                case 9:
                    showListResult(9);
                    break;
                // Code 3 only closes the dialog, so whatever child screen was already showing
                // stays.
                case 3:
                    CommonMethod.closeDialog();
                    break;
                case 6:
                    showListResult(6);
                    break;
                case 7:
                    showListResult(7);
                    break;
                case 8:
                    showListResult(8);
                    break;
                // arg1 picks the child screen: 6 is empty, 7 is the list for a non-VIP with no
                // priority users, 8 is the countdown for a VIP with none, and 9 is the list with
                // the right button made visible.
                case 11:
                    switch (msg.arg1) {
                        case 6:
                            CommonMethod.closeDialog();
                            currentFragment = new Fragment_Priority_Empty();
                            fragmentManager.beginTransaction().replace(R.id.fragment_priority_user_content, currentFragment).commitAllowingStateLoss();
                            break;
                        case 7:
                            CommonMethod.closeDialog();
                            currentFragment = new Fragment_Priority();
                            fragmentManager.beginTransaction().replace(R.id.fragment_priority_user_content, currentFragment).commitAllowingStateLoss();
                            break;
                        case 8:
                            CommonMethod.closeDialog();
                            currentFragment = new Fragment_CountDown();
                            fragmentManager.beginTransaction().replace(R.id.fragment_priority_user_content, currentFragment).commitAllowingStateLoss();
                            break;
                        case 9:
                            CommonMethod.closeDialog();
                            rightButton.setVisibility(View.VISIBLE);
                            currentFragment = new Fragment_Priority();
                            fragmentManager.beginTransaction().replace(R.id.fragment_priority_user_content, currentFragment).commitAllowingStateLoss();
                            break;
                    }
                    break;
                // Codes 0 and 1 are never posted by this fragment's own code; they switch the
                // right button between the have and no variants of its drawable.
                case 0:
                    rightButton
                            .setBackgroundResource(R.drawable.selector_btn_recommend_top_right_have_btn);
                    break;
                case 1:
                    rightButton
                            .setBackgroundResource(R.drawable.selector_btn_recommend_top_right_no_btn);
                    break;
            }
        }
    };

    public ImageView getTitleRightBtn() {
        return rightButton;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException for any other host. All screen swaps use the host's
        // fragmentManager rather than a child manager, targeting fragment_priority_user_content.
        homeActivity = (HomeActivity) activity;
        fragmentManager = homeActivity.fragmentManager;
        alertNotifier = PrilaviaDateApplication.getInstance().alertSettings;
        alertEnabled = alertNotifier.isAlert();
        // Undone in onDetach, so update can be called at any point between attach and detach.
        alertNotifier.addObserver(this);
    }

    @Override @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A non-zero statePosition already held in memory takes priority over the saved one.
        if (statePosition == 0 && savedInstanceState != null) {
            statePosition = savedInstanceState.getInt(STATE_POSITION);
        }
        Logger.d(logTag, statePosition + "PrilaviaPriorityFragment__onCreateView");

        Logger.d(logTag, "onCreateView");
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.prilavia_priority, null);
        rootLayout = (LinearLayout) view.findViewById(R.id.ll_user_priority_root);
        centerTitleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
        centerTitleView.setText("优选");
        rightButton = (ImageView) view.findViewById(R.id.iv_common_title_priority_right_button);
        rightButton.setOnClickListener(clickListener);
        // Without network access no request is made and no dialog is shown, so the content
        // container stays as inflated until something posts to uiHandler.
        if (CommonMethod.isNet(getActivity())) {
            retryCount = 1;
            // skipLoadingDialog is a one-shot flag on the host: when it is set, this load skips
            // the dialog and clears the flag, so the next load shows the dialog again.
            if (!homeActivity.skipLoadingDialog) {
                CommonMethod.showDialog(getActivity());
            } else {
                homeActivity.skipLoadingDialog = false;
            }
            ThreadUtils
                    .getInstances()
                    .getPool()
                    .execute(
                            new Thread() {
                                public void run() {
                                    HttpParams httpParams = new HttpParams();
                                    HttpRequestUtils.sendRequestByGet(ApiUrls.recomApi, httpParams,
                                            responseListener, errorListener);
                                }
                            });
        } else {
            ToastUtils.toastNetError();
        }
        // Removed again in onDestroy, so the handler is reachable through MessageDispatcher only
        // while the fragment is alive.
        MessageDispatcher.getInstance().addHandler(uiHandler);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the application-wide lists this fragment fills and marks the priority data as
        // not ready, so the next instance starts from empty lists.
        PrilaviaDateApplication.getRecords_list().clear();
        PrilaviaDateApplication.getDisplay_list().clear();
        PrilaviaDateApplication.getPriority_list().clear();
        PrilaviaDateApplication.priorityDataReady = false;
        MessageDispatcher.getInstance().removeHandler(uiHandler);
        Logger.e(logTag, "OnDestory");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        alertNotifier.deleteObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e(logTag, "root onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the drawable from the last known alert state when the fragment comes back to
        // the front.
        if (alertEnabled) {
            rightButton
                    .setBackgroundResource(R.drawable.selector_btn_recommend_top_right_have_btn);
        } else {
            rightButton
                    .setBackgroundResource(R.drawable.selector_btn_recommend_top_right_no_btn);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, statePosition);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.e(logTag, "root onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.e(logTag, "root onStop");
    }

    /**
     * Observable notifies on whatever thread calls it, so the drawable change is posted to
     * uiHandler with a 40 ms delay instead of being applied here. Because the Runnable reads
     * alertEnabled when it runs, the newest value wins even if several posts are queued.
     */
    @Override public void update(Observable observable, Object data) {
        alertEnabled = alertNotifier.isAlert();
        if (alertRefreshTask == null) {
            alertRefreshTask = new Runnable() {
                @Override public void run() {
                    if (alertEnabled) {
                        rightButton.setBackgroundResource(R.drawable
                                .selector_btn_recommend_top_right_have_btn);
                    } else {
                        rightButton.setBackgroundResource(R.drawable
                                .selector_btn_recommend_top_right_no_btn);
                    }
                }
            };
        }
        uiHandler.postDelayed(alertRefreshTask, 40);
    }
}

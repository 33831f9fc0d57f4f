/*
 * Shows the chat conversation list. It reads every conversation that has messages from the EaseMob
 * chat manager and sorts them newest first. Each row's profile comes from attributes on its last
 * received message; the other rows get one batched profile request when online, or a default
 * profile when offline. Once profiles are ready, the list adapter is built or refreshed. The
 * lifecycle, onResume, refresh and resetUnreadCount all call loadChatHistory and then
 * loadConversations, whose flag picks how the adapter is applied. The conversations field is
 * replaced on every reload, and a pending profile reply checks that reference before writing.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.CenterMsgWarningManager;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.PhoneSettingGuideMIUI;
import com.prilavia.date.activity.SplashActivity;
import com.prilavia.date.adapter.ChatAllHistoryAdapter;
import com.prilavia.date.been.response.IMProfileResult;
import com.prilavia.date.been.response.IMprofileResp;
import com.prilavia.date.been.user.User_Chat_History;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.listener.Dialog_Result_Listener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.DeleteConversationDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 聊天列表页
 */
public class PrilaviaMsgCenterFragment extends Fragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static final String TAG = PrilaviaMsgCenterFragment.class.getSimpleName();
    /**
     * 聊天列表
     */
    private ListView listView;
    /**
     * 聊天列表的adapter
     */
    private ChatAllHistoryAdapter adapter;
    /**
     * 页面title
     */
    private TextView titleView;
    /**
     * 没有消息时的空提示
     */
    private TextView emptyView;

    /**
     * Banner shown while the chat connection is down; changeNet toggles it.
     */
    private LinearLayout netStateLayout;

    /**
     * Rows currently shown, newest first; each reload assigns a new list, so a profile request
     * started earlier can tell that its list is stale.
     */
    private List<User_Chat_History> conversations;

    /**
     * Sender of the top row's last message when the list was last set up; refresh compares against
     * it to choose a full setup or a lighter refresh.
     */
    private String lastSenderName = "";

    /**
     * Indices into conversations whose profile could not be read from the last message; rebuilt
     * from empty on every loadConversations call.
     */
    List<Integer> unprofiledPositions = new ArrayList<Integer>();

    /**
     * Adapter row count at the last build; refreshAdapter builds a new adapter only when the list
     * size differs from it.
     */
    private int lastListSize = 0;

    /**
     * Message codes for handler: the first only shows the network-error toast, the second also
     * closes the loading dialog first.
     */
    private final int MSG_NET_ERROR = 741;
    private final int MSG_CLOSE_DIALOG = 742;

    /**
     * Host activity, set in onAttach, which runs before onCreateView reads its systemBarConfig; a
     * host that is not a HomeActivity fails the cast there.
     */
    private HomeActivity homeActivity;

    private View statusTitleView;


    /**
     * Lets the profile request's error callback and the offline branch close the loading dialog
     * and show the toast through this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_NET_ERROR:
                    ToastUtils.toastNetError();
                    break;
                case MSG_CLOSE_DIALOG:
                    // A failure to close the dialog is ignored so the toast is still shown.
                    try {
                        CommonMethod.closeDialog();
                    } catch (Exception e) {
                    }
                    ToastUtils.toastNetError();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog stays up until an adapter is applied or an error path closes it.
        try {
            CommonMethod.showDialog(getActivity());
        } catch (Exception e) {
        }
        conversations = loadChatHistory();
        loadConversations(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_user_message_center, null);

        titleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
        titleView.setText("消息");
        listView = (ListView) view.findViewById(R.id.lv_fragment_message_center_contact_container);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_warning);
        netStateLayout = (LinearLayout) view.findViewById(R.id.net_state_ll);

        statusTitleView = view.findViewById(R.id.message_statue_title_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later the spacer view is sized to the top system-bar inset and made
            // visible; on older versions it keeps its layout state.
            statusTitleView.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
            statusTitleView.setVisibility(View.VISIBLE);
        }


        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        //第一次进入会话列表页面则弹出操作说明
        boolean firstEnter = DateUserPrefs.isDateUserFirstEnterMsgCenter();
        Logger.d(TAG, firstEnter + "");
        if (firstEnter) {//第一次进入该页面
            // The MIUI guide opens only when the system property read with
            // ApiUrls.miuiVersionPropertyName has more than one character, and not during a fast
            // double click.
            if (CommonUtils.getSystemProperty(ApiUrls.miuiVersionPropertyName).length() > 1) {//弹出MIUI界面
                if (!CommonMethod.isFastDoubleClick()) {
                    Intent intent = new Intent(getActivity(), PhoneSettingGuideMIUI.class);
                    Bundle bundle = new Bundle();
                    // fromTag 1 is passed to PhoneSettingGuideMIUI in the extras.
                    bundle.putInt("fromTag", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
        return view;
    }

    private void setupAdapter() {
        try {
            // The empty view is set from the new adapter's count before the adapter is attached.
            adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations);
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            listView.setAdapter(adapter);
            lastListSize = adapter.getCount();
            // Records the top sender for refresh; callers reach this only with a non-empty list,
            // since loadConversations handles the empty case itself.
            lastSenderName = conversations.get(0).getConversation().getLastMessage().getFrom();
            CommonMethod.closeDialog();
        } catch (Exception e) {
            //TODO:重启
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    final ComponentName componentName = new ComponentName(getActivity().getApplicationContext().getPackageName(),
                            SplashActivity.class.getName());
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(componentName);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }

    }

    /**
     * flag selects how the adapter is applied once profiles are filled in: 0 set up, 1 refresh, 2
     * rebuild (see applyAdapter).
     */
    private void loadConversations(final int flag) {
        unprofiledPositions.clear();
        for (int i = 0; i < conversations.size(); i++) {
            try {
                EMMessage message = conversations.get(i).getConversation().getLastMessage();

                // For a received message, the sender's userId, nickName and mainPhoto are read
                // from the message's string attributes; sent messages, and received ones missing
                // an attribute (EaseMobException), are queued for the server lookup.
                if (message.direct == EMMessage.Direct.RECEIVE) {
                    conversations.get(i).getDateprofile().setUserId(message.getStringAttribute("userId"));
                    conversations.get(i).getDateprofile().setNickName(message.getStringAttribute("nickName"));
                    conversations.get(i).getDateprofile().setMainPhoto(message.getStringAttribute("mainPhoto"));
                } else {
                    unprofiledPositions.add(i);
                }
            } catch (EaseMobException e) {
                e.printStackTrace();
                unprofiledPositions.add(i);
            }
        }

        // Builds the comma-separated lookup names in queue order: the conversation's user name for
        // a received last message, the message's recipient for a sent one. For example, queue [1,
        // 3] with row 1 received from "a" and row 3 sent to "b" gives "a,b".
        String imNames = "";
        for (int k = 0; k < unprofiledPositions.size(); k++) {
            Logger.e(TAG, conversations.get(unprofiledPositions.get(k)).getConversation().getUserName());

            EMMessage message = conversations.get(unprofiledPositions.get(k)).getConversation().getLastMessage();
            if (message.direct == EMMessage.Direct.RECEIVE) {
                if (k == unprofiledPositions.size() - 1) {
                    imNames += conversations.get(unprofiledPositions.get(k)).getConversation().getUserName();
                } else {
                    imNames += conversations.get(unprofiledPositions.get(k)).getConversation().getUserName() + ",";
                }
            } else {
                if (k == unprofiledPositions.size() - 1) {
                    imNames += message.getTo();
                } else {
                    imNames += message.getTo() + ",";
                }
            }
        }
        Logger.d(TAG, imNames);

        // With no conversations, the empty view is shown and the dialog is closed without touching
        // the adapter.
        if (conversations.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            CommonMethod.closeDialog();
        } else {
            emptyView.setVisibility(View.GONE);
            if (unprofiledPositions.size() == 0) {//没有需要单独请求的消息用户资料
                try {
                    applyAdapter(flag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//否则请求相关资料
                if (CommonMethod.isNet(getActivity())) {//当前有网络可获取相关资料后填充adapter
                    // Captures the names, the current list reference and the queued rows, so the
                    // reply writes to exactly the rows that were asked about.
                    final String unprofiledNames = imNames;
                    final List<User_Chat_History> requestedConversations = conversations;
                    final List<User_Chat_History> unprofiledItems = new ArrayList<User_Chat_History>();
                    for (Integer position : unprofiledPositions) {
                        unprofiledItems.add(conversations.get(position));
                    }
                    // The request runs on the shared pool. The reply fills the conversations queued
                    // here and is dropped if the list was reloaded in the meantime.
                    ThreadUtils.getInstances().getPool().execute(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String api = ApiUrls.imProfileApi;
                            HttpParams httpParams = new HttpParams();
                            httpParams.put("imName", unprofiledNames);
                            HttpRequestUtils.sendRequestByGet(api, httpParams, new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    Logger.e(TAG, response);
                                    try {
                                        if (requestedConversations != conversations) {
                                            return;
                                        }
                                        IMprofileResp resp = JSON.parseObject(response, IMprofileResp.class);
                                        // The first nick name is logged only for a non-empty result.
                                        // Any exception in this block only closes the dialog, and
                                        // the adapter is not applied.
                                        if (!resp.getResult().isEmpty()) {
                                            Logger.d(TAG, resp.getResult().size() + "&&&&&" + resp.getResult().get(0).getNickName());
                                        }
                                        //给未被填充资料的消息填充数据,前提：这些消息在资料数组中有返回数据
                                        for (int p = 0; p < resp.getResult().size(); p++) {
                                            unprofiledItems.get(p).setDateprofile(resp.getResult().get(p));
                                            Logger.d(TAG, unprofiledItems.get(p).getDateprofile().getNickName() + "@@@"
                                                    + unprofiledItems.get(p).getDateprofile().getMainPhoto() + "@@@"
                                                    + unprofiledItems.get(p).getDateprofile().getName());
                                        }

                                        applyAdapter(flag);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CommonMethod.closeDialog();
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed request leaves the rows without server profiles,
                                    // closes the dialog and toasts; no adapter is applied on this
                                    // path.
                                    handler.sendEmptyMessage(MSG_CLOSE_DIALOG);
                                }
                            });
                        }
                    });
                } else {//没网络，直接显示，填充默认资料
                    if (conversations.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Offline, the dialog is closed and the network-error toast shown, and the
                    // queued rows get a placeholder profile with the nickname "相亲会员" and empty
                    // fields, so the list still renders.
                    handler.sendEmptyMessage(MSG_CLOSE_DIALOG);
                    for (int p = 0; p < unprofiledPositions.size(); p++) {
                        conversations.get(unprofiledPositions.get(p)).setDateprofile(new IMProfileResult("相亲会员", "", "", ""));
                    }
                    applyAdapter(flag);
                }
            }
        }
    }

    /** Applies the adapter as flag says, once profiles are ready (see loadConversations). */
    private void applyAdapter(int flag) {
        // A flag other than 0, 1 or 2 applies nothing.
        if (flag == 0) {
            setupAdapter();
        } else if (flag == 1) {
            refreshAdapter();
        } else if (flag == 2) {
            rebuildAdapter();
        }
    }

    private void refreshAdapter() {
        try {
            // When the size is unchanged the existing adapter is reused through refrest, so an
            // adapter must already have been built; otherwise the resulting exception takes the
            // recovery path.
            if (conversations.size() != lastListSize) {
                adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations);
                listView.setAdapter(adapter);
                lastListSize = conversations.size();
            } else {
                Logger.d(TAG, "refresh 执行");
                adapter.refrest();
            }
        } catch (Exception e) {
            //TODO:重启
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    final ComponentName componentName = new ComponentName(getActivity().getApplicationContext().getPackageName(),
                            SplashActivity.class.getName());
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(componentName);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }
    }

    private void rebuildAdapter() {
        try {
            // Unlike refreshAdapter, this always builds a new adapter and also calls refrest on
            // it.
            adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations);
            lastListSize = conversations.size();
            listView.setAdapter(adapter);
            adapter.refrest();
        } catch (Exception e) {
            //TODO:重启
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    final ComponentName componentName = new ComponentName(getActivity().getApplicationContext().getPackageName(),
                            SplashActivity.class.getName());
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(componentName);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(3);
        }
    }

    /**
     * 获取所有聊天信息并返回
     */
    private List<User_Chat_History> loadChatHistory() {
        // Conversations with no messages are skipped. Every row is built with the logged-in user's
        // main photo.
        Hashtable<String, EMConversation> conversationsArray = EMChatManager.getInstance().getAllConversations();
        List<User_Chat_History> result = new ArrayList<User_Chat_History>();
        int unReadTotalCount = 0;
        for (EMConversation conversation : conversationsArray.values()) {
            if (conversation.getAllMessages().size() != 0) {
                result.add(new User_Chat_History(PrilaviaDateApplication.getInstance().getUser_info().getResult().getMainPhoto(), conversation));
                if (conversation.getUnreadMsgCount() > 0) {//有未读,加1
                    // Counts conversations with unread messages, not the unread messages
                    // themselves; the total is stored in DateUserPrefs for the unread badge.
                    unReadTotalCount++;
                }
            }
        }
        DateUserPrefs.setDateUserUnReadItemCount(unReadTotalCount);
        // 按最后一条消息时间倒序,最新的在前
        Collections.sort(result, new Comparator<User_Chat_History>() {
            @Override
            public int compare(User_Chat_History first, User_Chat_History second) {
                long firstTime = first.getConversation().getLastMessage().getMsgTime();
                long secondTime = second.getConversation().getLastMessage().getMsgTime();
                if (firstTime == secondTime) {
                    return 0;
                } else {
                    return secondTime > firstTime ? 1 : -1;
                }
            }
        });
        return result;
    }

    /**
     * Reads the chat connection flag held on the application object; onResume calls this on every
     * resume.
     */
    public void changeNet() {
        if (PrilaviaDateApplication.getInstance().chatConnected) {
            netStateLayout.setVisibility(View.GONE);
        } else {
            netStateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //进入聊天界面
        if (conversations.get(position).getConversation().getUnreadMsgCount() > 0) {//有未读，改变未读状态，重置未读红点
            int currentUnReadCount = DateUserPrefs.getDateUserUnReadItemCount();
            currentUnReadCount--;
            if (currentUnReadCount <= 0) {
                currentUnReadCount = 0;
                CenterMsgWarningManager.getInstance().resetIcon();
            }
            DateUserPrefs.setDateUserUnReadItemCount(currentUnReadCount);
        }
        conversations.get(position).getConversation().resetUnsetMsgCount();
        IMProfileResult dateProfileInfo = conversations.get(position).getDateprofile();
        // The chat screen is opened with the IM user name plus the nickname, photo and user id
        // held in the row's profile.
        CommonUtils.leaveToChatActivity(getActivity(), conversations.get(position).getConversation().getUserName(), dateProfileInfo.getNickName(), dateProfileInfo.getMainPhoto(), conversations.get(position).getDateprofile().getUserId());
        // Reloads the history and applies it with flag 1, so the cleared unread state is shown.
        resetUnreadCount();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new DeleteConversationDialog(getActivity(), conversations.get(position).getDateprofile().getNickName(), new Dialog_Result_Listener() {
            @Override
            public void OnPositiveClick() {
                //删除消息成功之后,重置消息条数状态
                EMChatManager.getInstance().deleteConversation(conversations.get(position).getConversation().getUserName());

                Logger.d(TAG, conversations.size() + "");
                conversations.remove(position);
                Logger.d(TAG, conversations.size() + "__");
                // With no rows left, the outer red dot is closed and the title's has-message flag
                // is cleared.
                if (conversations.size() == 0) {//表示没有聊天记录了,清空小红点标志
                    CenterMsgWarningManager.getInstance().closeIcon();
                    DateUserPrefs.setTitleHaveMsg(false);
                }
                //设置会话外层小红点
                int totalUnRead = 0;
                for (int i = 0; i < conversations.size(); i++) {
                    if (conversations.get(i).getConversation().getUnreadMsgCount() > 0) {
                        totalUnRead++;
                    }
                }
                if (totalUnRead == 0) {
                    CenterMsgWarningManager.getInstance().resetIcon();
                }
                try {
                    // The list is rebuilt with a fresh adapter, and lastListSize is updated so a
                    // later refreshAdapter compares against the new size.
                    adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversations);
                    Logger.d(TAG, adapter.getCount() + "__");
                    listView.setAdapter(adapter);
                    lastListSize = adapter.getCount();
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    //TODO:重启
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(600);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                            final ComponentName componentName = new ComponentName(getActivity().getApplicationContext().getPackageName(),
                                    SplashActivity.class.getName());
                            try {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(componentName);
                                getActivity().startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(3);
                }


            }

            @Override
            public void OnNegativeClick() {
            }
        });
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // Reloads only when the application-wide newMessageArrived flag is set, and clears the
        // flag before loading.
        if (PrilaviaDateApplication.newMessageArrived) {
            try {
                CommonMethod.showDialog(getActivity());
            } catch (Exception e) {
            }
            PrilaviaDateApplication.newMessageArrived = false;
            conversations = loadChatHistory();
            loadConversations(0);
        }
        changeNet();
    }

    /**
     * 刷新
     */
    public void refresh() {
        Logger.d(TAG, "refresh()");
        try {
            lastSenderName = conversations.get(0).getConversation().getLastMessage().getFrom();
        } catch (Exception e) {
            lastSenderName = "";
        }
        conversations = loadChatHistory();
        Logger.d(TAG, conversations.size() + "@@@");
        // When the reloaded list is empty, neither the adapter nor the empty view is changed here.
        if (conversations.size() > 0) {
            if (!conversations.get(0).getConversation().getLastMessage().getFrom().equals(lastSenderName)) {//和上一时刻顶部人不同,重新加载
                loadConversations(0);
            } else {
                loadConversations(1);
            }
        }
    }

    /**
     * Reloads the history and applies it with flag 1, refreshing the existing adapter when the row
     * count has not changed.
     */
    public void resetUnreadCount() {
        conversations = loadChatHistory();
        Logger.d(TAG, conversations.size() + "@@@");
        loadConversations(1);
    }

}

/*
 * Builds the service center page. Package buttons hand off to purchase or certification screens, a
 * title button opens the order center, and the menu button's background reflects unread messages.
 * Each time the fragment resumes, it shows the loading dialog and requests the service info API.
 * It then writes the returned count and end time into both the page and the application's user
 * info.
 */
package com.prilavia.date.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.activity.OrderCenterActivity;
import com.prilavia.date.been.user.service.UserService;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.parser.UserServiceParser;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * Every tap on the page is routed through onClick by view id; the left button requires a
 * PrilaviaDateHomeActivity host, because onClick casts to it.
 */
public class PrilaviaServiceCenterFragment extends Fragment implements View.OnClickListener {
    public static final String logTag = PrilaviaServiceCenterFragment.class.getSimpleName();


    private TextView titleView;
    private ImageView leftButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_title_left_button:
                ((PrilaviaDateHomeActivity) getActivity()).toggleMenu();
                break;
            case R.id.btn_half_year_package://半年套餐
                Logger.d("onclick","half");
                // The integer passed to leaveToBuyActivity selects the package: 0 for half-year, 1
                // for one-year and 2 for one-month, as set by these cases.
                CommonUtils.leaveToBuyActivity(getActivity(),0);
                break;
            case R.id.btn_one_year_package://一年套餐
                Logger.d("onclick","one");
                CommonUtils.leaveToBuyActivity(getActivity(),1);
                break;
            case R.id.btn_physical_card://实体卡
                Logger.d("onclick","physical");
                // The physical card button goes to certification rather than purchase, with
                // argument 1.
                CommonUtils.leaveToCertification(getActivity(),1);
                break;
            case R.id.btn_one_month_package://一个月套餐
                Logger.d("onclick","month");
                CommonUtils.leaveToBuyActivity(getActivity(),2);
                break;
            case R.id.iv_common_title_right_button://订单中心
                Intent orderCenterIntent = new Intent(getActivity(), OrderCenterActivity.class);
                startActivity(orderCenterIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_page, null);
        titleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
        titleView.setText("牵线");
        lineCountView = (TextView) view.findViewById(R.id.tv_service_center_title_line_count_value);
        endTimeView = (TextView) view.findViewById(R.id.tv_service_center_title_end_time_value);

        // The shared title's right button gets the order center icon, is made visible and is
        // routed to onClick.
        ImageView orderCenterView = (ImageView)view.findViewById(R.id.iv_common_title_right_button);
        orderCenterView.setBackgroundResource(R.drawable.icon_order_center);
        orderCenterView.setVisibility(View.VISIBLE);
        orderCenterView.setOnClickListener(this);


        leftButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);
        NewMsgManager.getInstance().addCurrentImageView(leftButton);
        // Picks the have variant when new messages exist or the stored unread count is above zero,
        // and the empty variant otherwise.
        if (NewMsgManager.getInstance().haveNewMsg() || DateUserPrefs.getDateUserUnReadItemCount() > 0) {
            leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
        } else {
            leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
        }
        leftButton.setOnClickListener(this);

        view.findViewById(R.id.btn_half_year_package).setOnClickListener(this);
        view.findViewById(R.id.btn_one_year_package).setOnClickListener(this);

        view.findViewById(R.id.btn_physical_card).setOnClickListener(this);

        view.findViewById(R.id.btn_one_month_package).setOnClickListener(this);
        // Records one analytics event each time the view is created, not each time the fragment
        // resumes.
        MobclickAgent.onEvent(getActivity(), "APP_service");
        return view;
    }

    /**
     * Assigned in onCreateView, which runs before onResume, so the resume request can fill them
     * from the reply.
     */
    private TextView lineCountView;
    private TextView endTimeView;

    /**
     * Runs on every resume, so coming back from a purchase or order screen fetches the count and
     * end time again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(logTag, "PrilaviaServiceCenterFragment is OnResume");
        // Any exception from showing the dialog is swallowed, so the request is still sent.
        try{
            CommonMethod.showDialog(getActivity());
        }catch ( Exception e ){}
        HttpParams httpParams = new HttpParams();
        // Volley delivers both listeners on the main thread by default, which lets them set text
        // directly; both paths close the dialog.
        HttpRequestUtils.sendRequestByGet(ApiUrls.getServiceInfoApi, httpParams, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d(logTag, response);
                try {
                    UserService userSerivce = new UserService();
                    // The parser's result code is only logged; the fields below are read from
                    // userSerivce whatever code it returned.
                    int parseServiceResult = UserServiceParser.getInstance().UserServiceInfoParser(response, userSerivce);
                    Logger.d(logTag, "解析userserviceinfo结果code" + parseServiceResult);
                    // Failures while storing into the application's user info are ignored, so the
                    // page text below is still updated.
                    try {
                        PrilaviaDateApplication.getUser_info().getResult().getServicedetail().setServiceEndTime(userSerivce.getRecommenEndTime());
                        PrilaviaDateApplication.getUser_info().getResult().getServicedetail().setServicecount(userSerivce.getlovepulltotal());
                    } catch (Exception e) {
                    }
                    // The page shows getLovepullcount, while the user info above stores
                    // getlovepulltotal.
                    lineCountView.setText(userSerivce.getLovepullcount());
                    endTimeView.setText(userSerivce.getRecommenEndTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached even when parsing threw, because the catch above does not return, so the
                // dialog always closes after a reply.
                CommonMethod.closeDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CommonMethod.closeDialog();
            }
        });
    }
}

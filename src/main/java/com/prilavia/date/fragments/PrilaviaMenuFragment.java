/*
 * Builds the side menu: the user's avatar, name and id, the page entries, and new-message dots for
 * two of them. All entries share menuClickListener. If an entry's page number equals the home
 * activity's current page, the listener only toggles the menu. Otherwise it records the new page
 * number and passes a fresh fragment to switchContent. onResume refreshes the name, id and dots
 * from shared app state. The handler, registered with the activity in onCreateView, reloads the
 * avatar on message 551.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.manager.MessageDispatcher;
import com.prilavia.date.CenterMsgWarningManager;
import com.prilavia.date.utils.Logger;
import com.umeng.analytics.MobclickAgent;

public class PrilaviaMenuFragment extends Fragment {

	private ImageView userHeaderView;// 用户头像；
	private TextView usernameView;// 用户名标签
	private TextView priorityView;
	private TextView traceView;
	private TextView msgCenterView;
	private TextView helpDeskView;
	private ImageView newTraceIcon;
	private ImageView newCenterIcon;
	private TextView userIdView;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		view = inflater.inflate(R.layout.prilavia_menu, null);
		view.findViewById(R.id.priority).setOnClickListener(menuClickListener);
		view.findViewById(R.id.love_trace).setOnClickListener(menuClickListener);
		view.findViewById(R.id.message_center).setOnClickListener(menuClickListener);
		view.findViewById(R.id.setting).setOnClickListener(menuClickListener);
		view.findViewById(R.id.service).setOnClickListener(menuClickListener);
		view.findViewById(R.id.alarm_manager).setOnClickListener(menuClickListener);
		view.findViewById(R.id.love_line).setOnClickListener(menuClickListener);
		
		userHeaderView = (ImageView) view.findViewById(R.id.nriv_menu_user_header);
		Logger.d("PrilaviaMenuFragment", PrilaviaDateApplication.getUser_info().getResult().getMainPhoto());
		// The avatar is loaded here once, and again each time the handler receives 551.
		ImageLoader2.getIntance(getActivity()).displayImage(userHeaderView, PrilaviaDateApplication.getUser_info().getResult().getMainPhoto(), 7, -1);
		userHeaderView.setOnClickListener(menuClickListener);
		usernameView = (TextView) view.findViewById(R.id.tv_menu_username);
		priorityView = (TextView) view.findViewById(R.id.tv_menu_priority);
		traceView = (TextView) view.findViewById(R.id.trace);
		msgCenterView = (TextView) view.findViewById(R.id.tv_menu_msg_center);
		helpDeskView = (TextView) view.findViewById(R.id.tv_menu_help_desk);
		userIdView = (TextView) view.findViewById(R.id.tv_user_id_num);
		newTraceIcon = (ImageView) view.findViewById(R.id.iv_new_msg_trace);
		newCenterIcon = (ImageView) view.findViewById(R.id.iv_new_msg_center);
		
		// onResume sets this icon's visibility from the CenterMsgWarningManager flag.
		CenterMsgWarningManager.getInstance().addCurrentImageView(newCenterIcon);
		// Density above 1.3 and below 2.0 sets the four entries to 18; from 2.0 up to 3.0 the
		// layout's text size is kept.
		if(DeviceInfo.getInstances().getDensity() > 1.3 && DeviceInfo.getInstances().getDensity() < 2.0)
		{
			priorityView.setTextSize(18);
			traceView.setTextSize(18);
			msgCenterView.setTextSize(18);
			helpDeskView.setTextSize(18);
		}else if (DeviceInfo.getInstances().getDensity() >= 2 && DeviceInfo.getInstances().getDensity() < 3)
		{
			
		}else if (DeviceInfo.getInstances().getDensity() >= 3)
		{
			// At density 3 or more the width in dip decides: above 430 gives 18, above 410 up to
			// 430 gives 20, and 410 or less keeps the layout's size; for example density 3.0 with
			// a width of 420 gives 20.
			if(DeviceInfo.getInstances().getXDIP() > 430)
			{
				priorityView.setTextSize(18);
				traceView.setTextSize(18);
				msgCenterView.setTextSize(18);
				helpDeskView.setTextSize(18);
			}else if (DeviceInfo.getInstances().getXDIP() > 410)
			{
				priorityView.setTextSize(20);
				traceView.setTextSize(20);
				msgCenterView.setTextSize(20);
				helpDeskView.setTextSize(20);
			}
		}
		
		((PrilaviaDateHomeActivity) getActivity()).registerHandler(handler);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d("PrilaviaMenuFragment", "onresume");
		// A nickname that is empty or equal to "empty" falls back to the default member label.
		if (!PrilaviaDateApplication.getUser_info().getResult().getNickName().equals("")
				&& !PrilaviaDateApplication.getUser_info().getResult().getNickName().equals("empty")) {
			usernameView.setText(PrilaviaDateApplication.getUser_info().getResult().getNickName());
		} else {
			usernameView.setText("相亲会员");
		}

		// With a userId of -1 the id label keeps its layout text.
		if (PrilaviaDateApplication.getUser_info().getResult().getUserId() != -1) {
			userIdView.setText(PrilaviaDateApplication.getUser_info().getResult().getUserId() + "");
		}
		
		// Both dots switch to INVISIBLE rather than GONE, so their space in the layout is kept.
		if (CenterMsgWarningManager.getInstance().isCenterHaveMsg()) {
			newCenterIcon.setVisibility(View.VISIBLE);
		} else {
			newCenterIcon.setVisibility(View.INVISIBLE);
		}
		
		if (MessageDispatcher.getInstance().isTragHaveMsg()) {
			newTraceIcon.setVisibility(View.VISIBLE);
		} else {
			newTraceIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * handleMessage runs on the looper of the thread that constructed this fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// avatarAdded is cleared only when the header view exists; otherwise it stays
			// set.
			case 551:
				if (userHeaderView != null) {
					Logger.d("PrilaviaMenuFragment", "nriv_header 不为空" + PrilaviaDateApplication.getUser_info().getResult().getMainPhoto());
					ImageLoader2.getIntance(getActivity()).displayImage(userHeaderView, PrilaviaDateApplication.getUser_info().getResult().getMainPhoto(), 7, -1);
					PrilaviaDateApplication.getInstance().avatarAdded = false;
				} else {
					Logger.d("PrilaviaMenuFragment", "nriv_header 为空");
				}
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This cast has no check, so the listener needs a PrilaviaDateHomeActivity host; the
			// check at the end guards only the switchContent call.
			PrilaviaDateHomeActivity activity = (PrilaviaDateHomeActivity) getActivity();
			Fragment newFragment = null;
			switch (v.getId()) {
			case R.id.nriv_menu_user_header:
				MobclickAgent.onEvent(activity, "M_profile");
				if (activity.getCurrentPage() == 6) {
					activity.toggleMenu();
				} else {
					activity.setCurrentPage(6);
					newFragment = new PrilaviaDateUserProflieFragment();
				}
				break;
			case R.id.priority:
				MobclickAgent.onEvent(activity, "M_recommendedtoday");
				if (activity.getCurrentPage() == 0) {
					activity.toggleMenu();
				} else {
					activity.setCurrentPage(0);
					newFragment = new PrilaviaPriorityFragment();
				}
				break;
			case R.id.love_trace:
				MobclickAgent.onEvent(activity, "M_lovemark");
				if (activity.getCurrentPage() == 1) {
					activity.toggleMenu();
				} else {
					activity.setCurrentPage(1);
					newFragment = new PrilaviaFindLoveFragment();
				}
				break;
			case R.id.message_center:
				MobclickAgent.onEvent(activity, "M_messagecenter");
				if (activity.getCurrentPage() == 2) {
					activity.toggleMenu();
				} else {
					activity.setCurrentPage(2);
					newFragment = new PrilaviaMsgCenterFragment();
				}
				break;
			case R.id.service:
				MobclickAgent.onEvent(activity, "M_service");
				if (activity.getCurrentPage() == 5) {
					activity.toggleMenu();
				} else {
					activity.setCurrentPage(5);
					newFragment = new PrilaviaServiceCenterFragment();
				}
				break;
			case R.id.setting:
				MobclickAgent.onEvent(activity, "M_setting");
				if (activity.getCurrentPage() == 4) {
					activity.toggleMenu();
				} else {
					activity.setCurrentPage(4);
					newFragment = new PrilaviaSettingFragment();
				}
				break;

			// The alarm panel is put over the page shown.
			case R.id.alarm_manager:
				activity.replaceFragment(new PrilaviaDateAlarmManagerFragment());

				break;
				
			case R.id.love_line:
				MobclickAgent.onEvent(activity, "M_connect");
				

				// Page 8 is recorded in both branches, so a second tap toggles the menu whichever
				// fragment was shown.
				if (activity.getCurrentPage() == 8) {
					activity.toggleMenu();
				} else {
					
					// 非VIP用户进入服务中心，但页码仍记为牵线页
					if (PrilaviaDateApplication.getUser_info().getResult().isVIP) {
						activity.setCurrentPage(8);
						newFragment = new PrilaviaDateMatchMakerLineFragment();
					} else {
						activity.setCurrentPage(8);
						newFragment = new PrilaviaServiceCenterFragment();
					}
				}
				break;
			default:

				break;
			}
			// newFragment stays null when the menu was only toggled or the alarm panel was shown,
			// so switchContent is skipped in those cases.
			if (newFragment != null) {
				if (PrilaviaMenuFragment.this.getActivity() != null
						&& PrilaviaMenuFragment.this.getActivity() instanceof PrilaviaDateHomeActivity) {
					((PrilaviaDateHomeActivity) PrilaviaMenuFragment.this.getActivity()).switchContent(newFragment);
				}
			}

		}

	};
	
	@Override
	public void onStop() {
		Logger.d("PrilaviaMenuFragment", "onresume");
		super.onStop();
	}

}

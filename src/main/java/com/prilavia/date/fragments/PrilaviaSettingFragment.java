/*
 * Settings screen: a list of rows built by buildItems (edit profile, match conditions, love
 * status, an optional password row and help) plus a logout button. Row taps open activities or
 * dialogs that are given the handler. The handler updates the love status on the shared user info
 * in PrilaviaDateApplication, sends it through SettingsHttpUtils with the same handler, and
 * patches or rebuilds the rows. The response field carries the last message-2 result into the
 * later cases 3 and 10. Message 30, the value handed to ExitLoginDialog, runs the logout.
 */
package com.prilavia.date.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.activity.HelpCenterActivity;
import com.prilavia.date.activity.RegisterAndLoginActivity;
import com.prilavia.date.activity.ResetPasswordActivity;
import com.prilavia.date.activity.UserSettingMatchInfoActivity;
import com.prilavia.date.activity.UserSettingProflieActivity;
import com.prilavia.date.adapter.SettingListAdapter;
import com.prilavia.date.been.UI.SettingItemEntity;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.view.ActionDialog;
import com.prilavia.date.view.ExitLoginDialog;
import com.prilavia.date.view.LoveStatusDialog;
import com.prilavia.date.view.LoveStatusLockDialog;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.C;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PrilaviaSettingFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private ImageView leftButton;
	
	private LayoutInflater inflater;

	private ListView listView;

	private SettingListAdapter adapter;

	/**
	 * Set only by message 2; cases 3 and 10 read it, so they rely on a message 2 having arrived
	 * first.
	 */
	private BaseEntity response;

	/**
	 * Index 2 holds the love-status row whenever buildItems has filled the list, and the handler
	 * replaces that index in place.
	 */
	private List<SettingItemEntity> items = new ArrayList<SettingItemEntity>();
	
	private TextView titleText;
	
	/**
	 * Starts true and is set false by buildItems when it adds the password row.
	 */
	private boolean passwordRowMissing = true;
	
	/**
	 * Appends without clearing, so a rebuild must clear first, as the SAVED case does. Row order
	 * fixes the positions onItemClick switches on: with the "date" login tag the password row is
	 * index 3 and help is index 4; otherwise help is index 3.
	 */
	private void buildItems() {
		items.add(new SettingItemEntity(R.drawable.edit_profile, "修改资料",
				false, null));
		items.add(new SettingItemEntity(R.drawable.match_condition, "择偶条件",
				false, null));
	
		// A love-status code of -1 shows the fixed text "寻觅中" instead of the details from the user
		// info.
		if (PrilaviaDateApplication.getUser_info().getResult().getLoveStatus()
				.getCode() != -1) {
			items.add(new SettingItemEntity(
					R.drawable.loving_status,
					"恋爱状态",
					true,
					PrilaviaDateApplication.getUser_info().getResult()
							.getLoveStatus().getDetails()));
		}else{
			items.add(new SettingItemEntity(
					R.drawable.loving_status,
					"恋爱状态",
					true,
					"寻觅中"));
		}

		if (DateUserPrefs.getDATE_CLIENT_LOGIN_TAG().equals(
				"date")) {
			items.add(new SettingItemEntity(R.drawable.reconfig_password,
					"修改密码",false,null));
			// onItemClick opens the password screen at position 3 only when this is false.
			passwordRowMissing = false;
		}
		items.add(new SettingItemEntity(R.drawable.icon_helpe_center, "用户帮助",false,null));

	}
	

	Handler handler = new Handler() {
		public final void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			// The BaseEntity code picks the path: 20 or 30 forward straight to case 10, 40 opens
			// an ActionDialog given the handler with 2 and 10, and 10 applies the status here. On
			// every path the shared progress dialog is then dismissed if one is set.
			case 2:
				response = (BaseEntity) message.obj;
				Logger.d("mhandler receive", response.getDetails() + "||" + response.getCode());
				if (response.getCode() == 20
						|| response.getCode() == 30) {
					handler.sendEmptyMessage(10);
				} else if (response.getCode() == 40) {
					new ActionDialog(getActivity(),handler,2,10);
				} else if (response.getCode() == 10) {
					PrilaviaDateApplication.getUser_info().getResult()
							.getLoveStatus().setCode(response.getCode());
					PrilaviaDateApplication.getUser_info().getResult()
							.getLoveStatus().setDetails(response.getDetails());
					HttpParams params = new HttpParams();
					params.put(
							"loveStatus",
							PrilaviaDateApplication.getUser_info().getResult()
									.getLoveStatus().getCode() + "");
					SettingsHttpUtils.RetSetUserInfo(getActivity(), params,
							handler);

					// The size check guards the replacement at index 2; a code of -1 keeps the
					// current row text but still notifies the adapter.
					if(items != null && items.size() >= 3){
						if (PrilaviaDateApplication.getUser_info().getResult()
						.getLoveStatus().getCode() != -1) {
							items.remove(2);
							items.add(2,new SettingItemEntity(
									R.drawable.loving_status,
									"恋爱状态",
									true,
									PrilaviaDateApplication.getUser_info().getResult()
											.getLoveStatus().getDetails()));
						}
						adapter.notifyDataSetChanged();
					}
				}
				if (PrilaviaDateApplication.dialog != null) {
                    PrilaviaDateApplication.dialog.dismiss();
                    PrilaviaDateApplication.dialog = null;
                }
				break;
			// Stores and uploads the saved response like case 10, but leaves the list rows
			// untouched.
			case 3: {
				PrilaviaDateApplication.getUser_info().getResult().getLoveStatus()
						.setCode(response.getCode());
				PrilaviaDateApplication.getUser_info().getResult().getLoveStatus()
						.setDetails(response.getDetails());
				HttpParams params = new HttpParams();
				params.put("loveStatus",
						PrilaviaDateApplication.getUser_info().getResult()
								.getLoveStatus().getCode() + "");
				SettingsHttpUtils.RetSetUserInfo(getActivity(), params, handler);
				break;
			}
			case 10: {
				PrilaviaDateApplication.getUser_info().getResult().getLoveStatus()
						.setCode(response.getCode());
				PrilaviaDateApplication.getUser_info().getResult().getLoveStatus()
						.setDetails(response.getDetails());
				HttpParams params = new HttpParams();
				params.put(
						"loveStatus",
						PrilaviaDateApplication.getUser_info().getResult()
								.getLoveStatus().getCode() + "");
                
				SettingsHttpUtils.RetSetUserInfo(getActivity(), params,
						handler);

				if(items != null && items.size() >= 3){
					if (PrilaviaDateApplication.getUser_info().getResult()
					.getLoveStatus().getCode() != -1) {
						items.remove(2);
						items.add(2,new SettingItemEntity(
								R.drawable.loving_status,
								"恋爱状态",
								true,
								PrilaviaDateApplication.getUser_info().getResult()
										.getLoveStatus().getDetails()));
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Logout: removes the push alias for the user id and clears the cached lists, cookies,
			// login flag, stored credentials and message flags. It logs out of the chat service,
			// then opens RegisterAndLoginActivity and finishes the host activity.
			case 30:
				try {
					Logger.e("PrilaviaSettingFragment",
							"UMPUSH_LOGOUT_"
									+ PrilaviaDateApplication.getUser_info()
											.getResult().getUserId());
					PushAgent
							.getInstance(getActivity().getApplicationContext())
							.removeAlias(
									PrilaviaDateApplication.getUser_info()
											.getResult().getUserId() + "",
									"BAIHEXQ");
				} catch (C.e e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PrilaviaDateApplication.getRecords_list().clear();
				PrilaviaDateApplication.getPriority_list().clear();
				PrilaviaDateApplication.getDisplay_list().clear();
				UserCookieStore.getInstance().clearCOOKIE();
				PrilaviaDateApplication.loggedIn = false;
				
				DateUserPrefs.setDateUserNoNeedComplete(false);
				DateUserPrefs.setDateUserAuthentication(false);
				
				Intent intent = new Intent();
				
				DateUserPrefs.clearPRILAVIA_DATE_USER_PASSWORD();
				DateUserPrefs.clearPRILAVIA_DATE_USER_PHONE_NUMBER();
				DateUserPrefs.clearPRILAVIA_USER_NAME();
				DateUserPrefs.clearPRILAVIA_USER_PASSWORD();
				DateUserPrefs.clearLOGIN_TAG();
				EMChatManager.getInstance().logout();

				DateUserPrefs.setDateUserUnReadItemCount(0);
				DateUserPrefs.setMenuCenterHaveMsg(false);
				DateUserPrefs.setMenuTraceHaveMsg(false);
				DateUserPrefs.setTitleHaveMsg(false);
				DateUserPrefs.setTraceBothLikeHaveMsg(false);
				DateUserPrefs.setTraceLikeMeHaveMsg(false);
				DateUserPrefs.setMenuTraceHaveMsg(false);
				intent.setClass(getActivity(), RegisterAndLoginActivity.class);
				startActivity(intent);
				getActivity().finish();
				break;
			// Rebuilds every row from the current user info; the clear is needed because
			// buildItems only appends.
			case SettingsHttpUtils.SAVED:
				items.clear();
				buildItems();
				adapter.notifyDataSetChanged();
				break;
			// Both failure results are only logged and leave the rows as they are.
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("PrilaviaSettingFragment response", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("PrilaviaSettingFragment response", "CONNCETION_ERROR");
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.iv_common_title_left_button:
			((PrilaviaDateHomeActivity)getActivity()).toggleMenu();
			break;
		case R.id.rl_seting_activity_bt_exit:
			// isFastDoubleClick filters repeated taps, so a quick double tap opens one
			// ExitLoginDialog; the dialog gets the handler and 30, the logout case.
			if (!CommonMethod.isFastDoubleClick())
			{
				new ExitLoginDialog(getActivity(), handler,
						30);
				MobclickAgent.onEvent(getActivity(), "S_logout");
			}
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 this.inflater = inflater;
	        View view = inflater.inflate(R.layout.activity_setting, null);
	        
	        titleText = (TextView)view.findViewById(R.id.tv_common_title_center_msg);
	        
	        titleText.setText("设置");
	        
	        // Rows are built before the adapter is constructed with items, and later handler
	        // changes to items are followed by notifyDataSetChanged.
	        buildItems();
	        adapter = new SettingListAdapter(inflater,items);
			listView = (ListView)view.findViewById(R.id.lv_setting_activity_items);
	       
	        listView.setAdapter(adapter);
	        listView.setOnItemClickListener(this);
	        
	        view.findViewById(R.id.rl_seting_activity_bt_exit).setOnClickListener(this);
			leftButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);
			
			// Registers the menu button with NewMsgManager; the "have" background is used when
			// there is a new message or a positive unread count.
			NewMsgManager.getInstance().addCurrentImageView(leftButton);
			if (!NewMsgManager.getInstance().haveNewMsg() && DateUserPrefs.getDateUserUnReadItemCount() <= 0) {
				leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
			} else {
				leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
			}
			leftButton.setOnClickListener(this);
	      
	        return view;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Logger.d("PrilaviaSettingFragment",position+"");
		Intent intent = new Intent();
		switch (position)
		{
		case 0:
			if (!CommonMethod.isFastDoubleClick())
			{
				intent.setClass(getActivity(), UserSettingProflieActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "S_changeinfo");
			}
			break;
		case 1:
			if (!CommonMethod.isFastDoubleClick())
			{
				MobclickAgent.onEvent(getActivity(), "S_matecondition");
				intent.setClass(getActivity(), UserSettingMatchInfoActivity.class);
				startActivity(intent);
			}
			break;
		case 2:
			if (!CommonMethod.isFastDoubleClick())
			{
				
				MobclickAgent.onEvent(getActivity(), "S_lovestate");
				// Code 40 marks a locked status, so LoveStatusLockDialog opens instead of the
				// picker; otherwise the picker gets the current code and the row position.
				if (PrilaviaDateApplication.getUser_info().getResult().getLoveStatus().getCode() == 40)
				{
					new LoveStatusLockDialog(getActivity(), handler, 20);
				} 
				else 
				{
					new LoveStatusDialog(getActivity(), handler, "恋爱状态",PrilaviaDateApplication.getUser_info().getResult().getLoveStatus().getCode(),position);
				}
			
			}
			break;
		case 3:
			if (!CommonMethod.isFastDoubleClick())
			{
				// Position 3 means different rows depending on the login tag, matching buildItems:
				// help without the "date" tag, the password screen with it.
				if (!DateUserPrefs.getDATE_CLIENT_LOGIN_TAG().equals("date"))
				{
					MobclickAgent.onEvent(getActivity(), "M_help");
					intent.setClass(getActivity(), HelpCenterActivity.class);
					startActivity(intent);
				} else
				{
					// Opens the password screen only if buildItems has added the password row.
					if (!passwordRowMissing)
					{
						MobclickAgent.onEvent(getActivity(), "S_changepassword");
						intent.setClass(getActivity(), ResetPasswordActivity.class);
						startActivity(intent);
					}
				}
			}
			break;
		// Position 4 exists only when the password row was added, so here it is the help row.
		case 4:
			if (!CommonMethod.isFastDoubleClick())
			{
				MobclickAgent.onEvent(getActivity(), "M_help");
				intent.setClass(getActivity(), HelpCenterActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	public void onResume()
	{
		super.onResume();
	}
}

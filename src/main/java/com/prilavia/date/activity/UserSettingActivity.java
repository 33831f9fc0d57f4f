/*
 * Builds a settings screen with a four-row list (profile, match conditions, love status, password)
 * and an exit button. Row taps open other screens by position, and row 2 opens a LoveStatusDialog.
 * The exit button opens an ExitLoginDialog. Both dialogs get the shared handler and a number (10
 * and 30), and the handler's case 30 runs the logout. The order of rows in onCreate must match the
 * position cases in onItemClick.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.SettingListAdapter;
import com.prilavia.date.been.UI.SettingItemEntity;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.view.ExitLoginDialog;
import com.prilavia.date.view.LoveStatusDialog;

import java.util.ArrayList;
import java.util.List;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView titleView;
	private ListView itemListView;
	private SettingListAdapter settingAdapter;
	/**
	 * Rows are appended in onCreate, and their order fixes the positions that onItemClick switches
	 * on.
	 */
	private List<SettingItemEntity> settingItems=new ArrayList<SettingItemEntity>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_seting_activity_bt_exit:
			// The isFastDoubleClick check stops a quick double tap from opening two exit dialogs.
			if (!CommonMethod.isFastDoubleClick()) {
				// The handler's logout branch matches what 30, the same number passed here, so the
				// two must stay equal.
				new ExitLoginDialog(UserSettingActivity.this,handler,30);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		//初始化标题 
		titleView=(TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("设置");
		
		//初始化列表内容
		settingItems.add(new SettingItemEntity(R.drawable.edit_profile, "修改资料", false, null));
		settingItems.add(new SettingItemEntity(R.drawable.match_condition,
				"择偶条件", false, null));
		settingItems.add(new SettingItemEntity(R.drawable.loving_status,
				"恋爱状态", true, "寻觅中"));
		settingItems.add(new SettingItemEntity(R.drawable.reconfig_password,
				"修改密码", false, null));
		//条目适配器
		itemListView=(ListView) findViewById(R.id.lv_setting_activity_items);
		settingAdapter = new SettingListAdapter(this, settingItems);
		itemListView.setAdapter(settingAdapter);
		itemListView.setOnItemClickListener(this);
		findViewById(R.id.rl_seting_activity_bt_exit).setOnClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order in which onCreate added the rows. A position above 3 matches
		// no case and does nothing.
		switch (position) {
		case 0:
			Intent intent=new Intent(UserSettingActivity.this, UserSettingProflieActivity.class);
			startActivity(intent);
			break;
		case 1:
			Intent matchInfoIntent=new Intent(UserSettingActivity.this, UserSettingMatchInfoActivity.class);
			startActivity(matchInfoIntent);
			break;
		case 2:
			// Passes the handler, the dialog title, 10 and the tapped position, which is 2 here.
			new LoveStatusDialog(UserSettingActivity.this, handler, "恋爱状态", 10, position);
			break;
		case 3:
			Intent resetPasswordIntent=new Intent(UserSettingActivity.this, ResetPasswordActivity.class);
			startActivity(resetPasswordIntent);
			break;

		}
		
	}
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. Field
	 * initializers run when the activity is constructed, so that is the main thread.
	 */
	Handler handler = new Handler() {

		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any what other than 2 and 30 are ignored.
			switch (msg.what) {
			case 2:
				Object obj = msg.obj;
				break;
			case 30:
				// The exit dialog's OK logs out as the older settings page does: the session, the
				// saved login and the chat end before the login screen opens.
				UserCookieStore.getInstance().clearCOOKIE();
				PrilaviaDateApplication.loggedIn = false;
				DateUserPrefs.setDateUserAuthentication(false);
				DateUserPrefs.clearPRILAVIA_DATE_USER_PASSWORD();
				DateUserPrefs.clearPRILAVIA_USER_PASSWORD();
				DateUserPrefs.clearLOGIN_TAG();
				EMChatManager.getInstance().logout();
				// Calling finish after starting the login screen takes this screen off the back
				// stack, so Back cannot return to it once logged out.
				startActivity(new Intent(UserSettingActivity.this, RegisterAndLoginActivity.class));
				finish();
				break;

			default:
				break;
			}
		}
	};
}

/*
 * Shows a help list with two entries, a safety notice and an about page, each opening its own
 * screen and logging an analytics event through MobclickAgent. The title bar's left button and the
 * Back key both finish the activity.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.SettingListAdapter;
import com.prilavia.date.been.UI.SettingItemEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView titleView;
	private ListView settingListView;
	private List<SettingItemEntity> settingItems = new ArrayList<SettingItemEntity>();
	private SettingListAdapter adapter;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			HelpCenterActivity.this.finish();
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help_center);
		// The order of these adds sets the list positions used in onItemClick: 0 opens the safety
		// warning, 1 the about screen.
		settingItems.add(new SettingItemEntity(R.drawable.edit_profile, "安全提示",false,null));
		settingItems.add(new SettingItemEntity(R.drawable.match_condition, "关于晨光相亲",false,null));
		adapter = new SettingListAdapter(this,settingItems);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("用户帮助");
		settingListView = (ListView) findViewById(R.id.lv_setting_activity_items);
		settingListView.setAdapter(adapter);
		settingListView.setOnItemClickListener(this);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
	}

	/**
	 * Positions beyond the two items added in onCreate fall to the default case and do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		switch (position) {
		//安全提示
		case 0:
			startActivity(new Intent(this,ActivityUserSafeWarning.class));
			MobclickAgent.onEvent(this, "H_security");
			break;
		 case 1:
			 MobclickAgent.onEvent(this, "H_about");
			 startActivity(new Intent(this,AboutDateActivity.class));
			 break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

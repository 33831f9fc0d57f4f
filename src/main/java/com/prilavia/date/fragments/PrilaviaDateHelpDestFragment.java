/*
 * Shows a help screen that reuses the settings layout: it hides the exit button, sets the title
 * and fills the list with two fixed entries. Tapping the first entry opens the safety-warning
 * screen and tapping the second opens the about screen, and each tap logs a MobclickAgent event.
 */
package com.prilavia.date.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.activity.AboutDateActivity;
import com.prilavia.date.activity.ActivityUserSafeWarning;
import com.prilavia.date.adapter.SettingListAdapter;
import com.prilavia.date.been.UI.SettingItemEntity;
import com.prilavia.date.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *	使用帮助
 */
public class PrilaviaDateHelpDestFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private LayoutInflater inflater;

	private List<SettingItemEntity> settingItems=  new ArrayList<SettingItemEntity>();
	private	ListView settingListView;
	private	SettingListAdapter settingAdapter;

	private RelativeLayout exitButtonLayout;
	private TextView titleView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


		this.inflater=inflater;
		// Inflated with no parent, so layout parameters from the XML root are not resolved against
		// the container.
		View view=inflater.inflate(R.layout.activity_setting, null);
		exitButtonLayout=(RelativeLayout)view.findViewById(R.id.rl_seting_activity_bt_exit);
		// INVISIBLE rather than GONE keeps the exit button's space in the layout.
		exitButtonLayout.setVisibility(View.INVISIBLE);

		titleView=(TextView)view.findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("用户帮助");

		// The list field outlives the view, so clearing it first keeps exactly two entries when
		// the view is created again.
		settingItems.clear();
		settingItems.add(new SettingItemEntity(R.drawable.edit_profile,"安全提示",false,null));
		settingItems.add(new SettingItemEntity(R.drawable.match_condition,"关于晴川相亲",false,null));




		// The adapter gets this same list instance, so it shows the two entries added just above.
		settingAdapter=new SettingListAdapter(this.inflater,settingItems);
		settingListView=(ListView)view.findViewById(R.id.lv_setting_activity_items);
		settingListView.setAdapter(settingAdapter);
		settingListView.setOnItemClickListener(this);

		view.findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);

		return view;
	}

	public void onClick(View view) {
		switch (view.getId()) {

			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		Logger.d("PrilaviaDateHelpDestFragment",position+"");
		// Positions follow the order the entries were added in onCreateView: 0 is the safety entry
		// and 1 is the about entry.
		switch (position) {
			case 0:{

                startActivity(new Intent(getActivity(), ActivityUserSafeWarning.class));
                MobclickAgent.onEvent(getActivity(), "H_security");

                break;
            }


			case 1:
                MobclickAgent.onEvent(getActivity(), "H_about");
				startActivity(new Intent(getActivity(), AboutDateActivity.class));
			default:
				break;
		}
	}



}

/*
 * Switches one content area between four child fragments, with four image buttons as tabs and a
 * title button that toggles the home activity's menu. Tab clicks and the activity's
 * OnSwitchContent callback both call selectTab to mark one button selected and showTab to put a
 * new fragment instance in place and mark it visible. The static currentTab decides which clicks
 * switch, which way the slide animation runs, and where stepping left or right stops. onResume
 * turns on new-message backgrounds for two tabs from their message managers.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateHomeActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.notify.LikeMeMsgManager;
import com.prilavia.date.notify.BothLoveMsgManager;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.listener.OnSwitchContentListener;
import com.prilavia.date.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PrilaviaFindLoveFragment extends Fragment implements View.OnClickListener, OnSwitchContentListener {

	private ImageView eachOtherButton;
	private ImageView myLoveButton;
	private ImageView myConsiderButton;
	private ImageView likesMeButton;
	private TextView titleView;
	private ImageView leftButton;

	/**
	 * Position in this list is the tab number used by selectTab, OnSwitchContent and the cases of
	 * showTab.
	 */
	private List<ImageView> tabButtons = new ArrayList<ImageView>();
	private PrilaviaDateHomeActivity homeActivity;
	private Fragment currentFragment;
	private FragmentManager fragmentManager;
	/**
	 * Static, so every instance shares it and it outlives the view until onCreateView resets it.
	 */
	public static int currentTab = 0;
	private final int switchThreshold = 100;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private boolean isActive = false;
	private final int refreshMessage = 932;


	/**
	 * tabNum must be 0 to 3 once onCreateView has filled the list; any other value throws from
	 * ArrayList.get after every tab has been deselected.
	 */
	private void selectTab(int tabNum) {
		if (tabButtons.size() > 0) {
			for (int i = 0; i < tabButtons.size(); i++) {
				tabButtons.get(i).setSelected(false);
			}
		}
		tabButtons.get(tabNum).setSelected(true);
	}

	/**
	 * Each call builds a fresh fragment, so returning to a tab loads a new instance. A tab outside
	 * 0 to 3 leaves currentFragment as it was, and the transaction below uses that fragment.
	 */
	private void showTab(int tab) {
		switch (tab) {
		case 0:
				currentFragment = new Fragment_Find_Love_Both();
			break;
		case 1:
			currentFragment = new Fragment_Find_Love_My();
			break;
		case 2:
				currentFragment = new Fragment_Find_Love_Consider();
			break;
		case 3:
				currentFragment = new Fragment_Find_Love_Likes_Me();
			break;
		}
		// Any exception while building or committing the transaction is swallowed. selectTab has
		// already run, so the button stays selected.
		try {
			FragmentTransaction ft = fragmentManager.beginTransaction();

			// A target below currentTab slides in from the left, otherwise from the right; for
			// example tab 1 with currentTab 2 uses the left-in, right-out pair.
			if (tab < currentTab) {
				ft.setCustomAnimations(R.anim.fragment_in_from_left, R.anim.fragment_out_to_right);

			} else {
				ft.setCustomAnimations(R.anim.fragment_in_from_right, R.anim.fragment_out_to_left);

			}
			ft.replace(R.id.fragment_content, currentFragment).commit();
			// A final local, so the posted runnable targets this fragment even if a later switch
			// reassigns currentFragment first.
			final Fragment shown = currentFragment;
			// Posting runs the visibility call on a later pass of the handler's looper, not during
			// this method while the transaction is only scheduled.
			handler.post(new Runnable() {
				@Override
				public void run() { // in place: told it shows, as FindLoveActivity's pager tells a tab, it loads its list
					shown.setUserVisibleHint(true);
					if (shown instanceof Fragment_Find_Love_Both) {
						((Fragment_Find_Love_Both) shown).refreshData();
					}
				}
			});
		} catch (Exception e) {
		}
	}

	public void bindChangeTabListener(int tab) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_find_love, null);
		// Reset on each view creation, so the screen always opens on tab 0.
		currentTab = 0;
		eachOtherButton = (ImageView) view.findViewById(R.id.iv_find_love_each_other);
		myLoveButton = (ImageView) view.findViewById(R.id.iv_find_love_my_love);
		myConsiderButton = (ImageView) view.findViewById(R.id.iv_find_love_my_consider);
		likesMeButton = (ImageView) view.findViewById(R.id.iv_find_love_likes_me);
		titleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
		titleView.setText(getResources().getString(R.string.findlove_title));
		leftButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);
		
		NewMsgManager.getInstance().addCurrentImageView(leftButton);
		if (NewMsgManager.getInstance().haveNewMsg() || DateUserPrefs.getDateUserUnReadItemCount() > 0) {
			leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_have);
		} else {
			leftButton.setBackgroundResource(R.drawable.selector_common_menu_bt_bg_empty);
		}

		// The host must be PrilaviaDateHomeActivity; its fragmentManager is the one showTab uses.
		homeActivity = (PrilaviaDateHomeActivity) getActivity();
		fragmentManager = homeActivity.fragmentManager;
		LikeMeMsgManager.getInstance().addCurrentImageView(likesMeButton);
		BothLoveMsgManager.getInstance().addCurrentImageView(eachOtherButton);
		
		// Cleared first so a recreated view does not add its buttons after stale ones. The
		// insertion order fixes the tab numbers 0 to 3.
		tabButtons.clear();
		tabButtons.add(0, eachOtherButton);
		tabButtons.add(1, myLoveButton);
		tabButtons.add(2, myConsiderButton);
		tabButtons.add(3, likesMeButton);

		eachOtherButton.setOnClickListener(this);
		myLoveButton.setOnClickListener(this);
		myConsiderButton.setOnClickListener(this);
		likesMeButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		// Registering lets the activity call OnSwitchContent on this fragment.
		homeActivity.registerOnSwitchContentListener(this);
		selectTab(currentTab);
		showTab(currentTab);
		return view;
	}
	
	@Override
	public void onClick(View view) {
		Logger.d("onClick", currentTab + "");
		switch (view.getId()) {
		case R.id.iv_find_love_each_other:
			MobclickAgent.onEvent(getActivity(), "RD_history_eachother");
			// The analytics event is sent even when the tab is already current; only the switch is
			// skipped.
			if (currentTab != 0) {
				selectTab(0);
				showTab(0);
			}
			break;
		case R.id.iv_find_love_my_love:
			MobclickAgent.onEvent(getActivity(), "RD_history_ilike");
			if (currentTab != 1) {
				selectTab(1);
				showTab(1);
			}
			break;
		case R.id.iv_find_love_my_consider:
			MobclickAgent.onEvent(getActivity(), "F_tab_consider");
			if (currentTab != 2) {
				selectTab(2);
				showTab(2);
			}
			break;
		case R.id.iv_find_love_likes_me:
			MobclickAgent.onEvent(getActivity(), "RD_history_likeme");
			Logger.d("FindLoveActivity", "iv_find_love_likes_me");
			if (currentTab != 3) {
				selectTab(3);
				showTab(3);
			}
			break;
		case R.id.iv_common_title_left_button:
			((PrilaviaDateHomeActivity) getActivity()).toggleMenu();
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d("FindLoveActivity", "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Badges are only ever switched on here; when a manager reports nothing, the current
		// background stays.
		if (likesMeButton != null && LikeMeMsgManager.getInstance().isLikeMeMsg()) {
			likesMeButton.setBackgroundResource(R.drawable.selector_find_love_title_likes_me_with_new_bg);
		}
		if (eachOtherButton != null && BothLoveMsgManager.getInstance().isBothHaveMsg()) {
			eachOtherButton.setBackgroundResource(R.drawable.selector_find_love_title_both_love_with_new_bg);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d("FindLoveActivity", "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("FindLoveActivity", "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d("FindLoveActivity", "onDestroyView");
		// The only place in this class where these two flags are reset.
		isRefreshing = false;
		isLoadingMore = false;
	}

	@Override
	public void OnSwitchContent(int index) {
		if (index == 1) {
			if (currentTab <= 0) {
				((PrilaviaDateHomeActivity)getActivity()).toggleMenu();
				currentTab = 0;
			} else {
				selectTab(currentTab-1);
				showTab(currentTab-1);
			}
		} else {
			if (currentTab >= tabButtons.size() - 1) {
					currentTab = tabButtons.size();
			} else {
				selectTab(currentTab+1);
				showTab(currentTab+1);
			}
		}
	}

	/**
	 * No message codes are handled; showTab uses this handler only to post its runnable.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
}

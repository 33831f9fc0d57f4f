/*
 * Shows the discover screen with three entries (card, matchmaker and FAQ), each logging an
 * analytics event and opening its own activity. onCreateView reads two flags from the "CARD_SP"
 * preferences to decide whether each "new" badge is visible. onClick clears a flag on the first
 * tap of its entry and, once both flags are cleared, tells the host HomeActivity to hide its
 * discover badge. onAttach runs before onCreateView in the fragment lifecycle, which the
 * preference read relies on because it goes through the stored host.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.activity.PrilaviaAskAndAnswerActivity;
import com.prilavia.date.activity.CardActivity;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.activity.MatchmakerWebBrowserActivity;
import com.umeng.analytics.MobclickAgent;

public class DiscoverFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = DiscoverFragment.class.getSimpleName(); 

	private HomeActivity homeActivity;
	
	private ImageView newCardImage;
	private ImageView newMatchmakerImage;

	private boolean hasNewCard;
	private boolean hasNewMatchmaker;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity; any other activity makes this cast throw
		// ClassCastException.
		homeActivity = (HomeActivity)activity;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_picking_reward:
			MobclickAgent.onEvent(homeActivity, "F_card");

			// Only the first tap while the flag is true does work: it hides the badge and commits
			// false, so later onCreateView calls keep the badge hidden.
			if (hasNewCard) {
				hasNewCard = false;
				SharedPreferences sp = homeActivity.getSharedPreferences("CARD_SP", Context.MODE_PRIVATE);
				newCardImage.setVisibility(View.GONE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("firstCard", false);
				editor.commit();
			}
			startActivity(new Intent(getActivity(), CardActivity.class));

			// Checked after the flag update, so the host badge is hidden only once both entries
			// have been visited; tapping card while the matchmaker flag is still true leaves it
			// shown.
			if (!hasNewCard && !hasNewMatchmaker) {
				homeActivity.isShowDicoverNew(false);
			}
			break;
		// 贴身红娘
		case R.id.discover_matchmaker:
			MobclickAgent.onEvent(homeActivity, "F_cloud");

			if (hasNewMatchmaker) {
				hasNewMatchmaker = false;
				SharedPreferences sp = homeActivity.getSharedPreferences("CARD_SP", Context.MODE_PRIVATE);
				newMatchmakerImage.setVisibility(View.GONE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("firstMatchmaker", false);
				editor.commit();
			}
			startActivity(new Intent(getActivity(), MatchmakerWebBrowserActivity.class));

			if (!hasNewCard && !hasNewMatchmaker) {
				homeActivity.isShowDicoverNew(false);
			}
			break;
		// The FAQ entry has no badge, so it touches neither flag nor the host badge.
		case R.id.discover_faq:
			MobclickAgent.onEvent(getActivity(), "F_qa");

			startActivity(new Intent(getActivity(), PrilaviaAskAndAnswerActivity.class));
			break;
		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, null);
		
		newCardImage = (ImageView)view.findViewById(R.id.discover_new_card_iv);
		newMatchmakerImage = (ImageView)view.findViewById(R.id.discover_new_matchmaker_iv);
		SharedPreferences sp = homeActivity.getSharedPreferences("CARD_SP", Context.MODE_PRIVATE);
		// Both keys default to true, so with nothing stored yet both badges stay visible until
		// their entries are tapped.
		hasNewCard = sp.getBoolean("firstCard", true);
		hasNewMatchmaker = sp.getBoolean("firstMatchmaker", true);
		if (!hasNewCard) {
			newCardImage.setVisibility(View.GONE);
		}
		if (!hasNewMatchmaker) {
			newMatchmakerImage.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Sets up the shared title bar inside the inflated layout and routes all three entries to
	 * onClick.
	 */
	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		((TextView)contentView.findViewById(R.id.tv_common_title_center_msg)).setText("发现");
		contentView.findViewById(R.id.iv_common_title_priority_right_button).setVisibility(View.GONE);
		
		contentView.findViewById(R.id.discover_faq).setOnClickListener(this);
		contentView.findViewById(R.id.discover_picking_reward).setOnClickListener(this);
		contentView.findViewById(R.id.discover_matchmaker).setOnClickListener(this);
	}

}

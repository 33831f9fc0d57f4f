/*
 * Shared base for find-love fragments. onCreateView inflates the common layout and caches the
 * grid, icon and empty-message views. Each onResume calls the subclass's sendrequest, so data is
 * requested again every time the fragment returns to the foreground. A tab listener can be
 * registered, and it is released in onDestroy.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilavia.date.R;
import com.prilavia.date.listener.OnChangeTabListener;
import com.prilavia.date.widgets.FindLoveGridView;

public abstract class Frigment_Find_Love_Base extends Fragment {
	private FindLoveGridView contentGrid;
	private ImageView contentIcon;
	private RelativeLayout emptyMsgLayout;
	private OnChangeTabListener tabListener;
	private LayoutInflater layoutInflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_find_love_layout,
				container, false);
		emptyMsgLayout = (RelativeLayout) view
				.findViewById(R.id.rl_fragment_empty_msg_root);
		contentGrid = (FindLoveGridView) view
				.findViewById(R.id.gv_fragment_content);
		contentIcon = (ImageView) view
				.findViewById(R.id.iv_find_love_content_icon);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the reference lets the listener be collected once the fragment is destroyed.
		tabListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		sendrequest();
	}

	/**
	 * Runs after super.onResume on every resume, not only on the first one.
	 */
	public abstract void sendrequest();

	public void registerOnChangeTabListener(OnChangeTabListener tabListener) {
		this.tabListener = tabListener;
	}
}

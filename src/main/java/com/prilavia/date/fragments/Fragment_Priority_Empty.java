/*
 * Inflates the notice layout with attachToRoot false, leaving the fragment manager to add the view
 * to the container.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.date.R;

/**
 * 优选列表为空时的提示页
 */
public class Fragment_Priority_Empty extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragmeny_priority_empty_warning, container, false);
	}
}

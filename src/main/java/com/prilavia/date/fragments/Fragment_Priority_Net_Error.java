/*
 * Shows the fixed network-warning layout for the priority area; it holds no state, reads no data
 * and offers no actions.
 */
package com.prilavia.date.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilavia.date.R;

public class Fragment_Priority_Net_Error extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment system adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.fragmeny_priority_net_warning,
				container, false);

		return v;
	}

	/*
	 * destroy the fragment
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

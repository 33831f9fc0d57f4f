/*
 * Base fragment that, once attached, keeps the host activity as both activity and context and
 * caches the application singleton for subclasses.
 */
package com.prilavia.date;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	public Context context;
	protected Activity activity;
	public PrilaviaDateApplication app;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = this.activity;
		this.app = PrilaviaDateApplication.getInstance();

	}

}

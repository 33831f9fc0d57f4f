/*
 * Keeps one FragmentArgument through a getter and setter and offers refresh() as an overridable
 * hook.
 */
package com.prilavia.date.fragments;

import android.support.v4.app.Fragment;

import com.prilavia.date.arguments.FragmentArgument;

public class BaseFragment extends Fragment
{

	private FragmentArgument mFragmentArgument;

	public FragmentArgument getmFragmentArgument() {
		return mFragmentArgument;
	}

	public void setmFragmentArgument(FragmentArgument mFragmentArgument) {
		this.mFragmentArgument = mFragmentArgument;
	}

	/**
	 * Does nothing here; subclasses may override it to reload their content.
	 */
	public void refresh()
	{

	}

}

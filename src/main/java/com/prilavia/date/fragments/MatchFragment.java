/*
 * Hosts the two match tabs: a ViewPager with MatchDoFragment at page 0 and MatchFinishFragment at
 * page 1, kept in sync with a radio-button tab bar both ways. Checking a tab moves the pager,
 * selecting a page checks the matching tab, and swipe offsets are passed to the tab group as the
 * pages move. On KitKat and later a spacer view is sized to the status bar inset.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.view.MyRadioButton;
import com.prilavia.date.view.MyRadioGroup;

/**
 * “牵线”
 *
 */
public class MatchFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	public static final String TAG = MatchFragment.class.getSimpleName();

	private HomeActivity homeActivity;

	private View statusBar;
	private MyRadioGroup tabGroup;
	private MyRadioButton doTab;
	private MyRadioButton finishTab;
	private ImageView leftButton;
	private TextView titleText;
	ViewPager viewPager;

	private MatchPagerAdapter pagerAdapter;

	/**
	 * Created lazily by the pager adapter and kept here so the same instances are returned and can
	 * be reached from outside.
	 */
	public MatchDoFragment doFragment;
	public MatchFinishFragment finishFragment;

	private FragmentManager fragmentManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (HomeActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_match, null);
		tabGroup = (MyRadioGroup) view.findViewById(R.id.parent_rg);
		doTab = (MyRadioButton) view.findViewById(R.id.match_do_rb);
		finishTab = (MyRadioButton) view.findViewById(R.id.match_finish_rb);
		leftButton = (ImageView) view.findViewById(R.id.iv_common_title_left_button);
		titleText = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
		viewPager = (ViewPager) view.findViewById(R.id.match_content_vp);
		// Child manager, so the tab fragments belong to this fragment rather than to the activity.
		fragmentManager = getChildFragmentManager();
		leftButton.setVisibility(View.GONE);
		titleText.setText("牵线");
		statusBar = view.findViewById(R.id.match_statue_title_view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Height comes from the top inset reported by HomeActivity's systemBarConfig, so the
			// title area starts below the status bar.
			statusBar.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusBar.setVisibility(View.VISIBLE);
		}
		pagerAdapter = new MatchPagerAdapter(fragmentManager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// With only two pages, a limit of 2 keeps both tab fragments alive while switching.
		viewPager.setOffscreenPageLimit(2);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.match_do_rb:
							viewPager.setCurrentItem(0);
							break;
						case R.id.match_finish_rb:
							viewPager.setCurrentItem(1);
							break;
						default:
							break;
						}
					}
				});
		return view;
	}

	final class MatchPagerAdapter extends FragmentPagerAdapter {
		public MatchPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// A position other than 0 or 1 would return null; getCount of 2 keeps the pager from
			// asking for one.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				// The null checks make repeated getItem calls for a position return the instance
				// stored in the public field.
				if (null == doFragment) {
					doFragment = new MatchDoFragment();
				}
				fragment = doFragment;
				break;
			case 1:
				if (null == finishFragment) {
					finishFragment = new MatchFinishFragment();
				}
				fragment = finishFragment;
				break;
			}
			return fragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Passes the page and its fractional offset so the tab group can follow the swipe.
		tabGroup.move(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Mirrors a swipe back to the tab bar; the tab listener then sets the same current
			// item again.
			doTab.setChecked(true);
			break;
		case 1:
			finishTab.setChecked(true);
			break;
		}
	}
}

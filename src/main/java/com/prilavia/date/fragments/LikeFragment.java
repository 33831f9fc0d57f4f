/*
 * Shows three liked-user pages in a swipe pager whose position is mirrored by a custom radio group
 * acting as tabs. While attached it observes the application-wide AlertSettings, copies its
 * both-love and like-me flags, and turns the matching radio badges on or off through a short
 * delayed post. When the view is built, the host activity's push tag picks the starting tab,
 * clears that tab's alert where it has one, and schedules a refresh of that page 500 ms later.
 * Pages are reused from the child fragment manager or created by the adapter, then held in fields
 * so every refresh reaches the instance being shown.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.state.AlertSettings;
import com.prilavia.date.view.MyRadioButton;
import com.prilavia.date.view.MyRadioGroup;

import java.util.Observable;
import java.util.Observer;

/**
 * 首页-喜欢页面.
 */
public class LikeFragment extends com.prilavia.date.BaseFragment implements
		ViewPager.OnPageChangeListener, Observer {
	private TextView titleView;
	private ImageView leftButton;
	private ImageView rightButton;
	ViewPager viewPager;
	private LikePagerAdapter pagerAdapter;
	private MyRadioGroup radioGroup;
	private MyRadioButton myLikeRadio;
	private MyRadioButton likeMeRadio;
	private MyRadioButton likeBothRadio;
	/**
	 * Index of the page the pager last reported as selected; only onPageSelected writes it.
	 */
	public int currentPage = 0;
	/**
	 * The page instances that the adapter hands to the pager. They are filled in onCreateView and
	 * then read by the delayed refresh runnables and the radio listener.
	 */
	public LikeMyLikeFragment myLikeFragment;
	public LikeMeFragment likeMeFragment;
	public LikeBothFragment likeBothFragment;

	/**
	 * The host is cast to HomeActivity, so attaching to any other activity throws
	 * ClassCastException. The flags taken here are the first snapshot, and the observer registered
	 * here is removed in onDetach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		homeActivity = (HomeActivity) activity;
		alertSettings = PrilaviaDateApplication.getInstance().alertSettings;
		bothLoveOpen = alertSettings.isBothLove();
		likeMeOpen = alertSettings.isLikeMe();
		alertSettings.addObserver(this);
	}

	private HomeActivity homeActivity;
	private FragmentManager childFragmentManager;
	private View statueTitleView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_like, null);

		radioGroup = (MyRadioGroup) view.findViewById(R.id.parent_rg);
		myLikeRadio = (MyRadioButton) view.findViewById(R.id.my_like_rb);
		likeMeRadio = (MyRadioButton) view.findViewById(R.id.like_me_rb);
		likeBothRadio = (MyRadioButton) view.findViewById(R.id.like_both_rb);
		titleView = (TextView) view.findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("喜欢");
		leftButton = (ImageView) view
				.findViewById(R.id.iv_common_title_left_button);
		leftButton.setVisibility(View.GONE);
		rightButton = (ImageView) view
				.findViewById(R.id.iv_common_title_right_button);
		rightButton.setVisibility(View.GONE);
		statueTitleView = view.findViewById(R.id.like_statue_title_view);
		// From KitKat on, the spacer view is sized to the system bar's top inset and made visible.
		// On older versions it is left as the layout defines it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			statueTitleView.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statueTitleView.setVisibility(View.VISIBLE);
		}
		childFragmentManager = getChildFragmentManager();
		// Push tag 203 opens the both-love tab (index 2) and 202 opens the like-me tab (index 1);
		// any other value opens index 0. The adapter reads initialTab, so this must run before
		// getItem.
		if (homeActivity.pushTag == 203) {
			initialTab = 2;
		} else if (homeActivity.pushTag == 202) {
			initialTab = 1;
		} else {
			initialTab = 0;
		}
		viewPager = (ViewPager) view.findViewById(R.id.fragment_content_vp);
		pagerAdapter = new LikePagerAdapter(childFragmentManager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// With three pages, a limit of 3 keeps every page alive, because no page is ever more than
		// two positions from the current one.
		viewPager.setOffscreenPageLimit(3);
		// Pages the child manager restored are taken first; calling getItem then creates any missing
		// page early and keeps them in the fields, so the delayed refreshData calls below reach the
		// same instances the pager shows. initialTab must be set first.
		myLikeFragment = (LikeMyLikeFragment) childFragmentManager.findFragmentByTag(pageTag(0));
		likeMeFragment = (LikeMeFragment) childFragmentManager.findFragmentByTag(pageTag(1));
		likeBothFragment = (LikeBothFragment) childFragmentManager.findFragmentByTag(pageTag(2));
		myLikeFragment = (LikeMyLikeFragment) pagerAdapter.getItem(0);
		likeMeFragment = (LikeMeFragment) pagerAdapter.getItem(1);
		likeBothFragment = (LikeBothFragment) pagerAdapter.getItem(2);
		// Only the 202 and 203 branches clear an alert in AlertSettings. Each branch posts its
		// refresh 500 ms after the view is built, not at once.
		if (homeActivity.pushTag == 203) {
			viewPager.setCurrentItem(2);
			likeBothRadio.setChecked(true);
			alertSettings.closeBothLove();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					likeBothFragment.refreshData();
				}
			}, 500);

		} else if (homeActivity.pushTag == 202) {
			viewPager.setCurrentItem(1);
			likeMeRadio.setChecked(true);
			alertSettings.closeLikeMe();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					likeMeFragment.refreshData();
				}
			}, 500);

		} else {
			viewPager.setCurrentItem(0);
			myLikeRadio.setChecked(true);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myLikeFragment.refreshData();
				}
			}, 500);
		}
		// Tapping a tab moves the pager. The like-me and both-love pages also reload while their
		// alert flag is set. This listener clears neither the flag nor the setting.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.my_like_rb:
							viewPager.setCurrentItem(0);
							break;
						case R.id.like_me_rb:
							viewPager.setCurrentItem(1);
							if(likeMeOpen){
								likeMeFragment.refreshData();
							}
							break;
						case R.id.like_both_rb:
							viewPager.setCurrentItem(2);
							if(bothLoveOpen){
								likeBothFragment.refreshData();
							}
							break;
						}
					}
				});
		return view;
	}

	/**
	 * ViewPager的适配器.
	 */
	final class LikePagerAdapter extends FragmentPagerAdapter {

		public LikePagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {
			return 3;
		}

		/**
		 * Creates each page once and reuses it on later calls. For the starting tab it clears that
		 * page's first-load flag, since onCreateView posts a refreshData call for that page
		 * instead.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (myLikeFragment == null) {
					myLikeFragment = new LikeMyLikeFragment();
					if (initialTab == 0) {
						myLikeFragment.needRefresh = false;
					}
				}
				fragment = myLikeFragment;
				break;
			case 1:
				if (likeMeFragment == null) {
					likeMeFragment = new LikeMeFragment();
					if (initialTab == 1) {
						likeMeFragment.firstShow = false;
					}
				}
				fragment = likeMeFragment;
				break;
			case 2:
				if (likeBothFragment == null) {
					likeBothFragment = new LikeBothFragment();
					if (initialTab == 2) {
						likeBothFragment.needsInitialRefresh = false;
					}
				}
				fragment = likeBothFragment;
				break;

			}
			return fragment;
		}
	}

	/**
	 * Rebuilds the tag FragmentPagerAdapter gives its pages. getItemId is not overridden, so it
	 * returns the position, and page 1 of a pager with id X is tagged "android:switcher:X:1".
	 */
	private String pageTag(int position) {
		return "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(position);
	}

	/**
	 * Used only for postDelayed. The handler is bound to the looper of the thread that constructs
	 * the fragment, so the posted badge and refresh work runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Local copies of AlertSettings.isBothLove and isLikeMe. They are set in onAttach and again in
	 * update, and decide both the badges and the reloads on tab taps.
	 */
	boolean bothLoveOpen;
	boolean likeMeOpen;

	private AlertSettings alertSettings;

	private int initialTab;

	/**
	 * Created once and reposted on each call. It reads the flags only when it runs, so it applies
	 * whatever values are current at that moment.
	 */
	private Runnable alertRunnable;

	/**
	 * Badge changes are posted with a 10 ms delay rather than made inline. This is also true when
	 * update triggers them.
	 */
	private void updateAlerts() {
		if (alertRunnable == null) {
			alertRunnable = new Runnable() {
				@Override
				public void run() {
					if (bothLoveOpen) {
						likeBothRadio.openAlert();
					} else {
						likeBothRadio.closeAlert();
					}
					if (likeMeOpen) {
						likeMeRadio.openAlert();
					} else {
						likeMeRadio.closeAlert();
					}

				}
			};
		}
		handler.postDelayed(alertRunnable, 10);
	}

	/**
	 * Matches the addObserver call in onAttach, so the detached fragment no longer receives update
	 * calls.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		alertSettings.deleteObserver(this);

	}

	/**
	 * Called when AlertSettings notifies its observers. It re-reads both flags, then hands the
	 * badge update to the handler.
	 */
	@Override
	public void update(Observable observable, Object data) {
		bothLoveOpen = alertSettings.isBothLove();
		likeMeOpen = alertSettings.isLikeMe();
		updateAlerts();
	}

	/**
	 * The flags read in onAttach are first shown here, since no badge is set while the view is
	 * being created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateAlerts();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Passes the fractional scroll through to the group. For example, halfway from tab 0 to tab 1
	 * gives move(0, 0.5f).
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		radioGroup.move(position, positionOffset);
	}

	/**
	 * Keeps the checked radio in step with swipes as well as with setCurrentItem calls.
	 */
	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		switch (position) {
		case 0:
			myLikeRadio.setChecked(true);
			break;
		case 1:
			likeMeRadio.setChecked(true);
			break;
		case 2:
			likeBothRadio.setChecked(true);
			break;
		}
	}
}

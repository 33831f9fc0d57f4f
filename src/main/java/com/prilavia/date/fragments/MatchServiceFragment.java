/*
 * Shows the match-service screen after asking the server for the user's service account.
 * onCreateView shows a progress dialog and sends a GET request. The response string is parsed on a
 * background thread and posted to the handler, which runs on the main thread. The handler records
 * the VIP flag and account type on the global user info. Account type 2 switches HomeActivity to
 * MatchFragment. Other types show either one QX web page under a title bar (flavor "date") or two
 * tabs holding the WP and QX pages. A failed request or a non-zero code shows the error layout,
 * whose text retries the load.
 */
package com.prilavia.date.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.AppConfig;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.R;
import com.prilavia.date.activity.HomeActivity;
import com.prilavia.date.been.ServiceAccount;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.MatchTabRadioButton;
import com.prilavia.date.view.MatchTabRadioGroup;

public class MatchServiceFragment extends BaseFragment implements MatchServiceQXFragment.TitleCallback{

	public static final String TAG = MatchServiceFragment.class.getSimpleName();

	private HomeActivity homeActivity;

	private View statusTitleView;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private MatchTabRadioGroup tabRadioGroup;
	private MatchTabRadioButton firstTabButton;
	private MatchTabRadioButton secondTabButton;
	private ViewPager viewPager;

	private FrameLayout errorLayout;
	private TextView errorLoadText;

	private MatchPagerAdapter pagerAdapter;
	private FragmentManager childFragmentManager;

	private MatchServiceWPFragment wpFragment;
	private MatchServiceQXFragment qxFragment;
	private PrilaviaProgressDialog.Builder progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast throws ClassCastException if this fragment is attached to any other activity.
		// The handler and adjustTitleBarHeight both depend on this field.
		homeActivity = (HomeActivity) activity;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_match_service, null);
		progressDialog=new PrilaviaProgressDialog.Builder(context);
		// Order matters: findViews fills the view fields that the following calls and the handler
		// use, and the child manager must be set before any response can reach the handler.
		findViews(rootView);

		adjustTitleBarHeight(rootView);

		initChildFragmentManager();

		bindRetryListener();

		loadServiceData();
		return rootView;
	}

	/**
	 * Each call, including every retry, sends a new request. The dialog is closed either by the
	 * handler after parsing or by the error listener.
	 */
	private void loadServiceData(){
		progressDialog.show();
		HttpRequestUtils.sendRequestByGet(ApiUrls.getServiceInfoApi, new HttpParams(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}
			public void handleResponse(final String strResult) {
				// Parsing runs off the main thread. The bean travels in msg.obj, so the handler
				// receives it on the thread its Looper belongs to.
				new Thread(){
					@SuppressLint("SimpleDateFormat")
					@Override
					public void run() {
						ServiceAccount bean= Utils.parserXQServiceBean(strResult);
						Message msg=new Message();
						msg.obj=bean;
						handler.sendMessage(msg);
					}
				}.start();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progressDialog.dismiss();
				errorLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Handler() with no Looper binds to the looper of the thread that creates the fragment, so the
	 * view updates below run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			ServiceAccount bean = (ServiceAccount) msg.obj;
			// Only a code of 0 applies the result; any other code shows the error layout.
			if (bean.getCode() == 0) {
				// Any non-zero account type counts as VIP. For example, 1 sets VIP and then shows
				// the pages below, while 2 sets VIP and leaves this screen for MatchFragment.
				if(bean.getAccountType()!=0){
					PrilaviaDateApplication.getUser_info().getResult().setVIP(true);
				}else{
					PrilaviaDateApplication.getUser_info().getResult().setVIP(false);
				}
				PrilaviaDateApplication.getUser_info().getResult().setAccountType(bean.getAccountType());
				if(bean.getAccountType()==2){
					homeActivity.setContent(MatchFragment.TAG);
				}else{
					errorLayout.setVisibility(View.INVISIBLE);
					if("date".equals(AppConfig.getAppFlavor())){
						//隐藏tab，显示标题
						tabRadioGroup.setVisibility(View.GONE);
						titleLayout.setVisibility(View.VISIBLE);
						//展示QX页面
						FragmentTransaction ft = childFragmentManager.beginTransaction();
						// Looking the fragment up by tag, and checking isAdded, keeps a repeated
						// successful load from adding a second copy. commitAllowingStateLoss lets
						// the commit go through even if the response arrives after state was
						// saved.
						qxFragment = (MatchServiceQXFragment) childFragmentManager.findFragmentByTag(MatchServiceQXFragment.TAG);
						if (null == qxFragment) {
							qxFragment = new MatchServiceQXFragment();
						}
						// Page titles flow back through onTitleChanged into titleText. In tab mode
						// no callback is set, and the title bar is hidden there.
						qxFragment.setCallback(MatchServiceFragment.this);
						if (!qxFragment.isAdded()) {
							ft.add(R.id.fragment_match_serice_con_fl, qxFragment,MatchServiceQXFragment.TAG);
						}
						ft.commitAllowingStateLoss();
					}else{
						//其他渠道显示tab页
						tabRadioGroup.setVisibility(View.VISIBLE);
						titleLayout.setVisibility(View.GONE);
						pagerAdapter = new MatchPagerAdapter(childFragmentManager);
						viewPager.setAdapter(pagerAdapter);
						viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

								// The indicator follows the drag fraction, so it slides between
								// the two tabs while the page moves.
								tabRadioGroup.setIndicatorPosition(position, positionOffset);
							}

							@Override
							public void onPageSelected(int position) {

								// This listener and the checked-change listener below mirror each
								// other, so swiping checks the matching tab and tapping a tab
								// moves the pager.
								switch (position) {
								case 0:
									firstTabButton.setChecked(true);
									break;
								case 1:
									secondTabButton.setChecked(true);
									break;
								}
							}

							@Override
							public void onPageScrollStateChanged(int state) {}
						});
						// With only two pages, both pages' views stay alive off-screen, so
						// switching tabs does not recreate them or reload their web views.
						viewPager.setOffscreenPageLimit(2);

						tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
								switch (checkedId) {
								case R.id.fragment_match_service_rb1:
									viewPager.setCurrentItem(0);
									break;
								case R.id.fragment_match_service_rb2:
									viewPager.setCurrentItem(1);
									break;
								}
							}
						});
					}
				}
			} else {
				errorLayout.setVisibility(View.VISIBLE);
			}
		}

	};

	private void bindRetryListener() {
		errorLoadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击重试时重新加载数据
				loadServiceData();
			}
		});
	}

	private void initChildFragmentManager() {
		childFragmentManager = getChildFragmentManager();
	}

	private void adjustTitleBarHeight(View rootView) {
		// On API 19 and above, the placeholder view is sized to the top system-bar inset reported
		// by the activity, so the content starts below the status bar. Below API 19 the view keeps
		// its layout settings.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			statusTitleView.getLayoutParams().height = homeActivity.systemBarConfig.getPixelInsetTop(false);
			statusTitleView.setVisibility(View.VISIBLE);
		}
	}

	private void findViews(View rootView) {
		statusTitleView = rootView.findViewById(R.id.fragment_match_service_statue_title_view);
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_match_service_title_rv);
		titleText = (TextView) rootView.findViewById(R.id.fragment_match_service_title_tv);
		tabRadioGroup = (MatchTabRadioGroup) rootView.findViewById(R.id.fragment_match_service_rg);
		firstTabButton = (MatchTabRadioButton) rootView.findViewById(R.id.fragment_match_service_rb1);
		secondTabButton = (MatchTabRadioButton) rootView.findViewById(R.id.fragment_match_service_rb2);
		viewPager = (ViewPager) rootView.findViewById(R.id.fragment_match_service_vp);

		errorLayout = (FrameLayout) rootView.findViewById(R.id.fragment_match_service_error_fl);
		errorLoadText = (TextView) rootView.findViewById(R.id.fragment_match_service_error_load_tv);


		// The title starts empty until the QX page reports its title after loading.
		titleText.setText("");
	}

	@Override
	public void onTitleChanged(String title) {

		titleText.setText(title);
	}

	/**
	 * getItem caches each page in the fragment's fields, so the same WP and QX instances are
	 * returned. Positions other than 0 and 1 yield null, but getCount keeps the pager at two
	 * pages.
	 */
	class MatchPagerAdapter extends FragmentPagerAdapter{

		public MatchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (null == wpFragment) {
					wpFragment = new MatchServiceWPFragment();
				}
				fragment = wpFragment;
				break;
			case 1:
				if (null == qxFragment) {
					qxFragment = new MatchServiceQXFragment();
				}
				fragment = qxFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}

/*
 * Shows the service-matching screen in one of two layouts, chosen by the app flavor. For the
 * "date" flavor it hides the pager and places a single MatchServiceQXFragment in the frame
 * container, registering this activity as its title callback so onTitleChanged can set the header
 * text. For any other flavor it hides the title text and the container and shows a two-tab radio
 * group tied to a ViewPager whose adapter serves a WP fragment and a QX fragment. The pager and
 * the radio group keep each other in step: page changes check the matching button and move the
 * indicator, and checked buttons select the matching page.
 */
package com.prilavia.date.wxapi;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilavia.date.AppConfig;
import com.prilavia.date.BaseFragment;
import com.prilavia.date.BaseFragmentActivity;
import com.prilavia.date.R;
import com.prilavia.date.fragments.MatchServiceQXFragment;
import com.prilavia.date.fragments.MatchServiceWPFragment;
import com.prilavia.date.view.MatchTabRadioButton;
import com.prilavia.date.view.MatchTabRadioGroup;

/**
 * 服务配对
 */
public class ServiceMatchWebService extends BaseFragmentActivity implements MatchServiceQXFragment.TitleCallback {

    private ImageView backIv;
    private TextView titleContentTv;

    private MatchTabRadioGroup tabRadioGroup;
    private MatchTabRadioButton tabRadioButton1;
    private MatchTabRadioButton tabRadioButton2;
    private ViewPager viewPager;
    private FrameLayout containerLayout;

    private TabPagerAdapter pagerAdapter;

    private MatchServiceWPFragment wpFragment;
    private MatchServiceQXFragment qxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_match_web);
        // findViews must run first, because setupContent and bindBackClick use the fields it
        // fills.
        findViews();
        setupContent();
        bindBackClick();
        initRootLayout(R.id.parent_my_ll);
    }

    private void setupContent() {
        if ("date".equals(AppConfig.getAppFlavor())) {
            viewPager.setVisibility(View.GONE);
            // After the activity is recreated, the fragment manager has already restored the
            // earlier fragment in the container; reusing it and only re-attaching the callback
            // avoids adding a second fragment on top of it.
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.service_match_web_contain_fl);
            if (restored instanceof MatchServiceQXFragment) {
                ((MatchServiceQXFragment) restored).setCallback(this);
                return;
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // This local shadows the qxFragment field, which stays untouched on this path.
            MatchServiceQXFragment qxFragment = new MatchServiceQXFragment();
            qxFragment.setCallback(this);
            fragmentTransaction.add(R.id.service_match_web_contain_fl, qxFragment);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost that the add may not survive a later restore.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            titleContentTv.setVisibility(View.GONE);
            tabRadioGroup.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.GONE);

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Passes the scroll fraction so the group can move its indicator during a
                    // swipe; position 0 with offset 0.5 means the swipe is halfway from page 0 to
                    // page 1.
                    tabRadioGroup.setIndicatorPosition(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the checked tab in step when the page changes by swiping rather than
                    // by tapping a tab.
                    switch (position) {
                        case 0:
                            tabRadioButton1.setChecked(true);
                            break;
                        case 1:
                            tabRadioButton2.setChecked(true);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // With only two pages, a limit of 2 keeps both pages alive, so switching tabs does not
            // rebuild either page.
            viewPager.setOffscreenPageLimit(2);
            tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // Each tab button id maps to a page index, matching the index order used by
                    // onPageSelected and getItem.
                    switch (checkedId) {
                        case R.id.service_match_web_rb1:
                            viewPager.setCurrentItem(0);
                            break;
                        case R.id.service_match_web_rb2:
                            viewPager.setCurrentItem(1);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Serves the two pages and keeps each fragment in an activity field, reusing it on later
     * calls. FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
     * position, so after recreation the restored fragments are used and these fields can stay
     * null.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position other than 0 or 1, which getCount keeps the pager from
            // asking for.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (wpFragment == null) {
                        wpFragment = new MatchServiceWPFragment();
                    }
                    fragment = wpFragment;
                    break;
                case 1:
                    if (qxFragment == null) {
                        qxFragment = new MatchServiceQXFragment();
                    }
                    fragment = qxFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and the two tab buttons.
            return 2;
        }
    }

    private void bindBackClick() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceMatchWebService.this.finish();
            }
        });
    }

    private void findViews() {
        backIv = (ImageView) findViewById(R.id.service_match_web_title_back_iv);
        titleContentTv = (TextView) findViewById(R.id.service_match_web_title_content_tv);
        tabRadioGroup = (MatchTabRadioGroup) findViewById(R.id.service_match_web_rg);
        tabRadioButton1 = (MatchTabRadioButton) findViewById(R.id.service_match_web_rb1);
        tabRadioButton2 = (MatchTabRadioButton) findViewById(R.id.service_match_web_rb2);
        viewPager = (ViewPager) findViewById(R.id.service_match_web_vp);
        containerLayout = (FrameLayout) findViewById(R.id.service_match_web_contain_fl);
    }

    /**
     * Called by the QX fragment through TitleCallback; only the date flavor registers this
     * activity, and that is also the only layout where the title text stays visible.
     */
    @Override
    public void onTitleChanged(String title) {
        titleContentTv.setText(title);
    }
}

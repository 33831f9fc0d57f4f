/*
 * Shows the application's shared record list as pages of a ViewPager, with previous and next
 * arrows and a title back button. onResume rebuilds the RecordPageAdapter from
 * PrilaviaDateApplication.getRecords_list() on each resume and jumps to
 * PrilaviaDateApplication.currentRecordIndex when one is set; onDestroy clears that index.
 * currentIndex mirrors the shown page: arrow clicks move it and call setCurrentItem, and
 * onPageSelected copies each newly selected page back and hides whichever arrow points past an
 * end. If building the pages throws, the user is sent to SplashActivity.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.RecordPageAdapter;

/**
 * 今日优选记录显示界面
 */
public class PriorityRecordsActivity extends BaseActivity implements
 ViewPager.OnPageChangeListener, View.OnClickListener {

	// ==============main top layout=====================================
	private TextView titleText;
	private RelativeLayout rootLayout;

	// ==============viewpager container layout=====================================
	private ViewPager viewPager;

	// ==============viewpager adapter layout=====================================
	private RecordPageAdapter pageAdapter;

	// ==============viewpager button container layout=====================================
	private ImageView previousButton, nextButton;

	/**
	 * Page index the arrows step from; onPageSelected overwrites it, so a swipe and a later arrow
	 * tap agree on the position.
	 */
	private int currentIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_previous: {

			// Steps back only when not on the first page, e.g. from page 2 to page 1; on page 0
			// the tap does nothing.
			if (currentIndex > 0) {

				currentIndex--;

				if (currentIndex - 1 < 0) {
					currentIndex = 0;
				}

				viewPager.setCurrentItem(currentIndex);

				pageAdapter.notifyDataSetChanged();

			}
		}
			break;
		case R.id.iv_btn_next: {
			// Steps forward only below the last index, e.g. with 4 records pages 0 to 2 advance
			// and page 3 stays put.
			if (currentIndex < PrilaviaDateApplication.getRecords_list().size() - 1) {

				currentIndex++;

				if (currentIndex + 1 > PrilaviaDateApplication.getRecords_list().size()) {
					currentIndex = PrilaviaDateApplication.getRecords_list().size();
				}

				// Changing the pager's item fires onPageSelected, which updates the arrows'
				// visibility for the new page.
				viewPager.setCurrentItem(currentIndex);
			}
		}
			break;
			
		//==================================title back msg oncillk==============================
		case R.id.iv_common_title_left_button:{
			finish();
		}
		break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_priority_record);


		titleText = (TextView) findViewById(R.id.tv_common_title_center_msg);

		titleText.setText("今日优选记录");

		rootLayout = (RelativeLayout) findViewById(R.id.rl_priority_records_root);

		viewPager = (ViewPager) findViewById(R.id.vv_guide);

		previousButton = (ImageView) findViewById(R.id.iv_btn_previous);
		nextButton = (ImageView) findViewById(R.id.iv_btn_next);


		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Without this listener, swiping would leave currentIndex and the arrows showing the old
		// page's state.
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Resetting currentRecordIndex to -1 means a later onResume won't jump to a page requested before this screen
	 * closed.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		
			PrilaviaDateApplication.currentRecordIndex = -1;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// Back is handled on key-up: finish and return true so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int indexPage) {

		currentIndex = indexPage;

		// Arrows follow the pager's item: page 0 hides previous, the last page hides next, and
		// middle pages show both. With one record, page 0 takes the first branch, so next stays
		// visible.
		if (viewPager.getCurrentItem() == 0) {

			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.VISIBLE);

		} else if (viewPager.getCurrentItem() == PrilaviaDateApplication.getRecords_list().size() - 1) {

			nextButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.VISIBLE);

		} else {
			if (nextButton.getVisibility() == View.INVISIBLE) {
				nextButton.setVisibility(View.VISIBLE);
			}

			if (previousButton.getVisibility() == View.INVISIBLE) {
				previousButton.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			// With an empty list no adapter is created here and the saved start page is not
			// applied.
			if (PrilaviaDateApplication.getRecords_list().size() > 0) {

				pageAdapter = new RecordPageAdapter(PrilaviaDateApplication.getRecords_list(), this);

				viewPager.setAdapter(pageAdapter);

				// currentRecordIndex is an optional start page, where -1 means none. It is applied only when it is
				// below the adapter's page count.
				if (PrilaviaDateApplication.currentRecordIndex != -1) {
					// For example with 5 pages, a saved index of 4 opens the last page and 5 is
					// ignored.
					if (PrilaviaDateApplication.currentRecordIndex < pageAdapter.getCount()) {
						viewPager.setCurrentItem(PrilaviaDateApplication.currentRecordIndex);
					}
				}

			}

		} catch (Exception e) {
			
			// Any exception while reading the list or building the pages restarts from
			// SplashActivity and closes this screen.
			startActivity(new Intent(this, SplashActivity.class));
			finish();

		}
	}

}

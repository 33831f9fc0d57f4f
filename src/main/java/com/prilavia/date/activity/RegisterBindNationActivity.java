/*
 * Collects a nationality choice during registration using a WheelView that works in two stages.
 * The wheel first shows the local placeholder array, whose first entry is blank. The first change
 * that lands on index 1 makes showNationList swap in the entity list read from the application's
 * config directory, and isConfirmed then stops any further swap. The bottom button logs the chosen
 * entity and opens RegisterBindChildrenActivity, the skip label opens it with no choice, and the
 * title back icon goes to RegisterBindHeightActivity.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Nationality;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindNationActivity extends StepBaseActivity implements
		View.OnClickListener {

	TextView bottomStepIntro;

	private TextView titleView;
	private WheelView nationWheel;
	private int visibleItems = 5;

	private OnWheelScrollListener scrollListener;

	private OnWheelChangedListener changeListener;

	int currentIndex = 0;

	/**
	 * Placeholder rows shown before confirmation; only reaching index 1 matters, because that
	 * triggers the swap to the real list.
	 */
	private String[] nationNames = { "    ", "汉族", "蒙古族", "回族", "藏族",
			"维吾尔族", "苗族" };

	@Override
	public void firstTouch() {
	}

	/**
	 * Finishes this screen and starts the height step, so the title back icon leads to that
	 * earlier registration screen rather than only closing this one.
	 */
	public void Finish() {
		finish();
		startActivity(new Intent(this, RegisterBindHeightActivity.class));
	}

	private TextView skipButton;
	private boolean hasSavedData = false;

	boolean isScrolling = false;
	boolean isUpdating = false;
	boolean isConfirmed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_nation_bind);
		// Must be assigned before showNationList runs, since that method dereferences this field,
		// which starts out null.
		nationality = PrilaviaDateApplication.getConfig_dirctory().getResult()
				.getNationality();

		skipButton = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipButton.setText("跳过");
		bottomStepIntro = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		bottomStepIntro.setText("  提交 ");

		titleView = (TextView) findViewById(R.id.tv_nation_title);

		nationWheel = (WheelView) findViewById(R.id.wv_nation);
		nationWheel.setVisibleItems(visibleItems);
		// With hasSavedData at its initial false, the placeholder branch runs here.
		if (!hasSavedData) {
			nationWheel.setAdapter(new ArrayWheelAdapter<String>(nationNames));
			nationWheel.setCurrentItem(0);
		} else {
			showNationList();
		}

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		skipButton.setOnClickListener(this);

		scrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

				isScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				isScrolling = false;
				isUpdating = true;

				isUpdating = false;

			}
		};
		// the first move away from the placeholder entry swaps in the real list
		changeListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				isUpdating = true;
				// After isConfirmed is set, the wheel holds entity rows, and moving it only
				// changes the selection that onClick reads.
				if (!isConfirmed) {
					currentIndex = wheel.getCurrentItem();
					// Example: scrolling from item 0 to item 1 calls showNationList, which resets
					// the wheel to item 0 of the real list and switches the step button to its
					// enabled background.
					if (currentIndex == 1) {
						showNationList();
						bottomStepIntro
								.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}
				}

				isUpdating = false;
			}
		};
		nationWheel.addChangingListener(changeListener);
		nationWheel.addScrollingListener(scrollListener);
	}

	private User_Nationality nationality = null;

	final void showNationList() {
		// With an empty list the placeholder adapter stays, but isConfirmed is still set, so the
		// size check in onClick is what stops submission.
		if (nationality.getList().size() > 0) {
			nationWheel
					.setAdapter(new EntityListWheelAdapter<BaseEntity>(
							nationality.getList()));
			nationWheel.setCurrentItem(0);
		}
		bottomStepIntro.setText("  继续  ");
		isConfirmed = true;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always consumed by returning true, so the default key handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!hasSavedData) {
				finish();
			}

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_common_bottom_step_button:
			// isFastDoubleClick debounces taps, so a quick double press cannot start the next
			// screen twice.
			if (!CommonMethod.isFastDoubleClick()) {
				if (isConfirmed && nationality.getList().size() > 0) {
					// getCurrentItem indexes straight into the list because the wheel's adapter
					// was built from this same list.
					String deatil = nationality.getList()
							.get(nationWheel.getCurrentItem()).getDetails();
					Logger.i(
							"RegisterBindDegreeActivity",
							"CODE IS"
									+ nationality.getList()
											.get(nationWheel.getCurrentItem())
											.getCode() + "DETAIL IS" + deatil);
					startActivity(new Intent(this,
							RegisterBindChildrenActivity.class));
					finish();
				}
			}
			break;
		case R.id.iv_common_title_back:
			Finish();
			break;
		case R.id.tv_common_bottom_step:
			startActivity(new Intent(this, RegisterBindChildrenActivity.class));
			finish();
			break;
		}

	}

}

/*
 * Asks for the parents' status during registration with the same two-stage wheel as the
 * nationality step. Here the real choices are five entries built in onCreate rather than read from
 * config. The wheel starts on the placeholder optionNames array. Moving it to index 1 calls
 * showParentsList, which installs the entity list and sets isConfirmed, so later moves only change
 * the selection. The bottom button logs the selected entity and opens
 * RegisterBindChildrenActivity, skip opens it with no choice, and the title back icon goes to
 * RegisterBindHeightActivity.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Parents;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindParentsConditionActivity extends StepBaseActivity implements
		View.OnClickListener {

	TextView bottomStepIntro;

	private TextView titleView;
	private WheelView parentsWheel;
	private int visibleItems = 3;

	private OnWheelScrollListener scrollListener;

	private OnWheelChangedListener changeListener;
	private TextView skipButton;
	boolean isScrolling = false;
	boolean isUpdating = false;
	boolean isConfirmed = false;
	private boolean hasSavedData = false;

	int currentIndex = 0;

	private String[] optionNames = { "    ", "汉族", "蒙古族", "回族", "藏族",
			"维吾尔族", "苗族" };

	@Override
	public void firstTouch() {
	}

	/**
	 * Finishes this screen and starts the height step; the title back icon is routed here.
	 */
	public void Finish() {
		finish();
		startActivity(new Intent(this, RegisterBindHeightActivity.class));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_parents_bind);
		// Adds to the per-instance list created by the field initializer; all five entries share
		// code 10, so only the details text tells them apart in the log.
		parents.getList().add(new BaseEntity(10, "父母健在"));
		parents.getList().add(new BaseEntity(10, "单亲家庭"));
		parents.getList().add(new BaseEntity(10, "父亲健在"));
		parents.getList().add(new BaseEntity(10, "母亲健在"));
		parents.getList().add(new BaseEntity(10, "父母均离世"));
		skipButton = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipButton.setText("跳过");
		bottomStepIntro = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		bottomStepIntro.setText("  提交 ");

		titleView = (TextView) findViewById(R.id.tv_parents_title);

		parentsWheel = (WheelView) findViewById(R.id.wv_parents);
		parentsWheel.setVisibleItems(visibleItems);
		parentsWheel.setTextsize(40);
		// hasSavedData is still false here, so the placeholder array is shown first and item 0 is
		// the blank entry.
		if (!hasSavedData) {
			parentsWheel.setAdapter(new ArrayWheelAdapter<String>(optionNames));
			parentsWheel.setCurrentItem(0);
		} else {
			showParentsList();
		}

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		skipButton.setOnClickListener(this);

		scrollListener = new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				isScrolling = true;
			}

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
				if (!isConfirmed) {
					currentIndex = wheel.getCurrentItem();
					// Example: moving the wheel from 0 to 1 calls showParentsList, which installs
					// the five entries with item 0 selected and enables the step button
					// background.
					if (currentIndex == 1) {
						showParentsList();
						bottomStepIntro
								.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}
				}

				isUpdating = false;
			}
		};
		parentsWheel.addChangingListener(changeListener);
		parentsWheel.addScrollingListener(scrollListener);
	}

	private User_Parents parents = new User_Parents();

	final void showParentsList() {
		// Every call to this method comes after onCreate has added the five entries, so this check
		// passes and the entity adapter is installed.
		if (parents.getList().size() > 0) {
			parentsWheel
					.setAdapter(new EntityListWheelAdapter<BaseEntity>(
							parents.getList()));
			parentsWheel.setCurrentItem(0);
		}

		bottomStepIntro.setText("  继续  ");
		isConfirmed = true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed by returning true in every case, so the default key handling never runs
		// for it.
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
			if (!CommonMethod.isFastDoubleClick()) {
				// Only isConfirmed is checked, and getCurrentItem indexes the five entries that
				// onCreate added, which back this wheel's adapter.
				if (isConfirmed) {
					String deatil = parents.getList()
							.get(parentsWheel.getCurrentItem()).getDetails();
					Logger.i(
							"RegisterBindDegreeActivity",
							"CODE IS"
									+ parents.getList()
											.get(parentsWheel.getCurrentItem())
											.getCode() + "DETAIL IS" + deatil);
					startActivity(new Intent(this,
							RegisterBindChildrenActivity.class));
					finish();
				}
			}
			break;
		case R.id.tv_common_bottom_step:
			startActivity(new Intent(this, RegisterBindChildrenActivity.class));
			finish();
			break;
		case R.id.iv_common_title_back:
			Finish();
			break;
		}

	}

}

/*
 * Shows a three-row wheel of cooking-skill choices, built in onCreate from three entries that all
 * have code 10. setupWheel installs that list and sets ready, and the Next button only works once
 * ready is true. Next and the Skip text both go on to RegisterBindChildrenActivity. The title back
 * button goes to RegisterBindHeightActivity, while the back key only closes this screen.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Cooking;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

/**
 * 基本信息， 做饭
 * 
 */
public class RegisterBindCookingActivity extends StepBaseActivity implements
		View.OnClickListener {

	private TextView stepView;
	private WheelView cookingWheel;
	TextView stepIntroView;
	private TextView titleView;
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changeListener;
	private int visibleItems = 3;
	int currentIndex = 0;
	private String[] options = { "    ", "汉族", "蒙古族", "回族", "藏族", "维吾尔族",
			"苗族" };
	@SuppressWarnings("unused")
	private boolean backBlocked = false;
	boolean scrolling = false;
	boolean changing = false;
	/**
	 * Set by setupWheel, which onCreate calls. It controls both the onChanged rebuild and the Next
	 * button.
	 */
	boolean ready = false;
	private User_Cooking cookingInfo = new User_Cooking();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_cooking_bind);
		// All three entries share code 10, so Next logs the same code whichever row is chosen.
		cookingInfo.getList().add(new BaseEntity(10, "色香味俱全"));
		cookingInfo.getList().add(new BaseEntity(10, "能做几样可口的小菜"));
		cookingInfo.getList().add(new BaseEntity(10, "不太会,大不愿意学习"));
		stepView = (TextView) findViewById(R.id.tv_common_bottom_step);
		stepView.setText("跳过");
		stepIntroView = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		stepIntroView.setText("  提交 ");
		titleView = (TextView) findViewById(R.id.tv_cooking_title);
		cookingWheel = (WheelView) findViewById(R.id.wv_cooking);
		cookingWheel.setVisibleItems(visibleItems);
		cookingWheel.setTextsize(40);
		// Must come after stepIntroView is found, because setupWheel writes its text.
		setupWheel();
		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
				this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		stepView.setOnClickListener(this);
		scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				changing = true;
				updateIntro();
				changing = false;
			}

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}
		};
		changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;
				if (!ready) {
					currentIndex = wheel.getCurrentItem();
					// Rebuilding the wheel here also resets it to item 0 and marks it ready.
					if (currentIndex == 1) {
						setupWheel();
						stepIntroView
								.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}
				}
				updateIntro();
				changing = false;
			}
		};
		cookingWheel.addChangingListener(changeListener);
		cookingWheel.addScrollingListener(scrollListener);
	}

	static void updateIntro() {
	}

	final void setupWheel() {
		if (cookingInfo.getList().size() > 0) {
			cookingWheel
					.setAdapter(new EntityListWheelAdapter<BaseEntity>(
							cookingInfo.getList()));
			cookingWheel.setCurrentItem(0);
		}
		// This replaces the text set in onCreate, so after onCreate the intro always shows this
		// text.
		stepIntroView.setText("  继续  ");
		ready = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_common_bottom_step_button) {
			// The chosen code and details are only logged. Nothing is saved before moving to the
			// children step.
			if (!(CommonMethod.isFastDoubleClick()) && ready) {
				String detail = cookingInfo.getList().get(
						cookingWheel.getCurrentItem()).getDetails();
				int code = cookingInfo.getList().get(
						cookingWheel.getCurrentItem()).getCode();
				Logger.i("RegisterBindDegreeActivity", "CODE IS" + code
						+ "DETAIL IS" + detail);
				Intent intent = new Intent(RegisterBindCookingActivity.this,
						RegisterBindChildrenActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (v.getId() == R.id.iv_common_title_back) {
			Finish();
		} else if (v.getId() == R.id.tv_common_bottom_step) {
			// Skip moves on without the ready check and without reading the wheel.
			startActivity(new Intent(RegisterBindCookingActivity.this,
					RegisterBindChildrenActivity.class));
			finish();
		}
	}

	public void Finish() {
		finish();
		startActivity(new Intent(
				RegisterBindCookingActivity.this, RegisterBindHeightActivity.class));
	}

	@Override
	public void firstTouch() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike Finish, the back key only closes this activity and does not start the height
			// step. The key is consumed either way.
			if (!backBlocked) {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

/*
 * Registration step where the user picks a car status on a WheelView. The wheel starts on the
 * fixed carOptions strings, whose row 0 is blank; the first change to a later row calls
 * loadCarList, which switches the wheel to the User_Car entries from the application's config
 * directory and sets carListLoaded. After that the bottom step button logs the chosen entry's code
 * and details and opens RegisterBindLinvingActivity, the skip text opens it at once, and the title
 * back button runs Finish, which opens RegisterBindHeightActivity instead.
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
import com.prilavia.date.been.user.User_Car;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindCarActivity extends StepBaseActivity implements View.OnClickListener {
private TextView skipButton;
TextView bottomStepIntro;
private WheelView carWheel;
private TextView carTitle;
private OnWheelScrollListener scrollListener;
private OnWheelChangedListener changeListener;
private int visibleItems = 3;
int selectedIndex = 0;
/**
 * Row 0 is blank so the wheel's starting position counts as no choice.
 */
private String[] carOptions = { "    ", "未购车", "已购车", "单位用车", "需要时购置" };
private boolean loadFromCar = false;
boolean scrolling = false;
boolean changing = false;
boolean carListLoaded = false;
private User_Car car = null;
/**
 * Swaps the adapter only when the car list has entries, but relabels the step button and sets
 * carListLoaded in every case, so with an empty list the wheel keeps showing carOptions while the
 * flag is already true.
 */
final void loadCarList() {
	if (this.car.getList().size() > 0) {
		this.carWheel.setAdapter(new EntityListWheelAdapter<BaseEntity>(
				this.car.getList()));
		this.carWheel.setCurrentItem(0);
	}
	this.bottomStepIntro.setText("  继续  ");
	this.carListLoaded = true;
}
public void Finish() {
	finish();
	startActivity(new Intent(this, RegisterBindHeightActivity.class));
}
@Override
public void firstTouch() {
}
@Override
public void onClick(View view) {
	switch (view.getId()) {
	case R.id.rl_common_bottom_step_button: {
		if (!CommonMethod.isFastDoubleClick()) {
			// Submit does nothing until the wheel has switched to a non-empty car list.
			if (carListLoaded && !this.car.getList().isEmpty()) {
				// The wheel's current item indexes the car list directly, which holds because
				// loadCarList built the adapter over that same list.
				String detail = this.car.getList()
						.get(this.carWheel.getCurrentItem()).getDetails();
				Logger.i(
						"RegisterBindDegreeActivity",
						"CODE IS"
								+ this.car.getList()
										.get(this.carWheel.getCurrentItem())
										.getCode() + "DETAIL IS" + detail);
				startActivity(new Intent(this, RegisterBindLinvingActivity.class));
				finish();
			}
		}
	}
		break;
	case R.id.tv_common_bottom_step: {
		startActivity(new Intent(this, RegisterBindLinvingActivity.class));
		finish();
	}
		break;
	case R.id.iv_common_title_back: {
		Finish();
	}
		break;
	}
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_guide_register_car_bind);
	this.car = PrilaviaDateApplication.getConfig_dirctory().getResult()
			.getCar();
	this.skipButton = (TextView) findViewById(R.id.tv_common_bottom_step);
	this.skipButton.setText("跳过");
	this.bottomStepIntro = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
	this.bottomStepIntro.setText("  提交 ");
	this.carTitle = (TextView) findViewById(R.id.tv_car_title);
	this.carWheel = (WheelView) findViewById(R.id.wv_car);
	this.carWheel.setVisibleItems(this.visibleItems);
	if (!loadFromCar) {
		this.carWheel.setAdapter(new ArrayWheelAdapter<String>(
				this.carOptions));
		this.carWheel.setCurrentItem(0);
	} else {
		loadCarList();
	}
	findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
			this);
	findViewById(R.id.iv_common_title_back).setOnClickListener(this);
	this.skipButton.setOnClickListener(this);
	// The scrolling and changing flags are written only by these listeners; onChanged sets
	// changing just around its own work.
	this.scrollListener = new OnWheelScrollListener() {
		@Override
		public final void onScrollingFinished(WheelView arg0) {
			RegisterBindCarActivity.this.scrolling = false;
			RegisterBindCarActivity.this.changing = true;
			RegisterBindCarActivity.this.changing = false;
		}
		@Override
		public final void onScrollingStarted(WheelView arg0) {
			RegisterBindCarActivity.this.scrolling = true;
		}
	};
	this.changeListener = new OnWheelChangedListener() {
		@Override
		public final void onChanged(WheelView wheel, int arg1, int arg2) {
			RegisterBindCarActivity.this.changing = true;
			if (!RegisterBindCarActivity.this.carListLoaded) {
				RegisterBindCarActivity.this.selectedIndex = wheel
						.getCurrentItem();
				// Any option past the blank row 0 loads the car list. Once carListLoaded is true,
				// later changes no longer swap adapters.
				if (RegisterBindCarActivity.this.selectedIndex > 0) {
					loadCarList();
					RegisterBindCarActivity.this.bottomStepIntro
							.setBackgroundResource(R.drawable.selector_btn_step_enable);
				}
			}
			RegisterBindCarActivity.this.changing = false;
		}
	};
	// Listeners are added after the initial setCurrentItem(0), so that call cannot trigger
	// loadCarList.
	this.carWheel.addChangingListener(this.changeListener);
	this.carWheel.addScrollingListener(this.scrollListener);
}
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// Back closes the screen only when loadFromCar is false, but the key is consumed either
		// way, so the default back handling does not run.
		if (!loadFromCar) {
			finish();
		}
		result = true;
	} else {
		result = super.onKeyUp(keyCode, event);
	}
	return result;
}
}

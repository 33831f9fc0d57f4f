/*
 * Shows a wheel of housing options during registration, starting on a local placeholder list that
 * is centered on a blank row. Scrolling onto placeholder row 1 or 3 calls showOptions, which swaps
 * in the housing list from the application config and sets ready. The ready flag is shared by the
 * change listener, showOptions and onClick. The step button reads the chosen entry only once ready
 * is set, then moves on to the marriage step. The skip label also goes to the marriage step, and
 * the title back button returns to the height step.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Housing;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindLinvingActivity extends StepBaseActivity implements View.OnClickListener{

	TextView submitText ;
	private WheelView livingWheel;
	private int visibleItems = 5;
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changeListener;
	private User_Housing housing;
	int currentIndex = 0;
	private TextView skipText;
	private TextView titleText;
	/**
	 * Placeholder rows shown before the config list. Index 2 is blank so the wheel can open with
	 * no real choice centered.
	 */
	private String[] options = {"与父母同住","租房","    ","已购房（有贷款）","已购房（无贷款）", "住单位房", "住亲朋家"};
	private boolean hasSaved = false;
	boolean scrolling = false;
	boolean changing = false;
	boolean ready = false;
	
	/**
	 * Replaces the placeholder with the config list and marks the step ready. With an empty list
	 * the placeholder adapter stays and the step is not ready.
	 */
	final void showOptions(int selected){
		if (housing.getList().size()>0) {
			livingWheel.setAdapter(new EntityListWheelAdapter<BaseEntity>(housing.getList()));
			livingWheel.setCurrentItem(selected);
			ready = true;
		}
		submitText.setText("  继续  ");
	}
	
	/**
	 * Reached from the title back button. It closes this step and opens the height step.
	 */
	public void Finish(){
		finish();
		Intent heightIntent = new Intent(this,RegisterBindHeightActivity.class);
		startActivity(heightIntent);
	}
	
	public void firstTouch(){
		
	}
	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.rl_common_bottom_step_button:
				// ready is only set by showOptions once the config list is shown, so the index read
				// below points into that list, not the placeholder array.
				if (CommonMethod.isFastDoubleClick() || !ready) {
					return;
				}
				// The wheel's current index is used directly as an index into the config list,
				// because showOptions has already swapped that list in.
				String value = housing.getList().get(livingWheel.getCurrentItem()).getDetails();
				
				Logger.i("RegisterBindDegreeActivity", "CODE IS"+housing.getList().get(livingWheel.getCurrentItem()).getCode()+"DETAIL IS"+value);
				Intent marriageActivity = new Intent(this,RegisterBindMarriageActivity.class);
				startActivity(marriageActivity);
				finish();
				break;
			case R.id.iv_common_title_back:
				Finish();
				break;
			case R.id.tv_common_bottom_step:
				startActivity(new Intent(this, RegisterBindMarriageActivity.class));
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_living_bind);
		housing =PrilaviaDateApplication.getConfig_dirctory().getResult().getHousing();
		skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipText.setText("跳过");
		submitText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		submitText.setText("  提交 ");
		titleText = (TextView) findViewById(R.id.tv_living_title);
		livingWheel = (WheelView) findViewById(R.id.wv_living);
		livingWheel.setVisibleItems(visibleItems);
		//适应分辨率
		if ((DeviceInfo.getInstances().getDensity() > 1.3)&&(DeviceInfo.getInstances().getDensity() < 2.0)) {
			livingWheel.setTextsize(30);
		}else if((DeviceInfo.getInstances().getDensity() >= 2.0)&&(DeviceInfo.getInstances().getDensity() < 3.0)){
			livingWheel.setTextsize(40);
		}else if((DeviceInfo.getInstances().getDensity()>= 3.0)){
			livingWheel.setTextsize(60);
		}
		if ( !hasSaved) {
			livingWheel.setAdapter(new ArrayWheelAdapter<String>(options));
			// The wheel opens on the blank row, so that a scroll to a neighbouring row fires
			// onChanged.
			livingWheel.setCurrentItem(2);
		}else {
			showOptions(0);
		}
		//各种加入监听器
		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		skipText.setOnClickListener(this);
		
		scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				changing = true;
				changing = false;
			}
		};
		
		changeListener = new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;
				if(!ready){
					currentIndex = wheel.getCurrentItem();
					// Only placeholder rows 3 and 1 trigger the swap, preselecting config item 2
					// or item 1. Reaching any other row leaves the placeholder in place and ready
					// false.
					if (currentIndex == 3) {//居住状况中，出现购房
						showOptions(2);
						submitText.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}else if (currentIndex == 1) {//租房
						showOptions(1);
						submitText.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}
				}
				changing = false;
			}
		};
		
		livingWheel.addChangingListener(changeListener);
		livingWheel.addScrollingListener(scrollListener);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// The back key is consumed whether or not hasSaved is set; finish runs only when hasSaved
		// is false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!hasSaved) {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}

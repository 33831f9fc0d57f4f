/*
 * Runs one registration step where the user picks how much they smoke on a wheel and moves on.
 * onCreate fills four smoking entries and calls showEntityList before registering any listener, so
 * the list is on the wheel from the start and listShown is already true. The bottom button reads
 * the entry under the wheel, logs it and opens the children step. Skip opens the same step, and
 * the title back button opens the height step.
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
import com.prilavia.date.been.user.User_Hobby_Smoke;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

/**
 * 抽烟情况
 */

public class RegisterBindSmokingActivity extends StepBaseActivity implements
		View.OnClickListener {
	TextView nextStepText;
	private TextView skipText, titleText;
	private WheelView wheelView;
	/* 变量定义 */
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changedListener;
	/**
	 * Three rows visible at once for a four-entry list, so at least one entry sits out of view.
	 */
	private int visibleItems = 3;
	int currentItem = 0;
	private String[] nationItems = { "    ", "汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族" };
	private boolean editMode = false;
	boolean scrolling = false;
	boolean changing = false;
	/**
	 * Set true by showEntityList during onCreate and never reset here, so the bottom button works
	 * from the first tap.
	 */
	boolean listShown = false;
	private User_Hobby_Smoke smoke = new User_Hobby_Smoke();

	/**
	 * Installs the smoking list on the wheel at row 0 when it has entries, then relabels the
	 * button and marks the list as shown.
	 */
	final void showEntityList() {
		if (smoke.getList().size() > 0) {
			wheelView.setAdapter(new EntityListWheelAdapter<BaseEntity>(smoke.getList()));
			wheelView.setCurrentItem(0);
		}
		nextStepText.setText("  继续  ");
		listShown = true;
	};
	/**
	 * Closes this screen and opens the height step for the title back button.
	 */
	public void Finish() {
		finish();
		startActivity(new Intent(this,RegisterBindHeightActivity.class));
	}

	@Override
	public void firstTouch() {
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_common_title_back:
			Finish();
			break;

		case R.id.tv_common_bottom_step:
			startActivity(new Intent(this, RegisterBindChildrenActivity.class));
			finish();
			break;

		case R.id.rl_common_bottom_step_button:
			// Returns early when CommonMethod reports a fast double click.
			if (CommonMethod.isFastDoubleClick())
				return;
			if (listShown) {
				// The row index matches the list index because the adapter wraps this same list;
				// for example, row 2 gives "社交时偶尔吸烟".
				BaseEntity be = smoke.getList().get(
						wheelView.getCurrentItem());
				String detail = be.getDetails();
				Logger.i("RegisterBindDegreeActivity","CODE IS"+be.getCode()+"DETAIL IS"+detail);
				Intent intent =new Intent(this,RegisterBindChildrenActivity.class);
				startActivity(intent);
				finish();
			} 
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_guide_register_smoking_bind);
		
		// Four entries in wheel order, all with code 10, so the detail text is what separates
		// them.
		smoke.getList().add(new BaseEntity(10,"不吸，很反感"));
		smoke.getList().add(new BaseEntity(10,"不吸，但不反感"));
		smoke.getList().add(new BaseEntity(10,"社交时偶尔吸烟"));
		smoke.getList().add(new BaseEntity(10,"烟不离手"));
		
		skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipText.setText("跳过");
		nextStepText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		// Overwritten with "  继续  " a few lines later by showEntityList.
		nextStepText.setText("  提交 ");
		titleText = (TextView) findViewById(R.id.tv_smoke_title);
		wheelView = (WheelView) findViewById(R.id.wv_smoking);
		wheelView.setVisibleItems(visibleItems);
		wheelView.setTextsize(40);
		// Called before the listeners are added, so setting row 0 here reaches neither listener.
		showEntityList();
		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
				this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		skipText.setOnClickListener(this);
		this.scrollListener = new OnWheelScrollListener() {
			@Override
			public final void onScrollingFinished(WheelView wheel) {
				RegisterBindSmokingActivity.this.scrolling = false;
				RegisterBindSmokingActivity.this.changing = true;
				RegisterBindSmokingActivity.this.changing = false;
			}

			@Override
			public final void onScrollingStarted(WheelView wheel) {
				RegisterBindSmokingActivity.this.scrolling = true;
			}
		};
		this.changedListener = new OnWheelChangedListener() {
			public final void onChanged(WheelView wheel,
					int oldValue, int newValue) {
				RegisterBindSmokingActivity.this.changing = true;
				// listShown is already true after onCreate, so this branch is skipped and
				// onChanged only toggles the changing flag.
				if (!listShown) {
					currentItem = wheel.getCurrentItem();
					if (RegisterBindSmokingActivity.this.currentItem == 1) {
						showEntityList();
						nextStepText.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}
				}
				RegisterBindSmokingActivity.this.changing = false;
			}
		};
		wheelView.addChangingListener(this.changedListener);
		wheelView.addScrollingListener(this.scrollListener);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Returning true consumes the back key, and the screen closes only
		// outside edit mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!editMode) {
				finish();
			}
			return flag;
		}
		// Any other key gets the default handling.
		flag = super.onKeyUp(keyCode, event);
		return flag;
	}

}

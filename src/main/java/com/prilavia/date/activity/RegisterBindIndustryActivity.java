/*
 * Shows a step with an industry wheel filled from a fixed local list of 27 entries built in
 * onCreate. loadIndustries sets the adapter, resets the wheel to the first entry and enables
 * continue, so continue works right after creation. Continue only logs the chosen entry and opens
 * the children step; skip opens the same step. The title back button goes to the height step, and
 * the hardware back key finishes the screen unless exitLocked is set.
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
import com.prilavia.date.been.user.User_Compty_Industry;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindIndustryActivity extends StepBaseActivity implements View.OnClickListener {

	TextView submitText;
	private TextView skipText, titleText;
	private WheelView industryWheel;
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changeListener;

	private int visibleItems = 5;

	int selectedIndex = 0;

	private boolean exitLocked = false;
	boolean scrolling = false;
	boolean changing = false;
	/**
	 * Set to true by loadIndustries, which onCreate already calls, so the change listener's reload
	 * branch only runs if this is false again.
	 */
	boolean nextEnabled = false; // the continue button should be initially
									// disabled

	private User_Compty_Industry industries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_register_industry_bind);

		// Entries are built locally rather than read from config, and several share the code 10.
		industries = new User_Compty_Industry();

		industries.getList().add(new BaseEntity(10, "计算机网路"));
		industries.getList().add(new BaseEntity(20, "科研教育"));
		industries.getList().add(new BaseEntity(30, "公关广告"));
		industries.getList().add(new BaseEntity(10, "传媒出版"));
		industries.getList().add(new BaseEntity(10, "营销市场策划"));
		industries.getList().add(new BaseEntity(10, "金融证券保险"));
		industries.getList().add(new BaseEntity(10, "房地产建筑业"));
		industries.getList().add(new BaseEntity(10, "装饰装黄"));
		industries.getList().add(new BaseEntity(10, "邮电通信"));
		industries.getList().add(new BaseEntity(10, "电子电器"));
		industries.getList().add(new BaseEntity(10, "美容形体"));
		industries.getList().add(new BaseEntity(10, "警察其他"));
		industries.getList().add(new BaseEntity(10, "食品业"));
		industries.getList().add(new BaseEntity(10, "消费品业"));
		industries.getList().add(new BaseEntity(10, "制药业"));
		industries.getList().add(new BaseEntity(10, "商业贸易"));
		industries.getList().add(new BaseEntity(10, "咨询业"));
		industries.getList().add(new BaseEntity(10, "汽车"));
		industries.getList().add(new BaseEntity(10, "航天"));
		industries.getList().add(new BaseEntity(10, "社会服务"));
		industries.getList().add(new BaseEntity(10, "旅游"));
		industries.getList().add(new BaseEntity(10, "餐饮"));
		industries.getList().add(new BaseEntity(10, "健康医疗"));
		industries.getList().add(new BaseEntity(10, "交通运输"));
		industries.getList().add(new BaseEntity(10, "文化娱乐体育"));
		industries.getList().add(new BaseEntity(10, "政府机关"));
		industries.getList().add(new BaseEntity(10, "法律司法"));

		skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipText.setText("跳过");
		
		submitText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		submitText.setText("  提交 ");
		titleText = (TextView) findViewById(R.id.tv_industry_title);

		industryWheel = (WheelView) findViewById(R.id.wv_industry);
		industryWheel.setVisibleItems(visibleItems);
		industryWheel.setTextsize(60);

		// Called after the wheel is found, since loadIndustries sets its adapter.
		loadIndustries();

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
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;

				// While disabled, reaching index 1 reloads the list, which jumps the wheel back to
				// index 0, and shows the enabled button background.
				if (!nextEnabled) {
					selectedIndex = wheel.getCurrentItem();
					if (selectedIndex == 1) {
						loadIndustries();
						submitText.setBackgroundResource(R.drawable.selector_btn_step_enable);

					}
				}

				changing = false;
			}
		};

		industryWheel.addChangingListener(changeListener);
		industryWheel.addScrollingListener(scrollListener);

	}

	/**
	 * Finishes this screen and opens the height step.
	 */
	public void Finish() {
		finish();
		startActivity(new Intent(RegisterBindIndustryActivity.this, RegisterBindHeightActivity.class));
	}

	final void loadIndustries() {
		// With an empty list the adapter is left unchanged, but continue is still enabled.
		if (industries.getList().size() > 0) {
			industryWheel.setAdapter(new EntityListWheelAdapter<BaseEntity>(industries.getList()));
			industryWheel.setCurrentItem(0);
		}

		submitText.setText("  继续  ");

		nextEnabled = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_common_bottom_step_button:
			if (!CommonMethod.isFastDoubleClick()) {
				if (!nextEnabled) {
					; // do nothing
				} else {

					// The entry at the wheel's current index is only logged; nothing is saved
					// before moving on.
					String value = industries.getList().get(industryWheel.getCurrentItem()).getDetails();

					Logger.i("RegisterBindDegreeActivity", "CODE IS" + industries.getList().get(industryWheel.getCurrentItem()).getCode() + "DETAIL IS" + value);

					startActivity(new Intent(this, RegisterBindChildrenActivity.class));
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

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed either way; exitLocked only stops the finish.
			if (!exitLocked)
				finish();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public void firstTouch() {
		
	}
}

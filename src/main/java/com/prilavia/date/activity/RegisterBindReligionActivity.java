/*
 * Runs one registration step where the user picks a religion on a wheel and moves on. onCreate
 * fills the religion list, shows the nationItems placeholder wheel while editMode is false, and
 * registers the wheel listeners. Turning the wheel to index 1 calls showEntityList, which swaps in
 * the religion list and sets listShown. The bottom button only proceeds once listShown is true,
 * reading the entry under the wheel and opening the children step. Skip opens the same step, and
 * the title back button opens the height step.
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
import com.prilavia.date.been.user.User_Religion;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

/**
 * 宗教信仰选择
 */

public class RegisterBindReligionActivity extends StepBaseActivity implements
		View.OnClickListener {
	TextView nextStepText;
	private TextView skipText, titleText;
	private WheelView wheelView;
	/* 变量定义 */
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changedListener;
	/**
	 * Number of rows the wheel displays at once, applied in onCreate.
	 */
	private int visibleItems = 5;
	int currentItem = 0;
	/**
	 * Placeholder rows shown before the religion list; index 1 is the row that triggers the swap
	 * in onChanged.
	 */
	private String[] nationItems = { "    ", "汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族" };
	private boolean editMode = false;
	boolean scrolling = false;
	boolean changing = false;
	/**
	 * Set only by showEntityList. Until it is true the bottom button does nothing and onChanged
	 * keeps checking for index 1.
	 */
	boolean listShown = false;
	private User_Religion religion = new User_Religion();

	/**
	 * Puts the religion list on the wheel at row 0 only when the list has entries, but relabels
	 * the button and sets listShown either way.
	 */
	final void showEntityList() {
		if (religion.getList().size() > 0) {
			wheelView.setAdapter(new EntityListWheelAdapter<BaseEntity>(religion.getList()));
			wheelView.setCurrentItem(0);
		}
		nextStepText.setText("  继续  ");
		listShown = true;
	};
	/**
	 * Closes this screen and opens the height step; the title back button calls it.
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
				// The wheel row maps straight to a list index because showEntityList built the
				// adapter from this same list; for example, row 3 gives "基督教".
				BaseEntity be = religion.getList().get(
						wheelView.getCurrentItem());
				String detail = be.getDetails();
				// Every entry carries code 10, so only the detail text tells the entries apart in
				// this log.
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
		this.setContentView(R.layout.activity_guide_register_religion_bind);
		
		// Twelve entries in the order the wheel shows them, all with code 10.
		religion.getList().add(new BaseEntity(10,"无神论"));
		religion.getList().add(new BaseEntity(10,"佛教"));
		religion.getList().add(new BaseEntity(10,"道教"));
		religion.getList().add(new BaseEntity(10,"基督教"));
		religion.getList().add(new BaseEntity(10,"天主教"));
		religion.getList().add(new BaseEntity(10,"信神但未定数"));
		religion.getList().add(new BaseEntity(10,"儒教"));
		religion.getList().add(new BaseEntity(10,"犹太教"));
		religion.getList().add(new BaseEntity(10,"回教"));
		religion.getList().add(new BaseEntity(10,"伊斯兰教"));
		religion.getList().add(new BaseEntity(10,"印度教"));
		religion.getList().add(new BaseEntity(10,"其他"));
		
		skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipText.setText("跳过");
		nextStepText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		nextStepText.setText("  提交 ");
		titleText = (TextView) findViewById(R.id.tv_religion_title);
		wheelView = (WheelView) findViewById(R.id.wv_religion);
		wheelView.setVisibleItems(visibleItems);
		wheelView.setTextsize(40);
		// editMode starts false and nothing in this class changes it, so the placeholder wheel is
		// shown first here.
		if (!editMode) {
			wheelView.setAdapter(new ArrayWheelAdapter<String>(nationItems));
			wheelView.setCurrentItem(0);
		} else {
			showEntityList();
		}
		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
				this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		skipText.setOnClickListener(this);
		this.scrollListener = new OnWheelScrollListener() {
			@Override
			public final void onScrollingFinished(WheelView wheel) {
				RegisterBindReligionActivity.this.scrolling = false;
				RegisterBindReligionActivity.this.changing = true;
				RegisterBindReligionActivity.this.changing = false;
			}

			@Override
			public final void onScrollingStarted(WheelView wheel) {
				RegisterBindReligionActivity.this.scrolling = true;
			}
		};
		this.changedListener = new OnWheelChangedListener() {
			public final void onChanged(WheelView wheel,
					int oldValue, int newValue) {
				RegisterBindReligionActivity.this.changing = true;
				if (!listShown) {
					// Only index 1 triggers the swap; any other row leaves the placeholder in
					// place. For example, scrolling from row 0 to row 1 shows the religion list
					// reset to row 0 and gives the button its enabled background.
					currentItem = wheel.getCurrentItem();
					if (RegisterBindReligionActivity.this.currentItem == 1) {
						showEntityList();
						nextStepText.setBackgroundResource(R.drawable.selector_btn_step_enable);
					}
				}
				RegisterBindReligionActivity.this.changing = false;
			}
		};
		wheelView.addChangingListener(this.changedListener);
		wheelView.addScrollingListener(this.scrollListener);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// The back key is consumed here and closes the screen only outside edit
		// mode.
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

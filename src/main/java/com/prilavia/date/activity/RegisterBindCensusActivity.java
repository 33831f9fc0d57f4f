/*
 * Registration step for choosing a province and city on two WheelViews fed by the application's
 * city directory. Each wheel begins on a short preview list, a blank row followed by up to five
 * names, and provinceUnset and cityUnset remain true until a listener sees a row past the blank
 * one and updateWheels switches that wheel to full directory data. The scroll-finished listeners
 * keep the wheels in step afterwards: a newly landed province refreshes the city wheel with its
 * city preview, with full city data, or, near the end of the directory, with blank placeholder
 * rows and isLastProvince set. Submit opens RegisterBindHomeActivity once both wheels are set or
 * isLastProvince holds; skip opens it directly, and both back paths open
 * RegisterBindHeightActivity.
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
import com.prilavia.date.adapter.CityWheelAdapter;
import com.prilavia.date.adapter.ListWheelAdapter;
import com.prilavia.date.adapter.ProvinenceWheelAdapter;
import com.prilavia.date.been.city.Date_CityDrictory;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RegisterBindCensusActivity extends StepBaseActivity implements View.OnClickListener {
private TextView skipButton;
TextView bottomStepIntro;
WheelView provinceWheel;
WheelView cityWheel;
Date_CityDrictory cityDirectory;
private int visibleItems = 5;
int provinceIndex = 0;
int cityIndex = 0;
private boolean restored = false;
boolean scrolling = false;
boolean changing = false;
/**
 * These flags start true while the wheels show preview lists; updateWheels clears one when it
 * swaps that wheel to directory data, and nothing in this class sets them true again.
 */
boolean provinceUnset = true;
boolean cityUnset = true;
boolean isLastProvince = false;
private List<String> provinceNames = new ArrayList<String>();
private List<String> cityNames = new ArrayList<String>();
String[] placeholderCities = { "    ", "    ", "    ", "    ",
		"    " };
/**
 * Builds a city preview for province index: a blank row, then the names of its first five cities,
 * stopping early at the first null name, e.g. names A, B, null give blank, A, B.
 */
final List<String> getCityNames(int index) {
	List<String> names = new ArrayList<String>();
	names.add("   ");
	for (int i = 0; i < 5; i++) {
		String cityName = this.cityDirectory.getResult().get(index)
				.getCities().get(i).getName();
		if (cityName != null) {
			names.add(cityName);
		} else {
			break;
		}
	}
	return names;
}
/**
 * Appends a blank row and then the names of the first five provinces, giving six rows; it does not
 * clear the list first, so it is run once from onCreate.
 */
private void loadProvinceNames() {
	this.provinceNames.add("   ");
	int j = 0;
	while (true) {
		if (j >= 5) {
			return;
		}
		this.provinceNames
				.add(this.cityDirectory.getResult().get(j).getName());
		j++;
	}
}
/**
 * simpleSet true rebuilds the city wheel from the cities of provinceIndex and selects subindex;
 * false puts the whole directory on the province wheel. Either way the matching index is stored
 * and that wheel's unset flag cleared, and once both are clear the step button gets its enabled
 * background. The city branch reads provinceIndex, so the province must be current before calling
 * it with true.
 */
final void updateWheels(boolean simpleSet, int subindex) {
	if (simpleSet) {
		this.cityWheel.setAdapter(new CityWheelAdapter(this.cityDirectory
						.getResult().get(this.provinceIndex).getCities()));
		this.cityWheel.setCurrentItem(subindex);
		this.cityIndex = subindex;
		this.cityUnset = false;
	} else {
		this.provinceWheel.setAdapter(new ProvinenceWheelAdapter(
				this.cityDirectory.getResult()));
		this.provinceWheel.setCurrentItem(subindex);
		this.provinceIndex = subindex;
		this.provinceUnset = false;
	}
	if (!this.provinceUnset && !this.cityUnset) {
		this.bottomStepIntro
				.setBackgroundResource(R.drawable.selector_btn_step_enable);
	}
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
			// Submit is ignored while either wheel still shows its preview, unless isLastProvince
			// allows a province-only choice.
			if ((this.provinceUnset || this.cityUnset)
					&& !this.isLastProvince) {
				return;
			}
			// A placeholder province has no real city row to read, so only its name is logged.
			if (this.isLastProvince) {
				Logger.i(
						"RegisterBindCensusActivity",
						"province is"
								+ this.cityDirectory
										.getResult()
										.get(this.provinceWheel
												.getCurrentItem()).getName());
			} else {
				// Both lookups index the directory by the wheels' current items, which is valid
				// because once both flags are clear updateWheels has put directory-backed adapters
				// on both wheels.
				Logger.i(
						"RegisterBindCensusActivity",
						"province is"
								+ this.cityDirectory
										.getResult()
										.get(this.provinceWheel
												.getCurrentItem())
										.getName()
								+ "city is"
								+ this.cityDirectory
										.getResult()
										.get(this.provinceWheel
												.getCurrentItem())
										.getCities()
										.get(this.cityWheel.getCurrentItem())
										.getName());
			}
			startActivity(new Intent(this, RegisterBindHomeActivity.class));
			finish();
		}
	}
		break;
	case R.id.iv_common_title_back: {
		if (!CommonMethod.isFastDoubleClick()) {
			Finish();
		}
	}
		break;
	// Skip moves on to RegisterBindHomeActivity without checking either wheel.
	case R.id.tv_common_bottom_step: {
		startActivity(new Intent(this, RegisterBindHomeActivity.class));
		finish();
	}
		break;
	}
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_guide_register_census_bind);
	this.cityDirectory = PrilaviaDateApplication.getCity_drictory();
	this.skipButton = (TextView) findViewById(R.id.tv_common_bottom_step);
	this.skipButton.setText("跳过");
	this.bottomStepIntro = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
	this.bottomStepIntro.setText("  提交  ");
	this.provinceWheel = (WheelView) findViewById(R.id.wv_province);
	// Text size follows screen density: above 1.3 and below 2.0 gives 20, from 2.0 below 3.0 gives
	// 36, 3.0 and over gives 46, and 1.3 or less keeps the wheel's default; e.g. density 2.0 gives
	// 36.
	if ((DeviceInfo.getInstances().getDensity() > 1.3)
			&& (DeviceInfo.getInstances().getDensity() < 2.0)) {
		this.provinceWheel.setTextsize(20);
	} else if ((DeviceInfo.getInstances().getDensity() >= 2.0)
			&& (DeviceInfo.getInstances().getDensity() < 3.0)) {
		this.provinceWheel.setTextsize(36);
	} else if (DeviceInfo.getInstances().getDensity() >= 3.0) {
		this.provinceWheel.setTextsize(46);
	}
	this.provinceWheel.setVisibleItems(this.visibleItems);
	this.cityWheel = (WheelView) findViewById(R.id.wv_city);
	if ((DeviceInfo.getInstances().getDensity() > 1.3)
			&& (DeviceInfo.getInstances().getDensity() < 2.0)) {
		this.cityWheel.setTextsize(20);
	} else if ((DeviceInfo.getInstances().getDensity() >= 2.0)
			&& (DeviceInfo.getInstances().getDensity() < 3.0)) {
		this.cityWheel.setTextsize(36);
	} else if (DeviceInfo.getInstances().getDensity() >= 3.0) {
		this.cityWheel.setTextsize(46);
	}
	this.cityWheel.setVisibleItems(this.visibleItems);
	this.cityWheel.setVisibility(View.VISIBLE);
	if ((DeviceInfo.getInstances().getDensity() > 1.3)
			&& (DeviceInfo.getInstances().getDensity() < 2.0)) {
		DeviceInfo.getInstances().getDensity();
	} else if ((DeviceInfo.getInstances().getDensity() >= 2.0)
			&& (DeviceInfo.getInstances().getDensity() < 3.0)) {
		DeviceInfo.getInstances().getDensity();
	} else if (DeviceInfo.getInstances().getDensity() >= 3.0) {
		DeviceInfo.getInstances().getDensity();
	}
	if ((DeviceInfo.getInstances().getDensity() > 1.3)
			&& (DeviceInfo.getInstances().getDensity() < 2.0)) {
		DeviceInfo.getInstances().getDensity();
	} else if ((DeviceInfo.getInstances().getDensity() >= 2.0)
			&& (DeviceInfo.getInstances().getDensity() < 3.0)) {
		DeviceInfo.getInstances().getDensity();
	} else if (DeviceInfo.getInstances().getDensity() >= 3.0) {
		DeviceInfo.getInstances().getDensity();
	}
	// restored starts false, so onCreate normally builds the preview lists; the other path puts
	// the full province list up straight away.
	if (!this.restored) {
		loadProvinceNames();
		this.provinceWheel.setAdapter(new ListWheelAdapter<String>(
				this.provinceNames));
		this.provinceWheel.setCurrentItem(0);
		// The city preview is province 0's first five cities, the province that row 1 of the
		// province preview shows.
		this.cityNames.add("   ");
		int k = 0;
		while (k < 5) {
			this.cityNames.add(this.cityDirectory.getResult().get(0).getCities()
							.get(k).getName());
			k++;
		}
		this.cityWheel.setAdapter(new ListWheelAdapter<String>(
				this.cityNames));
		this.cityWheel.setCurrentItem(0);
	} else {
		updateWheels(false, 0);
	}
	findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
			this);
	findViewById(R.id.iv_common_title_back).setOnClickListener(this);
	this.skipButton.setOnClickListener(this);
	this.provinceWheel
			.addChangingListener(new OnWheelChangedListener() {
				@Override
				public final void onChanged(WheelView arg0, int arg1, int arg2) {
					RegisterBindCensusActivity.this.changing = true;
					// Only the first move off the blank row matters here: it swaps in the full
					// province list at item 0, and later moves are handled by the scroll listener.
					if (RegisterBindCensusActivity.this.provinceUnset) {
						RegisterBindCensusActivity.this.provinceIndex = RegisterBindCensusActivity.this.provinceWheel
								.getCurrentItem();
						if (RegisterBindCensusActivity.this.provinceIndex > 0) {
							updateWheels(false, 0);
						}
					}
					RegisterBindCensusActivity.this.changing = false;
				}
			});
	this.cityWheel.addChangingListener(new OnWheelChangedListener() {
		@Override
		public final void onChanged(WheelView arg0, int arg1, int arg2) {
			RegisterBindCensusActivity.this.changing = true;
			// Likewise the first move off the city preview's blank row loads the full cities of
			// provinceIndex at item 0.
			if (RegisterBindCensusActivity.this.cityUnset) {
				RegisterBindCensusActivity.this.cityIndex =   RegisterBindCensusActivity.this.cityWheel
						.getCurrentItem();
				if (RegisterBindCensusActivity.this.cityIndex > 0) {
					updateWheels(true, 0);
				}
			}
			RegisterBindCensusActivity.this.changing = false;
		}
	});
	this.cityWheel
			.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public final void onScrollingFinished(WheelView arg0) {
					RegisterBindCensusActivity.this.scrolling = false;
					RegisterBindCensusActivity.this.changing = true;
					// City chosen but province still in preview: load the full province list at
					// item 0, which also sets provinceIndex to 0, then rebuild that province's
					// cities keeping the city wheel's position.
					if (RegisterBindCensusActivity.this.provinceUnset
							&& !RegisterBindCensusActivity.this.cityUnset) {
						updateWheels(false, 0);
						updateWheels(true,   RegisterBindCensusActivity.this.cityWheel
								.getCurrentItem());
					} else if (!RegisterBindCensusActivity.this.provinceUnset
							&& !RegisterBindCensusActivity.this.cityUnset) {
						// Both chosen: rebuild the cities of the current province and keep the row
						// the wheel landed on.
						updateWheels(true,   RegisterBindCensusActivity.this.cityWheel
								.getCurrentItem());
					}
					// Province chosen but city not yet: give the city wheel a preview of that
					// province's cities, or placeholder rows near the end of the directory.
					if (!RegisterBindCensusActivity.this.provinceUnset
							&& RegisterBindCensusActivity.this.cityUnset) {
						// The size minus 2 cutoff sends the last two provinces to the placeholder
						// branch, e.g. with 34 entries indices 32 and 33 set isLastProvince and
						// enable the step button at once.
						if (RegisterBindCensusActivity.this.provinceIndex < RegisterBindCensusActivity.this.cityDirectory
								.getResult().size() - 2) {
							RegisterBindCensusActivity.this.cityWheel.setAdapter(new ListWheelAdapter<String>(
											getCityNames(  RegisterBindCensusActivity.this.provinceIndex)));
							RegisterBindCensusActivity.this.isLastProvince = false;
							if (!RegisterBindCensusActivity.this.provinceUnset
									|| !RegisterBindCensusActivity.this.cityUnset) {
								// In this branch provinceUnset is false, so the button always gets
								// the disabled background here, undoing an enabled look left by a
								// placeholder province.
								RegisterBindCensusActivity.this.bottomStepIntro
										.setBackgroundResource(R.drawable.common_step_button_disable_bg);
							}
						} else {
							RegisterBindCensusActivity.this.cityWheel
									.setAdapter(new ArrayWheelAdapter<String>(placeholderCities));
							RegisterBindCensusActivity.this.isLastProvince = true;
							RegisterBindCensusActivity.this.bottomStepIntro
									.setBackgroundResource(R.drawable.selector_btn_step_enable);
						}
						// The city wheel goes back to its first row, the blank preview row or the
						// first placeholder.
						RegisterBindCensusActivity.this.cityWheel.setCurrentItem(0);
					}
					RegisterBindCensusActivity.this.changing = false;
				}
				@Override
				public final void onScrollingStarted(WheelView arg0) {
					RegisterBindCensusActivity.this.scrolling = true;
				}
			});
	this.provinceWheel
			.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public final void onScrollingFinished(WheelView arg0) {
					RegisterBindCensusActivity.this.scrolling = false;
					RegisterBindCensusActivity.this.changing = true;
					RegisterBindCensusActivity.this.provinceIndex =   RegisterBindCensusActivity.this.provinceWheel
							.getCurrentItem();
					// The province list is swapped in at item 0 and provinceIndex reset to 0
					// before that province's cities are loaded from the first entry.
					if (RegisterBindCensusActivity.this.provinceUnset
							&& !RegisterBindCensusActivity.this.cityUnset) {
						updateWheels(false, 0);
						RegisterBindCensusActivity.this.provinceIndex = 0;
						updateWheels(true, 0);
					} else if (!RegisterBindCensusActivity.this.provinceUnset
							&& !RegisterBindCensusActivity.this.cityUnset) {
						// With both chosen, the landed province keeps its row and its full city
						// list replaces the old one, starting at the first city.
						updateWheels(false,   RegisterBindCensusActivity.this.provinceIndex);
						updateWheels(true, 0);
					}
					// Same preview-or-placeholder step as in the city wheel's listener, driven by
					// the province just landed on.
					if (!RegisterBindCensusActivity.this.provinceUnset
							&& RegisterBindCensusActivity.this.cityUnset) {
						if (RegisterBindCensusActivity.this.provinceIndex < RegisterBindCensusActivity.this.cityDirectory
								.getResult().size() - 2) {
							RegisterBindCensusActivity.this.cityWheel.setAdapter(new ListWheelAdapter<String>(
											getCityNames(  RegisterBindCensusActivity.this.provinceIndex)));
							RegisterBindCensusActivity.this.isLastProvince = false;
							if (!RegisterBindCensusActivity.this.provinceUnset
									|| !RegisterBindCensusActivity.this.cityUnset) {
								RegisterBindCensusActivity.this.bottomStepIntro
										.setBackgroundResource(R.drawable.common_step_button_disable_bg);
							}
						} else {
							RegisterBindCensusActivity.this.cityWheel
									.setAdapter(new ArrayWheelAdapter<String>(placeholderCities));
							RegisterBindCensusActivity.this.isLastProvince = true;
							RegisterBindCensusActivity.this.bottomStepIntro
									.setBackgroundResource(R.drawable.selector_btn_step_enable);
						}
						RegisterBindCensusActivity.this.cityWheel.setCurrentItem(0);
					}
					RegisterBindCensusActivity.this.changing = false;
				}
				@Override
				public final void onScrollingStarted(WheelView arg0) {
					RegisterBindCensusActivity.this.scrolling = true;
				}
			});
}
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean result;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// The back key behaves like the title back button: Finish opens
		// RegisterBindHeightActivity, and the event is consumed.
		Finish();
		result = true;
	} else {
		result = super.onKeyUp(keyCode, event);
	}
	return result;
}
}

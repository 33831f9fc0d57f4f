/*
 * Runs the registration step where the user picks a home province and city on two WheelView
 * pickers and submits the matching directory code. onCreate either restores saved wheel positions
 * or shows short preview lists, and the provincePending and cityPending flags track which wheel
 * still shows a preview; setWheelSelection swaps in the full directory adapters and clears those
 * flags. Scroll-finished and touch handlers go through refreshCityWheel to keep the city list
 * matched to the province, while taps become row offsets via indexFromTouch and adjustWheel. The
 * continue button reads the code from the directory, and onCityPicked either returns it to the
 * confirmation page or saves it and posts it, with messageHandler opening the next step once the
 * server reports it saved.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.CityWheelAdapter;
import com.prilavia.date.adapter.ListWheelAdapter;
import com.prilavia.date.adapter.ProvinenceWheelAdapter;
import com.prilavia.date.been.city.Date_City;
import com.prilavia.date.been.city.Date_CityDrictory;
import com.prilavia.date.been.city.Date_provience;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 注册：选择家乡省份与城市
 */
public class RegisterBindHomeActivity extends StepBaseActivity implements View.OnClickListener {
	
	/**
	 * Rows each wheel shows; the preview lists take this many directory entries, and row 2 of the
	 * five is the centre row that scrollBy measures from.
	 */
	private int visibleItems = 5;
	private TextView stepText, stepIntroText;
	WheelView provinceWheel, cityWheel;
	/**
	 * Shared province list; once full adapters are installed, each wheel position indexes
	 * getResult() and that province's getCities() directly.
	 */
	private Date_CityDrictory cityDirectory;
	//进入来源标记，2为从资料确认页进入修改
	private int fromTag;
	
	/**
	 * className and selectedIndex are read only when fromTag is 2 and are passed back unchanged to
	 * the confirmation page.
	 */
	private String className; 
	int touchDownX = -1;
	
	private int selectedIndex;//原先选中的第N项
	int provinceIndex = 0, cityIndex = 0;
	/**
	 * While false, onCreate without a saved selection shows the preview lists rather than the full
	 * province adapter.
	 */
	private boolean useDefaultSelection = false;
	boolean scrolling = false;
	/**
	 * The pending flags stay true while a wheel holds the onCreate preview, whose blank first row
	 * shifts every position by one against the directory.
	 */
	boolean changing = false, provincePending = true, cityPending = true;
	/**
	 * Set when the chosen province has no city list to pick from; the continue button then submits
	 * the province's own code.
	 */
	private boolean lastProvinceSelected = false;
	private List<String> provinceNames = new ArrayList<String>(),
			cityNames = new ArrayList<String>();
	/**
	 * Five blank rows shown on the city wheel for such provinces.
	 */
	private String[] placeholders = { "    ", "    ", "    ", "    ", "    " };
	/**
	 * -1 means not yet measured; updateWheelMetrics fills these on the first touch.
	 */
	int provinceWheelHeight = -1, cityWheelHeight = -1, provinceWheelTop = -1,
			cityWheelTop = -1, touchDownY = -1;
	float provinceItemHeight = -1, cityItemHeight = -1;

	/**
	 * SAVED is the only code that leaves this page, opening the degree step. NOT_SAVED and NET_ERROR only log.
	 * PROFILE_REFUSED expects an Integer error code in msg.obj.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("RegisterBindHomeActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.SAVED:
				startActivity(new Intent(RegisterBindHomeActivity.this,
						RegisterBindDegreeActivity.class));
				finish();
				break;
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("RegisterBindHomeActivity", "FAILURE");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:
				// msg.obj is unboxed here, so a null or non-Integer object would throw.
				int errocode = (Integer) msg.obj;
				new RetErrorCodeHelper();
				Logger.e("response error", "get proving num error:"
						+ RetErrorCodeHelper.getMessage(errocode));
				break;
			}
		};
	};

	// 根据Y坐标计算点击的元素index
	private int indexFromTouch(int checkY, boolean isProvinceWheel) {
		// Divides the wheel-relative touch Y by the row height to get the visible row. An exact
		// boundary counts as the row above, and since the remainder is cast to int, anything under
		// one pixel past a boundary does too: with height 60.4, y=130 gives row 2 (remainder 9),
		// but y=121 gives 2 with remainder 0.2, cast to 0, so row 1. y=0 gives -1, which is
		// clamped to 0.
		int index = 0;
		if (isProvinceWheel) {
			// 检测Y方向位置
			index = (int) (checkY / provinceItemHeight);
			int remainder = (int) (checkY % provinceItemHeight);
			if (remainder == 0) {
				index = index - 1;
			}
		} else {
			index = (int) (checkY / cityItemHeight);
			int remainder = (int) (checkY % cityItemHeight);
			if (remainder == 0) {
				index = index - 1;
			}
		}
		Logger.d("checkClickIndex", index + "");
		return index >= 0 ? index : 0;
	}

	/**
	 * Second slot of getLocationOnScreen is the wheel's top edge in screen pixels.
	 */
	private static int getScreenY(WheelView wheel) {
		int[] pos = new int[2];
		wheel.getLocationOnScreen(pos);
		return pos[1];
	}

	/**
	 * City preview for one province: a blank leading row, then up to five names. Positions past
	 * the province's last city throw inside the try and keep the two-space placeholder, so a
	 * province with 2 cities gives blank, two names and three placeholders. With no cities, or a
	 * null name, cityName is null and the loop stops early.
	 */
	private List<String> getCityNames(int position) {
		List<String> data = new ArrayList<String>();
		data.add("   ");
		for (int i = 0; i < 5; i++) {
			Object cityName = null;
			if (cityDirectory.getResult().get(position).getCities().size() > 0) {
				cityName = "  ";
				try {
					cityName = cityDirectory.getResult().get(position).getCities().get(i)
							.getName();
				} catch (Exception e) {
				}
			}
			if (cityName != null) {
				data.add(cityName.toString());
			} else {
				break;
			}
		}
		return data;
	}

	/**
	 * Province preview: a blank row then the first visibleItems provinces, so the directory needs
	 * at least five; it appends to the field and runs once, from onCreate.
	 */
	private void loadProvinceNames() {
		provinceNames.add("   ");
		for (int i = 0; i < visibleItems; i++) {
			provinceNames
					.add(cityDirectory.getResult().get(i).getName());
		}
	}
 
	/**
	 * Row 2 is the centre of five, so a tap moves the selection by tappedRow - 2: from item 5, row
	 * 4 selects 7 and row 0 selects 3.
	 */
	private static void scrollBy(WheelView wheel, int tappedRow) {
		wheel.setCurrentItem(wheel.getCurrentItem() + tappedRow - 2);
	}

	/**
	 * When lastIndex is 0 (a single entry), taps
	 * never move the wheel.
	 */
	final void adjustWheel(WheelView wv, int tappedRow, boolean isProvinceWheel) {
		// Last valid position of the list this wheel shows: the provinces, or the cities of the
		// province currently centred.
		int lastIndex = 0;
		if (isProvinceWheel) {
			lastIndex = PrilaviaDateApplication.getCity_drictory().getResult()
					.size() - 1;
		} else {
			lastIndex = PrilaviaDateApplication.getCity_drictory().getResult()
					.get(provinceWheel.getCurrentItem()).getCities().size() - 1;
		}
		if(lastIndex != 0){
			// At item 0, rows 0 and 1 would give -2 and -1, so only rows 2 to 4 are applied.
			if (wv.getCurrentItem() == 0) {
				Logger.d("left", "current = 0");
				if (tappedRow != 0 && tappedRow != 1) {
					scrollBy(wv, tappedRow);
				}
				return;
			} else if (wv.getCurrentItem() == 1) {
				// At item 1, row 0 would give 1+0-2 = -1 and is dropped; other rows fall through
				// to scrollBy.
				if (tappedRow == 0) {
					return;
				}
			} else if (wv.getCurrentItem() == lastIndex) {
				// At the last item, rows 3 and 4 would give lastIndex+1 and lastIndex+2, so only
				// rows 0 to 2 move it.
				if(tappedRow == 3 || tappedRow == 4){
					return;
				}else{
					scrollBy(wv, tappedRow);
					return;
				}
			} else if (wv.getCurrentItem() == lastIndex - 1) {
				// At the second-to-last city, a tap on the bottom row is ignored, since
				// lastIndex-1+4-2 would land past the last item.
				if (tappedRow == 4) {
					return;
				}
			}
			// Middle items, and taps let through above, move by tappedRow - 2.
			scrollBy(wv, tappedRow);
		}
	}

	/**
	 * code is the directory code sent onward and value the name shown; on the edit path code must
	 * parse as an int.
	 */
	private void onCityPicked(String code, String value) {

		Logger.d("RegisterBindHomeActivity", value + "%%%" + code);

		// 跳转到修改页面
		if (fromTag == 2) {
			// Edit path: the choice is written into the in-memory user info, then the confirmation
			// page is reopened with Value, Code and the className and selected index it supplied.
			PrilaviaDateApplication.getUser_info().getResult()
					.setHometown(new BaseEntity(Integer.parseInt(code), value));
			Intent intent = new Intent(RegisterBindHomeActivity.this,
					PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", value);
			bundle.putString("Code", code + "");
			bundle.putInt("selected", selectedIndex);
			intent.putExtras(bundle);
			finish();
			startActivity(intent);
		} else {
			// Registration path: the code is stored, and the wheel positions as "province-city"
			// (for example "3-1"), which onCreate splits to restore both wheels later.
			DateUserPrefs.saveRegisterValue(
					DateUserPrefs.KEY_HOMETOWN, code);
			DateUserPrefs.saveUserRegisterValue(
					DateUserPrefs.KEY_HOMETOWN, provinceWheel
							.getCurrentItem() + "-" + cityWheel.getCurrentItem());
			Logger.d("RegisterBindHomeActivity", "save-->"+DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_HOMETOWN));
			HttpParams params = new HttpParams();
			params.put("homeTown", code + "");
			// The page stays open until the reply; only SAVED in messageHandler moves on.
			SettingsHttpUtils.UpdateUserInfo(this, params, messageHandler, false);
		}
	}

	/**
	 * Splits a measured wheel height into row heights; matches visibleItems.
	 */
	int itemDivisor = 5;

	/**
	 * provincePending and cityPending stay true while a wheel still shows the preview list from
	 * onCreate. setWheelSelection clears them once the full adapter is installed.
	 */
	private void refreshCityWheel(boolean isCityWheel) {

		// After the city wheel moves: if only the city list is full, the province wheel is also
		// swapped to its full list at 0, so the rebuilt city list belongs to province 0; if both
		// are full, the city list is rebuilt keeping its item.
		if (isCityWheel) {
			// 修改城市滚轮
			if (provincePending && !cityPending) {
				setWheelSelection(false, 0);
				setWheelSelection(true, cityWheel.getCurrentItem());
			} else if (!provincePending && !cityPending) {
				// 修改省份的时候，城市随变,只不过跟上条逻辑不同。
				setWheelSelection(true, cityWheel.getCurrentItem());
			}
		} else {
			// 修改城市滚轮的时当前选择项，而城市滚轮到了最顶端默认选择第一项
			provinceIndex = provinceWheel.getCurrentItem();
			// 当真正停留之后，可以获取城市。
			if (provincePending && !cityPending) {
				// Province moved while still a preview but the city list is full: preview rows are
				// offset by the blank row, so both wheels restart at province 0, city 0.
				setWheelSelection(false, 0);
				provinceIndex = 0;
				setWheelSelection(true, 0);
			} else if (!provincePending && !cityPending) {
				// Both full: the province keeps its new position and the city wheel is rebuilt for
				// it at item 0, so a city index from the previous province is not reused.
				setWheelSelection(false, provinceIndex);
				setWheelSelection(true, 0);
			}
		}

		// 如果省份变换了，在变换的基础上更新城市滚轮
		// 如果城市添加完毕
		if (!provincePending && cityPending) {

			// Runs only when the province list is full and the city wheel still shows a preview.
			// Provinces at size-2 or later get blank placeholders and can continue with the
			// province alone; others get a city preview with the button shown disabled. With 34
			// provinces, index 31 gets cities, 32 and 33 placeholders.
			if (provinceIndex < cityDirectory.getResult().size() - 2) {
				cityWheel.setAdapter(new ListWheelAdapter<String>(
						getCityNames(provinceIndex)));
				lastProvinceSelected = false;
				if (!provincePending || !cityPending) {
					stepIntroText
							.setBackgroundResource(R.drawable.common_step_button_disable_bg);
				}
			} else {
				cityWheel
						.setAdapter(new ArrayWheelAdapter<String>(placeholders));
				lastProvinceSelected = true;
				stepIntroText
						.setBackgroundResource(R.drawable.selector_btn_step_enable);
			}
			// Every adapter swap here restarts the city wheel at its first row.
			cityWheel.setCurrentItem(0);
		}
	}

	/**
	 * Replaces a wheel's preview with the full directory adapter at newSelectIndex and clears its
	 * pending flag. The city adapter reads provinceIndex, so the province must be set first; once
	 * both flags are clear the continue button gets its enabled background.
	 */
	private void setWheelSelection(boolean isCityWheel, int newSelectIndex) {
		// the newSelectIndex is user selected index(int)
		if (isCityWheel) {
			cityWheel
					.setAdapter(new CityWheelAdapter(cityDirectory.getResult()
							.get(provinceIndex).getCities()));
			cityWheel.setCurrentItem(newSelectIndex);
			cityIndex = newSelectIndex;
			cityPending = false;
		} else {
			provinceWheel.setAdapter(new ProvinenceWheelAdapter(cityDirectory
					.getResult()));
			provinceWheel.setCurrentItem(newSelectIndex);
			provinceIndex = newSelectIndex;

			provincePending = false;
		}

		if (!provincePending && !cityPending) {
			stepIntroText
					.setBackgroundResource(R.drawable.selector_btn_step_enable);
		}
	}

	/**
	 * City preview from the first province: a blank row then its first five cities, so that
	 * province needs at least five.
	 */
	private void loadCityNames() {
		cityNames.add("   ");
		for (int i = 0; i < visibleItems; i++) {
			cityNames.add(cityDirectory.getResult().get(0).getCities().get(i)
					.getName());
		}
	}

	/**
	 * -1 marks a value not measured yet. Measuring happens on the first touch, when the views are
	 * laid out. Item height is divided as floats, so 302/5 gives 60.4.
	 */
	private void updateWheelMetrics() {
		if (provinceWheelHeight == -1) {
			provinceWheelHeight = provinceWheel.getBottom()
					- provinceWheel.getTop();
		}
		if (cityWheelHeight == -1) {
			cityWheelHeight = cityWheel.getBottom() - cityWheel.getTop();
		}
		if (provinceWheelTop == -1) {
			provinceWheelTop = getScreenY(provinceWheel);
		}
		if (cityWheelTop == -1) {
			cityWheelTop = getScreenY(cityWheel);
		}
		if (provinceItemHeight == -1 && provinceWheelHeight != -1) {
			provinceItemHeight = (float) provinceWheelHeight / itemDivisor;
		}
		if (cityItemHeight == -1 && cityWheelHeight != -1) {
			cityItemHeight = (float) cityWheelHeight / itemDivisor;
		}
	}

	/**
	 * A down/up pair counts as a tap when the finger moved under 80 px across and less than one
	 * row vertically, using integer division (302/5 = 60 px); the release Y is then mapped to a
	 * row for adjustWheel. Taps wait until that wheel's height is measured.
	 */
	private void handleWheelTouch(MotionEvent event, boolean isProvinceWheel) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX(), y = (int) event.getY();
			int xGetDistance = Math.abs(x - touchDownX), yGetDistance = Math
					.abs(y - touchDownY);
			if (isProvinceWheel && provinceWheelHeight != -1) {
				if (xGetDistance < 80
						&& yGetDistance < provinceWheelHeight / itemDivisor) {
					Logger.d("checkEvent", "可以是click");
					int index = indexFromTouch(y, isProvinceWheel);
					// 通过检查Y坐标来获得点击的元素index
					adjustWheel(provinceWheel, index, true);
				}
			} else if (!isProvinceWheel && cityWheelHeight != -1) {
				if (xGetDistance < 80 && yGetDistance<cityWheelHeight/5) {
					Logger.d("checkEvent", "可以是click");
					int index = indexFromTouch(y, isProvinceWheel);
					// 通过检查Y坐标来获得点击的元素index
					adjustWheel(cityWheel, index, false);
				}
			}
			// Every release, tap or drag, re-syncs the wheels: a province touch refreshes as a
			// province change, a city touch as a city change.
			refreshCityWheel(isProvinceWheel ? false : true);
			touchDownX = 0;
			touchDownY = 0;
		}
	}

	/**
	 * 返回至设置页面
	 */
	public void Finish() {
		// Back navigation: the edit path reopens the confirmation page with null Value and Code,
		// otherwise the previous step, RegisterBindCityActivity, opens; this activity finishes
		// before the next starts.
		Intent intent = new Intent();
		if (fromTag == 2) {
			intent.setClass(RegisterBindHomeActivity.this,
					PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", null);
			bundle.putString("Code", null);
			bundle.putInt("selected", selectedIndex);
			intent.putExtras(bundle);
		} else {
			intent.setClass(RegisterBindHomeActivity.this,
					RegisterBindCityActivity.class);
		}
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed on key release and routed through Finish instead of the default
		// behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_hometown_bind);
		
		cityDirectory = PrilaviaDateApplication.getCity_drictory();
		// With no provinces loaded, CommonMethod.getConfigByRaw is called before any wheel reads
		// the directory.
		if (cityDirectory.getResult().size() <= 0) {
			CommonMethod.getConfigByRaw(getApplicationContext());
		}
		Intent intent = getIntent();
		// getExtras() returns null for an intent without extras; that exception, like any other
		// here, falls back to fromTag 0, the registration path.
		try {
			fromTag = intent.getExtras().getInt("fromTag", 0);
		} catch (Exception e) {
			fromTag = 0;
		}
		if (fromTag == 2) {
			className = intent.getExtras().getString("className");
			selectedIndex = intent.getExtras().getInt("selected");
		}
		// 初始化变量
		stepText = (TextView) findViewById(R.id.tv_common_bottom_step);
		// The edit path hides the step counter; registration shows step 5 of 12.
		if (fromTag == 2) {
			stepText.setVisibility(View.INVISIBLE);
		}else{
			stepText.setText("5/12");
		}
		stepIntroText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		stepIntroText.setText("  继续  ");

		provinceWheel = (WheelView) findViewById(R.id.wv_province);
		// Text size follows density: above 1.3 and below 2 gives 20, 2 up to 3 gives 36, 3 and
		// above 46; at 1.3 or below the wheel keeps its own size.
		if ((DeviceInfo.getInstances().getDensity() > 1.3)
				&& (DeviceInfo.getInstances().getDensity() < 2)) {
			// normal size screen
			provinceWheel.setTextsize(20);
		} else if ((DeviceInfo.getInstances().getDensity() >= 2)
				&& (DeviceInfo.getInstances().getDensity() < 3)) {
			// big screen
			provinceWheel.setTextsize(36);
		} else if ((DeviceInfo.getInstances().getDensity() >= 3)) {
			// huge screen
			provinceWheel.setTextsize(46);
		}
		provinceWheel.setVisibleItems(visibleItems);

		cityWheel = (WheelView) findViewById(R.id.wv_city);
		if ((DeviceInfo.getInstances().getDensity() > 1.3)
				&& (DeviceInfo.getInstances().getDensity() < 2)) {
			// normal size screen
			cityWheel.setTextsize(20);
		} else if ((DeviceInfo.getInstances().getDensity() >= 2)
				&& (DeviceInfo.getInstances().getDensity() < 3)) {
			// big screen
			cityWheel.setTextsize(36);
		} else if ((DeviceInfo.getInstances().getDensity() >= 3)) {
			// huge screen
			cityWheel.setTextsize(46);
		}
		cityWheel.setVisibility(visibleItems);
		cityWheel.setVisibility(View.VISIBLE);

		if ((DeviceInfo.getInstances().getDensity() > 1.3)
				&& (DeviceInfo.getInstances().getDensity() < 2)) {
			// normal size screen
			DeviceInfo.getInstances().getDensity();
		} else if ((DeviceInfo.getInstances().getDensity() >= 2)
				&& (DeviceInfo.getInstances().getDensity() < 3)) {
			// big screen
			DeviceInfo.getInstances().getDensity();
		} else if ((DeviceInfo.getInstances().getDensity() >= 3)) {
			// huge screen
			DeviceInfo.getInstances().getDensity();
		}
		if ((DeviceInfo.getInstances().getDensity() > 1.3)
				&& (DeviceInfo.getInstances().getDensity() < 2)) {
			// normal size screen
			DeviceInfo.getInstances().getDensity();
		} else if ((DeviceInfo.getInstances().getDensity() >= 2)
				&& (DeviceInfo.getInstances().getDensity() < 3)) {
			// big screen
			DeviceInfo.getInstances().getDensity();
		} else if ((DeviceInfo.getInstances().getDensity() >= 3)) {
			// huge screen
			DeviceInfo.getInstances().getDensity();
		}
		String savedSelection = DateUserPrefs
				.getUserRegisterValue(DateUserPrefs.KEY_HOMETOWN);
		Logger.d("RegisterBindHomeActivity", "-->>"+savedSelection);
		// "empty" means no earlier pick; otherwise both full adapters are restored, province first
		// so the city list belongs to it.
		if (!savedSelection.equals("empty")) {
			String[] savedIndexes = savedSelection.split("-");
			int savedProvince = Integer.parseInt(savedIndexes[0]);
			int savedCity = Integer.parseInt(savedIndexes[1]);
			 setWheelSelection(false, savedProvince);
			 setWheelSelection(true, savedCity);
		} else {
			if (!useDefaultSelection) {
				// No saved pick: both wheels start on their previews, so the continue button stays
				// inactive until each wheel has been moved.
				loadProvinceNames();
				provinceWheel.setAdapter(new ListWheelAdapter<String>(
						provinceNames));
				provinceWheel.setCurrentItem(0);
				loadCityNames();
				cityWheel.setAdapter(new ListWheelAdapter<String>(cityNames));
				cityWheel.setCurrentItem(0);
			} else {
				setWheelSelection(false, 0);
			}
		}

		// The continue container and the title back arrow both go to onClick.
		findViewById(R.id.rl_common_bottom_step_button)
				.setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		// 正在改变事件的监听
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			// While the province wheel shows its preview, any change off item 0 swaps in the full
			// list at item 0, so the first real selection starts from the top of the directory.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;
				if (provincePending) {
					// 当changing事件发生时，获取当前项
					provinceIndex = provinceWheel.getCurrentItem();
					if (provinceIndex > 0) {
						setWheelSelection(false, 0);
					}
				}
				changing = false;
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			// Same swap for the city wheel; its full list is built for the current provinceIndex.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;
				if (cityPending) {
					cityIndex = cityWheel.getCurrentItem();
					if (cityIndex > 0) {
						setWheelSelection(true, 0);
					}
				}
				changing = false;
			}
		});
		// 这里是监听事件用于试图滚动滚轮
		cityWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When a drag or fling settles, refreshCityWheel re-syncs the city list with the
				// province.
				scrolling = false;
				changing = true;
				refreshCityWheel(true);

				changing = false;

			}
		});

		provinceWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				changing = true;

				refreshCityWheel(false);

				changing = false;
			}
		});

		// 给滚轮的触摸事件加以判断，这里只判断点击事件并且不影响滚轮原有逻辑
		provinceWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch handling starts only once this wheel holds its full list; returning false
				// leaves the event to the WheelView so dragging still works.
				if (!provincePending) {
					updateWheelMetrics();
					handleWheelTouch(event, true);
				}
				return false;
			}
		});
		cityWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!cityPending) {
					updateWheelMetrics();
					handleWheelTouch(event, false);
				}
				return false;
			}
		});
		// On KitKat and later the status bar is translucent and tinted, and the root layout is
		// padded by the system bar insets so content stays clear of the status and navigation
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			RelativeLayout parent_rl = (RelativeLayout) this
					.findViewById(R.id.parent_rl);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));

			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();

			parent_rl.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(),
					config.getPixelInsetBottom());

		}

	}

	@Override
	public void firstTouch() {

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.rl_common_bottom_step_button:
			MobclickAgent.onEvent(this, "R_step7next");
			// A city adapter with no items means nothing to pick, so the province alone is
			// submitted.
			if (cityWheel.getAdapter().getItemsCount() <= 0) {
				// 选择的省份，没有城市列表页
				// 点击继续按钮
				lastProvinceSelected = true;
			}

			// A second tap too soon after the first is ignored, so one pick is not sent twice.
			if (!CommonMethod.isFastDoubleClick()) {
				// Parsed as (both lists full) || lastProvinceSelected: wheel positions index the
				// directory only with full adapters, while previews would be off by one.
				if (!provincePending && !cityPending || lastProvinceSelected) {
					if (lastProvinceSelected) {
						Logger.i(
								"RegisterBindHomeActivity",
								"province is"
										+ cityDirectory
												.getResult()
												.get(provinceWheel
														.getCurrentItem())
												.getName());
						// Province-only pick: the province's name and code are submitted.
						String provinceValue = cityDirectory.getResult()
								.get(provinceWheel.getCurrentItem()).getName();
						String provinceCode = String.valueOf(cityDirectory
								.getResult().get(provinceWheel.getCurrentItem())
								.getCityCode());
						// 选择的省份，没有城市列表页
						onCityPicked(provinceCode, provinceValue);
					} else {
						Logger.i(
								"RegisterBindHomeActivity",
								"province is"
										+ cityDirectory
												.getResult()
												.get(provinceWheel
														.getCurrentItem())
												.getName()
										+ "city is"
										+ cityDirectory
												.getResult()
												.get(provinceWheel
														.getCurrentItem())
												.getCities()
												.get(cityWheel
														.getCurrentItem())
												.getName());
						// The code always comes from the selected city entry.
						String cityCode = String.valueOf(cityDirectory
								.getResult().get(provinceWheel.getCurrentItem())
								.getCities().get(cityWheel.getCurrentItem())
								.getCityCode());
						String cityValue = cityDirectory.getResult()
								.get(provinceWheel.getCurrentItem()).getCities()
								.get(cityWheel.getCurrentItem()).getName();
						String provinceCode = String
								.valueOf(cityDirectory.getResult()
										.get(provinceWheel.getCurrentItem())
										.getCityCode());
						// For these seven province codes the province's name is shown with the
						// city's code; other provinces use the city's name.
						if (provinceCode.equals("8611") || provinceCode.equals("8650")
								|| provinceCode.equals("8612") || provinceCode.equals("8631")
								|| provinceCode.equals("8682") || provinceCode.equals("8681")
								|| provinceCode.equals("8671")) {
							onCityPicked(
									cityCode,
									cityDirectory.getResult()
											.get(provinceWheel
													.getCurrentItem()).getName());
						} else {
							// 选择了城市
							onCityPicked(cityCode, cityValue);
						}

					}
				}
			}

			break;
		case R.id.iv_common_title_back:
			Finish();
			break;
		}
	}
}

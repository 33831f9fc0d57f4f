/*
 * Lets a user pick a province and then a city on two WheelViews, during registration or while
 * editing a profile, and submits the chosen city code. Each wheel starts on a short preview list
 * whose first row is blank. The first real change on a wheel calls setWheelSelection, which swaps
 * in the full list from cityDirectory and clears that wheel's pending flag. Scroll-finish and tap
 * handlers feed into updateWheels, which keeps the city wheel in step with the province wheel and
 * sets provinceOnly for provinces submitted without a city. The next button reads both wheels'
 * current items and hands a code and name to onCitySelected, which either returns to the profile
 * confirm screen or saves to preferences and sends an HTTP update whose result arrives in
 * messageHandler.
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
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.CityWheelAdapter;
import com.prilavia.date.adapter.ListWheelAdapter;
import com.prilavia.date.adapter.ProvinenceWheelAdapter;
import com.prilavia.date.been.city.Date_CityDrictory;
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
 * 注册页面 绑定居住地
 * 
 */
public class RegisterBindCityActivity extends StepBaseActivity implements
		View.OnClickListener {

	/**
	 * Both wheels are looked up in onResume, so they are null before the first resume.
	 */
	WheelView provinceWheel;
	WheelView cityWheel;
/**
 * Directory shared with the application object: getResult() lists provinces, each with a name, a
 * city code and its own list of cities.
 */
private 	Date_CityDrictory cityDirectory;
	private int visibleItems = 5;
	private TextView stepIntroText, stepText;
	/**
	 * provinceIndex selects the city list that setWheelSelection(true, ...) loads, so it must be
	 * set before the city wheel is rebuilt.
	 */
	int provinceIndex = 0, cityIndex = 0;
	private boolean useSavedSelection = false;
	boolean isScrolling = false;
	boolean isChanging = false;
	/**
	 * Each pending flag stays true while its wheel still shows the preview list and is cleared
	 * only by setWheelSelection; the next button acts only once both are false, or when
	 * provinceOnly is set.
	 */
	boolean provinceSelectionPending = true;
	boolean citySelectionPending = true;
	/**
	 * Set when the chosen province is submitted with its own code and name instead of a city's.
	 */
	private boolean provinceOnly = false;
	/**
	 * Preview lists: a blank row followed by the first five provinces, and a blank row followed by
	 * the first five cities of the first province.
	 */
	private List<String> provinceNames = new ArrayList<String>();
	private List<String> cityNames = new ArrayList<String>();
	/**
	 * Five blank rows, one per visible row, shown on the city wheel for provinces that get no city
	 * list.
	 */
	private String[] placeholderItems = new String[] { "    ", "    ", "    ",
			"    ", "    " };
	/**
	 * 2 means the page returns to PrilaviaUserConfirmActivity when done; any other value runs the
	 * registration flow.
	 */
	private int fromTag;
	/**
	 * Both values arrive in the extras when fromTag is 2 and are handed back unchanged to
	 * PrilaviaUserConfirmActivity.
	 */
	private String className;
	private int selectedIndex = 0;

	/**
	 * Wheel geometry, measured lazily on the first handled touch because views have no size before
	 * layout; -1 marks a value not measured yet.
	 */
	int provinceWheelHeight = -1;
	int cityWheelHeight = -1;
	int provinceWheelY = -1;
	int cityWheelY = -1;
	int touchDownX = -1;
	int touchDownY = -1;
	float provinceItemHeight = -1;
	float cityItemHeight = -1;
	/**
	 * Rows per wheel page; a tapped row index runs from 0 to 4, with the centre row at 2.
	 */
	int itemsPerPage = 5;

	/**
	 * Left empty; tap handling lives in the two wheel touch listeners.
	 */
	@Override
	public void firstTouch() {

	}

	/**
	 * 计算点击wheel产生的滚动次数
	 * 
	 * @param y
	 *            手指y轴触摸点
	 * @param isProvince
	 *            true为省份，false为城市
	 * @return int: 滚动次数
	 */
	private int indexFromPosition(int y, boolean isProvince) {
		// 使用int强制tranform类型
		int index = -1;
		// Divides the view-local y by the row height, and a y landing exactly on a row boundary is
		// counted in the row above. With 60 px rows, y = 130 gives row 2, y = 120 gives 2 minus 1
		// = 1, and y = 0 gives -1.
		if (isProvince) {
			index = (int) (y / provinceItemHeight);
			if (((int) (y % provinceItemHeight)) == 0) {
				index--;
			}
		} else {
			index = (int) (y / cityItemHeight);
			if (((int) (y % cityItemHeight)) == 0) {
				index--;
			}
		}
		Logger.d("checkClickIndex", index + "");
		// Negative results, from a touch at the top edge or above the view, are raised to row 0.
		if (index < 0) {
			index = 0;
		}
		return index;
	}

	/**
	 * 省份listener
	 */
	OnWheelChangedListener provinceListener = new OnWheelChangedListener() {
		// While the province wheel still shows the preview list, moving it to any row past the
		// blank one swaps in the full province list at index 0 and marks the province as chosen;
		// once the flag is cleared, later changes do nothing here.
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			isChanging = true;
			if (provinceSelectionPending) {
				provinceIndex = provinceWheel.getCurrentItem();

				if (provinceIndex > 0) {
					setWheelSelection(false, 0);
				}
			}
			isChanging = false;
		}
	};

	/**
	 * 城市listener
	 */
	OnWheelChangedListener cityListener = new OnWheelChangedListener() {
		// Same step for the city wheel: the first move off the blank row loads the full city list
		// of provinceIndex at index 0.
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			isChanging = true;
			if (citySelectionPending) {
				cityIndex = cityWheel.getCurrentItem();

				if (cityIndex > 0) {
					setWheelSelection(true, 0);
				}
			}
			isChanging = false;
		}
	};
	/**
	 * 城市定位listener
	 */
	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			isScrolling = true;
		}

		// When a drag or fling on the city wheel stops, updateWheels(true) rebuilds the city list
		// for the current province and keeps the row the wheel stopped on, once the city list is
		// loaded.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			isScrolling = false;
			isChanging = true;
			updateWheels(true);
			isChanging = false;
		}
	};
	/**
	 * 省份定位listener
	 */
	OnWheelScrollListener provinceScrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {
			isScrolling = true;
		}

		// Once the province list is loaded, updateWheels(false) moves the city wheel back to row 0
		// of the list for the newly centred province.
		@Override
		public void onScrollingFinished(WheelView wheel) {
			isScrolling = false;
			isChanging = true;
			updateWheels(false);
			isChanging = false;
		}
	};
	/**
	 * Built while the activity is constructed on the main thread, so its callbacks run there and
	 * may start activities.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// SAVED is success and opens the next registration page. PROFILE_REFUSED expects msg.obj to be an
			// Integer error code.
			case SettingsHttpUtils.SAVED:
				startActivity(new Intent(RegisterBindCityActivity.this,
						RegisterBindHomeActivity.class));
				finish();
				break;
			// Failures are only logged, so the page stays open and the next button can be tapped
			// again.
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("RegisterBindCityActivity", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("RegisterBindCityActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:
				int errorCode = (Integer) msg.obj;
				RetErrorCodeHelper retErrorCodeHelper = new RetErrorCodeHelper();
				Logger.e("response error",
						"get proving num error:"
								+ retErrorCodeHelper.getMessage(errorCode));
				break;
			}
		}
	};

	/**
	 * 获取指定WHEel视图左上角的y轴坐标
	 * 
	 * @param wheel
	 * @return int y轴像素坐标
	 */
	private static int getWheelScreenY(WheelView wheel) {
		// getLocationOnScreen fills x and then y; only the y is kept.
		int[] location = new int[2];
		wheel.getLocationOnScreen(location);
		return location[1];
	}

	/**
	 * 根据省份，找到对应的城市列表
	 * 
	 * @param provinceIndex
	 *            省份的index
	 * @return
	 */
	private List<String> getCityNames(int provinceIndex) {
		// Always starts with a blank row, then up to five city names of the province. When the
		// province has fewer than five cities, the failing get is caught and the row keeps two
		// spaces, so three cities give blank, c0, c1, c2, two spaces, two spaces. An empty city
		// list returns just the blank row; a null name ends the list early.
		String name;
		List<String> nameList = new ArrayList<String>();
		nameList.add("   ");
		for (int i = 0; i < 5; i++) {
			name = null;
			if (cityDirectory.getResult().get(provinceIndex)
					.getCities().size() > 0) {
				name = "  ";
				try {
					name = cityDirectory
							.getResult().get(provinceIndex).getCities().get(i)
							.getName();
				} catch (Exception e) {
				}

			} else {
				break;
			}
			if (name != null) {
				nameList.add(name);
			} else {

				break;
			}

		}
		return nameList;
	}

	/**
	 * 填充省份的name列表
	 */
	private void fillProvinceNames() {
		// Rebuilt from scratch on each call, so repeated resumes do not grow the list; the
		// directory needs at least five provinces.
		provinceNames.clear();
		provinceNames.add("   ");
		for (int i = 0; i < 5; i++) {
			provinceNames.add(cityDirectory.getResult().get(i).getName());
			Logger.i(
					"RegisterBindCityActivity",
					cityDirectory.getResult().get(i)
							.getName());
		}
	}

	/**
	 * wheel滚动
	 * 
	 * @param wheel
	 * @param index
	 */
	private static void scrollByOffset(WheelView wheel, int index) {
		// The centre of the five visible rows is row 2, so a tapped row moves the wheel by its
		// distance from the centre: on item 5, tapping row 4 moves to 7 and tapping row 0 moves to
		// 3.
		wheel.setCurrentItem(wheel.getCurrentItem() + index - 2);
	}

	/**
	 * 根据下标，定位wheel
	 * 
	 * @param wheel
	 * @param offset
	 * @param isProvince
	 *            true为省份，false为城市
	 */
	final void handleWheelScroll(WheelView wheel, int offset, boolean isProvince) {
		// lastIndex is the last valid index of the list being scrolled. With a single entry there
		// is nowhere to move, so taps are ignored.
		int lastIndex = 0;
		// lastIndex comes from the province list, or from the city list of the province the
		// province wheel shows.
		if (isProvince) {
			lastIndex = PrilaviaDateApplication.getCity_drictory().getResult().size() - 1;
		} else {
			lastIndex = PrilaviaDateApplication.getCity_drictory().getResult()
					.get(provinceWheel.getCurrentItem()).getCities().size() - 1;
		}
		if (lastIndex == 0) {
			return;

		}
		/**** 定位到0 ****/
		if (wheel.getCurrentItem() == 0) {
			// On item 0, rows 0 and 1 would move to -2 or -1, so only rows 2 to 4 pass through,
			// and row 2 leaves the wheel where it is.
			Logger.d("left", "current = 0");
			if (offset != 0 && offset != 1) {
				scrollByOffset(wheel, offset);
			}
			return;
		} else {
			/**** 定位到1 ****/
			if (wheel.getCurrentItem() == 1) {
				// With the wheel on item 1, a tap on the top row (offset 0) would move
				// two rows up, so it is dropped.
				if (offset == 0) {
					return;
				}
				scrollByOffset(wheel, offset);
				return;
			} else {
				/**** 定位到-1 ****/
				if (wheel.getCurrentItem() == lastIndex) {
					// On the last item, rows 3 and 4 would move past the end, so they are dropped.
					if (offset == 3 || offset == 4) {
						return;
					} else {
						scrollByOffset(wheel, offset);
						return;
					}

				} else {
					/**** 定位到-2 ****/
					if (wheel.getCurrentItem() == (lastIndex - 1)) {
						// One item before the end, a tap on the bottom row (offset 4) would move
						// past the last item, so it is dropped.
						if (offset == 4) {
							return;

						}
					}
				}

				// Items from 2 up to lastIndex - 2 sit far enough from both ends for any of the
				// five rows.
				scrollByOffset(wheel, offset);
				return;
			}
		}

	}

	/**
	 * 选择完毕，保存所选城市或返回个人信息页面
	 * 
	 * @param cityCode
	 *            :城市编码
	 * @param displayName
	 *            :显示的名称
	 */
	private void onCitySelected(String cityCode, String displayName) {
		Logger.d("RegisterBindCityActivity", displayName);
		/**** 如果是从个人页面跳转过来的，需要修改个人信息 ****/
		if (fromTag == 2) {

			// Writes the new city into the application's cached user info before the confirm
			// screen opens; the code must parse as an int.
			PrilaviaDateApplication.getUser_info().getResult()
					.setCity(new BaseEntity(Integer.parseInt(cityCode), displayName));
			Intent it = new Intent(this, PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", displayName);
			bundle.putString("Code", cityCode + "");
			bundle.putInt("selected", selectedIndex);
			it.putExtras(bundle);
			// Finishing this page means back from the confirm screen does not return here.
			finish();
			startActivity(it);
		} else {
			/**** 如果是从注册跳转过来的，直接保存 ****/

			DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_CITY, cityCode);
			// The city code goes to the register values and the province-city wheel indices to the
			// user register values, which onResume splits on "-" to restore both wheels; province
			// item 3 with city item 7 is saved as "3-7".
			DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_CITY,
					provinceWheel.getCurrentItem() + "-"
							+ cityWheel.getCurrentItem());
			Logger.d("RegisterBindCityActivity",
					"save-->" + provinceWheel.getCurrentItem() + "-"
							+ cityWheel.getCurrentItem());
			HttpParams param = new HttpParams();
			param.put("city", cityCode + "");
			// The result comes back through messageHandler. SAVED moves on to the next registration
			// step.
			SettingsHttpUtils.UpdateUserInfo(this, param, messageHandler, false);
		}
	}

	/**
	 * 更新listener
	 * 
	 * @param isCity
	 *            true: 当前listener为 city， false： 当前的listener 为 province
	 */
	private void updateWheels(boolean isCity) {
		// In both branches the province is rebuilt before the city, because
		// setWheelSelection(true, ...) reads provinceIndex.
		if (isCity) {
			/*******
			 * 刚好切换至其它城市，切只手动操作了城市
			 *******/
			if ((provinceSelectionPending && !citySelectionPending)) {
				setWheelSelection(false, 0);
				setWheelSelection(true, cityWheel.getCurrentItem());
			}
			/*******
			 * 已经处于其它城市，切只手动操作了城市
			 *******/
			else if ((!provinceSelectionPending && !citySelectionPending)) {
				setWheelSelection(true, cityWheel.getCurrentItem());
			}

		} else {
			// The centred province is read first so that the rebuilt city list belongs to it.
			provinceIndex = provinceWheel.getCurrentItem();
			/*******
			 * 刚好切换至其它城市，切只手动操作了省
			 *******/
			if ((provinceSelectionPending && !citySelectionPending)) {
				setWheelSelection(false, 0);
				provinceIndex = 0;
				setWheelSelection(true, 0);
			}
			/*******
			 * 已经处于其它城市，切只手动操作了省
			 *******/
			else if ((!provinceSelectionPending && !citySelectionPending)) {
				setWheelSelection(false, provinceIndex);
				setWheelSelection(true, 0);
			}

		}
		// Province chosen but city still on preview: the city preview is refreshed for the new
		// province. A province in the last two positions of the directory gets the blank
		// placeholder instead, is marked provinceOnly and enables the next button at once; any
		// other province disables it until a city is chosen. With 34 provinces, indices 32 and 33
		// take the placeholder path.
		if (!provinceSelectionPending && citySelectionPending) {
			if (provinceIndex < cityDirectory.getResult()
					.size() - 2) {
				cityWheel.setAdapter(new ListWheelAdapter<String>(
						getCityNames(provinceIndex)));
				provinceOnly = false;

				if (!provinceSelectionPending || !citySelectionPending) {
					stepIntroText
							.setBackgroundResource(R.drawable.common_step_button_disable_bg);
				}
			} else {
				cityWheel.setAdapter(new ArrayWheelAdapter<String>(
						placeholderItems));
				provinceOnly = true;
				stepIntroText
						.setBackgroundResource(R.drawable.selector_btn_step_enable);
			}
			// Either list starts on its first row, the blank one.
			cityWheel.setCurrentItem(0);
		}
	}

	/**
	 * 初始设置
	 * 
	 * @param cityTag
	 *            cityTag==true:当前listener为city listener, cityTag==false
	 *            当前listener为province listener
	 */
	private void setWheelSelection(boolean cityTag, int index) {
		// Replaces the wheel's adapter with full directory data, so index is a directory index,
		// not a preview row. The city list comes from provinceIndex, so callers set the province
		// wheel first.
		if (cityTag) {
			cityWheel.setAdapter(new CityWheelAdapter(cityDirectory
					.getResult().get(provinceIndex).getCities()));
			cityWheel.setCurrentItem(index);
			cityIndex = index;
			citySelectionPending = false;
		} else {
			provinceWheel
					.setAdapter(new ProvinenceWheelAdapter(cityDirectory
							.getResult()));
			provinceWheel.setCurrentItem(index);
			provinceIndex = index;
			provinceSelectionPending = false;
		}
		// The next button looks enabled only after both wheels hold full lists.
		if (!provinceSelectionPending && !citySelectionPending) {
			stepIntroText
					.setBackgroundResource(R.drawable.selector_btn_step_enable);
		}
	}

	/**
	 * 填充城市的name列表
	 */
	private void fillCityNames() {
		// Needs at least five cities under the first province.
		cityNames.clear();
		cityNames.add("   ");
		for (int i = 0; i < 5; i++) {
			cityNames.add(cityDirectory.getResult().get(0).getCities().get(i)
					.getName());
		}
	}

	/**
	 * Only touches on a province wheel that already holds the full list are handled. Returning
	 * false leaves the event to the wheel, so drags and flings still scroll it normally.
	 */
	View.OnTouchListener provinceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!provinceSelectionPending) {
				if (provinceWheelHeight == -1)
					provinceWheelHeight = provinceWheel.getBottom()
							- provinceWheel.getTop();
				if (cityWheelHeight == -1)
					cityWheelHeight = cityWheel.getBottom()
							- cityWheel.getTop();

				if (provinceWheelY == -1)
					provinceWheelY = getWheelScreenY(provinceWheel);
				if (cityWheelY == -1)
					cityWheelY = getWheelScreenY(cityWheel);
				if (provinceItemHeight == -1 && provinceWheelHeight != -1) {
					// Divided as floats: a 303 px wheel gives rows of 60.6 px.
					provinceItemHeight = (float) provinceWheelHeight / itemsPerPage;
				}

				if (cityItemHeight == -1 && cityWheelHeight != -1) {
					cityItemHeight = (float) cityWheelHeight / itemsPerPage;
				}
				// Down records the start point; up measures the movement against it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getX();
					int upY = (int) event.getY();
					int deltaX = Math.abs(upX - touchDownX);
					int deltaY = Math.abs(upY - touchDownY);
					boolean isProvince = true;
					if (isProvince) {
						if (provinceWheelHeight != -1) {
							// A touch counts as a tap when it moved less than 80 px sideways and
							// less than one row height vertically; the release y then picks the
							// row to centre.
							if (deltaX < 80
									&& deltaY < (provinceWheelHeight / itemsPerPage)) {

								Logger.d("checkEvent", "可以是click");
								int index = indexFromPosition(upY, isProvince);
								handleWheelScroll(provinceWheel, index, true);
							}
						}
					} else {
						if (cityWheelHeight != -1) {
							if (deltaX < 80
									&& deltaY < (cityWheelHeight / 5)) {

								Logger.d("checkEvent", "可以是click");
								int index = indexFromPosition(upY, isProvince);
								handleWheelScroll(cityWheel, index, false);
							}
						}
					}
					// After every release on the province wheel the city wheel follows the
					// province, whether or not the touch was a tap.
					updateWheels(isProvince?false:true);
					// Reset after each release, to 0 rather than -1.
					touchDownX = 0;
					touchDownY = 0;
				}
			}
			return false;
		}
	};

	/**
	 * Same measurement and tap test as the province listener, applied to the city wheel once it
	 * holds the full list; a qualifying release centres the tapped city row, and every release
	 * ends in updateWheels(true).
	 */
	View.OnTouchListener cityTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!citySelectionPending) {
				if (provinceWheelHeight == -1)
					provinceWheelHeight = provinceWheel.getBottom()
							- provinceWheel.getTop();
				if (cityWheelHeight == -1)
					cityWheelHeight = cityWheel.getBottom()
							- cityWheel.getTop();

				if (provinceWheelY == -1)
					provinceWheelY = getWheelScreenY(provinceWheel);
				if (cityWheelY == -1)
					cityWheelY = getWheelScreenY(cityWheel);

				if (provinceItemHeight == -1 && provinceWheelHeight != -1) {
					provinceItemHeight = (float) provinceWheelHeight / itemsPerPage;
				}
				if (cityItemHeight == -1 && cityWheelHeight != -1) {
					cityItemHeight = (float) cityWheelHeight / itemsPerPage;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getX();
					int upY = (int) event.getY();
					int deltaX = Math.abs(upX - touchDownX);
					int deltaY = Math.abs(upY - touchDownY);
					boolean isProvince = false;
					if (isProvince) {
						if (provinceWheelHeight != -1) {
							if (deltaX < 80
									&& deltaY < (provinceWheelHeight / itemsPerPage)) {

								Logger.d("checkEvent", "可以是click");
								int index = indexFromPosition(upY, isProvince);
								handleWheelScroll(provinceWheel, index, true);
							}
						}
					} else {
						if (cityWheelHeight != -1) {
							// Integer division here: a 303 px wheel gives a tap limit of 60 px.
							if (deltaX < 80
									&& deltaY < (cityWheelHeight / 5)) {

								Logger.d("checkEvent", "可以是click");
								int index = indexFromPosition(upY, isProvince);
								handleWheelScroll(cityWheel, index, false);
							}
						}
					}
					updateWheels(isProvince?false:true);
					touchDownX = 0;
					touchDownY = 0;
				}
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_common_bottom_step_button:
			// A repeat tap in quick succession is dropped.
			if (CommonMethod.isFastDoubleClick()) {
				break;
			}
			MobclickAgent.onEvent(this, "R_step6next");

			/**** 直辖市下 province == city ****/
			if (cityWheel.getAdapter().getItemsCount() <= 0) {
				// A city wheel with no rows is treated as province-only.
				provinceOnly = true;
			}
			// Taps while either wheel still shows its preview list do nothing, unless the province
			// is province-only.
			if ((provinceSelectionPending || citySelectionPending)
					&& !provinceOnly) {
			} else {
				if (provinceOnly) {
					Logger.i("RegisterBindCityActivity", "province is"
							+ cityDirectory.getResult()
									.get(provinceWheel.getCurrentItem()).getName());
					// Province-only: the province's own city code and name are submitted.
					String provinceNow = cityDirectory.getResult()
							.get(provinceWheel.getCurrentItem()).getName();
					String cityCode = cityDirectory.getResult()
							.get(provinceWheel.getCurrentItem()).getCityCode()
							+ "";
					onCitySelected(cityCode, provinceNow);
				} else {

					// Code and name come from the directory entries at the centred rows, which is
					// why both wheels must hold full lists at this point.
					String cityCode = cityDirectory.getResult()
							.get(provinceWheel.getCurrentItem()).getCities()
							.get(cityWheel.getCurrentItem()).getCityCode()
							+ "";
					String city = cityDirectory.getResult()
							.get(provinceWheel.getCurrentItem()).getCities()
							.get(cityWheel.getCurrentItem()).getName();
					String provinceCode = cityDirectory.getResult()
							.get(provinceWheel.getCurrentItem()).getCityCode()
							+ "";
					/**** 以下省份只显示省份名称 ****/
					if (provinceCode.equals("8611")
							|| provinceCode.equals("8650")
							|| provinceCode.equals("8612")
							|| provinceCode.equals("8631")
							|| provinceCode.equals("8682")
							|| provinceCode.equals("8681")
							|| provinceCode.equals("8671")) {
						// The city's code is still sent; only the display name switches to the
						// province's.
						onCitySelected(
								cityCode,
								cityDirectory.getResult()
										.get(provinceWheel.getCurrentItem())
										.getName());
					} else {
						onCitySelected(cityCode, city);
					}

				}
			}
			break;
		case R.id.iv_common_title_back:
			// The back arrow and the hardware back key both go through Finish().
			Finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_city_bind);
		cityDirectory = PrilaviaDateApplication.getCity_drictory();
		// When the shared directory has no provinces, CommonMethod.getConfigByRaw is called with
		// the application context.
		if (cityDirectory.getResult().size() <= 0) {
			CommonMethod.getConfigByRaw(getApplicationContext());
		}
		Intent it = this.getIntent();
		// Without extras, getExtras() returns null and the call throws; the catch falls back to
		// registration mode.
		try {
			fromTag = it.getExtras().getInt("fromTag", 0);
		} catch (Exception e) {
			fromTag = 0;
		}
		if (fromTag == 2) {
			className = it.getExtras().getString("className");
			selectedIndex = it.getExtras().getInt("selected");
		}
		// 状态栏修改
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the status bar is made translucent and tinted, and the root
			// layout is padded by the system bar insets so content is not drawn under the bars.
			RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent_rl);
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			parentLayout.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	/**
	 * 返回上一步页面
	 */
	public void Finish() {
		// In profile mode returns to PrilaviaUserConfirmActivity with null Value and Code, keeping
		// className and selected; otherwise opens RegisterBindHeightActivity.
		Intent intent = new Intent();
		if (fromTag == 2) {
			intent.setClass(this, PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", null);
			bundle.putString("Code", null);
			bundle.putInt("selected", selectedIndex);
			intent.putExtras(bundle);
		} else {
			intent.setClass(this, RegisterBindHeightActivity.class);
		}
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed, so the default back handling does not also run.
			res = true;
			Finish();
			return res;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Views, adapters and listeners are set up here rather than in onCreate, so this runs
		// again each time the page resumes.
		super.onResume();
		stepText = (TextView) findViewById(R.id.tv_common_bottom_step);
		if (fromTag == 2) {
			stepText.setVisibility(View.INVISIBLE);
		} else {
			// The step label is shown only in registration mode.
			stepText.setText("4/12");
		}
		stepIntroText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		stepIntroText.setText("就要完成啦");
		/**** provinceWheel ****/
		provinceWheel = (WheelView) findViewById(R.id.wv_province);
		// Wheel text size follows screen density: above 1.3 and below 2 gives 20, from 2 to below
		// 3 gives 36, and 3 or more gives 46; densities of 1.3 or less keep the wheel's default.
		if (DeviceInfo.getInstances().getDensity() > 1.3
				&& DeviceInfo.getInstances().getDensity() < 2) {
			provinceWheel.setTextsize(20);
		} else if (DeviceInfo.getInstances().getDensity() >= 2
				&& DeviceInfo.getInstances().getDensity() < 3) {
			provinceWheel.setTextsize(36);
		} else if (DeviceInfo.getInstances().getDensity() >= 3) {
			provinceWheel.setTextsize(46);
		}
		provinceWheel.setVisibleItems(visibleItems);
		/**** cityWheel ****/
		cityWheel = (WheelView) findViewById(R.id.wv_city);
		if (DeviceInfo.getInstances().getDensity() > 1.3
				&& DeviceInfo.getInstances().getDensity() < 2) {
			cityWheel.setTextsize(20);
		} else if (DeviceInfo.getInstances().getDensity() >= 2
				&& DeviceInfo.getInstances().getDensity() < 3) {
			cityWheel.setTextsize(36);
		} else if (DeviceInfo.getInstances().getDensity() >= 3) {
			cityWheel.setTextsize(46);
		}
		cityWheel.setVisibility(visibleItems);
		cityWheel.setVisibility(View.VISIBLE);
		if (DeviceInfo.getInstances().getDensity() > 1.3
				&& DeviceInfo.getInstances().getDensity() < 2) {
			DeviceInfo.getInstances().getDensity();
		} else if (DeviceInfo.getInstances().getDensity() >= 2
				&& DeviceInfo.getInstances().getDensity() < 3) {
			DeviceInfo.getInstances().getDensity();
		} else if (DeviceInfo.getInstances().getDensity() >= 3) {
			DeviceInfo.getInstances().getDensity();
		}
		if (DeviceInfo.getInstances().getDensity() > 1.3
				&& DeviceInfo.getInstances().getDensity() < 2) {
			DeviceInfo.getInstances().getDensity();
		} else if (DeviceInfo.getInstances().getDensity() >= 2
				&& DeviceInfo.getInstances().getDensity() < 3) {
			DeviceInfo.getInstances().getDensity();
		} else if (DeviceInfo.getInstances().getDensity() >= 3) {
			DeviceInfo.getInstances().getDensity();
		}

		/**** save it ****/
		String selection_re = DateUserPrefs
				.getUserRegisterValue(DateUserPrefs.KEY_CITY);
		Logger.d("RegisterBindCityActivity", "-->>" + selection_re);
		// "empty" marks nothing saved; otherwise the province-city pair written by onCitySelected
		// is split and both wheels restored, province first, so "3-7" restores province 3 and city
		// 7.
		if (!selection_re.equals("empty")) {
			String[] selections = selection_re.split("-");
			int province = Integer.parseInt(selections[0]);
			int city = Integer.parseInt(selections[1]);
			setWheelSelection(false, province);
			setWheelSelection(true, city);
		} else {

			if (!useSavedSelection) {
				// First visit: both wheels show preview lists, and both pending flags stay true
				// until the user moves a wheel.
				fillProvinceNames();
				provinceWheel
						.setAdapter(new ListWheelAdapter<String>(provinceNames));
				provinceWheel.setCurrentItem(0);
				fillCityNames();
				cityWheel.setAdapter(new ListWheelAdapter<String>(cityNames));
				cityWheel.setCurrentItem(0);

			} else {
				setWheelSelection(false, 0);

			}
		}

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		/**** 添加listener ****/
		provinceWheel.addChangingListener(provinceListener);
		cityWheel.addChangingListener(cityListener);
		cityWheel.addScrollingListener(cityScrollListener);
		provinceWheel.addScrollingListener(provinceScrollListener);
		// The touch listeners run alongside the wheels' own gesture handling, since both return
		// false.
		provinceWheel.setOnTouchListener(provinceTouchListener);
		cityWheel.setOnTouchListener(cityTouchListener);
	}
}

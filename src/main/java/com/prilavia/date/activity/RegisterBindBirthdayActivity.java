/*
 * Lets a user pick a birthday on three wheels for year, month and day, shows the resulting age,
 * and then moves on to the next page. On a first visit the wheels show short placeholder lists
 * with a blank centre row. The first scroll onto a value next to the blank swaps in the full
 * numeric list and marks that wheel as set. Once all three wheels are set, scroll ends and finger
 * lifts call updateBirthday, which keeps the selected fields and age current through
 * messageHandler. The next button either hands the date back to the confirm page or saves and
 * uploads it, and a SAVED reply opens the height page.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.NumericWheelAdapter;
import com.prilavia.date.been.user.User_Birthday;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 生日绑定界面
 */
public class RegisterBindBirthdayActivity extends StepBaseActivity implements
		View.OnClickListener {
	/**
	 * Supplies the year bounds, and getMin is the year that year-wheel index 0 stands for. It
	 * stays null if the dictionary lookup in onCreate throws.
	 */
	User_Birthday birthdayConfig;
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	private TextView stepView, stepIntroView, introFirstView, introSecondView;
	private LinearLayout wheelContainer;
	/**
	 * These hold the real year, the 1-based month and the 1-based day. They are kept in step with
	 * the wheels by updateBirthday, applyWheelValue and message 100.
	 */
	int selectedYear, selectedMonth, selectedDay;

	private boolean useDefaultValues = false;
	boolean isScrolling = false;
	/**
	 * The year placeholder has its blank at index 3, which onCreate centres. The first move onto
	 * index 2 or 4 replaces the list with the full year range.
	 */
	String[] yearValues = { "1977", "1978", "1979", "    ", "1980", "1981",
			"1982" };
	/**
	 * The day blank sits at index 3 and the month blank at index 2, and each wheel switches to its
	 * full list from the entry on either side of the blank.
	 */
	String[] dayValues = { "13", "14", "15", "  ", "16", "17", "18" };
	String[] monthValues = { "05", "06", " ", "07", "08" };
	ArrayList<String> yearItems = new ArrayList<String>();
	ArrayList<String> monthItems = new ArrayList<String>();
	ArrayList<String> dayItems = new ArrayList<String>();

	boolean isChanging = false;
	/**
	 * A flag becomes true once its wheel holds a full numeric list. All three must be true before
	 * touches, scroll ends or the next button do anything.
	 */
	boolean yearSet = false;
	boolean monthSet = false;
	boolean daySet = false;

	int yearChangedIndex = -1;
	int monthChangedIndex = -1;
	int dayChangedIndex = -1;

	/**
	 * Holds the last age shown. It starts at 0, so the first computed age always differs and gets
	 * displayed.
	 */
	private int age;
	private Date selectedDate = null;
	/**
	 * Parsing ignores the pattern's letter count here, so the unpadded "1980-7-16" built by
	 * updateBirthday parses as well as "1980-07-16".
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * With five rows visible, row index 2 is the centre that shiftWheel moves a tapped row to.
	 */
	private int visibleItemCount = 5;
	private String className;
	private int unusedFlag = 0;
	/**
	 * When fromTag is 2, back and next both go to PrilaviaUserConfirmActivity, and className and
	 * selectedIndex from the intent are passed back to it.
	 */
	private int fromTag = 0;
	private int selectedIndex = 0;

	/**
	 * 根据点击位置的纵坐标计算被点击的条目序号
	 * 
	 * @param y
	 * @return
	 */
	private int getClickIndex(int y) {
		// Turns a view-local y into a row number. With an item height of 60, y = 150 gives 2,
		// while y = 120 gives 2 with no remainder and so drops to row 1. Every wheel uses the year
		// item height.
		int index = (int) (y / yearItemHeight);
		int remainder = (int) (y % yearItemHeight);
		if (remainder == 0)
			index--;

		Logger.d("checkClickIndex", (new StringBuilder()).append(index).toString());
		// Clamping keeps a tap right at the top edge at row 0, because the remainder rule can
		// otherwise yield -1.
		return index < 0 ? 0 : index;
	}

	/**
	 * OnWheelScrollListener : 监听 wheel是否开始滚动
	 */
	private OnWheelScrollListener scrollListener;

	private OnWheelChangedListener changeListener;

	/**
	 * 处理天数刷新、年龄显示以及保存生日请求结果的message
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 100 and 101 come from updateBirthday, and the SettingsHttpUtils codes come
			// back from the upload started in onClick.
			switch (msg.what) {
			case 100:
				int dayIndex;
				// The day list is rebuilt for the current year and month, and the previous index
				// is kept. The handler runs after updateBirthday returns, so selectedYear and
				// selectedMonth already hold their new values here.
				dayIndex = dayWheel.getCurrentItem();
				dayWheel.setAdapter(new NumericWheelAdapter(1, getDaysInMonth(
						selectedYear, selectedMonth), "%02d"));
				dayWheel.setCurrentItem(dayIndex);
				selectedDay = dayIndex + 1;
				break;
			case 101:// The age has changed, and the intro text needs refresh
				// Shows the new age and gives the step button its enabled background.
				stepIntroView.setText("  我" + age + "岁  ");
				stepIntroView
						.setBackgroundResource(R.drawable.selector_btn_step_enable);
				break;
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("RegisterBindBirthdayActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("RegisterBindBirthdayActivity", "FAILURE");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:
				// For a refused profile, obj carries an Integer error code, which is mapped to
				// text and only logged.
				int errorCode = (Integer) msg.obj;
				new RetErrorCodeHelper();
				String msgString = RetErrorCodeHelper.getMessage(errorCode);
				Logger.e("response error", (new StringBuilder())
						.append("get proving num error:").append(msgString)
						.toString());
				break;
			case SettingsHttpUtils.SAVED:
				// Stores wheel indices rather than the date, for example "40-6-15" for 1980-07-16.
				// This overwrites the real date onClick saved before the upload.
				String wheelIndexDate = new StringBuilder(String.valueOf(yearWheel
						.getCurrentItem())).append("-")
						.append(monthWheel.getCurrentItem()).append("-")
						.append(dayWheel.getCurrentItem()).toString();
				DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_BIRTHDAY,
						wheelIndexDate);
				// 当保存完成时，跳入到下一步
				Intent heightIntent = new Intent(RegisterBindBirthdayActivity.this,
						RegisterBindHeightActivity.class);
				// Opening the height page and then finishing leaves this page off the back stack.
				startActivity(heightIntent);
				RegisterBindBirthdayActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 根据现有的月份判断已有的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getDaysInMonth(int year, int month) {
		// For example, month 2 gives 28 in 1900 and 29 in 2000. A month outside 1 to 12, such as
		// the initial 0, falls to the default of 28.
		int day_num = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day_num = 31;
			break;

		case 4:
		case 6:
		case 9:
		case 11:
			day_num = 30;
			break;

		case 2:
			if (isLeapYear(year))
				day_num = 29;
			else
				day_num = 28;
			break;

		default:
			day_num = 28;
			break;
		}
		return day_num;
	}

	/**
	 * 获得用户滚动的控件距离顶部的距离
	 * 
	 * @param view
	 * @return 控件距顶部距离
	 */
	private static int getViewTop(WheelView view) {
		int[] loc = new int[2];
		// getLocationOnScreen fills x at index 0 and y at index 1 in screen coordinates.
		view.getLocationOnScreen(loc);
		return loc[1];
	}

	/**
	 * A value of -1 means not measured yet. measureWheels fills each of these once, on the first
	 * touch after a wheel is set.
	 */
	int yearWheelHeight = -1;
	int dayWheelHeight = -1;
	int monthWheelHeight = -1;
	int yearWheelTop = -1;
	int dayWheelTop = -1;
	int monthWheelTop = -1;
	/**
	 * These hold the ACTION_DOWN position, which ACTION_UP compares against to tell a tap from a
	 * drag.
	 */
	int touchDownX = -1;
	int touchDownY = -1;

	/**
	 * 根据年份，判断是否闰年
	 * 
	 * @param year
	 * @return 根据年份，判断是否闰年
	 */
	public boolean isLeapYear(int year) {
		// Gregorian rule: 1980 and 2000 are leap years, 1900 is not.
		if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)
			return true;
		else
			return false;
	}

	/**
	 * 返回页面
	 */
	private void goBack() {
		// In the confirm flow the page goes back with null Value and Code, so no new birthday is
		// reported. Otherwise it returns to the gender step.
		if (fromTag == 2) {
			Intent intent2Guide = new Intent(
					RegisterBindBirthdayActivity.this,
					PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", null);
			bundle.putString("Code", null);
			bundle.putInt("selected", selectedIndex);
			intent2Guide.putExtras(bundle);
			finish();
			startActivity(intent2Guide);
		} else {
			finish();
			Intent genderIntent = new Intent(RegisterBindBirthdayActivity.this,
					RegisterBindGender.class);
			startActivity(genderIntent);
		}
	}

	/**
	 * Each call acts on at most one wheel, checked in the order year, month, day, and takes the
	 * first whose value differs from the stored field and is in range. It then reparses the date
	 * and refreshes the age.
	 */
	final void updateBirthday() {
		// 这里是只要修改了其中任意一项后执行
		if (yearWheel.getCurrentItem() + birthdayConfig.getMin() != selectedYear
				&& yearWheel.getCurrentItem() + birthdayConfig.getMin() >= birthdayConfig.getMin()
				&& yearWheel.getCurrentItem() + birthdayConfig.getMin() <= birthdayConfig.getMax()) {

			// 如果是闰年，月份为2月，天数需要变化
			if (selectedMonth == 2
					&& isLeapYear(selectedYear) != isLeapYear(yearWheel
							.getCurrentItem() + 1940)) {

				// The day list only needs rebuilding when February switches between 28 and 29
				// days. The message is handled after selectedYear is updated below.
				messageHandler.sendEmptyMessage(100);
			}
			selectedYear = yearWheel.getCurrentItem() + birthdayConfig.getMin();
		} else if (monthWheel.getCurrentItem() + 1 != selectedMonth
				&& monthWheel.getCurrentItem() + 1 > 0
				&& monthWheel.getCurrentItem() + 1 < 13) {
			// The old month's length is taken before selectedMonth changes. Going from January to
			// February in a non-leap year gives 31 against 28, which triggers a rebuild.
			int dayNum = getDaysInMonth(selectedYear, selectedMonth);
			int dayNumNow = getDaysInMonth(selectedYear,
					monthWheel.getCurrentItem() + 1);
			// This is assigned before message 100 is handled, so the rebuilt day list uses the new
			// month.
			selectedMonth = monthWheel.getCurrentItem() + 1;

			if (dayNum != dayNumNow) {
				messageHandler.sendEmptyMessage(100);
			}// 重新设置天的列表数据

		} else if (dayWheel.getCurrentItem() + 1 != selectedDay
				&& dayWheel.getCurrentItem() + 1 > 0
				&& dayWheel.getCurrentItem() + 1 <= getDaysInMonth(selectedYear,
						selectedMonth)) {

			// This branch is reached only when neither the year nor the month changed on this
			// call.
			selectedDay = dayWheel.getCurrentItem() + 1;
		}

		// The parts are not zero-padded, for example "1980-7-16". dateFormat still accepts this
		// form.
		String sDay = new StringBuilder(String.valueOf(selectedYear))
				.append("-").append(selectedMonth).append("-")
				.append(selectedDay).toString();
		// If parsing fails, selectedDate keeps its previous value.
		try {
			// 解析用户选择的生日
			selectedDate = dateFormat.parse(sDay);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// The age is computed from the parsed date, and 101 is sent only when it differs from the
		// last shown value.
		if (getAgeByBirthday(selectedDate) != age) {
			messageHandler.sendEmptyMessage(101);
			age = getAgeByBirthday(selectedDate);
		}
	}

	/**
	 * 将wheel按被点击的条目移动，使被点击的条目移到中间
	 * 
	 * @param wheel
	 *            wheelview
	 * @param clickedRow
	 *            被点击的条目
	 */
	private static void shiftWheel(WheelView wheel, int clickedRow) {
		// Index 2 is the centre of the five visible items, so clicking item clickedRow moves the wheel by clickedRow
		// - 2; for example, current 10 and click 4 gives 12.
		wheel.setCurrentItem(wheel.getCurrentItem() + clickedRow - 2);
	}

	/**
	 * 处理对wheel条目的点击，在列表边界处不移动
	 * 
	 * @param wheel
	 *            wheelview
	 * @param clickedRow
	 *            wheel被点击的条目
	 */
	private void handleWheelScroll(WheelView wheel, int clickedRow) {

		// The year bounds are read fresh from the app dictionary on each tap. When max equals min,
		// num is 0 and no tap moves a wheel.
		User_Birthday birthday = PrilaviaDateApplication.getConfig_dirctory()
				.getResult().getBirthday();
		int num = birthday.getMax() - birthday.getMin();
		if (num == 0)
			return;
		// At year-wheel index 0, rows 0 and 1 lie above the first entry, so taps on them are
		// ignored.
		if (yearWheel.getCurrentItem() == 0) {
			Logger.d("left", "current = 0");
			if (clickedRow != 0 && clickedRow != 1) {
				shiftWheel(wheel, clickedRow);
			}
			return;
		}
		// At year-wheel index 1, only row 0 has nothing behind it.
		if (yearWheel.getCurrentItem() == 1) {
			if (clickedRow == 0)
				return;
		} else {
			// At the end the code compares the day wheel's index with num. At num, taps on rows 3
			// and 4 below the centre are ignored, and at num - 1 only row 4 is.
			if (dayWheel.getCurrentItem() == num) {
				if (clickedRow == 3 || clickedRow == 4)
					return;
				shiftWheel(wheel, clickedRow);
				return;
			}
			if (dayWheel.getCurrentItem() == num - 1 && clickedRow == 4)
				return;
		}
		shiftWheel(wheel, clickedRow);
	}

	/**
	 * 将wheel换成完整的列表并选中指定的条目
	 * 
	 * @param wheel
	 *            年月日中的任意wheel
	 * @param newIndex
	 *            要选中的条目
	 */
	void applyWheelValue(WheelView wheel, int newIndex) {
		// Year index is the year minus getMin. With a min of 1940, the year 1978 becomes index 38.
		if (wheel.getId() == R.id.wv_year) {
			yearWheel.setAdapter(new NumericWheelAdapter(birthdayConfig
					.getMin(), birthdayConfig.getMax()));
			yearWheel.setCurrentItem(newIndex);
			selectedYear = birthdayConfig.getMin() + newIndex;
			yearSet = true;
		} else if (wheel.getId() == R.id.wv_month) {
			// The month and day wheels are cyclic, so scrolling past 12 wraps to 01. The year
			// wheel does not wrap.
			monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			monthWheel.setCurrentItem(newIndex);
			monthWheel.setCyclic(true);
			selectedMonth = newIndex + 1;
			monthSet = true;
		} else if (wheel.getId() == R.id.wv_day) {
			// The day count comes from the current selectedYear and selectedMonth. If the month
			// wheel is still a placeholder, selectedMonth is 0 and the list gets 28 days.
			dayWheel.setAdapter(new NumericWheelAdapter(1,
					getDaysInMonth(selectedYear, selectedMonth), "%02d"));
			dayWheel.setCurrentItem(newIndex);
			dayWheel.setCyclic(true);
			selectedDay = newIndex + 1;
			daySet = true;
		}
	}

	/**
	 * 第一次触摸时记录各个wheel的高度、位置和条目高度
	 */
	void measureWheels() {
		// Sizes are read on a touch, by which point layout has run. Each value is taken only once.
		if (yearWheelHeight == -1) {
			yearWheelHeight = (yearWheel.getBottom() - yearWheel.getTop());
		}
		if (monthWheelHeight == -1) {
			monthWheelHeight = (monthWheel.getBottom() - monthWheel.getTop());
		}
		if (dayWheelHeight == -1) {
			dayWheelHeight = (dayWheel.getBottom() - dayWheel.getTop());
		}

		if (yearWheelTop == -1) {
			yearWheelTop = getViewTop(yearWheel);
		}
		if (monthWheelTop == -1) {
			monthWheelTop = getViewTop(monthWheel);
		}
		if (dayWheelTop == -1) {
			dayWheelTop = getViewTop(dayWheel);
		}
		if (yearItemHeight == -1 && yearWheelHeight != -1) {
			// The item height is the wheel height split over five rows, for example 300 px gives
			// 60.
			yearItemHeight = (float) yearWheelHeight / itemHeightDivisor;
		}
		if (monthItemHeight == -1 && monthWheelHeight != -1) {
			monthItemHeight = (float) monthWheelHeight / itemHeightDivisor;
		}
		if (dayItemHeight == -1 && dayWheelHeight != -1) {
			dayItemHeight = (float) dayWheelHeight / itemHeightDivisor;
		}
	}

	/**
	 * 判断抬起手指时是否为点击，是则移动对应的wheel
	 * 
	 * @param event
	 *            触摸事件
	 * @param wheelIndex
	 *            0 年，1 月，2 日
	 */
	void handleTouch(MotionEvent event, int wheelIndex) {
		// Only DOWN and UP are handled. Moves in between are left to the WheelView's own
		// scrolling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int deltaX = Math.abs(x - touchDownX);
			int deltaY = Math.abs(y - touchDownY);

			if (wheelIndex == 0 && yearWheelHeight != -1) {
				// A tap means less than 80 px of sideways travel and less than one row of vertical
				// travel (integer division, 300 / 5 = 60).
				if (deltaX < 80 && deltaY < yearWheelHeight / itemHeightDivisor) {
					Logger.d("checkEvent", "可以是click");
					// MotionEvent.getY is relative to the wheel, so it maps straight to a visible
					// row.
					handleWheelScroll(yearWheel, getClickIndex(y));
				}
			} else if (wheelIndex == 2 && dayWheelHeight != -1) {
				if (deltaX < 80 && deltaY < dayWheelHeight / itemHeightDivisor) {
					Logger.d("checkEvent", "可以是click");
					handleWheelScroll(dayWheel, getClickIndex(y));
				}
			} else if (wheelIndex == 1 && monthWheelHeight != -1) {
				if (deltaX < 80 && deltaY < monthWheelHeight / itemHeightDivisor) {
					Logger.d("checkEvent", "可以是click");
					handleWheelScroll(monthWheel, getClickIndex(y));
				}
			}

			// The date is recomputed after every release, whether it was a tap or a drag.
			if (yearSet && monthSet && daySet) {
				updateBirthday();
			}
			touchDownX = 0;
			touchDownY = 0;
		}
	}

	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private static String formatTwoDigits(int i) {
		if (i < 10)
			return (new StringBuilder()).append("0").append(i).toString();
		else
			return (new StringBuilder()).append("").append(i).toString();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_common_bottom_step_button:
			// Ignores a repeated tap that isCommonMethod.isFastDoubleClick reports as too quick.
			if (CommonMethod.isFastDoubleClick()) {
				return;
			}

			// The button only proceeds once all three wheels are set. The date is then built from
			// indices: with a min of 1940, year index 40, month index 6 and day index 15 give
			// "1980-07-16".
			if (yearSet && monthSet && daySet) {
				MobclickAgent.onEvent(this, "R_step4next");
			} else {
				return;
			}

			// 拼接用户生日信息

			String date = new StringBuilder(String.valueOf(birthdayConfig.getMin()
					+ yearWheel.getCurrentItem()))
					.append("-")
					.append(formatTwoDigits(monthWheel.getCurrentItem() + 1))
					.append("-").append(formatTwoDigits(dayWheel.getCurrentItem() + 1))
					.toString();
			// When fromTag is 2 the date is only stored in memory and the confirm page gets it as
			// Value. Otherwise it is saved and uploaded, and message SAVED moves to the next page.
			if (fromTag == 2) {
				// 将生日更新到用户信息，并返回确认页
				PrilaviaDateApplication.getUser_info().getResult()
						.setBirthday(date);
				// The confirm page receives the padded date as Value and the fixed text "empty" as
				// Code.
				Intent intent2Guide = new Intent(
						RegisterBindBirthdayActivity.this,
						PrilaviaUserConfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("className", className);
				bundle.putString("Value", date);
				bundle.putString("Code", "empty");
				bundle.putInt("selected", selectedIndex);
				intent2Guide.putExtras(bundle);
				finish();
				startActivity(intent2Guide);
			} else {
				// The real date is stored locally before the upload. A SAVED reply replaces it
				// with wheel indices.
				DateUserPrefs.saveUserRegisterValue(
						DateUserPrefs.KEY_BIRTHDAY, date);

				HttpParams params = new HttpParams();

				params.put("birthday", new StringBuilder(String.valueOf(date))
						.toString());
				// The reply arrives in messageHandler as one of the SettingsHttpUtils codes
				// handled there, and only SAVED moves on.
				SettingsHttpUtils.UpdateUserInfo(
						RegisterBindBirthdayActivity.this, params,
						messageHandler, false);
			}
			break;

		case R.id.iv_common_title_back:
			// 注册时点击返回按钮
			goBack();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_birthday_bind);
		try {
			// If the dictionary is missing, the NullPointerException is caught and only logged.
			birthdayConfig = PrilaviaDateApplication.getConfig_dirctory().getResult()
					.getBirthday();
		} catch (NullPointerException e) {
			Logger.e("RegisterBindBirthdayActivity", "字典载入失败");
		}

		// 获取传递过来的数据

		Intent data = getIntent();
		try {
			// An intent with no extras makes getExtras return null, and the catch then sets
			// fromTag to 0.
			fromTag = data.getExtras().getInt("fromTag", 0);
		} catch (Exception e1) {
			fromTag = 0;
		}
		if (fromTag == 2) {
			className = data.getExtras().getString("className");
			selectedIndex = data.getExtras().getInt("selected");
		}

		stepView = (TextView) findViewById(R.id.tv_common_bottom_step);
		// The step counter is hidden in the confirm flow and shows "2/12" during registration.
		if (fromTag == 2)
			stepView.setVisibility(View.INVISIBLE);
		else
			stepView.setText("2/12");
		stepIntroView = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		stepIntroView.setText("");
		introFirstView = (TextView) findViewById(R.id.tv_intro_first);
		introSecondView = (TextView) findViewById(R.id.tv_intro_second);
		yearWheel = (WheelView) findViewById(R.id.wv_year);
		yearWheel.setLabel("年");
		yearWheel.setVisibleItems(visibleItemCount);
		monthWheel = (WheelView) findViewById(R.id.wv_month);
		monthWheel.setLabel("月");
		monthWheel.setVisibleItems(visibleItemCount);
		monthWheel.setVisibility(View.VISIBLE);
		dayWheel = (WheelView) findViewById(R.id.wv_day);
		dayWheel.setLabel("日");
		dayWheel.setVisibleItems(visibleItemCount);
		dayWheel.setVisibility(View.VISIBLE);
		wheelContainer = (LinearLayout) findViewById(R.id.ll_register_birthday_wheelview_container);

		// 用户修改生日信息时，从sharepfreferences中获取用户之前设置过的生日：需要判断是否是第一次进入该页面
		if (!DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_BIRTHDAY)
				.equals("empty")) {
			// 用户之前有保存过生日，需要获取应该显示的page
			String item[] = DateUserPrefs.getUserRegisterValue(
					DateUserPrefs.KEY_BIRTHDAY).split("-");
			// These parts are wheel indices as written by message SAVED, so yearIndex is the offset from
			// 1940 and monthIndex and dayIndex are positions on the month and day wheels. A date saved by
			// onClick holds the real year, month and day and is turned into indices first.
			int yearIndex = Integer.parseInt(item[0]);
			int monthIndex = Integer.parseInt(item[1]);
			int dayIndex = Integer.parseInt(item[2]);
			// A stored real date such as "1980-07-16" becomes indices 40, 6 and 15. A stored
			// "40-6-15" is below 1940 and is used as it stands.
			if (yearIndex >= 1940) {
				yearIndex -= 1940;
				monthIndex -= 1;
				dayIndex -= 1;
			}
			// The list starts at 1940 here rather than getMin, matching the 1940 offset used for
			// the stored indices.
			yearWheel.setAdapter(new NumericWheelAdapter(1940, birthdayConfig.getMax()));
			yearWheel.setCurrentItem(yearIndex);
			selectedYear = yearIndex + 1940;
			// selectedMonth
			monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
			monthWheel.setCurrentItem(monthIndex);
			monthWheel.setCyclic(true);
			selectedMonth = monthIndex;
			// selectedDay
			if (monthIndex == 1) {
				// Position 1 is February and gets a 28-day list. Every other month gets 31 days
				// until message 100 rebuilds the list.
				dayWheel.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
				dayWheel.setCurrentItem(dayIndex);
				dayWheel.setCyclic(true);
			} else {
				dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				dayWheel.setCurrentItem(dayIndex);
				dayWheel.setCyclic(true);
			}
			selectedDay = dayIndex + 1;
			// Runs once so the restored birthday's age shows at once through message 101.
			updateBirthday();
			yearSet = true;
			monthSet = true;
			daySet = true;
		} else {
			// 第一次进入该页面，先显示预设的几个值
			if (!useDefaultValues) {
				// The placeholder rows are centred on the blank, and the set flags stay false
				// until the user scrolls each wheel.
				yearWheel.setAdapter(new ArrayWheelAdapter<String>(yearValues));
				yearWheel.setCurrentItem(3);
				monthWheel
						.setAdapter(new ArrayWheelAdapter<String>(monthValues));
				monthWheel.setCurrentItem(2);
				dayWheel.setAdapter(new ArrayWheelAdapter<String>(dayValues));
				dayWheel.setCurrentItem(3);
			} else {
				// Index 40 from 1940 is 1980, and the selected fields are set to match each wheel.
				yearWheel.setAdapter(new NumericWheelAdapter(1940, birthdayConfig.getMax()));
				yearWheel.setCurrentItem(40);
				selectedYear = 1980;
				monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
				monthWheel.setCurrentItem(7);
				monthWheel.setCyclic(true);
				selectedMonth = 7;
				dayWheel.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
				dayWheel.setCurrentItem(16);
				dayWheel.setCyclic(true);
				selectedDay = 16;
			}
		}

		this.findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
				this);
		this.findViewById(R.id.iv_common_title_back).setOnClickListener(this);

		// Recomputes once a fling or drag settles, but only after all three wheels are set.
		scrollListener = new OnWheelScrollListener() {

			public void onScrollingFinished(WheelView wheel) {

				isScrolling = false;
				isChanging = true;

				if (yearSet && monthSet && daySet)
					updateBirthday();// 刷新显示的日期
				isChanging = false;

			}

			public void onScrollingStarted(WheelView wheel) {
				isScrolling = true;
			}

		};
		yearWheel.addScrollingListener(scrollListener);
		monthWheel.addScrollingListener(scrollListener);
		dayWheel.addScrollingListener(scrollListener);

		changeListener = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				isChanging = true;

				updateBirthday();// 刷新显示的日期
				isChanging = false;

			}
		};

		// Until the year is set, stepping from the centred blank at 3 to 2 or 4 applies that
		// neighbour's year. Once applyWheelValue sets yearSet, this listener does nothing.
		yearWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (!yearSet) {
					yearChangedIndex = wheel.getCurrentItem();
					// 判断滚动的index是不是2
					if (yearChangedIndex == 2) {
						applyWheelValue(yearWheel,
								Integer.parseInt(yearValues[2]) - birthdayConfig.getMin());
					} else if (yearChangedIndex == 4) {
						applyWheelValue(yearWheel,
								Integer.parseInt(yearValues[4]) - birthdayConfig.getMin());
					}
				}
			}
		});

		// Same scheme for the month, with the blank at 2 and neighbours at 1 and 3, each converted
		// to a 0-based index.
		monthWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (!monthSet) {
					monthChangedIndex = wheel.getCurrentItem();
					// 判断滚动的index是不是1
					if (monthChangedIndex == 1) {
						applyWheelValue(monthWheel,
								Integer.parseInt(monthValues[1]) - 1);
					} else if (monthChangedIndex == 3) {
						applyWheelValue(monthWheel,
								Integer.parseInt(monthValues[3]) - 1);
					}
				}
			}
		});

		// Same scheme for the day, with the blank at 3 and neighbours at 2 and 4.
		dayWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				if (!daySet) {
					dayChangedIndex = wheel.getCurrentItem();
					// 判断滚动的index是不是2
					if (dayChangedIndex == 2) {
						applyWheelValue(dayWheel,
								Integer.parseInt(dayValues[2]) - 1);
					} else if (dayChangedIndex == 4) {
						applyWheelValue(dayWheel,
								Integer.parseInt(dayValues[4]) - 1);
					}
				}
			}
		});

		// Returning false lets the WheelView still receive the event and scroll. Tap handling
		// starts only after the wheel is set.
		yearWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (yearSet) {
					measureWheels();
					handleTouch(event, 0);
				}
				return false;
			}
		});

		monthWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (monthSet) {
					measureWheels();
					handleTouch(event, 1);
				}
				return false;
			}
		});

		dayWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (daySet) {
					measureWheels();
					handleTouch(event, 2);
				}
				return false;
			}
		});

		// From KitKat on, the status bar is made translucent and tinted. The root layout is then
		// padded by the system-bar insets so the content sits below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout parentRl = (RelativeLayout) findViewById(R.id.parent_rl);
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			// 获得通知栏的高度
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

			// Passing false to getPixelInsetTop leaves out the action bar height and keeps only
			// the status bar height.
			parentRl.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	/**
	 * These stay at -1 until measured. The divisor of 5 matches visibleItemCount.
	 */
	float yearItemHeight = -1.0F;
	float dayItemHeight = -1.0F;
	float monthItemHeight = -1.0F;
	int itemHeightDivisor = 5;

	@Override
	public void firstTouch() {
	}

	/**
	 * 根据生日计算年龄
	 * 
	 * @param birthDay
	 * @return age
	 */
	public int getAgeByBirthday(final Date birthDay) {
		final Calendar cal = Calendar.getInstance();// 以当前日期为准
		final int age;
		// A birthday later than now throws IllegalArgumentException.
		if (cal.getTime().before(birthDay)) {
			throw new IllegalArgumentException(
					"The birthDay is before Now.It's unbelievable!");
		} else {
			final int nowY = cal.get(Calendar.YEAR);
			final int nowM = cal.get(Calendar.MONTH) + 1;
			final int nowD = cal.get(Calendar.DAY_OF_MONTH);
			cal.setTime(birthDay);
			final int birthY = cal.get(Calendar.YEAR);
			final int birthM = cal.get(Calendar.MONTH) + 1;
			final int birthD = cal.get(Calendar.DAY_OF_MONTH);
			// One year is subtracted while this year's birthday has not been reached. For a
			// birthday on month 7 day 16, on month 7 day 15 thirty years later the age is 29, and
			// on day 16 it is 30.
			age = nowY - birthY - (nowM > birthM || nowM == birthM
					&& nowD >= birthD ? 0 : 1);
		}
		return age;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// The hardware back key follows the same route as the title back icon and consumes the
		// event.
		case KeyEvent.KEYCODE_BACK:
			goBack();
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}

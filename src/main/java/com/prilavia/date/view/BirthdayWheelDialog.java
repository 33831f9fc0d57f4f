/*
 * Shows a birthday picker made of three wheels for year, month and day. On confirm it writes the
 * chosen date as "year-month-day" into the app's user info and posts it to the caller's Handler
 * with the given what code. The constructor parses the starting date, limits it to today's month
 * and day eighteen years back, sets the wheel ranges, attaches the touch and scroll listeners, and
 * shows the dialog. When the year wheel stops, it rebuilds the month and day ranges; when the
 * month wheel stops, it rebuilds the day range, so no date past the limit or past a month's length
 * can be picked. Short taps on a wheel become jumps through getItemIndexAt, adjustWheelPosition
 * and scrollWheelBy, using item heights measured on the first touch.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.adapter.NumericWheelAdapter;
import com.prilavia.date.been.user.User_Birthday;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class BirthdayWheelDialog implements View.OnClickListener {
	/**
	 * Receives the confirmed date; birthday stays at its default when the input is null, "" or
	 * "empty".
	 */
	private Handler handler;
	private String title, birthday = "1900-01-01";
	/**
	 * Static, so it always holds the most recently built dialog; onClick dismisses this instance's
	 * own.
	 */
	public static Dialog dialog;
	/**
	 * The dialog this instance dismisses, kept apart from the static field, which a later instance
	 * replaces.
	 */
	private Dialog ownDialog;
	/**
	 * The starting values of selectedYear and the three max fields are all replaced in the
	 * constructor before they are read; messageWhat becomes the what code of the result message.
	 */
	private int messageWhat, yearIndex = 0, selectedYear = 1940,
			maxMonth = 1, maxDay = 1, maxYear = 1996;
	private TextView titleView;
	private WheelView yearWheel, monthWheel, dayWheel;

	private View contentView;
	/**
	 * -1 means "not yet measured". The views only have a size after layout, so these are filled in
	 * on the first touch.
	 */
	private int yearWheelHeight = -1, dayWheelHeight = -1,
			monthWheelHeight = -1;
	private int yearWheelTop = -1, dayWheelTop = -1, monthWheelTop = -1;
	/**
	 * Set on ACTION_DOWN and reset to 0 after each ACTION_UP, so each tap is measured from its own
	 * down event.
	 */
	private int touchDownX = -1, touchDownY = -1;
	/**
	 * Item height is the wheel height divided by visibleItemCount using int division before it is
	 * stored, e.g. 503px / 5 = 100.0.
	 */
	private float yearItemHeight = -1, dayItemHeight = -1,
			monthItemHeight = -1;
	/**
	 * Five visible rows, numbered 0–4. Row 2 is the middle one that scrollWheelBy measures from.
	 */
	private int visibleItemCount = 5;
	private RelativeLayout okButton, cancelButton;// 按钮布局

	@SuppressLint("InflateParams")
	public BirthdayWheelDialog(Activity activity, Handler InHandler,
			String InTitle, String InSelected, int messageWhat) {
		this.handler = InHandler;
		this.title = InTitle;
		this.messageWhat = messageWhat;
		if (InSelected != null) {
			if (!InSelected.equals("empty") && !InSelected.equals(""))
				birthday = InSelected;
		}
		// The input must have at least three "-"-separated numeric parts, or indexing or parseInt
		// throws. Null, "" or "empty" keeps the 1900-01-01 default.
		String[] date = birthday.split("-");
		Logger.d("Dialog_Birthday_Wheel_Select",
				date.length + "");

		selectedYear = Integer.parseInt(date[0]);
		int selectedMonth = Integer.parseInt(date[1]);
		int selectedDay = Integer.parseInt(date[2]);

		long time = System.currentTimeMillis();
		String mFormat = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(mFormat);

		// The formatted date always has three "-"-separated parts, and parseInt reads the
		// zero-padded month and day, e.g. "05" gives 5.
		String today = format.format(new Date(time));
		String[] todayList = today.split("-");
		// The year cap is 18 years before today's year. Today's month and day are the upper bounds
		// for the month and day wheels in the maximum year.
		maxYear = Integer.parseInt(todayList[0]) - 18;
		maxMonth = Integer.parseInt(todayList[1]);
		maxDay = Integer.parseInt(todayList[2]);
		// The wheels open on the given birthday. One before the wheels' first year, as the
		// 1900-01-01 default, or past the cap opens on the cap.
		if (selectedYear < PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult()
				.getBirthday().getMin()
				|| selectedYear * 10000 + selectedMonth * 100 + selectedDay > maxYear * 10000
						+ maxMonth * 100 + maxDay) {
			selectedYear = maxYear;
			selectedMonth = maxMonth;
			selectedDay = maxDay;
		}
		
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_birthday_number_wheel_selector,
				null);
		// Stored in the static field and in ownDialog; later instances overwrite only the static
		// one.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);
		// The window's width is set to the screen width minus 40dp of margin.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		params.width = outMetrics.widthPixels
				- Utils.dip2px(activity, 40);

		// 取消
		cancelButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_birthday_selected_cancel);
		cancelButton.setOnClickListener(this);
		// 确认
		okButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_birthday_selected_ok);
		okButton.setOnClickListener(this);

		titleView = (TextView) contentView.findViewById(R.id.dialog_common_title);
		titleView.setText(InTitle);

		yearWheel = (WheelView) contentView.findViewById(R.id.wv_dialog_birthday_select_year);
		yearWheel.setVisibility(View.VISIBLE);
		yearWheel.setVisibleItems(visibleItemCount);
		yearWheel.setLabel("年");
		// This only sets an index before any adapter exists; the setCurrentItem after setAdapter
		// below sets the real position.
		yearWheel.setCurrentItem(yearIndex);

		monthWheel = (WheelView) contentView.findViewById(R.id.wv_dialog_birthday_select_month);
		monthWheel.setVisibility(View.VISIBLE);
		monthWheel.setVisibleItems(visibleItemCount);
		monthWheel.setLabel("月");
		
		dayWheel = (WheelView) contentView.findViewById(R.id.wv_dialog_birthday_select_day);
		dayWheel.setVisibility(View.VISIBLE);
		dayWheel.setVisibleItems(visibleItemCount);
		dayWheel.setLabel("日");
		
		// Item i is read back everywhere as the configured minimum year plus i, so this index is
		// the selected year minus that minimum.
		yearWheel.setAdapter(new NumericWheelAdapter(1940, maxYear));
		yearWheel.setCurrentItem(selectedYear
				- PrilaviaDateApplication.getInstance()
						.getConfig_dirctory().getResult().getBirthday()
						.getMin());

		// In maxYear months run only up to today's month, and today's month only up to today. With
		// today's month 5 and day 20, the wheels show 01–05 and 01–20 there.
		monthWheel.setAdapter(new NumericWheelAdapter(1, selectedYear == maxYear ? maxMonth : 12, "%02d"));
		monthWheel.setCurrentItem(selectedMonth - 1);
		// Cyclic, so scrolling past 12 wraps back to 01, and past 01 wraps to 12.
		monthWheel.setCyclic(true);
		
		dayWheel.setAdapter(new NumericWheelAdapter(1, selectedYear == maxYear
				&& selectedMonth == maxMonth ? maxDay : daysOf(selectedMonth, selectedYear), "%02d"));
		dayWheel.setCurrentItem(selectedDay - 1);
		dayWheel.setCyclic(true);

		// 按下与抬起位移很小时视为点击，滚动到被点击的项
		yearWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each wheel's listener measures all three wheels, so whichever wheel is touched
				// first fills in every size and top.
				if (yearWheelHeight == -1) {
					yearWheelHeight = yearWheel.getBottom()
							- yearWheel.getTop();
				}
				if (monthWheelHeight == -1) {
					monthWheelHeight = monthWheel.getBottom()
							- monthWheel.getTop();
				}
				if (dayWheelHeight == -1) {
					dayWheelHeight = dayWheel.getBottom() - dayWheel.getTop();
				}
				if (yearWheelTop == -1) {
					yearWheelTop = getWheelScreenTop(yearWheel);
				}
				if (monthWheelTop == -1) {
					monthWheelTop = getWheelScreenTop(monthWheel);
				}
				if (dayWheelTop == -1) {
					dayWheelTop = getWheelScreenTop(dayWheel);
				}
				if ((yearItemHeight == -1) && (yearWheelHeight != -1)) {
					yearItemHeight = yearWheelHeight / visibleItemCount;
				}
				if ((monthItemHeight == -1) && (monthWheelHeight != -1)) {
					monthItemHeight = monthWheelHeight / visibleItemCount;
				}
				if ((dayItemHeight == -1) && (dayWheelHeight != -1)) {
					dayItemHeight = dayWheelHeight / visibleItemCount;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					int x = (int) event.getX();
					int y = (int) event.getY();
					int dx = Math.abs(x - touchDownX);
					int dy = Math.abs(y - touchDownY);

					if (yearWheelHeight != -1) {
						// A tap means less than 80px of horizontal movement and less than one item
						// height of vertical movement between down and up. With 100px items, a
						// 30px drift still counts as a tap.
						if ((dx < 80)
								&& (dy < (yearWheelHeight / visibleItemCount))) {
							Logger.d("checkEvent", "可以是click");
							// The event's y is relative to the wheel, so getItemIndexAt turns it
							// into the visible row, 0–4, that was tapped.
							int index = getItemIndexAt(y);
							adjustWheelPosition(yearWheel, index);
						}
					}

					touchDownX = 0;
					touchDownY = 0;
				}
				// Returning false lets the wheel handle the event too, so drags still scroll it
				// normally.
				return false;
			}
		});

		// Same measuring and tap handling as the year wheel, applied to the month wheel.
		monthWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (yearWheelHeight == -1) {
					yearWheelHeight = yearWheel.getBottom()
							- yearWheel.getTop();
				}
				if (monthWheelHeight == -1) {
					monthWheelHeight = monthWheel.getBottom()
							- monthWheel.getTop();
				}
				if (dayWheelHeight == -1) {
					dayWheelHeight = dayWheel.getBottom() - dayWheel.getTop();
				}
				if (yearWheelTop == -1) {
					yearWheelTop = getWheelScreenTop(yearWheel);
				}
				if (monthWheelTop == -1) {
					monthWheelTop = getWheelScreenTop(monthWheel);
				}
				if (dayWheelTop == -1) {
					dayWheelTop = getWheelScreenTop(dayWheel);
				}
				if ((yearItemHeight == -1) && (yearWheelHeight != -1)) {
					yearItemHeight = yearWheelHeight / visibleItemCount;
				}
				if ((monthItemHeight == -1) && (monthWheelHeight != -1)) {
					monthItemHeight = monthWheelHeight / visibleItemCount;
				}
				if ((dayItemHeight == -1) && (dayWheelHeight != -1)) {
					dayItemHeight = dayWheelHeight / visibleItemCount;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					int x = (int) event.getX();
					int y = (int) event.getY();
					int dx = Math.abs(x - touchDownX);
					int dy = Math.abs(y - touchDownY);

					if (monthWheelHeight != -1) {
						if ((dx < 80)
								&& (dy < (monthWheelHeight / visibleItemCount))) {
							Logger.d("checkEvent", "可以是click");
							int index = getItemIndexAt(y);
							adjustWheelPosition(monthWheel, index);
						}
					}

					touchDownX = 0;
					touchDownY = 0;
				}
				return false;
			}
		});

		// Same measuring and tap handling as the year wheel, applied to the day wheel.
		dayWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (yearWheelHeight == -1) {
					yearWheelHeight = yearWheel.getBottom()
							- yearWheel.getTop();
				}
				if (monthWheelHeight == -1) {
					monthWheelHeight = monthWheel.getBottom()
							- monthWheel.getTop();
				}
				if (dayWheelHeight == -1) {
					dayWheelHeight = dayWheel.getBottom() - dayWheel.getTop();
				}
				if (yearWheelTop == -1) {
					yearWheelTop = getWheelScreenTop(yearWheel);
				}
				if (monthWheelTop == -1) {
					monthWheelTop = getWheelScreenTop(monthWheel);
				}
				if (dayWheelTop == -1) {
					dayWheelTop = getWheelScreenTop(dayWheel);
				}
				if ((yearItemHeight == -1) && (yearWheelHeight != -1)) {
					yearItemHeight = yearWheelHeight / visibleItemCount;
				}
				if ((monthItemHeight == -1) && (monthWheelHeight != -1)) {
					monthItemHeight = monthWheelHeight / visibleItemCount;
				}
				if ((dayItemHeight == -1) && (dayWheelHeight != -1)) {
					dayItemHeight = dayWheelHeight / visibleItemCount;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					int x = (int) event.getX();
					int y = (int) event.getY();
					int dx = Math.abs(x - touchDownX);
					int dy = Math.abs(y - touchDownY);

					if (dayWheelHeight != -1) {
						if ((dx < 80)
								&& (dy < (dayWheelHeight / visibleItemCount))) {
							Logger.d("checkEvent", "可以是click");
							int index = getItemIndexAt(y);
							adjustWheelPosition(dayWheel, index);
						}
					}

					touchDownX = 0;
					touchDownY = 0;
				}
				return false;
			}
		});

		yearWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The year comes from the configured minimum plus the wheel index; the month and
				// day come from index + 1.
				int year_num = wheel.getCurrentItem() + PrilaviaDateApplication.getInstance()
						.getConfig_dirctory().getResult().getBirthday()
						.getMin();
				int month_num = monthWheel.getCurrentItem() + 1;
				int day_num = dayWheel.getCurrentItem() + 1;

				int days = daysOf(month_num, year_num);
				// In the maximum year, the month wheel is rebuilt with today's month as its end, and
				// only today's month ends the day wheel at today's day; earlier months get their full
				// length. A current month or day past its end is pulled back to it.
				if (maxYear == year_num) {
					// The new adapter has to be set before setCurrentItem, so the item index is
					// checked against the new range.
					monthWheel.setAdapter(new NumericWheelAdapter(1,
							maxMonth, "%02d"));
					dayWheel.setAdapter(new NumericWheelAdapter(1,
							month_num < maxMonth ? days : maxDay, "%02d"));
					if (month_num > maxMonth) {
						monthWheel.setCurrentItem(maxMonth - 1);
						monthWheel.setCyclic(true);
						if (day_num > maxDay) {
							dayWheel.setCurrentItem(maxDay - 1);
							dayWheel.setCyclic(true);
						} else {
							dayWheel.setCurrentItem(day_num - 1);
							dayWheel.setCyclic(true);
						}
					} else if (month_num == maxMonth) {
						monthWheel.setCurrentItem(month_num - 1);
						monthWheel.setCyclic(true);
						if (day_num > maxDay) {
							dayWheel.setCurrentItem(maxDay - 1);
							dayWheel.setCyclic(true);
						} else {
							dayWheel.setCurrentItem(day_num - 1);
							dayWheel.setCyclic(true);
						}
					} else {
						monthWheel.setCurrentItem(month_num - 1);
						monthWheel.setCyclic(true);
						// Before today's month in the limit year, the day is capped by that
						// month's real length, e.g. day 31 moved into a 30-day month becomes 30.
						dayWheel.setCurrentItem(Math.min(day_num, days) - 1);
						dayWheel.setCyclic(true);
					}
				} else {
					// Months return to the full 1–12 range. The day range comes from the month and
					// year on the wheels.
					monthWheel.setAdapter(new NumericWheelAdapter(1, 12,
							"%02d"));
					monthWheel.setCurrentItem(month_num - 1);
					monthWheel.setCyclic(true);
					// Handles a day that no longer exists after a year change. For example, day 29
					// of month 2 in a leap year, scrolled to a non-leap year, gives days = 28, so
					// the wheel moves to index 27, which shows 28.
					if (day_num > days) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, days,
								"%02d"));
						dayWheel.setCurrentItem(days - 1);
						dayWheel.setCyclic(true);
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, days,
								"%02d"));
						dayWheel.setCurrentItem(day_num - 1);
						dayWheel.setCyclic(true);
					}

				}
			}
		});
		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// The year is read from the year wheel, so a month change uses the year currently
				// shown there.
				int year_num = PrilaviaDateApplication.getInstance()
						.getConfig_dirctory().getResult().getBirthday().getMin()
						+ yearWheel.getCurrentItem();
				int month_num = wheel.getCurrentItem() + 1;
				int day_num = dayWheel.getCurrentItem() + 1;
				int days = daysOf(month_num, year_num);
				if (maxYear == year_num) {
					// Only today's month in the limit year ends at maxDay; any other month uses
					// its full length from daysOf.
					if (month_num == maxMonth) {
						dayWheel.setAdapter(new NumericWheelAdapter(1,
								maxDay, "%02d"));
						if (day_num > maxDay) {
							dayWheel.setCurrentItem(maxDay - 1);
							dayWheel.setCyclic(true);
						} else {
							dayWheel.setCurrentItem(day_num - 1);
							dayWheel.setCyclic(true);
						}
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, days,
								"%02d"));
						if (day_num > days) {
							dayWheel.setCurrentItem(days - 1);
							dayWheel.setCyclic(true);
						} else {
							dayWheel.setCurrentItem(day_num - 1);
							dayWheel.setCyclic(true);
						}
					}
				} else {

					// The day wheel is rebuilt for the new month's length either way; a day past
					// that length is pulled back to the last day.
					if (day_num > days) {
						dayWheel.setAdapter(new NumericWheelAdapter(1, days,
								"%02d"));
						dayWheel.setCurrentItem(days - 1);
						dayWheel.setCyclic(true);
					} else {
						dayWheel.setAdapter(new NumericWheelAdapter(1, days,
								"%02d"));
						dayWheel.setCurrentItem(day_num - 1);
						dayWheel.setCyclic(true);
					}
				}
			}
		});

		// Changing the day never changes the other wheels, so this listener does nothing.
		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
			}
		});

		// Shown last, once every adapter and listener is in place.
		if (activity != null) {
			dialog.show();
		}
	}

	/**
	 * Returns the wheel's top y in screen coordinates; getLocationOnScreen fills index 0 with x
	 * and index 1 with y.
	 */
	private static int getWheelScreenTop(WheelView wheel) {
		int[] location = new int[2];

		wheel.getLocationOnScreen(location);

		return location[1];
	}

	/**
	 * Number of days in the month. February uses the Gregorian leap rule on the year: divisible by 4
	 * and not by 100, or divisible by 400. So 2000 gives 29 and 1900 gives 28.
	 */
	private static int daysOf(int month_num, int year_num) {
		int days = 0;
		if (month_num == 1 || month_num == 3 || month_num == 5
				|| month_num == 7 || month_num == 8 || month_num == 10
				|| month_num == 12) {
			days = 31;
		} else if (month_num == 4 || month_num == 6 || month_num == 9
				|| month_num == 11) {
			days = 30;
		} else if (month_num == 2) {
			if (((year_num % 4) == 0)
					&& ((year_num % 100) != 0)
					|| ((year_num % 400) == 0))
				days = 29;
			else
				days = 28;
		} else {
			// A month outside 1–12 falls back to 28 days.
			days = 28;
		}
		return days;
	}

	/**
	 * The year wheel's last index is the configured maximum minus the minimum year. If the two are
	 * equal, taps do nothing on any wheel.
	 */
	private void adjustWheelPosition(WheelView wheel, int index) {
		User_Birthday birthdayRange = PrilaviaDateApplication.getInstance()
				.getConfig_dirctory().getResult().getBirthday();
		int maxYearIndex = birthdayRange.getMax() - birthdayRange.getMin();
		if (0 == maxYearIndex)
			return;
		// Only the year wheel has ends; the month and day wheels are cyclic.
		if (wheel != yearWheel) {
			scrollWheelBy(wheel, index);
		} else if (yearWheel.getCurrentItem() == 0) {
			Logger.d("left", "current = 0");
			if ((index != 0) && (index != 1))
				scrollWheelBy(wheel, index);
		} else if (yearWheel.getCurrentItem() == 1) {
			// At item 1, row 0 would mean an offset of −2, which would land at −1, so it is
			// ignored.
			if (index == 0)
				return;
			scrollWheelBy(wheel, index);
		} else if (yearWheel.getCurrentItem() == maxYearIndex) {
			// At the last index, rows 3 and 4 would mean offsets +1 and +2, past the last year, so
			// they are ignored.
			if ((index != 3) && (index != 4))
				scrollWheelBy(wheel, index);
		} else if (yearWheel.getCurrentItem() == (maxYearIndex - 1)) {
			// With the current item at maxYearIndex - 1, tapping row 4 would target maxYearIndex + 1, past the
			// last year.
			if (index == 4)
				return;
			scrollWheelBy(wheel, index);
		} else {
			scrollWheelBy(wheel, index);
		}
	}

	private int getItemIndexAt(int y) {
		// With 100px items, y=250 gives row 2. y=200 gives 2, then 1, because an exact boundary
		// counts toward the row above. y=0 gives -1, clamped to 0; a row past 4 is clamped to 4.
		int index = (int) (y / yearItemHeight);
		if ((int) (y % yearItemHeight) == 0) {
			index--;
		}
		if (index < 0) {
			index = 0;
		}
		if (index > visibleItemCount - 1) {
			index = visibleItemCount - 1;
		}
		return index;
	}

	// 以可见区域中间一项为基准滚动
	private static void scrollWheelBy(WheelView wheel, int offset) {

		// Row 2 is treated as offset 0. With the current item at 10, tapping row 4 moves to 10 + 4
		// − 2 = 12, and tapping row 0 moves to 8.
		wheel.setCurrentItem(wheel.getCurrentItem() + offset - (5 - 3));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_birthday_selected_ok: {
			Message m = new Message();
			m.what = messageWhat;
			// Month and day are not zero-padded, so year Y, month 3 and day 5 become "Y-3-5".
			String new_year = (PrilaviaDateApplication.getInstance()
					.getConfig_dirctory().getResult().getBirthday().getMin() + yearWheel
					.getCurrentItem()) + "";
			String new_month = (monthWheel.getCurrentItem() + 1) + "";
			String new_day = (dayWheel.getCurrentItem() + 1) + "";

			String newBirtyday = new_year + "-" + new_month + "-" + new_day;
			// The user info is updated before the Handler is notified, so a receiver of the
			// message already sees the new value there.
			PrilaviaDateApplication.getInstance().getUser_info().getResult().setBirthday(newBirtyday);
			m.obj = newBirtyday;
			// There is no break, so the OK case continues into the cancel case and the dialog is
			// also dismissed after sending.
			handler.sendMessage(m);
		}

		case R.id.btn_dialog_birthday_selected_cancel: {
			ownDialog.dismiss();
		}
			break;
		}
	}
}

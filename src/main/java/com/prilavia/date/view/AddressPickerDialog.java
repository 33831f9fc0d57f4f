/*
 * Shows a two-wheel province and city picker in a dialog and reports the chosen area to a Handler.
 * The constructor turns an optional area code into starting indices, builds both wheels from the
 * application's city directory, wires the listeners and shows the dialog at once. Turning the
 * province wheel swaps the city wheel's adapter, and a short tap on either wheel becomes a visible
 * row through indexFromPosition and then a bounded scroll through scrollWheelChecked. OK sends a
 * Message carrying the chosen code and name, then dismisses; Cancel only dismisses.
 */
package com.prilavia.date.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.prilavia.date.adapter.CityWheelAdapter;
import com.prilavia.date.adapter.ProvinenceWheelAdapter;
import com.prilavia.date.been.city.Date_City;
import com.prilavia.date.been.city.Date_provience;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区的对话框
 * 
 */
public final class AddressPickerDialog implements View.OnClickListener {
	private View rootView;
	/**
	 * This field is static, so every new instance replaces it; onClick dismisses this instance's
	 * own dialog.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;
	private Activity activity;
	private Handler handler;
	private String title;
	private int what;
	private String code;
	private TextView titleView;
	private RelativeLayout cancelButton, okButton;
	
	private WheelView leftWheel,rightWheel;
	/**
	 * Both start at the first province and city unless the constructor finds a matching code;
	 * afterwards the province change listener keeps them in step with the wheels.
	 */
	private int selectedProvinceIndex=0;
	private int selectedCityIndex=0;
	/**
	 * Rows shown per wheel; also the divisor for row height and the upper clamp on the row
	 * returned by indexFromPosition.
	 */
	private int visibleItems = 5;
	private List<BaseEntity> items = new ArrayList<BaseEntity>();
	
	/**
	 * Layout measurements are cached lazily on the first touch of either wheel; -1 marks a value
	 * that has not been measured yet.
	 */
	private int leftWheelHeight = -1;
	private int rightWheelHeight = -1;
	private int leftWheelTop = -1;
	private int rightWheelTop = -1;
	/**
	 * Pointer position at ACTION_DOWN, compared with ACTION_UP to tell a tap from a drag; reset to
	 * 0 after each ACTION_UP.
	 */
	private int touchDownX = -1;
	private int touchDownY = -1;
	private float leftItemHeight = -1;
	private float rightItemHeight = -1;
	
	/**
	 * what is copied into the Message sent on OK, so the receiving Handler can tell this picker's
	 * result apart; code may be null.
	 */
	public AddressPickerDialog(Activity activity,Handler handler,String title,String code,int what) {
		this.activity = activity;
		this.handler = handler;
		this.title = title;
		this.what = what;

		this.code = code;
		// Codes longer than four characters carry the province in their first four digits:
		// "123456" looks up province 1234, then city 123456 inside it. Shorter codes name a
		// province alone and select its first city. Unmatched codes fall back to index 0, and
		// non-digit text makes Integer.parseInt throw NumberFormatException.
		if(this.code!=null){
			if(this.code.length()>4){
				selectedProvinceIndex = findProvinceIndex(Integer.parseInt(code.substring(0,4)));
				selectedCityIndex = findCityIndex(Integer.parseInt(code),selectedProvinceIndex);
			}else{
				selectedProvinceIndex = findProvinceIndex(Integer.parseInt(code));
				selectedCityIndex = 0;
			}
		}else{
			selectedProvinceIndex = 0;
			selectedCityIndex = 0;
		}
		
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.dialog_area_wheel_selector, null);
		// Written to the static field as well as to ownDialog, so the static field refers to the
		// newest picker created.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(rootView);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Makes the dialog 40dp narrower than the screen.
		lp.width=metric.widthPixels-Utils.dip2px(activity, 40);
		
		cancelButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_area_cancel);
		cancelButton.setOnClickListener(this);
		okButton= (RelativeLayout) rootView.findViewById(R.id.btn_dialog_area_ok);
		okButton.setOnClickListener(this);
		titleView = (TextView) rootView.findViewById(R.id.dialog_common_title);
		titleView.setText(this.title);
		leftWheel=(WheelView) rootView.findViewById(R.id.wv_dialog_area_select_left);
		leftWheel.setVisibility(View.VISIBLE);
		// Both wheels read the same application city directory that the find methods and onClick
		// index into, so wheel positions and list indices match.
		leftWheel.setAdapter(new ProvinenceWheelAdapter(PrilaviaDateApplication.getInstance().getCity_drictory().getResult()));
		leftWheel.setVisibleItems(visibleItems);
		leftWheel.setCurrentItem(selectedProvinceIndex);
		rightWheel=(WheelView) rootView.findViewById(R.id.wv_dialog_area_select_right);
		rightWheel.setVisibility(View.VISIBLE);
		// The city wheel starts with the cities of the starting province, so selectedCityIndex
		// must be an index into that list.
		rightWheel.setAdapter(new CityWheelAdapter(PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(selectedProvinceIndex).getCities()));
		rightWheel.setVisibleItems(visibleItems);
		rightWheel.setCurrentItem(selectedCityIndex);
		leftWheel.setTextsize((int)Utils.sp2px(this.activity, 14));
		rightWheel.setTextsize((int)Utils.sp2px(this.activity, 14));
		
		// 添加地点选择改变事件
		leftWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedProvinceIndex = leftWheel.getCurrentItem();
				rightWheel.setAdapter(new CityWheelAdapter(PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(selectedProvinceIndex).getCities()));
				rightWheel.setCurrentItem(0);
				selectedCityIndex = 0;
			}
		});
		leftWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Measured on touch rather than in the constructor, and each value only once; both
				// listeners run the same block, so whichever wheel is touched first fills in all
				// values.
				if (leftWheelHeight == -1) {
					leftWheelHeight = leftWheel.getBottom() - leftWheel.getTop();
				}
				if (rightWheelHeight == -1) {
					rightWheelHeight = rightWheel.getBottom() - rightWheel.getTop();
				}
				if (leftWheelTop == -1) {
					leftWheelTop = getWheelTop(leftWheel);
				}
				if (rightWheelTop == -1) {
					rightWheelTop = getWheelTop(rightWheel);
				}
				// Row height is the wheel height divided by visibleItems in integer arithmetic
				// before it becomes a float: 252px gives 50, not 50.4.
				if (leftItemHeight == -1 && leftWheelHeight!=-1) {
					leftItemHeight = leftWheelHeight / visibleItems;
				}
				if (rightItemHeight == -1 && rightWheelHeight!=-1) {
					rightItemHeight = rightWheelHeight / visibleItems;
				}
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getX();
					int upY = (int) event.getY();
					int dx = Math.abs(upX - touchDownX);
					int dy = Math.abs(upY - touchDownY);
					if (leftWheelHeight != -1) {
						// Counts as a tap only if the finger moved under 80px sideways and less
						// than one row height vertically; larger moves are left to the wheel's own
						// scrolling.
						if (dx < 80
								&& dy < (leftWheelHeight / visibleItems)) {
							Logger.d("checkEvent", "可以是click");
							// upY is relative to the wheel view, so it maps directly onto a
							// visible row.
							int index = indexFromPosition(upY, true);
							scrollWheelChecked(leftWheel, index,true);
						}
					}
					touchDownX = touchDownY = 0;
				}
				// Returning false lets the wheel still handle every event itself, so dragging
				// keeps working alongside tap detection.
				return false;
			}
		});
		rightWheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (leftWheelHeight == -1) {
					leftWheelHeight = leftWheel.getBottom() - leftWheel.getTop();
				}
				if (rightWheelHeight == -1) {
					rightWheelHeight = rightWheel.getBottom() - rightWheel.getTop();
				}
				if (leftWheelTop == -1) {
					leftWheelTop = getWheelTop(leftWheel);
				}
				if (rightWheelTop == -1) {
					rightWheelTop = getWheelTop(rightWheel);
				}
				if (leftItemHeight == -1 && leftWheelHeight!=-1) {
					leftItemHeight = leftWheelHeight / visibleItems;
				}
				if (rightItemHeight == -1 && rightWheelHeight!=-1) {
					rightItemHeight = rightWheelHeight / visibleItems;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getX();
					int upY = (int) event.getY();
					int dx = Math.abs(upX - touchDownX);
					int dy = Math.abs(upY - touchDownY);
					if (rightWheelHeight != -1) {
						if (dx < 80
								&& dy < (rightWheelHeight / 5)) {
							Logger.d("checkEvent", "可以是click");
							int index = indexFromPosition(upY, false);
							scrollWheelChecked(rightWheel, index,false);
						}
					}
					touchDownX = touchDownY = 0;
				}
				return false;
			}
		});
		// The dialog is shown from the constructor, so creating an instance is enough to display
		// it.
		if (activity != null) {
			dialog.show();
		}
	}

	/**
	 * 根据城市编码寻找省份的index
	 */
	private static int findProvinceIndex(int pCode) {
		// Linear scan of the province list; returns the first match, and 0 when none matches, so
		// the wheel opens on the first province.
		for (int i = 0; i < PrilaviaDateApplication.getInstance().getCity_drictory().getResult().size(); i++) {
			Date_provience provience = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(i);
			if (provience.getCityCode() == pCode) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 根据省index和城市编码，寻找城市的index
	 */
	private static int findCityIndex(int cCode, int pIndex) {
		// Same scan within the cities of province pIndex; returns 0 when no city matches.
		for (int i = 0; i < PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(pIndex).getCities().size(); i++) {
			Date_City city = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(pIndex).getCities().get(i);
			if (city.getCityCode() == cCode) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Converts a y offset within the wheel into a visible row. With 50px rows, y=120 gives row 2,
	 * while y=100 lies exactly on a boundary and gives row 1. Results are kept within rows 0 to 4.
	 */
	private int indexFromPosition(int yPosition, boolean isProvince) {
		int index = -1;

		if (isProvince) {
			index = (int) (yPosition / leftItemHeight);
			int remainder = (int) (yPosition % leftItemHeight);
			if (remainder == 0) {
				--index;
			}			
		} else {
			index = (int) (yPosition / rightItemHeight);
			int remainder = (int) (yPosition % rightItemHeight);
			if (remainder == 0) {
				--index;
			}
		}
		Logger.d("checkClickIndex", index + "");
		if (index < 0) {
			index = 0;
		}
		if (index > visibleItems - 1) {
			index = visibleItems - 1;
		}
		return index;
	}

	/**
	 * Returns the wheel's top edge in screen coordinates.
	 */
	private static int getWheelTop(WheelView wheel) {
		int[] loc = new int[] { 0, 0 };
		wheel.getLocationOnScreen(loc);
		return loc[1];
	}

	/**
	 * Row 2 is the centre of the five visible rows, so a tap on row r moves the wheel by r - 2:
	 * with current item 10, row 4 gives 12, and row 2 leaves it unchanged.
	 */
	private static void scrollWheel(WheelView wheel, int index) {
		wheel.setCurrentItem(wheel.getCurrentItem() + index - 2);
	}
	
	/**
	 * lastIndex is the last valid item of the list this wheel shows; for cities it follows the
	 * province currently on the left wheel.
	 */
	private void scrollWheelChecked(WheelView wheel, int index,boolean isProvince){
		int lastIndex = 0;
		if (isProvince) {
			lastIndex = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().size() - 1;
		} else {
			lastIndex = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(leftWheel.getCurrentItem()).getCities().size() - 1;
		}
		
		// Returns without scrolling when the relevant list has exactly one entry, which makes
		// lastIndex 0.
		if (lastIndex==0) {
			return;
		}
		// Skips taps on rows whose r - 2 offset would leave the list: at item 0, rows 0 and 1
		// (targets -2 and -1); at item 1, row 0; at lastIndex, rows 3 and 4; at lastIndex - 1, row
		// 4.
		if (wheel.getCurrentItem() == 0) {
			Logger.d("left", "current = 0");
			if (index != 0 && index != 1) {
				scrollWheel(wheel, index);
			}
		} else if (wheel.getCurrentItem() == 1) {
			if (index == 0) {
				return;
			}
			scrollWheel(wheel, index);
		} else {
			if (wheel.getCurrentItem() == lastIndex) {
				if (index == 3 || index == 4) {
					return;
				} else {
					scrollWheel(wheel, index);
					return;
				}
			} else if (wheel.getCurrentItem() == lastIndex - 1) {
				if (index == 4) {
					return;
				}
			}
			scrollWheel(wheel, index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_area_ok:
			Message msg = new Message();
			msg.what = what;
			int code;
			// An empty city list means the province itself is the result, so its code and name are
			// used; otherwise the city code is sent with the province name followed by the city
			// name.
			if(rightWheel.getAdapter().getItemsCount()>0){
				code = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(leftWheel.getCurrentItem()).getCities().get(rightWheel.getCurrentItem()).getCityCode();
			}else{
				code = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(leftWheel.getCurrentItem()).getCityCode();
			}
			String detail;
			if(rightWheel.getAdapter().getItemsCount()>0){
				detail = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(leftWheel.getCurrentItem()).getName()+PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(leftWheel.getCurrentItem()).getCities().get(rightWheel.getCurrentItem()).getName();
			}else{
				detail = PrilaviaDateApplication.getInstance().getCity_drictory().getResult().get(leftWheel.getCurrentItem()).getName();
			}
			Logger.d("Dialog_Area_Wheel_Select",code+"**detail is"+detail);
			// The Message's what is the constructor's value and its obj a BaseEntity of the code
			// and text, delivered on the Handler's thread.
			msg.obj = new BaseEntity(code,detail);
			handler.sendMessage(msg);
		// No break before this case: after sending, OK falls through here, so both buttons dismiss
		// this instance's dialog.
		case R.id.btn_dialog_area_cancel:
			ownDialog.dismiss();
		}
	}
}

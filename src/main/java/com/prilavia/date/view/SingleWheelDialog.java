/*
 * Shows a wheel of BaseEntity choices, starting at the caller's current entity, and on OK sends a
 * copy of the chosen code and details to a Handler. The constructor does all the setup: it
 * inflates through the Activity, binds the entity list to the wheel and registers for wheel change
 * and scroll callbacks. It also adds a touch listener that turns a tap on a row into a move of
 * that row to the centre. Change and scroll-end callbacks refresh selectedEntity, while OK reads
 * the wheel's current item directly. The message carries messageWhat in what and entityType in
 * arg1.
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

import com.prilavia.date.R;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.UserValueBase;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.util.List;

public final class SingleWheelDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private Context context;
	private View contentView;
	private TextView titleView;
	private WheelView wheel;
	private RelativeLayout cancelButton;
	private RelativeLayout okButton;

	private String title;

	private Handler handler;
	/**
	 * Holds the items in wheel order, and wheel positions index this list directly.
	 */
	private List<BaseEntity> entities;
	private BaseEntity initialEntity;
	private int messageWhat;
	/**
	 * Refreshed from the wheel on each change and again when scrolling ends.
	 */
	private BaseEntity selectedEntity;
	private boolean isChanging = false;
	private boolean isScrolling = false;

	/**
	 * The caller's entityType, returned in arg1 of the OK message.
	 */
	private int resultType;

	/**
	 * Static, so it holds only the latest instance's dialog; each instance's buttons dismiss its
	 * own.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	/**
	 * Stays -1 until the first touch measures the laid-out wheel.
	 */
	private int wheelHeight = -1;
	private int touchDownX = -1;
	private int touchDownY = -1;
	/**
	 * Holds one row's height, derived on the first touch from wheelHeight and visibleItems.
	 */
	private float itemHeight = -1;
	private int visibleItems = 0;
	private int wheelScreenTop;

	public SingleWheelDialog(Context context, Activity activity, Handler handler, String title, UserValueBase entityList, BaseEntity currentEntity, int entityType,
							 int MessageWhat) {
		this.context = context;
		this.handler = handler;
		// The list is used as given, so its order becomes the wheel order.
		entities = entityList.getList();
		this.title = title;
		resultType = entityType;
		initialEntity = currentEntity;
		messageWhat = MessageWhat;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_single_wheel_selector, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);
		WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(d);
		windowParams.width = d.widthPixels - Utils.dip2px(activity, 40);

		cancelButton = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_single_selected_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (RelativeLayout) contentView.findViewById(R.id.btn_dialog_single_selected_ok);
		okButton.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.dialog_common_title);
		titleView.setText(this.title);
		wheel = (WheelView) contentView.findViewById(R.id.wv_dialog_single_select_center);
		wheel.setVisibility(View.VISIBLE);
		EntityListWheelAdapter<BaseEntity> adapter = new EntityListWheelAdapter<BaseEntity>(entities);
		wheel.setAdapter(adapter);
		// More than 4 entities give a 5-row wheel, otherwise 3, and the tap code centres on row 2
		// or row 1 to match.
		if (entities.size() > 4) {
			visibleItems = 5;
		} else {
			visibleItems = 3;
		}
		wheel.setVisibleItems(visibleItems);
		// Starts on the caller's current entity, located by the adapter.
		wheel.setCurrentItem(adapter.indexOf(initialEntity));

		wheel.addScrollingListener(this);
		wheel.addChangingListener(this);
		wheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (wheelHeight == -1) {
					wheelHeight = wheel.getBottom() - wheel.getTop();
				}
				if (wheelScreenTop == -1) {
					int[] lo = new int[2];
					wheel.getLocationOnScreen(lo);
					wheelScreenTop = lo[1];
				}
				if (itemHeight == -1) {
					// Divided as floats. A 500px wheel with 5 rows gives 100, and 301px with 3 rows
					// gives about 100.33.
					itemHeight = (float) wheelHeight / visibleItems;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int movedx = Math.abs(x - touchDownX);
					int movedy = Math.abs(y - touchDownY);
					if (wheelHeight != -1) {
						// A release counts as a tap only within 80px across and less than one row
						// height vertically from the press; larger moves are left to the wheel.
						if (movedx < 80 && movedy < itemHeight) {
							Logger.d("checkEvent", "可以是click");
							// With a 301px wheel of 3 rows, itemHeight is about 100.33, so y 150
							// gives row 1 and y 250 gives row 2.
							int row = (int) (y / itemHeight);
							int remainder = (int) (y % itemHeight);
							// Only a remainder whose integer part is 0 moves the row up; y 0 gives
							// -1, which is clamped to 0 next.
							if (remainder == 0) {
								row = row - 1;
							}
							Logger.d("checkClickIndex", row + "");
							if (row < 0) {
								row = 0;
							}
							int lastOne = entities.size() - 1;
							// Skipped when there is exactly one entity.
							if (lastOne != 0) {
								if (visibleItems == 5) {
									if (wheel.getCurrentItem() == 0) {
										Logger.d("left", "current = 0");
										// Taps whose target would fall outside the list are
										// ignored: at item 0, row 1 would give 0 + 1 - 2 = -1, and
										// at item 1, row 0 gives -1.
										if (row != 0 && row != 1) {
											shiftWheel(wheel, row, 2);
										}
									} else if (wheel.getCurrentItem() == 1) {
										if (row != 0) {
											shiftWheel(wheel, row, 2);
										}
									} else if (wheel.getCurrentItem() == lastOne) {
										// At the last item, rows 3 and 4 would give lastOne + 1
										// and lastOne + 2.
										if (row != 3 && row != 4) {
											shiftWheel(wheel, row, 2);
										}
									} else if (wheel.getCurrentItem() == lastOne - 1) {
										if (row != 4) {
											shiftWheel(wheel, row, 2);
										}
									} else {
										shiftWheel(wheel, row, 2);
									}
								} else {
									// In the 3-row wheel the centre is row 1, so row 0 at item 0
									// and row 2 at the last item would leave the list and are
									// skipped.
									if (wheel.getCurrentItem() == 0) {
										if (row != 0) {
											shiftWheel(wheel, row, 1);
										}
									} else if (wheel.getCurrentItem() == lastOne) {
										if (row != 2) {
											shiftWheel(wheel, row, 1);
										}
									} else {
										shiftWheel(wheel, row, 1);
									}
								}
							}
						}
					}
				}
				// Returns false so the wheel still gets the event and can scroll.
				return false;
			}
		});

		// The dialog is built from activity but shown only when the separate context argument is
		// non-null.
		if (context != null) {
			dialog.show();
		}
	}

	/**
	 * Returns the item at the wheel's current position, which must lie within entities.
	 */
	private BaseEntity getSelectedEntity() {
		return entities.get(wheel.getCurrentItem());
	}

	@Override
	public final void onChanged(WheelView wheel, int oldValue, int newValue) {
		isChanging = true;
		selectedEntity = getSelectedEntity();
		isChanging = false;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dialog_single_selected_cancel:
				ownDialog.dismiss();
				break;

			case R.id.btn_dialog_single_selected_ok:
				Message m = new Message();
				m.what = messageWhat;
				Logger.d("Dialog_Single_Wheel_Select", "-->" + getSelectedEntity().getCode());
				Logger.d("Dialog_Single_Wheel_Select", "-->" + getSelectedEntity().getDetails());
				// Sends a fresh BaseEntity holding only the code and details, not the list's own
				// object.
				BaseEntity entity = new BaseEntity();
				entity.setCode(getSelectedEntity().getCode());
				entity.setDetails(getSelectedEntity().getDetails());
				m.arg1 = resultType;
				m.obj = entity;
				// Sent before dismiss, and cancel sends nothing.
				handler.sendMessage(m);
				ownDialog.dismiss();
				break;

			default:
				break;
		}
	}

	@Override
	public final void onScrollingFinished(WheelView wheel) {
		isScrolling = false;
		isChanging = true;
		selectedEntity = getSelectedEntity();
		isChanging = true;
	}

	@Override
	public final void onScrollingStarted(WheelView wheel) {
		isScrolling = true;
	}

	/**
	 * The centre row index is centerRow (2 of 5, 1 of 3). With current 10, tapped row 4 and centerRow 2,
	 * the result is 10 + 4 - 2 = 12.
	 */
	private static void shiftWheel(WheelView wheel, int row, int centerRow) {
		int target = wheel.getCurrentItem() + row - centerRow;
		wheel.setCurrentItem(target);
	}
}

/*
 * Shows a single-wheel dialog for picking an integer between a minimum and a maximum and reports
 * it to a Handler. The constructor builds and shows the dialog with a NumericWheelAdapter over the
 * range and starts on the initial value, or on 170 when none is given. It installs the same
 * tap-to-centre touch handling as the entity picker. OK sends messageWhat with the chosen integer
 * and dismisses the dialog; Cancel only dismisses it.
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
import com.prilavia.date.adapter.NumericWheelAdapter;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

public final class NumericWheelDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private View rootView;
	private WheelView wheelView;

	private RelativeLayout okButton;
	private RelativeLayout cancelButton;

	private TextView titleView;

	private String title;

	private Handler handler;
	/**
	 * The what of the message sent on OK.
	 */
	private int messageWhat;

	/**
	 * Wheel index i stands for minValue + i; the constructor and onClick convert with this offset.
	 */
	private int minValue;
	private int maxValue;
	private int initialValue;

	private boolean scrolling = false;
	private boolean changing = false;
	private int wheelTop;
	private int wheelHeight = -1;
	private int downX = -1;
	private int downY = -1;
	private float itemHeight = -1;

	private int lastIndex = -1;
	private String[] labels = { "167", "168", "169", "   ", "170", "171", "172" };

	private int visibleItems = 5;
	/**
	 * Set to true in both constructor branches and by resetRange. onChanged resets the range only
	 * while it is false, and onClick uses it to choose between the wheel's value and initialValue.
	 */
	private boolean initialized = false;

	/**
	 * Each constructor call overwrites this shared field; onClick dismisses this instance's own
	 * dialog.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	private Context context;

	/**
	 * The argument order puts maxVal before minVal. The dialog is shown only when ctx is not null.
	 */
	public NumericWheelDialog(Context ctx, Activity activity, Handler handler, String dialogTitle, int maxVal, int minVal, int initialVal, int msgWhat) {
		context = ctx;
		this.handler = handler;
		title = dialogTitle;
		messageWhat = msgWhat;
		minValue = minVal;
		maxValue = maxVal;
		initialValue = initialVal;

		rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_single_wheel_selector, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(rootView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window width is the screen width less Utils.dip2px(activity, 40).
		params.width = metrics.widthPixels - Utils.dip2px(activity, 40);

		cancelButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_single_selected_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_single_selected_ok);
		okButton.setOnClickListener(this);

		titleView = (TextView) rootView.findViewById(R.id.dialog_common_title);
		titleView.setText(title);

		wheelView = (WheelView) rootView.findViewById(R.id.wv_dialog_single_select_center);
		wheelView.setVisibility(View.VISIBLE);
		// Always five rows, so the tap handling below always uses centre row 2.
		wheelView.setVisibleItems(visibleItems);
		wheelView.setAdapter(new NumericWheelAdapter(minValue, maxValue));

		// 0 and -1 both mean no initial value, and the wheel then opens on 170, which is index 30
		// with minValue 140. Otherwise initialVal 175 with minValue 140 gives index 35.
		if (initialValue != 0 && initialValue != -1) {
			wheelView.setCurrentItem(initialValue - minValue);
			initialized = true;
		} else {
			wheelView.setCurrentItem(170 - minValue);
			initialized = true;
		}
		wheelView.addScrollingListener(this);
		wheelView.addChangingListener(this);

		// Same tap detection as the entity picker: a release within 80 px across and under one row
		// height down counts as a tap on row upY / itemHeight, and returning false lets the wheel
		// still scroll.
		wheelView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (wheelHeight == -1)
					wheelHeight = wheelView.getBottom() - wheelView.getTop();
				if (wheelTop == -1) {
					int[] location = new int[2];
					wheelView.getLocationOnScreen(location);
					wheelTop = location[1];
				}
				if (itemHeight == -1) {
					// Float division keeps the fraction: 503 px over 5 rows gives 100.6.
					itemHeight = (float) wheelHeight / visibleItems;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = (int) event.getX();
					downY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int upX = (int) event.getX();
					int upY = (int) event.getY();
					int diffX = Math.abs(upX - downX);
					int diffY = Math.abs(upY - downY);
					if (wheelHeight != -1) {
						if (diffX < 80 && diffY < itemHeight) {
							Logger.d("checkEvent", "可以是click");
							// upY 0 gives 0, the remainder check turns it into -1, and it is then
							// clamped to 0.
							int clickIndex = (int) (upY / itemHeight);
							if ((int) (upY % itemHeight) == 0)
								clickIndex--;
							Logger.d("checkClickIndex", clickIndex + "");
							if (clickIndex < 0)
								clickIndex = 0;

							// Last index of the range: values 140 to 200 give 60. A one-value
							// range gives 0, and taps then change nothing.
							int maxIndex = maxValue - minValue;
							if (maxIndex != 0) {
								// Taps near either end are skipped where clickIndex - 2 would move
								// the index below 0 or past maxIndex, as in the entity picker.
								if (visibleItems == 5) {
									if (wheelView.getCurrentItem() == 0) {
										Logger.d("left", "current = 0");
										if (clickIndex == 0 || clickIndex == 1) {
										} else {
											adjustCurrentItem(wheelView, clickIndex, 2);
										}
									} else if (wheelView.getCurrentItem() == 1) {
										if (clickIndex == 0) {

										} else {
											adjustCurrentItem(wheelView, clickIndex, 2);
										}
									} else if (wheelView.getCurrentItem() == maxIndex) {
										if (clickIndex == 3 || clickIndex == 4) {
										} else {
											adjustCurrentItem(wheelView, clickIndex, 2);
										}
									}

									// 如果currentItem在范围-1
									else if (wheelView.getCurrentItem() == maxIndex - 1) {
										if (clickIndex == 4) {
										} else {
											adjustCurrentItem(wheelView, clickIndex, 2);
										}

									}

									// 如果currentItem在中间
									else {
										adjustCurrentItem(wheelView, clickIndex, 2);
									}
								} else {
									if (wheelView.getCurrentItem() == 0) {
										if (clickIndex == 0) {
										} else {
											adjustCurrentItem(wheelView, clickIndex, 1);
										}
									} else if (wheelView.getCurrentItem() == maxIndex) {
										if (clickIndex == 2) {
										} else {
											adjustCurrentItem(wheelView, clickIndex, 1);
										}
									} else {
										adjustCurrentItem(wheelView, clickIndex, 1);
									}
								}
							}
						}
					}
				}
				return false;
			}

		});
		if (context != null) {
			dialog.show();
		}
	}

	/**
	 * Replaces the adapter with a fresh one over the same range, selects index and marks the wheel
	 * as initialized.
	 */
	private void resetRange(int index) {
		wheelView.setAdapter(new NumericWheelAdapter(minValue, maxValue));
		wheelView.setCurrentItem(index);
		initialized = true;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		changing = true;
		// Acts only before initialization: an index at or below 2 is moved to the value in
		// labels[2], and one at or above 4 to the value in labels[4], each turned into an index by
		// subtracting minValue.
		if (!initialized) {
			lastIndex = wheel.getCurrentItem();
			if (lastIndex <= 2) {
				resetRange(Integer.parseInt(labels[2]) - minValue);
			} else if (lastIndex >= 4) {
				resetRange(Integer.parseInt(labels[4]) - minValue);
			}
		}
		changing = false;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		scrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		scrolling = false;
		changing = true;
		changing = true;
	}

	private static void adjustCurrentItem(WheelView currentWheel, int clickIndex, int centerRow) {
		// Moves the selection by clickIndex - centerRow so the tapped row becomes the centre: item
		// 10 with row 0 tapped and centre row 2 gives item 8.
		int currentTmpItem = currentWheel.getCurrentItem();
		currentWheel.setCurrentItem(currentTmpItem + clickIndex - centerRow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_single_selected_ok:
			Message msg = new Message();
			msg.what = messageWhat;
			// When initialized, the value is minValue plus the current index, so 140 + 35 gives
			// 175; msg.obj holds it boxed as an Integer.
			if (initialized)
				msg.obj = minValue + wheelView.getCurrentItem();
			else
				msg.obj = initialValue;
			handler.sendMessage(msg);
		// The OK case has no break and falls through to here, so both buttons dismiss this
		// instance's dialog; Cancel sends no message.
		case R.id.btn_dialog_single_selected_cancel:
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}
}

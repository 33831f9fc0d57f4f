/*
 * Shows a dialog with a wheel of question categories and reports the chosen category's id, or a
 * cancel, to a SwitchQueTagListener. Either constructor filters the given list, inflates the
 * layout and builds the Dialog. It then calls initWheel before setupTouchListener, because the
 * touch handler uses the wheel and visibleItems that initWheel sets. A short tap on a wheel row
 * moves that row to the centre through shiftWheel, while drags are left to the wheel to scroll.
 * The adapter and the OK handler both index the same tags list by the wheel's current item.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.QuestionTagWheelAdapter;
import com.prilavia.date.been.discover.Categary;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.listener.SwitchQueTagListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.util.ArrayList;
import java.util.List;

public final class QuestionClassifyDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	/**
	 * Holds only categories whose done count is non-zero, and wheel positions index straight into
	 * this list.
	 */
	private List<Categary> tags = new ArrayList<Categary>();
	private WheelView wheel;
	private View contentView;
	private Button cancelButton;
	private Button okButton;
	private TextView titleView;
	private boolean isChanging = false;
	private boolean isScrolling = false;

	/**
	 * Static, so it holds only the latest instance's dialog; each instance's buttons dismiss its
	 * own.
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	/**
	 * A value of -1 means not measured yet; the first touch reads the height once the wheel has
	 * been laid out.
	 */
	private int wheelHeight = -1;
	private int wheelScreenTop;
	/**
	 * Holds the position of the last ACTION_DOWN, which is compared with ACTION_UP to tell a tap
	 * from a drag.
	 */
	private int touchDownX = -1;
	private int touchDownY = -1;
	/**
	 * Holds the height of one visible row in pixels, and stays -1 until the first touch divides
	 * wheelHeight by visibleItems.
	 */
	private float itemHeight = -1;
	/**
	 * Set to 5 or 3 by initWheel, and 0 until then.
	 */
	private int visibleItems = 0;
	private String title;
	private int classifyType;
	private SwitchQueTagListener listener;

	/**
	 * @param context       context
	 * @param titleName     标题
	 * @param list          要改变的类型
	 * @param mode
	 * @param listener      回调
	 */
	@SuppressLint("InflateParams")
	public QuestionClassifyDialog(Activity context, String titleName, List<Categary> list, int mode, SwitchQueTagListener listener) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Categary tagProgress = list.get(i);
				// Integer.parseInt throws NumberFormatException when the done count is not a
				// decimal integer, so one bad entry aborts the constructor.
				if (Integer.parseInt(tagProgress.getTagCountDone()) != 0) {
					tags.add(tagProgress);
				}
			}
		}
		this.title = titleName;
		this.classifyType = mode;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_question_classify_dialog, null);
		dialog = new Dialog(context, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);
		WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(d);
		// Sets the window width to the screen width minus 40dp; for example, a 1080px screen with
		// dip2px giving 120px for 40dp yields 960px.
		windowParams.width = d.widthPixels - Utils.dip2px(context, 40);
		initWheel();
		setupTouchListener();
		if (context != null) {
			dialog.show();
		}
	}

	/**
	 * @param context       context
	 * @param titleName     标题
	 * @param list          要改变的类型
	 * @param listener      回调
	 */
	@SuppressLint("InflateParams")
	public QuestionClassifyDialog(Activity context, String titleName, List<Categary> list, SwitchQueTagListener listener) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Categary tagProgress = list.get(i);
				// This is the same filter as the other constructor: entries with a done count of 0
				// are left off the wheel.
				if (Integer.parseInt(tagProgress.getTagCountDone()) != 0) {
					tags.add(tagProgress);
				}
			}
		}
		this.title = titleName;
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_question_classify_dialog, null);
		dialog = new Dialog(context, R.style.dialog);
		ownDialog = dialog;

		// Unlike the other constructor, this one replaces the window's attributes with fresh
		// defaults instead of narrowing the width, and it leaves classifyType at 0.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		dialog.getWindow().setAttributes(params);
		dialog.setContentView(contentView);

		initWheel();
		setupTouchListener();
		if (context != null) {
			dialog.show();
		}
	}

	private void setupTouchListener() {
		wheel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Sizes are read lazily on the first touch, when the wheel has a laid-out size.
				if (wheelHeight == -1) {
					wheelHeight = wheel.getBottom() - wheel.getTop();
				}
				if (wheelScreenTop == -1) {
					int[] lo = new int[2];
					wheel.getLocationOnScreen(lo);
					wheelScreenTop = lo[1];
				}
				if (itemHeight == -1) {
					// Divided as floats. A 500px wheel with 5 rows gives 100, and 301px with 3
					// rows gives about 100.33.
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
						// A release counts as a tap only if it lands within 80px across and less
						// than one row height vertically from the press; anything larger is left
						// to the wheel as a scroll.
						if (movedx < 80 && movedy < itemHeight) {
							Logger.d("checkEvent", "可以是click");
							// Finds the row from the touch y inside the wheel: with itemHeight
							// 100, y 250 gives row 2 and y 50 gives row 0.
							int row = (int) (y / itemHeight);
							int remainder = (int) (y % itemHeight);
							// A touch exactly on a boundary goes to the row above: y 200 gives row
							// 2 with remainder 0, so it becomes row 1, and y 0 gives -1, which is
							// clamped to 0 below.
							if (remainder == 0) {
								row = row - 1;
							}
							Logger.d("checkClickIndex", row + "");
							if (row < 0) {
								row = 0;
							}
							int lastOne = tags.size() - 1;
							// lastOne is 0 only when there is exactly one tag, and then there is
							// nothing to move to.
							if (lastOne != 0) {
								// Five rows exist only with more than 4 tags, so lastOne is at
								// least 4 on this branch.
								if (visibleItems == 5) {
									if (wheel.getCurrentItem() == 0) {
										Logger.d("left", "current = 0");
										// Near the ends, rows whose target would fall outside 0 to
										// lastOne are ignored: at item 0, rows 0 and 1 give 0 + 0
										// - 2 = -2 and 0 + 1 - 2 = -1.
										if (row != 0 && row != 1) {
											shiftWheel(wheel, row, 2);
										}
									} else if (wheel.getCurrentItem() == 1) {
										if (row != 0) {
											shiftWheel(wheel, row, 2);
										}
									} else if (wheel.getCurrentItem() == lastOne) {
										// At the last item, rows 3 and 4 would target lastOne + 1
										// and lastOne + 2; at lastOne - 1, row 4 would target
										// lastOne + 1.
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
									// Three rows centre on row 1, so row 0 at item 0 would target
									// -1 and row 2 at lastOne would target lastOne + 1, and both
									// are skipped.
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
				// Returning false leaves the event unconsumed, so the wheel still handles it and
				// can scroll.
				return false;
			}
		});
	}

	/**
	 * The centre row index is centerRow (2 of 5, 1 of 3). With current 3, tapped row 0 and centerRow 2,
	 * the result is 3 + 0 - 2 = 1.
	 */
	private static void shiftWheel(WheelView wheel, int row, int centerRow) {
		int target = wheel.getCurrentItem() + row - centerRow;
		wheel.setCurrentItem(target);
	}

	/**
	 * Looks up the buttons, title and wheel in contentView, binds the filtered tags to the wheel
	 * and starts on the first tag.
	 */
	private void initWheel() {
		cancelButton = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		cancelButton.setOnClickListener(this);
		okButton = (Button) contentView.findViewById(R.id.dialog_ok_btn);
		okButton.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.dialog_common_title);
		titleView.setText(title);
		wheel = (WheelView) contentView.findViewById(R.id.wv_dialog_single_select_center);
		wheel.setVisibility(View.VISIBLE);
		wheel.setAdapter(new QuestionTagWheelAdapter<Categary>(tags));
		// With 4 or fewer tags the wheel shows 3 rows, otherwise 5, and the tap code's centre row
		// follows this choice.
		if (tags.size() > 4) {
			visibleItems = 5;
		} else {
			visibleItems = 3;
		}
		wheel.setVisibleItems(visibleItems);
		wheel.setCurrentItem(0);

		wheel.addScrollingListener(this);
		wheel.addChangingListener(this);
	}

	@Override
	public final void onChanged(WheelView wheel, int oldValue, int newValue) {
		isChanging = true;
		isChanging = false;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_cancel_btn:
				// Cancel notifies the listener through OnCancel before dismissing.
				listener.OnCancel();
				ownDialog.dismiss();
				break;

			case R.id.dialog_ok_btn:
				// If filtering left no tags, OK dismisses without calling the listener.
				if (!tags.isEmpty()) {
					listener.OnSwitchTag(tags.get(wheel.getCurrentItem()).getId());
				}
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
		isChanging = true;
	}

	@Override
	public final void onScrollingStarted(WheelView wheel) {
		isScrolling = true;
	}

}

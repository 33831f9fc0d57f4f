/*
 * Shows a dialog with two numeric wheels over the same range and posts the chosen pair to a
 * Handler. Change listeners pull the right wheel up to the left one whenever the right one is
 * found lower. Touch listeners turn a short tap on a visible row into a move through
 * calcItemIndex, restrictWheel and shiftWheel. The tap geometry is measured on the first touch and
 * cached in fields that both wheels' listeners share. Confirm sends a message carrying wheel
 * indices and then dismisses; cancel only dismisses.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.NumericWheelAdapter;
import com.prilavia.date.been.common.DoubleNumberEntity;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

/**
 * 双滚轮数字选择对话框
 */
public final class DoubleNumberWheelDialog implements View.OnClickListener {

	/**
	 * 对话框
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	/**
	 * 消息结果处理器
	 */
	private Handler handler;

	/**
	 * 对话框内容显示视图
	 */
	private View contentView;

	/**
	 * 对话框标题文本
	 */
	private TextView titleView;

	/**
	 * 对话框取消按钮
	 */
	private RelativeLayout cancelButton;

	/**
	 * 对话框确定按钮
	 */
	private RelativeLayout okButton;

	/**
	 * 选择左滚轮
	 */
	private WheelView leftWheel;

	/**
	 * 选择右滚轮
	 */
	private WheelView rightWheel;

	/**
	 * 左滚轮高度
	 */
	private int leftWheelHeight = -1;

	/**
	 * 右滚轮高度
	 */
	private int rightWheelHeight = -1;

	/**
	 * 左滚轮距离顶部高度
	 */
	private int leftWheelTop = -1;

	/**
	 * 右滚轮距离顶部高度
	 */
	private int rightWheelTop = -1;

	/**
	 * 按下的事件X坐标
	 */
	private int touchDownX = -1;

	/**
	 * 按下的事件Y坐标
	 */
	private int touchDownY = -1;

	/**
	 * 对话框标题
	 */
	private String title;

	/**
	 * 左滚轮每个item高度
	 */
	private float leftItemHeight = -1;

	/**
	 * 右滚轮每个item高度
	 */
	private float rightItemHeight = -1;

	/**
	 * 可视项目的数量
	 */
	private int visibleItemCount = 5;

	/**
	 * 最小值
	 */
	private int minValue;

	/**
	 * 最大值
	 */
	private int maxValue;

	/**
	 * 左滚轮初始值
	 */
	private int leftInitValue;

	/**
	 * 右滚轮初始值
	 */
	private int rightInitValue;

	/**
	 * 消息标识
	 */
	private int messageWhat;

	/**
	 * 显示双滚轮选择对话框
	 *@param context 为空时不显示对话框
	 *@param activity 上下文
	 *@param handler 消息结果处理器
	 *@param title 对话框标题
	 *@param minValue 最小值
	 *@param maxValue 最大值
	 *@param leftInitValue 左滚轮初始值
	 *@param rightInitValue 右滚轮初始值
	 *@param messageWhat 消息标识
	 */
	@SuppressLint("InflateParams")
	public DoubleNumberWheelDialog(Context context, final Activity activity,
			Handler handler, String title, int minValue, int maxValue,
			int leftInitValue, int rightInitValue, int messageWhat) {

		this.handler = handler;
		this.title = title;
		this.messageWhat = messageWhat;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.leftInitValue = leftInitValue;
		this.rightInitValue = rightInitValue;

		// The activity must be non-null, because it supplies both the inflater here and the window
		// metrics below.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(
				R.layout.dialog_double_number_wheel_selector, null);
		// Held in a static field that each new instance replaces; onClick dismisses this
		// instance's own dialog.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);

		// 设置对话框宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is the display width minus 40dp, converted to pixels by Utils.dip2px. For
		// example, a 1080px display with a 120px conversion gives 960px. The value is written into
		// the attributes object taken from the dialog's window.
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(d);
		lp.width = d.widthPixels - Utils.dip2px(activity, 40);

		cancelButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_single_selected_cancel);
		cancelButton.setOnClickListener(this);

		okButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_single_selected_ok);
		okButton.setOnClickListener(this);

		titleView = (TextView) contentView
				.findViewById(R.id.dialog_common_title);
		titleView.setText(this.title);

		leftWheel = (WheelView) contentView
				.findViewById(R.id.wv_dialog_double_num_select_left);
		leftWheel.setVisibility(View.VISIBLE);
		// Both adapters cover minValue to maxValue and print each value zero-padded to two digits,
		// so 5 shows as "05" while 120 stays "120".
		NumericWheelAdapter leftWheelAdapter = new NumericWheelAdapter(
				this.minValue, this.maxValue, "%02d");
		leftWheel.setAdapter(leftWheelAdapter);
		// Five visible rows matches visibleItemCount, which the tap code divides the wheel height
		// by. Changing one without the other shifts the mapping from touch position to row.
		leftWheel.setVisibleItems(5);
		// Wheel positions are indices counted from minValue, not values. With minValue 18 and
		// leftInitValue 25, the wheel starts at item 7.
		leftWheel.setCurrentItem(this.leftInitValue - this.minValue);

		rightWheel = (WheelView) contentView
				.findViewById(R.id.wv_dialog_double_num_select_right);
		rightWheel.setVisibility(View.VISIBLE);
		NumericWheelAdapter rightWheelAdapter = new NumericWheelAdapter(
				this.minValue, this.maxValue, "%02d");
		rightWheel.setAdapter(rightWheelAdapter);
		rightWheel.setVisibleItems(5);
		rightWheel.setCurrentItem(this.rightInitValue - this.minValue);

		// Showing depends on the separate context argument, so passing null builds the dialog
		// without displaying it.
		if (context != null) {
			dialog.show();
		}

		// Any change of the left wheel moves the right wheel to the same index, so scrolling the
		// left wheel resets the pair to equal values.
		leftWheel
				.addChangingListener(new com.prilavia.date.listener.OnWheelChangedListener() {
					@Override
					public final void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// 当左滚轮发生变化的时候, 右滚轮也要联动
						rightWheel.setCurrentItem(leftWheel.getCurrentItem());
					}
				});
		rightWheel
				.addChangingListener(new com.prilavia.date.listener.OnWheelChangedListener() {
					@Override
					public final void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// Both wheels index the same range, so comparing indices compares values.
						// A right index below the left is raised to match it; for example, left 7
						// and right 5 become 7 and 7.
						int rightValue = rightWheel.getCurrentItem();
						int leftValue = leftWheel.getCurrentItem();

						// 当右滚轮小于左滚轮的时候右滚轮就滚到和左边等大
						if (rightValue < leftValue) {
							rightWheel.setCurrentItem(leftWheel
									.getCurrentItem());
						}
					}
				});

		// 跳转到滚动触摸的item
		leftWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				// Sizes are measured on the first touch rather than in the constructor, because
				// view bounds exist only after layout. The value -1 marks a field not yet
				// measured, and both wheels' listeners fill the same cache.
				if (leftWheelHeight == -1) {
					leftWheelHeight = leftWheel.getBottom()
							- leftWheel.getTop();
				}
				if (rightWheelHeight == -1) {
					rightWheelHeight = rightWheel.getBottom()
							- rightWheel.getTop();
				}
				if (leftWheelTop == -1) {
					leftWheelTop = getWheelTop(leftWheel);
				}
				if (rightWheelTop == -1) {
					rightWheelTop = getWheelTop(rightWheel);
				}
				if (leftItemHeight == -1 && leftWheelHeight != -1) {
					// The row height is computed by integer division before widening to float. For
					// example, a 503px wheel gives 503 / 5 = 100 and drops the 3px remainder.
					leftItemHeight = leftWheelHeight / visibleItemCount;
				}
				if (rightItemHeight == -1 && rightWheelHeight != -1) {
					rightItemHeight = rightWheelHeight / visibleItemCount;
				}

				// ACTION_DOWN records the start point in fields shared with the right wheel's
				// listener, and ACTION_UP measures the movement against it.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int touchUpX = (int) event.getX();
					int touchUpY = (int) event.getY();
					int dx = Math.abs(touchUpX - touchDownX);
					int dy = Math.abs(touchUpY - touchDownY);
					// A touch counts as a tap only if the finger moved less than 80px sideways and
					// less than one row height vertically. Longer drags are left to the wheel's
					// own scrolling.
					if (leftWheelHeight != -1) {
						// 误差像素，否则会影响双击
						if (dx < 80
								&& dy < (leftWheelHeight / visibleItemCount)) {
							// 计算点击的是第几项
							int index = calcItemIndex(touchUpY, true);
							// 左滚轮移动到点击项
							restrictWheel(leftWheel, index);
						}
					}
					// 清空坐标
					touchDownX = 0;
					touchDownY = 0;
				}
				// Returning false leaves the event unconsumed, so the wheel still handles it as a
				// scroll or fling.
				return false;
			}
		});

		// Mirrors the left wheel's listener, sharing the same cache and touch-start fields. It
		// maps the tap with the right wheel's row height and moves the right wheel.
		rightWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				if (leftWheelHeight == -1) {
					leftWheelHeight = leftWheel.getBottom()
							- leftWheel.getTop();
				}
				if (rightWheelHeight == -1) {
					rightWheelHeight = rightWheel.getBottom()
							- rightWheel.getTop();
				}
				if (leftWheelTop == -1) {
					leftWheelTop = getWheelTop(leftWheel);
				}
				if (rightWheelTop == -1) {
					rightWheelTop = getWheelTop(rightWheel);
				}
				if (leftItemHeight == -1 && leftWheelHeight != -1) {
					leftItemHeight = leftWheelHeight / visibleItemCount;
				}
				if (rightItemHeight == -1 && rightWheelHeight != -1) {
					rightItemHeight = rightWheelHeight / visibleItemCount;
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int touchUpX = (int) event.getX();
					int touchUpY = (int) event.getY();
					int dx = Math.abs(touchUpX - touchDownX);
					int dy = Math.abs(touchUpY - touchDownY);
					// The vertical tolerance here divides by a literal 5, which equals
					// visibleItemCount as the fields stand.
					if (rightWheelHeight != -1) {
						// 误差像素(右边只滚动逗留的情况)
						if (dx < 80 && dy < (rightWheelHeight / 5)) {
							// 计算点击的是第几项
							int index = calcItemIndex(touchUpY, false);
							// 右滚轮跟随
							restrictWheel(rightWheel, index);
						}
					}
					// 清空坐标
					touchDownX = 0;
					touchDownY = 0;
				}
				return false;
			}
		});
	}

	/**
	 * 计算点击的是第几项
	 *@param touchY 触摸点Y坐标
	 *@param isLeftWheel 是否是左滚轮
	 *@return 计算的项索引
	 */
	private int calcItemIndex(int touchY, boolean isLeftWheel) {
		int index;
		if (isLeftWheel) {
			// touchY comes from MotionEvent.getY, which is relative to the wheel's own top, so
			// dividing by the row height gives the visible row. With 100px rows, y 250 gives row
			// 2.
			index = (int) (touchY / leftItemHeight);
			// 如果是整除的话，那么索引就是前一项
			int mod = (int) (touchY % leftItemHeight);
			// An exact multiple counts as the row above. For example, y 300 gives 3 with remainder
			// 0 and becomes 2, and y 0 becomes -1 before clamping.
			if (mod == 0) {
				index -= 1;
			}
		} else {
			index = (int) (touchY / rightItemHeight);
			// 如果是整除的话，那么索引就是前一项
			int mod = (int) (touchY % rightItemHeight);
			if (mod == 0) {
				index -= 1;
			}
		}
		Logger.d("checkClickIndex", index + "");
		// Clamps both ends so the result always lies within rows 0 to 4.
		if (index < 0) {
			index = 0;
		}
		// With five visible rows the upper bound is 4, so y 520 over 100px rows gives 5 and is
		// clamped to 4.
		if (index > visibleItemCount - 1) {
			index = visibleItemCount - 1;
		}
		return index;
	}

	/**
	 * 获取滚轮距离顶部高度
	 *@param wheelView 滚轮
	 *@return 滚轮距离顶部高度
	 */
	private static int getWheelTop(WheelView wheelView) {
		// getLocationOnScreen fills the array with x and then y; only y is returned.
		int[] location = new int[2];
		wheelView.getLocationOnScreen(location);
		return location[1];
	}

	/**
	 * 移动滚轮
	 *@param wheelView 滚轮
	 *@param row 临时的索引
	 */
	private static void shiftWheel(WheelView wheelView, int row) {
		// Row 2 is the centre of the five visible rows, so the wheel moves by row - 2:
		// tapping row 4 gives +2 and row 0 gives -2.
		wheelView.setCurrentItem(wheelView.getCurrentItem() + row - 2);
	}

	/**
	 * 右滚动轮的跟随，约束
	 *@param wheelView 滚轮
	 *@param row 临时的索引
	 */
	private void restrictWheel(WheelView wheelView, int row) {
		// 如果最小值等于最大值，不用进行底下步骤
		int maxIndex = maxValue - minValue;
		// maxIndex is the last adapter index; for example, minValue 18 and maxValue 60 give 42. A
		// range with one value has nothing to move.
		if (maxIndex == 0) {
			return;
		}

		// Taps that would push past an end are ignored, judged by the left wheel at the low end
		// and the right wheel at the high end, whichever wheel was tapped. Left at 0 ignores rows
		// 0 and 1 (shifts of -2 and -1), and left at 1 ignores row 0 (-2). Right at maxIndex
		// ignores rows 3 and 4 (+1 and +2), and right at maxIndex - 1 ignores row 4 (+2). The
		// branches are checked in this order, so a low-end case wins when both apply; any other
		// tap moves the wheel by row - 2.
		if (leftWheel.getCurrentItem() == 0) {
			// 当左边在第0位置的时候右边可以在一起或者到右边邻居
			if (row == 0 || row == 1) {
				// 什么都不干, 右边在原来的位置
			} else {
				// 右边滚动到它的邻居
				shiftWheel(wheelView, row);
			}
		} else if (leftWheel.getCurrentItem() == 1) {
			// 当左边在第1位置的时候右边可以在一起或者到邻居不能返回到最左边
			if (row == 0) {
				// 什么都不干, 右边在原来的位置
			} else {
				// 右边滚动到它的邻居
				shiftWheel(wheelView, row);
			}
		} else if (rightWheel.getCurrentItem() == maxIndex) {
			// 右边在右边的边界的时候, 左边可以一块位移,也可以邻居位移， 但是右边不能再往右动，因为它已经在边界了。
			if (row == 3 || row == 4) {
				// 什么都不干, 右边在原来的位置
			} else {
				// 右边滚动到它的邻居,一起位移
				shiftWheel(wheelView, row);
			}
		} else if (rightWheel.getCurrentItem() == maxIndex - 1) {
			// 右边在次右边的边界的时候, 左边可以一块位移,也可以邻居位移， 但是右边的邻居不应该再往右动，因为它已经在边界了。
			if (row == 4) {
				// 什么都不干, 右边在原来的位置
			} else {
				// 右边滚动到它的邻居,一起位移
				shiftWheel(wheelView, row);
			}
		} else {
			// 除了以上情况, 右边滚动到它的邻居,一起
			shiftWheel(wheelView, row);
		}
	}

	/**
	 * 对话框点击事件
	 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_single_selected_ok:
			// The entity carries wheel indices, not the displayed numbers. To get a value, add
			// minValue back; for example, index 7 with minValue 18 means 25.
			DoubleNumberEntity entity = new DoubleNumberEntity(
					leftWheel.getCurrentItem(), rightWheel.getCurrentItem());
			Message message = new Message();
			message.what = messageWhat;
			message.obj = entity;
			handler.sendMessage(message);
		// Confirm falls through to here, so the dialog is dismissed after the message is queued.
		// Cancel dismisses without sending anything.
		case R.id.btn_dialog_single_selected_cancel:
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}
}

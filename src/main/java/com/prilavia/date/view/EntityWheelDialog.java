/*
 * Shows a single-wheel picker over a list of BaseEntity items in a dialog and reports the choice
 * to a Handler. The constructor builds and shows the dialog, fills the WheelView from the list and
 * starts it on the initial entity's position. A touch listener turns a short tap on an off-centre
 * row into a move that brings that row to the centre. The wheel listeners keep currentEntity in
 * step with the centre item. OK either copies the selection into the initial entity or rebuilds
 * the app-wide match education list, then sends messageCode with payload; Cancel sends what 13;
 * both dismiss this instance's dialog.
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
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.common.MatchEntity;
import com.prilavia.date.been.user.UserValueBase;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.widgets.WheelView;

import java.util.List;

public final class EntityWheelDialog implements View.OnClickListener, OnWheelChangedListener, OnWheelScrollListener {

	private View rootView;
	private WheelView wheelView;

	private String title;

	private RelativeLayout okButton;
	private RelativeLayout cancelButton;

	private TextView titleView;

	/**
	 * Taken from UserValueBase.getList(); getSelectedEntity reads it by the wheel's current index,
	 * so list order and wheel order must match.
	 */
	private List<BaseEntity> entities;
	/**
	 * The caller's entity; when not null, OK writes the chosen code and details into it, so the
	 * caller sees the choice through its own object.
	 */
	private BaseEntity initialEntity;
	private BaseEntity currentEntity;

	private Handler handler;
	private int messageCode;

	private boolean changing = false;
	private boolean scrolling = false;

	private int wheelTop;
	/**
	 * -1 means not yet measured; the touch listener reads the wheel's bounds on the first touch
	 * and fills wheelHeight and itemHeight from them.
	 */
	private int wheelHeight = -1;
	private int downX = -1;
	private int downY = -1;
	private float itemHeight = -1;

	/**
	 * Row count shown by the wheel, 5 or 3; the tap logic divides the wheel height by it and uses
	 * centre row 2 or 1 to match.
	 */
	private int visibleItems = 0;

	/**
	 * Each constructor call overwrites this shared field, so it holds the most recently built
	 * dialog of this class.
	 */
	public static Dialog dialog;

	/**
	 * This instance's dialog; onClick dismisses it and not the shared static field, which a later
	 * dialog may have replaced.
	 */
	private Dialog ownDialog;

	private Context context;

	/**
	 * Sent back unchanged as msg.obj on OK, boxed as an Integer.
	 */
	private int payload;

	/**
	 * Builds the dialog at once but shows it only when ctx is not null; activity is used for
	 * inflating, theming and measuring the screen.
	 */
	public EntityWheelDialog(Context ctx, Activity activity, Handler handler, String dialogTitle, UserValueBase entityList, BaseEntity entity, int payload, int messageCode) {
		context = ctx;
		this.handler = handler;
		entities = entityList.getList();
		title = dialogTitle;
		this.payload = payload;
		initialEntity = entity;
		this.messageCode = messageCode;

		rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_single_wheel_selector, null);
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(rootView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The window width is the screen width less Utils.dip2px(activity, 40): 1080 px less 120
		// px gives 960 px where 40 converts to 120.
		params.width = metrics.widthPixels - Utils.dip2px(activity, 40);

		cancelButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_single_selected_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (RelativeLayout) rootView.findViewById(R.id.btn_dialog_single_selected_ok);
		okButton.setOnClickListener(this);

		titleView = (TextView) rootView.findViewById(R.id.dialog_common_title);
		titleView.setText(title);

		wheelView = (WheelView) rootView.findViewById(R.id.wv_dialog_single_select_center);
		wheelView.setVisibility(View.VISIBLE);
		EntityListWheelAdapter<BaseEntity> adapter = new EntityListWheelAdapter<BaseEntity>(entities);
		wheelView.setAdapter(adapter);
		// More than four entities gives five rows, otherwise three; four entities show three rows,
		// so the centre row index is 1.
		if (entities.size() > 4) {
			visibleItems = 5;
		} else {
			visibleItems = 3;
		}
		wheelView.setVisibleItems(visibleItems);
		// Starts on the position the adapter reports for initialEntity.
		wheelView.setCurrentItem(adapter.indexOf(initialEntity));
		wheelView.addScrollingListener(this);
		wheelView.addChangingListener(this);

		// Handles taps only; returning false leaves every event to the WheelView, so dragging
		// still scrolls it.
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
						// A release within 80 px across and less than one row height down from the
						// press counts as a tap on a row.
						if (diffX < 80 && diffY < itemHeight) {
							Logger.d("checkEvent", "可以是click");
							// Row under the release point, counted from the wheel's top: upY 250
							// with itemHeight 100 gives row 2. When the remainder truncates to 0,
							// as for upY 200, the row above is taken, row 1; upY 0 becomes -1 and
							// is clamped to 0 below.
							int clickIndex = (int) (upY / itemHeight);
							if ((int) (upY % itemHeight) == 0)
								clickIndex--;
							Logger.d("checkClickIndex", clickIndex + "");
							if (clickIndex < 0)
								clickIndex = 0;

							int maxIndex = entities.size() - 1;
							// With a single entity, maxIndex is 0 and taps change nothing.
							if (maxIndex != 0) {
								// Five rows, centre row 2. Near either end, taps are skipped where
								// clickIndex - 2 would leave 0..maxIndex: at item 0, rows 0 and 1
								// would move by -2 and -1; at item 1, row 0 by -1; at maxIndex,
								// rows 3 and 4 by +1 and +2; at maxIndex - 1, row 4 by +1.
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
									// Three rows, centre row 1: at item 0, row 0 would move to -1,
									// and at maxIndex, row 2 would move to maxIndex + 1, so those
									// taps are skipped; a two-entity list is covered by these two
									// branches alone.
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

	private BaseEntity getSelectedEntity() {
		return entities.get(wheelView.getCurrentItem());
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Records the centre entity each time the wheel reports a change of current item.
		changing = true;
		currentEntity = getSelectedEntity();
		changing = false;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		scrolling = true;
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// Refreshes currentEntity once a scroll settles, so it matches the final centre item.
		scrolling = false;
		changing = true;
		currentEntity = getSelectedEntity();
		changing = true;
	}

	/**
	 * Moves the selection so the tapped row becomes the centre; centerRow is the centre row
	 * index. With item 7 selected and row 4 tapped among five rows: 7 + 4 - 2 = 9.
	 */
	private static void adjustCurrentItem(WheelView currentWheel, int clickIndex, int centerRow) {
		int currentTmpItem = currentWheel.getCurrentItem();
		currentWheel.setCurrentItem(currentTmpItem + clickIndex - centerRow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_single_selected_cancel:
			// Cancel sends an empty message with what 13, not messageCode, and leaves
			// initialEntity untouched.
			handler.sendEmptyMessage(13);
			ownDialog.dismiss();
			break;
		case R.id.btn_dialog_single_selected_ok:
			Message msg = new Message();
			msg.what = messageCode;
			msg.obj = payload;
			// With an initial entity, its code and details are overwritten in place with those of
			// the selected entity.
			if (initialEntity != null) {
				initialEntity.setCode(getSelectedEntity().getCode());
				initialEntity.setDetails(getSelectedEntity().getDetails());
			} else {
				// Without one, the user's match education list on the application instance is
				// cleared and refilled with every entity whose code is at least the selected one:
				// codes 1 to 5 with 3 picked add the entities with codes 3, 4 and 5. Each
				// MatchEntity takes the entity's code as its name and the entity's details as its
				// code.
				MatchEntity matchEntity;
				PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().clear();
				for (int i = 0; i < entities.size(); i++) {
					if (entities.get(i).getCode() >= getSelectedEntity().getCode()) {
						matchEntity = new MatchEntity();
						matchEntity.setName(entities.get(i).getCode());
						matchEntity.setCode(entities.get(i).getDetails());
						PrilaviaDateApplication.getInstance().getUser_info().getResult().getMatchInfo().getMatchEducation().add(matchEntity);
					}
				}
			}
			// The message goes out only after the shared data has been updated, so the handler
			// reads the new values.
			handler.sendMessage(msg);
			ownDialog.dismiss();
			break;
		default:
			break;
		}
	}
}

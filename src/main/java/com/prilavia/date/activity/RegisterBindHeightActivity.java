/*
 * Registration step where the user picks a height in centimetres on a WheelView bounded by the
 * configured range, or edits it when opened with fromTag 2. With nothing saved, the wheel first
 * shows a short placeholder list centred on a blank row; the first change swaps in the real range
 * and sets hasSelection, which unlocks the tap-to-select handler and the next button. Wheel
 * positions are indices, so height in cm is index plus userHeight's minimum. Registration saves
 * the index, sends the height and moves to the city step on SAVED; the edit path returns the value
 * to PrilaviaUserConfirmActivity.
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
import com.prilavia.date.adapter.NumericWheelAdapter;
import com.prilavia.date.been.user.User_Height;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册第五部，填写身高。
 */
public class RegisterBindHeightActivity extends StepBaseActivity implements View.OnClickListener {

	OnWheelScrollListener scrollListener;
	OnWheelChangedListener changeListener;
	TextView introText;
	private TextView stepText, heightTitle;
	WheelView heightWheel;
	/**
	 * visibleItemCount sets the rows drawn, while itemCount divides the wheel height into rows for
	 * tap handling; both are 5, and tap rows map correctly only while they agree.
	 */
	private int visibleItemCount = 5;// 显示的item个数
	User_Height userHeight;
	int lastItemIndex = -1;
	/**
	 * Placeholder shown before any choice: index 3 is blank, so the wheel opens on no height with
	 * 167–169 above and 170–172 below.
	 */
	String[] heightValues = { "167", "168", "169", "   ", "170", "171", "172" };
	/**
	 * When true and nothing is saved, the real range opens at index 0, the minimum height; as
	 * false, the placeholder list is used instead.
	 */
	private boolean preselectFirst = false;
	boolean scrolling = false;
	boolean changing = false;
	/**
	 * False only while the placeholder is showing; setupWheel sets it, and the next button and the
	 * touch handler act only after that.
	 */
	boolean hasSelection = false;
	private String targetClassName;
	private int fromTag = 0;
	private int selectedIndex = 0;
	int wheelTop;
	
	/**
	 * -1 marks a measurement not yet taken; each is filled on the first touch after selection,
	 * when the wheel has been laid out.
	 */
	int wheelHeightPx = -1;
	int touchDownX = -1, touchDownY = -1;
	float itemHeight = -1;
	int itemCount = 5;// 默认显示五个（item），不包括label
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Unlike the gender step, a successful save here opens the city step.
			case SettingsHttpUtils.SAVED:// success
				startActivity(new Intent(RegisterBindHeightActivity.this, RegisterBindCityActivity.class));
				finish();
				break;
			case SettingsHttpUtils.NOT_SAVED:// failure
				Logger.e("RegisterBindHeightActivity", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:// error
				Logger.e("RegisterBindHeightActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:// 返回码解析出错
				// For PROFILE_REFUSED msg.obj must be an Integer return code or this cast throws.
				int code = (Integer) msg.obj;
				RetErrorCodeHelper errorCodeHelper = new RetErrorCodeHelper();
				Logger.e("response error", "get proving num error:" + errorCodeHelper.getMessage(code));
				break;
			}
		}
	};

	/**
	 * Converts the wheel index back to centimetres: with minimum 140 and index 30 the intro reads
	 * "  我170  ".
	 */
	void updateLabel() {
		String label = "我" + (heightWheel.getCurrentItem() + userHeight.getMin()) + "  ";
		introText.setText("  " + label);
	}

	/**
	 * Replaces any adapter with the full minimum-to-maximum range and selects startItem, an index
	 * counted from the minimum, not a height in cm.
	 */
	void setupWheel(int startItem) {
		heightWheel.setAdapter(new NumericWheelAdapter(userHeight.getMin(), userHeight.getMax()));
		heightWheel.setCurrentItem(startItem);
		hasSelection = true;
	}

	/**
	 * Moves the selection by tappedRow minus the centre row; tapping row 4 with centre 2 at item 30
	 * selects item 32.
	 */
	final void shiftWheel(WheelView wheel, int tappedRow, int centerRow) {
		wheel.setCurrentItem(wheel.getCurrentItem() + tappedRow - centerRow);
		updateLabel();
	}

	/**
	 * Overrides the StepBaseActivity hook with no action on this screen.
	 */
	@Override
	public void firstTouch() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_common_bottom_step_button:
			if (CommonMethod.isFastDoubleClick()) {
				break;
			}
			// While the placeholder is still showing the press does nothing.
			if (hasSelection) {
				MobclickAgent.onEvent(this, "R_step5next");
				String height = (heightWheel.getCurrentItem() + userHeight.getMin()) + "";
				if (fromTag == 2) {
					// The edit path writes the height straight into the application's cached user
					// result and returns it as Value, with the literal "empty" as Code.
					PrilaviaDateApplication.getUser_info().getResult().setHeight(Integer.parseInt(height));
					Intent i = new Intent(RegisterBindHeightActivity.this, PrilaviaUserConfirmActivity.class);
					Bundle b = new Bundle();
					b.putString("className", targetClassName);
					b.putString("Value", height);
					b.putString("Code", "empty");
					b.putInt("selected", selectedIndex);
					i.putExtras(b);
					finish();
					startActivity(i);
				} else {
					// Saved as the wheel index, not cm, because onCreate passes the stored value
					// straight to setupWheel; only the request carries centimetres.
					DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_HEIGHT, heightWheel.getCurrentItem() + "");
					Logger.d("RegisterBindHeightActivity", "save_index-->" + heightWheel.getCurrentItem());
					HttpParams params = new HttpParams();
					params.put("height", height);
					SettingsHttpUtils.UpdateUserInfo(RegisterBindHeightActivity.this, params, handler, false);
				}
			}
			break;
		case R.id.iv_common_title_back:
			goBack();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_height_bind);
		// Minimum and maximum come from the application's loaded config and bound both the wheel
		// range and every index-to-cm conversion below.
		userHeight = PrilaviaDateApplication.getConfig_dirctory().getResult().getHeight();
		Intent in = RegisterBindHeightActivity.this.getIntent();
		try {
			// Missing extras make getExtras() null and the catch falls back to the registration
			// path.
			fromTag = in.getExtras().getInt("fromTag", 0);
		} catch (Exception e) {
			fromTag = 0;
		}

		// 获取从用户区传来的资料界面类
		if (fromTag == 2) {
			targetClassName = in.getExtras().getString("className");
			selectedIndex = in.getExtras().getInt("selected");
		}
		stepText = (TextView) findViewById(R.id.tv_common_bottom_step);
		// The 3/12 step counter appears only in registration and is blanked when editing.
		if (fromTag != 2) {
			stepText.setText("3/12");
		} else {
			stepText.setText("");
		}
		introText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		introText.setText("  我     ");
		heightTitle = (TextView) findViewById(R.id.tv_height_title);

		heightWheel = (WheelView) findViewById(R.id.wv_height);
		heightWheel.setLabel("cm");
		heightWheel.setVisibleItems(visibleItemCount);
		// Text size steps with screen density: above 1.3 and below 2.0 gives 30, 2.0 up to below
		// 3.0 gives 60, 3.0 and above gives 70, and 1.3 or less keeps the WheelView default.
		if (DeviceInfo.getInstances().getDensity() > 1.3 && DeviceInfo.getInstances().getDensity() < 2.0) {
			heightWheel.setTextsize(30);
		} else if (DeviceInfo.getInstances().getDensity() >= 2.0 && DeviceInfo.getInstances().getDensity() < 3.0) {
			heightWheel.setTextsize(60);
		} else if (DeviceInfo.getInstances().getDensity() >= 3) {
			heightWheel.setTextsize(70);
		}

		// The literal "empty" means nothing was saved; any other value must be a numeric index or
		// parseInt throws.
		String modifyValue = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_HEIGHT);
		Logger.d("RegisterBindHeightActivity", modifyValue + "<--");
		if (!modifyValue.equals("empty")) {
			setupWheel(Integer.parseInt(modifyValue));
			introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
			updateLabel();
		} else if (!preselectFirst) {
			// Opens on the blank row 3 so no height is preselected.
			heightWheel.setAdapter(new ArrayWheelAdapter<String>(heightValues));
			heightWheel.setCurrentItem(3);
		} else {
			setupWheel(0);
		}

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			// When a scroll settles the intro label is refreshed from the final index.
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;

				changing = true;
				updateLabel();
				changing = false;
			}
		};

		changeListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;

				// Only the first change off the placeholder acts: rows 0–2 jump to 169 cm and rows
				// 4–6 to 170 cm, converted to indices by subtracting the minimum, so with minimum
				// 140 that is index 29 or 30; row 3 leaves the placeholder in place.
				if (!hasSelection) {
					lastItemIndex = wheel.getCurrentItem();
					if (lastItemIndex <= 2) {
						setupWheel(Integer.parseInt(heightValues[2]) - userHeight.getMin());
						introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
						updateLabel();
					} else if (lastItemIndex >= 4) {
						setupWheel(Integer.parseInt(heightValues[4]) - userHeight.getMin());
						introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
						updateLabel();
					}
				}
				changing = false;
			}
		};

		heightWheel.addChangingListener(changeListener);
		heightWheel.addScrollingListener(scrollListener);
		heightWheel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Tap handling runs only once the real range is showing, and every path returns
				// false so the wheel still receives the event for its own scrolling.
				if (hasSelection) {
					if (wheelHeightPx == -1) {
						wheelHeightPx = heightWheel.getBottom() - heightWheel.getTop();
					}
					if (wheelTop == -1) {
						int local[] = new int[2];
						heightWheel.getLocationOnScreen(local);
						wheelTop = local[1];
					}
					if (itemHeight == -1) {
						// Float division: a 503 px wheel with 5 rows gives 100.6.
						itemHeight = (float) wheelHeightPx / itemCount;
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDownX = (int) event.getX();
						touchDownY = (int) event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();
						int disX = Math.abs(x - touchDownX);// X轴方向的距离
						int disY = Math.abs(y - touchDownY);// Y轴方向的距离

						// A release within 80 px horizontally and less than one row vertically of
						// the press counts as a tap rather than a drag.
						if (wheelHeightPx != -1 && disX < 80 && disY < itemHeight) {// 认为是点击操作
							Logger.d("checkEvent", "可以是click");
							// Row from the release y: with 100.6 px rows, y 250 gives row 2; a
							// remainder that truncates to 0 moves the tap to the row above, and
							// the clamp keeps y 0 on row 0.
							int clickIndex = (int) (y / itemHeight);
							if ((int) (y % itemHeight) == 0) {
								clickIndex--;
							}
							Logger.d("checkClickIndex", clickIndex + "");
							if (clickIndex < 0) {
								clickIndex = 0;
							}

							// lastIndex 0 means the range holds a single height, so taps change
							// nothing.
							int lastIndex = userHeight.getMax() - userHeight.getMin();
							if (lastIndex != 0) {
								// With five rows the centre is row 2, so at index 10 tapping row 4
								// selects 12. Near the ends some rows hold no item: rows 0–1 at
								// index 0, row 0 at index 1, rows 3–4 at the last index and row 4
								// at the one before, and taps there are ignored.
								if (itemCount == 5) {
									if (heightWheel.getCurrentItem() == 0) {
										Logger.d("left", "current = 0");
										if (clickIndex == 0 || clickIndex == 1) {
										} else
											shiftWheel(heightWheel, clickIndex, 2);
									} else if (heightWheel.getCurrentItem() == 1) {
										if (clickIndex == 0)
											return false;
										else
											shiftWheel(heightWheel, clickIndex, 2);
									} else if (heightWheel.getCurrentItem() == lastIndex) {
										if (clickIndex == 3 || clickIndex == 4)
											return false;
										else
											shiftWheel(heightWheel, clickIndex, 2);
									} else if (heightWheel.getCurrentItem() == lastIndex - 1) {
										if (clickIndex == 4)
											return false;
										else
											shiftWheel(heightWheel, clickIndex, 2);
									} else {
										shiftWheel(heightWheel, clickIndex, 2);
									}
								} else {
									// Any other row count is treated as three rows with centre row
									// 1, ignoring row 0 at the first item and row 2 at the last.
									if (heightWheel.getCurrentItem() == 0) {
										if (clickIndex == 0)
											return false;
									} else if (heightWheel.getCurrentItem() == userHeight.getMax() - userHeight.getMin() && clickIndex == 2) {
										return false;
									}
									shiftWheel(heightWheel, clickIndex, 1);
								}
							}
						}
					}
				}
				return false;
			}

		});

		// 状态栏沉浸式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Same translucent, tinted status bar and inset padding as the other registration
			// steps.
			RelativeLayout parent_rl = (RelativeLayout) findViewById(R.id.parent_rl);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			int statusbar_height = config.getPixelInsetTop(false);
			parent_rl.setPadding(0, statusbar_height, config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key-up and always consumed, taking the same route as the title back
		// arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}

	/**
	 * The edit path returns to the confirm screen with null Value and Code plus the original
	 * className and selected; registration goes back to the birthday step. Either way this screen
	 * is finished.
	 */
	private void goBack() {
		Intent i = new Intent();
		if (fromTag == 2) {
			i.setClass(RegisterBindHeightActivity.this, PrilaviaUserConfirmActivity.class);
			Bundle b = new Bundle();
			b.putString("className", targetClassName);
			b.putString("Value", null);
			b.putString("Code", null);
			b.putInt("selected", selectedIndex);
			i.putExtras(b);
		} else {
			i.setClass(RegisterBindHeightActivity.this, RegisterBindBirthdayActivity.class);
		}
		finish();
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

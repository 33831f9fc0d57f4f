/*
 * Implements the income step of a registration flow, or an edit from the confirm page when the
 * extra fromTag is 2, using a WheelView of income ranges. With no saved choice, the wheel first
 * shows a local placeholder array and the continue button stays disabled. Scrolling next to the
 * blank entry swaps in the configured income list and enables continue. Once enabled, short taps
 * on a row scroll the wheel to that row. Continue either returns the choice to the confirm page or
 * sends the code to the server and moves on only when the handler receives SAVED.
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
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Income;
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
 * Registration step that picks an income range and either returns it to the confirm page or saves
 * it to the server.
 */
public class RegisterBindIncomeActivity extends StepBaseActivity implements View.OnClickListener {

	WheelView incomeWheel;
	int wheelScreenTop;
	private TextView stepText, stepIntroText;
	User_Income userIncome;
	private int fromTag;
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changeListener;
	private String className;

	private int visibleItems = 5;

	private String[] shortRanges = { "3000-5000", "5000-7000", "7000-10000", "      ", "10000-15000", "15000-20000", "20000-30000" };

	private String[] fullRanges = { "3000以下", "3000-5000", "5000-7000", "7000-10000", "10000-15000", "15000-20000", "20000-30000", "30000以上" };

	private boolean useShortRanges = false;

	boolean scrolling = false;
	boolean changing = false;
	/**
	 * Stays true while the wheel shows the placeholder array; showIncomeList is the only place
	 * that clears it, and continue and tap-to-scroll both check it.
	 */
	boolean nextDisabled = true; // the continue button should be initially
									// disabled
	int lastChangedIndex = -1;
	/**
	 * Wheel selection handed over by the confirm page and passed back to it unchanged on continue
	 * or back.
	 */
	private int selectedIndex = 0;

	/**
	 * The argument is used as a wheel position. This matches the wheel index saved
	 * under KEY_INCOME on continue. It also enables continue.
	 */
	void showIncomeList(int position) {
		incomeWheel.setAdapter(new EntityListWheelAdapter<>(userIncome.getList()));
		incomeWheel.setCurrentItem(position);
		stepIntroText.setBackgroundResource(R.drawable.selector_btn_step_enable);
		stepIntroText.setText("   继续   ");

		nextDisabled = false;
	}

	/**
	 * Cached wheel measurements; -1 means not yet measured, so the first enabled touch computes
	 * them.
	 */
	int wheelHeight = -1;
	int touchDownX = -1;
	int touchDownY = -1;
	float itemHeight = -1;
	int visibleRowCount = 5;

	/**
	 * Moves the wheel by the offset between the tapped row and the centre row, e.g. current 4,
	 * tapped row 3, centre 2 gives item 5.
	 */
	static void scrollToItem(WheelView wheel, int indexClick, int centerRow) {
		wheel.setCurrentItem(wheel.getCurrentItem() + indexClick - centerRow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_register_income_bind);

		// The income list comes from the application-wide config directory.
		userIncome = PrilaviaDateApplication.getConfig_dirctory().getResult().getIncome();

		// An empty list triggers loading the config from raw resources.
		if (userIncome.getList().size() <= 0) {
			CommonMethod.getConfigByRaw(getApplicationContext());
		}
		fromTag = 0;
		Intent intent = getIntent();
		// If the intent has no extras, getExtras returns null and the exception is swallowed, so
		// fromTag stays 0.
		try {
			fromTag = intent.getExtras().getInt("fromTag", 0);
		} catch (Exception e) {
		}

		// fromTag 2: opened from the user confirm page
		if (fromTag == 2) {
			className = intent.getExtras().getString("className");
			selectedIndex = intent.getExtras().getInt("selected");
		}

		stepText = (TextView) findViewById(R.id.tv_common_bottom_step);
		if (fromTag == 2) {
			stepText.setVisibility(View.INVISIBLE);
		} else {
			stepText.setText("7/12");
		}
		stepIntroText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		stepIntroText.setText("   继续  ");

		incomeWheel = (WheelView) findViewById(R.id.wv_income);
		incomeWheel.setVisibleItems(visibleItems);

		// The value is either the sentinel "empty" or the wheel index stored on continue; parseInt
		// throws if it is anything else.
		String savedIndex = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_INCOME);
		Logger.d("RegisterBindIncomeActivity", "-->>" + savedIndex);
		if (!savedIndex.equals("empty")) {
			showIncomeList(Integer.parseInt(savedIndex));
		} else {
			// show default income list
			if (!useShortRanges) {
				incomeWheel.setAdapter(new ArrayWheelAdapter<String>(shortRanges));
				incomeWheel.setCurrentItem(3);
			} else {
				showIncomeList(0);
			}
		}

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);

		scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				changing = true;

				changing = false;
			}
		};

		changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;

				// While still disabled, landing on index 2 or 4, the entries either side of the
				// blank, switches to the real list at that same index and enables continue.
				if (nextDisabled) {
					lastChangedIndex = wheel.getCurrentItem();
					if (lastChangedIndex == 2)
						showIncomeList(2);
					else if (lastChangedIndex == 4)
						showIncomeList(4);
				}

				changing = false;
			}
		};

		incomeWheel.addChangingListener(changeListener);
		incomeWheel.addScrollingListener(scrollListener);
		incomeWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Tap handling runs only after the real list is shown.
				if (!nextDisabled) {

					if (wheelHeight == -1)
						wheelHeight = incomeWheel.getBottom() - incomeWheel.getTop();

					if (wheelScreenTop == -1) {
						int loc[] = new int[2];
						incomeWheel.getLocationOnScreen(loc);
						wheelScreenTop = loc[1];
					}

					if (itemHeight == -1)
						itemHeight = (float) wheelHeight / visibleRowCount;

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						touchDownX = (int) event.getX();
						touchDownY = (int) event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int x = (int) event.getX();
						int y = (int) event.getY();

						int dx = Math.abs(x - touchDownX);
						int dy = Math.abs(y - touchDownY);

						if (wheelHeight != -1) {
							// A release counts as a tap only if it moved less than 80 px across
							// and less than one row height vertically.
							if (dx < 80 && dy < itemHeight) {
								Logger.d("checkEvent", "可以是click");
								// The row comes from y / itemHeight: y = 350 gives row 3 and
								// scrolls one item down, while y = 300 divides exactly and is
								// reduced to row 2, the centre, so nothing moves.
								int indexClick = (int) (y / itemHeight);
								int remainder = (int) (y % itemHeight);
								if (remainder == 0) {
									indexClick--;
								}
								Logger.d("checkClickIndex", String.valueOf(indexClick));
								if (indexClick < 0) {
									indexClick = 0;
								}
								int listSize = userIncome.getList().size();
								if (listSize == 0)
									;
								else {
									if (visibleRowCount == 5) {
										// At the first item, rows 0 and 1 lie above the start of
										// the list, so taps there are ignored.
										if (incomeWheel.getCurrentItem() == 0) {
											Logger.d("left", "current = 0");
											if (indexClick != 0 && indexClick != 1) {
												scrollToItem(incomeWheel, indexClick, 2);
											}
										} else if (incomeWheel.getCurrentItem() == 1) {
											// At the second item, only row 0 lies above the list
											// and is ignored.
											if (indexClick == 0) {

											} else {
												scrollToItem(incomeWheel, indexClick, 2);
											}
										} else if (incomeWheel.getCurrentItem() == listSize - 1) {
											// At the last item, rows 3 and 4 lie past the end of
											// the list and are ignored.
											if (indexClick != 3 && indexClick != 4) {
												scrollToItem(incomeWheel, indexClick, 2);
											}
										} else if (incomeWheel.getCurrentItem() == listSize - 2) {
											// At the second-to-last item, row 4 lies below the end
											// of the list, so a tap there is ignored.
											if (indexClick == 4) {

											} else {
												scrollToItem(incomeWheel, indexClick, 2);
											}
										} else {
											scrollToItem(incomeWheel, indexClick, 2);
										}
									} else {
										// Branch for a three-row wheel, where row 1 is the centre.
										if (incomeWheel.getCurrentItem() == 0) {

											if (indexClick != 0)
												scrollToItem(incomeWheel, indexClick, 1);
										} else if (incomeWheel.getCurrentItem() == listSize) {
											if (indexClick != 2)
												scrollToItem(incomeWheel, indexClick, 1);
										} else {
											scrollToItem(incomeWheel, indexClick, 1);
										}
									}
								}
							}
						}
					}
				}

				// Returning false lets the wheel still handle the event for its own dragging.
				return false;
			}
		});

		// On KitKat and later the status bar is made translucent and tinted, and the root layout
		// is padded by the system bar insets so content stays clear of them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout mParentRl = (RelativeLayout) findViewById(R.id.parent_rl);
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);

			SystemBarTintManager mTintManager = new SystemBarTintManager(this);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));

			SystemBarTintManager.SystemBarConfig config = mTintManager.getConfig();
			mParentRl.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_common_bottom_step_button:
			// isFastDoubleClick filters repeated taps; a disabled button does nothing.
			if (!CommonMethod.isFastDoubleClick()) {
				if (nextDisabled) {
					; // do nothing
				} else {
					MobclickAgent.onEvent(this, "R_step9next");
					// Details and code come from the configured list at the wheel's current index.
					String value = userIncome.getList().get(incomeWheel.getCurrentItem()).getDetails();
					int code = userIncome.getList().get(incomeWheel.getCurrentItem()).getCode();

					// For the confirm page, the choice goes into user info and back via extras.
					// Otherwise the code goes to the server and the index is kept for restoring
					// the wheel. Navigation then waits for handler message SAVED.
					if (fromTag == 2) {

						PrilaviaDateApplication.getUser_info().getResult().setIncome(new BaseEntity(code, value));

						Intent intent = new Intent(this, PrilaviaUserConfirmActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("className", className);
						bundle.putString("Value", value);
						bundle.putString("Code", String.valueOf(code));
						bundle.putInt("selected", selectedIndex);
						intent.putExtras(bundle);
						finish();
						startActivity(intent);
					} else {
						// The server-facing code and the wheel index are stored under separate
						// calls, and only the index is read back in onCreate to restore the wheel.
						DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_INCOME, String.valueOf(code));

						DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_INCOME, String.valueOf(incomeWheel.getCurrentItem()));
						Logger.d("RegisterBindIncomeActivity", "save-->" + DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_INCOME));
						HttpParams parsm = new HttpParams();
						parsm.put("income", String.valueOf(code));
						SettingsHttpUtils.UpdateUserInfo(this, parsm, handler, false);
					}
				}
			}
			break;
		case R.id.iv_common_title_back:
			goBack();
			break;
		}
	}

	/**
	 * Back from the confirm flow returns there with null Value and Code; otherwise it goes to the
	 * degree step.
	 */
	private void goBack() {
		if (fromTag == 2) {
			Intent intent = new Intent(this, PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", null);
			bundle.putString("Code", null);
			bundle.putInt("selected", selectedIndex);
			intent.putExtras(bundle);
			finish();
			startActivity(intent);
		} else {
			finish();
			startActivity(new Intent(this, RegisterBindDegreeActivity.class));
		}
	}

	/**
	 * Only SAVED (update succeeded) moves on to the company step; the other results are only logged.
	 * For PROFILE_REFUSED, msg.obj carries an Integer error code.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SettingsHttpUtils.SAVED: {
				startActivity(new Intent(RegisterBindIncomeActivity.this, RegisterBindCompanyActivity.class));
				finish();
			}
				break;
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("RegisterBindIncomeActivity", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("RegisterBindIncomeActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED: {
				// The cast requires msg.obj to be a non-null Integer, or it throws.
				int errorCode = (Integer) msg.obj;
				RetErrorCodeHelper retErrorCode = new RetErrorCodeHelper();
				Logger.e("response error", "get proving num error:" + retErrorCode.getMessage(errorCode));
			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	@Override
	public void firstTouch() {

	}
}

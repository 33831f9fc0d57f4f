/*
 * Runs one registration step where the user picks a has-children answer on a WheelView, or edits
 * that answer later when started with fromTag 2. onCreate restores a wheel index saved earlier, or
 * shows placeholder strings until the first scroll swaps in the config list through setupWheel,
 * which also sets ready. Once ready, a touch listener turns short taps into wheel moves through
 * shiftWheel. The step button reads the Code and details of the centered entry: in edit mode it
 * stores them in the cached user info and returns to PrilaviaUserConfirmActivity, otherwise it
 * saves them locally, posts the stored registration values to the server and lets handler open the
 * photo step on SAVED. The back key and the back icon both go through Finish.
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
import com.prilavia.date.been.user.User_HaveChlidren;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

public class RegisterBindChildrenActivity extends StepBaseActivity implements
		View.OnClickListener {
	private TextView stepView, stepIntroView, titleView;
	WheelView childrenWheel;

	/**
	 * 2 means editing from the confirm screen; any other value, including a missing extra, means
	 * the registration flow.
	 */
	private int fromTag;
	private String className;

	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changeListener;

	int wheelTop;

	/**
	 * itemCount copies this value when the object is built and drives the tap-to-row math, so the
	 * two must stay equal or itemHeight comes out wrong.
	 */
	private int visibleItems = 3;
	int selectedIndex = 0;

	/**
	 * Index 0 is blank so the wheel opens on an empty row; no Code is ever read from these
	 * strings.
	 */
	private String options[] = { "    ", "没有", "有，和我住一起", "有，有时和我住一起",
			"有，不和我住一起" };

	private boolean initialized = false;
	boolean scrolling = false;
	/**
	 * Set only by setupWheel; it gates tap handling and the step button, so onClick never indexes
	 * childrenInfo while the placeholder adapter is the one showing.
	 */
	boolean ready = false;

	/**
	 * Passed through unchanged from the incoming extras back to PrilaviaUserConfirmActivity in
	 * edit mode.
	 */
	private int selected = 0;
	
	User_HaveChlidren childrenInfo = null;

	/**
	 * The -1 values mean not yet measured; the touch listener fills them on the first touch after
	 * ready, when the view has a size, which it lacks during onCreate.
	 */
	int wheelHeight = -1;
	int downX = -1;
	int downY = -1;
	float itemHeight = -1;
	int itemCount = visibleItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_children_bind);

		// When the option list is empty, getConfigByRaw is called with the application context;
		// setupWheel checks the size again before it touches the adapter.
		childrenInfo = PrilaviaDateApplication.getConfig_dirctory().getResult().getHavechildren();
		if (childrenInfo.getList().size() <= 0) {
			CommonMethod.getConfigByRaw(getApplicationContext());
		}

		Intent data = getIntent();
		// getExtras() returns null when the Intent carries no extras, and the catch then defaults
		// fromTag to 0.
		try {
			fromTag = data.getExtras().getInt("fromTag", 0);
		} catch (Exception e) {
			fromTag = 0;
		}

		if (fromTag == 2) {
			// Only edit mode reads these; both are sent back in Finish and onClick.
			className = data.getExtras().getString("className");
			selected = data.getExtras().getInt("selected");
		}

		stepView = (TextView) findViewById(R.id.tv_common_bottom_step);
		if (fromTag == 2)
			stepView.setVisibility(View.INVISIBLE);
		else
			stepView.setText("11/12");

		stepIntroView = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		if (fromTag == 2)
			stepIntroView.setText("  提交 ");
		else
			stepIntroView.setText("  就差一步啦 ");

		titleView = (TextView) findViewById(R.id.tv_children_title);

		childrenWheel = (WheelView) findViewById(R.id.wv_children);
		childrenWheel.setVisibleItems(visibleItems);

		// The stored value is the wheel index saved by onClick on an earlier pass, not the Code;
		// "empty" marks that nothing is saved yet.
		String regedChildren = DateUserPrefs
				.getUserRegisterValue(DateUserPrefs.KEY_CHILDREN);
		Logger.d("RegisterBindDegreeActivity", "-->>" + regedChildren);
		if (!regedChildren.equals("empty")) {
			// Restoring calls setupWheel directly, so the real list and ready come up at once,
			// with no placeholder stage.
			setupWheel(Integer.parseInt(regedChildren));
		} else {
			if (!initialized) {
				// With no saved answer the placeholder adapter is shown and ready stays false
				// until the change listener runs setupWheel(0).
				childrenWheel
						.setAdapter(new ArrayWheelAdapter<String>(options));
				childrenWheel.setCurrentItem(0);
			} else {
				setupWheel(0);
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
			}
		};

		changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While the placeholder options are showing, scrolling off the blank index 0 swaps
				// in the real list through setupWheel(0). After that, ready is true and this
				// listener does nothing more.
				if (!ready) {
					// Example: moving the placeholder wheel from 0 to 2 sets selectedIndex to 2,
					// then setupWheel(0) swaps the adapter and resets the current item to 0, so
					// the placeholder position is dropped.
					selectedIndex = wheel.getCurrentItem();
					if (selectedIndex > 0) {
						setupWheel(0);
					}
				}
			}

		};

		childrenWheel.addChangingListener(changeListener);
		childrenWheel.addScrollingListener(scrollListener);
		// A short tap on the wheel is treated as a click that scrolls the tapped row to the middle
		childrenWheel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (ready) {
					// Each size is measured once and then reused for every later tap.
					if (wheelHeight == -1) {
						wheelHeight = childrenWheel.getBottom() - childrenWheel.getTop();
					}
					if (wheelTop == -1) {
						int[] location = new int[2];
						childrenWheel.getLocationOnScreen(location);
						wheelTop = location[1];
					}
					if (itemHeight == -1) {
						// Divided as floats: a 301 px wheel with 3 rows gives rows of about 100.33 px.
						itemHeight = (float) wheelHeight / itemCount;
					}
					// The down position is kept so the up event can tell how far the finger
					// travelled.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downX = (int) event.getX();
						downY = (int) event.getY();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						int upX = (int) event.getX();
						int upY = (int) event.getY();
						int xDistance = Math.abs(upX - downX);
						int yDistance = Math.abs(upY - downY);
						// A tap counts only if the finger moved under 80 px sideways and under one
						// row height vertically; larger moves are left to the wheel's own
						// scrolling.
						if (wheelHeight != -1 && xDistance < 80 && yDistance < itemHeight) {
							Logger.d("checkEvent", "可以是click");
							// Picks the row under the finger; with rows of exactly 100 px, upY 250
							// gives row 2, while upY 200 sits on a boundary, whose remainder is 0,
							// and is moved to row 1 above.
							int checkClickIndex = (int) (upY / itemHeight);
							if ((int) (upY % itemHeight) == 0) {
								checkClickIndex = checkClickIndex - 1;
							}
							Logger.d("checkClickIndex", checkClickIndex  + "");
							// upY 0 gives -1 after the boundary step, so it is clamped to the top
							// row.
							if ( checkClickIndex < 0) {
								checkClickIndex = 0;
							}
							int itemsLength = childrenInfo.getList().size();
							if (itemsLength != 0) {
								if (itemCount == 5) {
									if (childrenWheel.getCurrentItem() == 0) {
										Logger.d("left", "current = 0");
										if (checkClickIndex != 0 || checkClickIndex != 1) {
											shiftWheel(childrenWheel, checkClickIndex,2);
										}
									} else if (childrenWheel.getCurrentItem() == 1) {
										if (checkClickIndex == 0) {
											// nothing
										} else {
											shiftWheel(childrenWheel, checkClickIndex,2);
										}
									} else if (childrenWheel.getCurrentItem() == itemsLength) {
										if (checkClickIndex != 3
												|| checkClickIndex != 4) {
											shiftWheel(childrenWheel, checkClickIndex,2);
										}
									} else if (childrenWheel.getCurrentItem() == itemsLength - 1) {
										if (checkClickIndex == (itemCount - 1)) {
											// nothing
										} else {
											shiftWheel(childrenWheel, checkClickIndex, 2);
										}
									} else {
										shiftWheel(childrenWheel, checkClickIndex, 2);
									}
								} else {
									// With three rows the middle row is index 1, so the shift is
									// checkClickIndex minus 1; on the first item the top row is
									// empty and on the last item the bottom row is empty, so taps
									// there are ignored.
									if (childrenWheel.getCurrentItem() == 0) {
										if (checkClickIndex == 0) {
											// nothing
										} else {
											shiftWheel(childrenWheel, checkClickIndex, 1);
										}
									} else if (childrenWheel.getCurrentItem() == itemsLength - 1 ){
										if (checkClickIndex == 2) {
											// nothing 
										} else {
											shiftWheel(childrenWheel, checkClickIndex, 1);
										}
									} else {
										shiftWheel(childrenWheel, checkClickIndex, 1);
									}
								}
							}
						}
					}
				}
				// Returning false passes every event on to the wheel, so dragging still works
				// after a tap check.
				return false;
			}}
			
			
		);

		// On KitKat and later the status bar is made translucent and tinted, and the root layout
		// is padded by the bar insets so its content is not drawn under the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.parent_rl);
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			relativeLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}
	
	/**
	 * leftCount is the index of the middle row; example: current item 3, tap on row 2 with
	 * leftCount 1 gives setCurrentItem(4), which brings the tapped row to the middle.
	 */
	static void shiftWheel(WheelView wheel, int checkClickIndex, int leftCount){
		wheel.setCurrentItem(wheel.getCurrentItem() + checkClickIndex - leftCount);
	}

	/**
	 * The adapter is swapped and positioned at value only when the list has entries; the button
	 * text, the enabled background and ready are set either way.
	 */
	final void setupWheel(int value) {
		if (childrenInfo.getList().size() > 0) {
			childrenWheel
					.setAdapter(new EntityListWheelAdapter<BaseEntity>(childrenInfo.getList()));
			childrenWheel.setCurrentItem(value);
		}

		if (fromTag == 2)
			stepIntroView.setText("  提交  ");
		else
			stepIntroView.setText("  就差一步啦  ");
		stepIntroView.setBackgroundResource(R.drawable.selector_btn_step_enable);
		ready = true;
	}

	@Override
	public void firstTouch() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed and sent through Finish rather than the default back handling.
		boolean out = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Finish();
			out = true;
		} else
			out = super.onKeyUp(keyCode, event);
		return out;
	}

	/**
	 * Edit mode returns to the confirm screen with Value and Code set to null, unlike onClick,
	 * which sends the chosen ones; the registration flow goes to RegisterBindMarriageActivity.
	 */
	public void Finish() {
		if (fromTag == 2) {
			Intent mIntent = new Intent(this, PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", className);
			bundle.putString("Value", null);
			bundle.putString("Code", null);
			bundle.putInt("selected", selected);
			mIntent.putExtras(bundle);
			finish();
			startActivity(mIntent);
		} else {
			finish();
			startActivity(new Intent(RegisterBindChildrenActivity.this,
					RegisterBindMarriageActivity.class));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_back:
			Finish();
			break;
		case R.id.rl_common_bottom_step_button:
			// A tap for which isFastDoubleClick returns true is dropped before anything is read or
			// sent.
			if (CommonMethod.isFastDoubleClick()) {
				return;
			}
			if (ready) {
				MobclickAgent.onEvent(RegisterBindChildrenActivity.this,
						"R_step13next");
				// The wheel index serves directly as the list index, which holds because the
				// entity adapter wraps this same list.
				String Value = childrenInfo.getList()
						.get(childrenWheel.getCurrentItem()).getDetails();
				int Code = childrenInfo.getList()
						.get(childrenWheel.getCurrentItem()).getCode();
				if (fromTag == 2) {
					// Edit mode changes only the in-memory user info; no request is sent from this
					// screen.
					PrilaviaDateApplication.getUser_info().getResult().setHavechildren(new BaseEntity(Code, Value));
					Intent mIntent = new Intent(this,
							PrilaviaUserConfirmActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("className", className);
					bundle.putString("Value", Value);
					bundle.putString("Code", String.valueOf(Code));
					bundle.putInt("selected", selected);
					mIntent.putExtras(bundle);
					finish();
					startActivity(mIntent);
				} else {
					// Two values are stored: the Code for the server, and the wheel index so
					// onCreate can put the wheel back in place on return.
					DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_CHILDREN,
							String.valueOf(Code));
					DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_CHILDREN, String
							.valueOf(childrenWheel.getCurrentItem()));
					Logger.d("RegisterBindDegreeActivity",
							"save-->"
									+ DateUserPrefs
											.getUserRegisterValue(DateUserPrefs.KEY_CHILDREN));
					// Each earlier step's stored value is checked against "empty" before it is
					// added under its server field name; haveChildren is added without a check
					// from the current Code.
					HttpParams params = new HttpParams();
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_GENDER) != "empty")
						params.put("gender",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_GENDER));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_HEIGHT) != "empty")
						params.put("height",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_HEIGHT));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_CITY) != "empty")
						params.put("city",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_CITY));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_HOMETOWN) != "empty")
						params.put("homeTown",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_HOMETOWN));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_EDUCATION) != "empty")
						params.put("education",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_EDUCATION));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_INCOME) != "empty")
						params.put("income",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_INCOME));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_NATURE) != "empty")
						params.put("newNature",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_NATURE));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_WORK_STATUS) != "empty")
						params.put("newWorkStatus",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_WORK_STATUS));
					if (DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_MARRIAGE) != "empty")
						params.put("marriage",
								DateUserPrefs.getRegisterValue(DateUserPrefs.KEY_MARRIAGE));
					params.put("haveChildren", String.valueOf(Code));
					// The outcome arrives later on handler, and the activity stays open until
					// SAVED.
					SettingsHttpUtils.UpdateUserInfo(this, params, handler, true);
				}
				Logger.i("RegisterBindDegreeActivity", "CODE IS" + Code
						+ "DETAIL IS" + Value);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only SAVED moves on to the photo step. The other results are logged and the user stays on this
	 * screen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SettingsHttpUtils.SAVED:
				 startActivity(new Intent(RegisterBindChildrenActivity.this,
				 RegisterBindPhotoActivity.class));
				 finish();
				break;
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("RegisterBindDegreeActivity", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("RegisterBindDegreeActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:
				// For PROFILE_REFUSED, obj must hold an Integer error code, or this cast fails.
				int code = (Integer) msg.obj;
				// The error code is turned into a message for the log only; nothing is shown to
				// the user.
				RetErrorCodeHelper eh = new RetErrorCodeHelper();
				Logger.e("response error",
						"get proving num error:" + eh.getMessage(code));
				break;
			}
		}
	};
}

/*
 * Runs the marriage-status step, which has two modes chosen by the "fromTag" extra. With tag 2 the
 * screen edits an existing profile: the choice is written into the in-memory user info and sent
 * back to PrilaviaUserConfirmActivity together with the caller's className and selected index.
 * With any other tag the code and wheel index are saved to DateUserPrefs and posted through
 * SettingsHttpUtils, and updateHandler opens the children step only on SAVED. The wheel starts on
 * a placeholder list unless a wheel index was saved earlier. Once ready is set, a touch listener
 * turns taps on non-center rows into wheel moves.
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
import com.prilavia.date.been.user.User_Marriage;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.widgets.WheelView;
import com.umeng.analytics.MobclickAgent;

public class RegisterBindMarriageActivity extends StepBaseActivity implements View.OnClickListener{
	WheelView marriageWheel;
	private int visibleItems = 3;
	private OnWheelScrollListener scrollListener;
	private OnWheelChangedListener changeListener;
	private int changedIndex;
	private TextView skipText;
	private TextView submitText;
	private TextView titleText;
	private String[] options = {"    ", "未婚","离异","丧偶"};
	private boolean hasSaved = false;
	boolean scrolling = false;
	boolean changing = false;
	boolean ready = false;
	private int sourceTag=0;
	private String callerClassName;
	private int selectedIndex =0;
	User_Marriage marriage = null;
	
	/**
	 * ready and the enabled button background are set even when the config list is empty. In that
	 * case only the adapter swap is skipped.
	 */
	final void showOptions(int selected){
		if (marriage.getList().size()>0) {
			marriageWheel.setAdapter(new EntityListWheelAdapter<BaseEntity>(marriage.getList()));
			marriageWheel.setCurrentItem(selected);
		}
		if (sourceTag == 2) {
			submitText.setText("  提交  ");
		}else {
			submitText.setText("  继续  ");
		}
		submitText.setBackgroundResource(R.drawable.selector_btn_step_enable);
		ready = true;
	}
	
	/**
	 * Moves the wheel by the distance between the tapped row and the center row. For example, with
	 * current item 2, tapped row 0 and center 1, it sets item 2 + (0 − 1) = 1.
	 */
	static void adjustWheel(WheelView v, int checkedIndex, int centerIndex){
		int needAdjust = checkedIndex - centerIndex;
		int current_item =  v.getCurrentItem();
		int adjust = current_item + needAdjust;
		v.setCurrentItem(adjust);
	}
	
	/**
	 * In edit mode it returns to the confirm screen with null Value and Code and the original
	 * className and selected. Otherwise it advances to the work-time step.
	 */
	public void Finish(){
		if (sourceTag == 2) {
			Intent  intent = new Intent(RegisterBindMarriageActivity.this,PrilaviaUserConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("className", callerClassName);
			bundle.putString("Value", null);
			bundle.putString("Code", null);
			bundle.putInt("selected", selectedIndex);
			intent.putExtras(bundle);
			finish();
			startActivity(intent);
		}else {
			finish();
			Intent workTimeIntent = new Intent(this,RegisterBindWorkTimeActivity.class);
			startActivity(workTimeIntent);
		}
	}
	
	public void firstTouch(){
		
	}
	
	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.rl_common_bottom_step_button:
				
				//增加友盟统计
				MobclickAgent.onEvent(this, "R_step12next");
				// The analytics event above fires before this guard, so rejected or double clicks
				// are counted too.
				if (CommonMethod.isFastDoubleClick() || !ready) {
					return;
				}
				String value = marriage.getList().get(marriageWheel.getCurrentItem()).getDetails();
				int code = marriage.getList().get(marriageWheel.getCurrentItem()).getCode();
				if (sourceTag == 2) {
					PrilaviaDateApplication.getUser_info().getResult().setMarriage(new BaseEntity(code, value));
					Intent  intent = new Intent(RegisterBindMarriageActivity.this,PrilaviaUserConfirmActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("className", callerClassName);
					bundle.putString("Value", value);
					bundle.putString("Code", code+"");
					bundle.putInt("selected", selectedIndex);
					intent.putExtras(bundle);
					finish();
					startActivity(intent);
				}else {
					// The config code and the wheel position are stored under the same key by two
					// different save methods. onCreate reads the position back to restore the
					// selection.
					DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_MARRIAGE, code+"");						
					DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_MARRIAGE, marriageWheel.getCurrentItem()+"");
					Logger.d("RegisterBindDegreeActivity", "save-->"+DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_MARRIAGE));
					HttpParams putParams = new HttpParams();
					putParams.put("marriage", code+"");
					// Navigation waits for updateHandler. Only message SAVED advances to the
					// children step; other results just log.
					SettingsHttpUtils.UpdateUserInfo(RegisterBindMarriageActivity.this, putParams, updateHandler, false);
				}
				Logger.i("RegisterBindDegreeActivity", "CODE IS"+code+"DETAIL IS"+value);
				
				break;
			case R.id.iv_common_title_back:
				Finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Receives the outcome of UpdateUserInfo. Only SAVED changes screens; NOT_SAVED, NET_ERROR and
	 * PROFILE_REFUSED only log.
	 */
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SettingsHttpUtils.SAVED:
				Intent childrenIntent = new Intent(RegisterBindMarriageActivity.this, RegisterBindChildrenActivity.class);
				startActivity(childrenIntent);
				finish();
				break;
			case SettingsHttpUtils.NOT_SAVED:
				Logger.e("RegisterBindDegreeActivity", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:
				Logger.e("RegisterBindDegreeActivity", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:
				// Message PROFILE_REFUSED carries the server error code as an Integer in obj.
				int errorCode=(Integer)msg.obj;
				String message=new RetErrorCodeHelper().getMessage(errorCode);
				Logger.e("response error", "get proving num error:"+message);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_marriage_bind);
		marriage =PrilaviaDateApplication.getConfig_dirctory().getResult().getMarrage();
		// An empty marriage list from the application config makes the code ask CommonMethod to
		// load the config from raw resources.
		if (marriage.getList().size()<=0) {
			CommonMethod.getConfigByRaw(getApplicationContext());
		}
		Intent fromIntent = getIntent();
		// getExtras() returns null when the intent has no extras, and the catch then falls back to
		// mode 0.
		try{
			sourceTag = fromIntent.getExtras().getInt("fromTag",0);
		}catch (Exception e) {
			sourceTag = 0;
		}
		if (sourceTag == 2) {
			callerClassName = fromIntent.getExtras().getString("className");
			selectedIndex = fromIntent.getExtras().getInt("selected");
		}
	
		skipText = (TextView)findViewById(R.id.tv_common_bottom_step);
		if (sourceTag == 2) {
			skipText.setVisibility(View.INVISIBLE);
		}else {
			skipText.setText("10/12");
		}
		submitText = (TextView)findViewById(R.id.tv_common_bottom_step_intro);
		if (sourceTag == 2) {
			submitText.setText("  提交  ");
		}else {
			submitText.setText("  继续  ");
		}
		titleText = (TextView)findViewById(R.id.tv_marriage_title);
		marriageWheel  = (WheelView) findViewById(R.id.wv_marriage);
		marriageWheel.setVisibleItems(visibleItems);
		
		String savedValue = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_MARRIAGE);
		Logger.d("RegisterBindDegreeActivity", "-->>"+savedValue);
		// "empty" marks that nothing is stored. Any other value is the wheel index saved in
		// onClick; it is shown directly, so the step is ready without scrolling.
		if (!savedValue.equals("empty")) {
			int selected = Integer.parseInt(savedValue);
			showOptions(selected);
		}else {
			if ( !hasSaved) {
				marriageWheel.setAdapter(new ArrayWheelAdapter<String>(options));
				// Row 0 is the blank placeholder. Scrolling onto row 1 swaps in the config list at
				// item 0.
				marriageWheel.setCurrentItem(0);
			}else {
				showOptions(0);
			}			
		}
		
		//各种加入监听器
		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		skipText.setOnClickListener(this);
		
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

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				changing = true;
				if(!ready){
					changedIndex = wheel.getCurrentItem();
					if (changedIndex == 1) {//选中未婚
						showOptions(0);
					}
				}
				changing = false;
			}
		};
		
		marriageWheel.addChangingListener(changeListener);
		marriageWheel.addScrollingListener(scrollListener);
		
		// The listener acts only once ready is set and always returns false, so the wheel still
		// receives every event for its own scrolling. Wheel and row heights are measured on first
		// use and then cached in the fields below.
		marriageWheel.setOnTouchListener(new View.OnTouchListener() {
			int touchDownX = -1;// 记录触屏的X坐标
			int touchDownY = -1;// 记录触屏的Y坐标
			int wheelHeight = -1;// 滚轮UI的高度
			float itemHeight = -1;// 单个条目的高度
			int itemCount = 3;
			int wheelTopY;// 滚轮UI顶部的Y坐标

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ready) {
					if (wheelHeight == -1) {
						wheelHeight = marriageWheel.getBottom()
								- marriageWheel.getTop();// 获取滚轮高度，仅在第一次首要
					}
					if (wheelTopY == -1) {
						int loc[] = new int[2];// loc[0] :控件的左上角x坐标 ;loc[1]
												// :控件的左上角y坐标
						marriageWheel.getLocationOnScreen(loc);// 获取控件的位置信息，仅在第一次首要
						wheelTopY = loc[1];
					}

					if (itemHeight == -1) {
						// Divided as floats, so a 301 px wheel gives rows of about 100.33 px.
						itemHeight = (float) wheelHeight / itemCount;// 计算条目高度
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {// 当触屏按下
						touchDownX = (int) event.getX();// touch按下时的X坐标
						touchDownY = (int) event.getY();// touch按下时的Y坐标

					} else if (event.getAction() == MotionEvent.ACTION_UP) {

						int upX = (int) event.getX();
						int upY = (int) event.getY();

						int distanceX = Math.abs(upX - touchDownX);
						int distanceY = Math.abs(upY - touchDownY);

						// A tap counts as a click when the finger moved under 80 px sideways and
						// less than one row height vertically between down and up.
						if (wheelHeight != -1 && distanceX < 80
								&& distanceY < itemHeight) {
							Logger.d("checkEvent", "可以是click");
							// 可以是click
							int clickedIndex = (int) (((float) upY) / itemHeight);
							int remainder = (int) (((float) upY) % itemHeight);
							if (remainder == 0) {
								clickedIndex = clickedIndex - 1;
							}
							Logger.d("checkClickIndex", "" + clickedIndex);
							if (clickedIndex < 0) {
								clickedIndex = 0;
							}

							int size = marriage.getList().size();
							if (size == 0) {
								return false;
							}
							if (itemCount == 5) {
								int currentIndex = marriageWheel
										.getCurrentItem();
								if (currentIndex == 0) {
									Logger.d("left", "current = 0");
									if ((clickedIndex != 0)
											&& (clickedIndex != 1)) {
										adjustWheel(marriageWheel, clickedIndex, 2);
									}

								} else if (currentIndex == 1) {

									if (clickedIndex == 0) {
										return false;
									}
									adjustWheel(marriageWheel, clickedIndex, 2);

								} else if (currentIndex == size) {
									if ((clickedIndex != 3)
											&& (clickedIndex != 4)) {
										adjustWheel(marriageWheel, clickedIndex, 2);
									}
								} else if (currentIndex == (size - 1)) {
									if (clickedIndex == 4)
										return false;
									adjustWheel(marriageWheel, clickedIndex, 2);

								} else {
									adjustWheel(marriageWheel, clickedIndex, 2);
								}
							} else {
								// Three-row case, centered on row 1. A tap on the top row is
								// ignored at item 0, and a tap on the bottom row is ignored when
								// the current item equals the list size. Otherwise, with current 2
								// and tapped row 2, the wheel moves to item 3.
								int currentIndex = marriageWheel
										.getCurrentItem();
								if (currentIndex == 0) {
									if (clickedIndex == 0) {
										return false;
									}

								} else if (currentIndex == size) {
									if (clickedIndex == 2) {
										return false;
									}
								}
								adjustWheel(marriageWheel, clickedIndex, 1);
							}

						}
					}
				}
				return false;
			}
		});
		
		// From KitKat on, the status bar is made translucent and tinted. The root layout is then
		// padded by the status bar inset so that content starts below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.parent_rl);
			Window window = getWindow();
			// Translucent status bar
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));

			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

			parent.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs the same path as the title back button and is always consumed.
			Finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}

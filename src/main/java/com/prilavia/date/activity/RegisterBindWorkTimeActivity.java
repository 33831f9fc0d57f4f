/*
 * Lets the user pick a work-time status from a wheel, either as one registration step or to edit a
 * single value opened from PrilaviaUserConfirmActivity. onCreate loads the option list from the
 * application config and restores any wheel index saved on an earlier visit. It also wires the
 * click, change, scroll and touch listeners. Until a value is chosen the wheel shows a placeholder
 * list; the first move swaps in the config list and enables submit. Submit either hands the chosen
 * code and text back to the confirm screen, or saves them and sends an update request with the
 * handler, whose success case opens RegisterBindMarriageActivity.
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
import com.prilavia.date.been.user.User_Work_Time;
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
 * @ClassName: RegisterBindWorkTimeActivity
 * @Description: 职业状态
 */
public class RegisterBindWorkTimeActivity extends StepBaseActivity implements View.OnClickListener {	

    /**
     * Views and wheel for the work-time step. fromTag 2 means the screen was opened from
     * PrilaviaUserConfirmActivity to edit one value; any other value means the normal registration
     * sequence.
     */
    private TextView bottomStepText, bottomStepIntro, workTimeTitle;
    WheelView workTimeWheel;
    /**
     * Placeholder entries shown only on a first visit with no preset. They can never be submitted,
     * because the change listener replaces this adapter with the config list before valueSelected
     * becomes true.
     */
    private String[] workTimeNames = new String[] {
			"    ", "轻松稳定", "朝九晚五", "偶尔加班", "经常加班", "偶尔出差", "经常出差"};

    /**
     * Values of Message.what that the handler below switches on.
     */
    private static final int successFlag = 850;
    private static final int failureFlag = 851;
    private static final int connnectionErrorFlag = 852;
    private static final int getNumErrorFlag = 853;

    private int fromTag;
    /**
     * Read only in edit mode and sent back unchanged to PrilaviaUserConfirmActivity, on both
     * submit and back.
     */
    private String className;
    /**
     * Only set when fromTag is 2. It is handed back to PrilaviaUserConfirmActivity unchanged, on both
     * submit and back.
     */
    private int selectedPosition = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        // Next or submit button. The double-click guard drops rapid repeat taps, and nothing
        // happens until valueSelected is true, so the placeholder list is never submitted.
        case R.id.rl_common_bottom_step_button:
            if (!CommonMethod.isFastDoubleClick()) {
                MobclickAgent.onEvent(RegisterBindWorkTimeActivity.this, "R_step11next");
                if (valueSelected) {
                    // Details and code are read from the config list at the wheel's current index;
                    // the two match because showWheelItems installs that same list as the adapter.
                    String details = workTime.getList().get(workTimeWheel.getCurrentItem()).getDetails();
                    int code = workTime.getList().get(workTimeWheel.getCurrentItem()).getCode();
                    if (fromTag == 2) {
                        // Edit mode stores the new value on the application's user info and also
                        // passes it back in the extras; no request is sent from here.
                        BaseEntity newWorkStatus = new BaseEntity(code, details);
                        PrilaviaDateApplication.getUser_info().getResult().setNewWorkStatus(newWorkStatus);

                        Intent intent = new Intent(
                                RegisterBindWorkTimeActivity.this, PrilaviaUserConfirmActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("className", className);
                        bundle.putString("Value", details);
                        bundle.putString("Code", code + "");
                        bundle.putInt("selected", selectedPosition);
                        intent.putExtras(bundle);

                        // This screen is finished as the confirm screen starts, so back from there
                        // does not return here.
                        RegisterBindWorkTimeActivity.this.finish();
                        startActivity(intent);
                    } else {
                        // 保存上次
                        DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_WORK_STATUS, code
                                + "");
                        // Two values are kept: the code via saveRegisterValue and the wheel index
                        // via saveUserRegisterValue. onCreate reads the index back to restore the
                        // wheel position.
                        DateUserPrefs.saveUserRegisterValue(
                                DateUserPrefs.KEY_WORK_STATUS, workTimeWheel.getCurrentItem()
                                + "");
                        Logger.d("RegisterBindDegreeActivity",
                                           "save-->"
                                                   + DateUserPrefs
                                                           .getUserRegisterValue(DateUserPrefs.KEY_WORK_STATUS));
                        // Registration mode sends only newWorkStatus with the code. The handler is
                        // passed to the request helper; only a successFlag message moves on, and
                        // the other cases only log.
                        HttpParams httpParams = new HttpParams();
                        httpParams.put("newWorkStatus", code + "");
                        SettingsHttpUtils.UpdateUserInfo(
                                RegisterBindWorkTimeActivity.this, httpParams, handler,
                                false);
                    }
                    Logger.i("RegisterBindDegreeActivity",
                                       "CODE IS" + code + "DETAIL IS" + details);
                }
            }
            break;
        // The title back arrow and the hardware back key both go through Finish, which decides
        // where to return.
        case R.id.iv_common_title_back:
        	Finish();
            break;
        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and its cases may start activities.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case failureFlag:
                Logger.e("RegisterBindDegreeActivity", "FAILURE");
                break;
            case successFlag:
                
                // On success the next registration step opens and this screen closes.
                Intent intent = new Intent(RegisterBindWorkTimeActivity.this, RegisterBindMarriageActivity.class);
            		
                RegisterBindWorkTimeActivity.this.startActivity(intent);
                RegisterBindWorkTimeActivity.this.finish();
                break;
            case connnectionErrorFlag:
                Logger.e("RegisterBindDegreeActivity", "CONNCETION_ERROR");
                break;
            case getNumErrorFlag:
                // msg.obj must hold an Integer here or the cast throws. The code is turned into
                // text for the log only; nothing is shown to the user.
                int errorCode = (Integer) msg.obj;
                RetErrorCodeHelper errorCodeHelper = new RetErrorCodeHelper();
                Logger.e("response error", "get proving num error:"
                        + errorCodeHelper.getMessage(errorCode));
                break;
            }

        }
    };

    /**
     * Default instance. onCreate replaces it with the config's work-time entries, whose list backs
     * the wheel, the tap bounds and the submitted code.
     */
    User_Work_Time workTime = new User_Work_Time();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_register_working_time_bind);
        
        workTime = PrilaviaDateApplication.getConfig_dirctory().getResult()
                .getTime();
        
        // An empty list leads to a getConfigByRaw call. workTime still refers to the object read
        // above, and showWheelItems installs the list only when it is non-empty.
        if (workTime.getList().size() <= 0) {
            CommonMethod.getConfigByRaw(getApplicationContext());
        }
        
        Intent mIntent = getIntent();
        // getExtras returns null when the intent has no extras; the resulting exception is caught,
        // so fromTag falls back to 0, registration mode.
        try {
            fromTag = mIntent.getExtras().getInt("fromTag", 0);
        } catch (Exception mException) {
            fromTag = 0;
        }
        if (fromTag == 2) {
            className = mIntent.getExtras().getString("className");
            selectedPosition = mIntent.getExtras().getInt("selected");
        }
        bottomStepText = (TextView) findViewById(R.id.tv_common_bottom_step);
        // Edit mode hides the step counter; registration shows this screen as step 9 of 12.
        if (fromTag == 2) {
        	bottomStepText.setVisibility(View.INVISIBLE);
        } else {
        	bottomStepText.setText("9/12");
        }
        bottomStepIntro = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
        if (fromTag == 2) {
            bottomStepIntro.setText("  提交 ");
        } else {
            bottomStepIntro.setText("  继续 ");
        }
        workTimeTitle = (TextView) findViewById(R.id.tv_working_time_title);
        workTimeWheel = (WheelView) findViewById(R.id.wv_working_time);
        workTimeWheel.setVisibleItems(visibleItems);
        // Restore order: a saved wheel index wins; otherwise the placeholder list when hasPreset
        // is false; otherwise the config list at 0. The stored value is either the sentinel
        // "empty" or a number written by the submit path.
        String last = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_WORK_STATUS);
        Logger.d("RegisterBindDegreeActivity", "-->>" + last);
        if (!last.equals("empty")) {
            // Restoring through showWheelItems also sets valueSelected, so a returning user can
            // submit without moving the wheel.
            int savedIndex = Integer.parseInt(last);
            showWheelItems(savedIndex);
        } else {// 第一次
            if (!hasPreset) {
                workTimeWheel.setAdapter(new ArrayWheelAdapter<String>(
                        workTimeNames));
                workTimeWheel.setCurrentItem(0);
            } else {
                showWheelItems(0);
            }
        }
        findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
        findViewById(R.id.iv_common_title_back).setOnClickListener(this);
        bottomStepText.setOnClickListener(this);
        // scrolling is true from the start to the finish of a scroll gesture on the wheel.
        scrollListener = new OnWheelScrollListener() {

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                changing = true;
                changing = false;
            }

            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }
        };
        // The first change away from placeholder item 0 installs the config list at index 0 and
        // sets valueSelected; after that this listener does nothing. For example, dragging the
        // placeholder to item 2 shows the first config entry, not the third.
        changeListener = new OnWheelChangedListener() {

            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changing = true;
                if (!valueSelected) {
                    changedIndex = wheel.getCurrentItem();
                    if (changedIndex > 0) {
                        showWheelItems(0);
                    }
                }
                changing = false;
            }
        };
        workTimeWheel.addChangingListener(changeListener);
        workTimeWheel.addScrollingListener(scrollListener);
        // Turns a short tap on a non-centre row into a wheel move, so the tapped item becomes
        // current. It acts only once the config list is shown, and always returns false so the
        // wheel still handles drags itself.
        workTimeWheel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (valueSelected) {
                    // Sizes are measured on the first touch, after layout, and then cached; -1
                    // marks a value not yet measured.
                    if (wheelHeight == -1) {
                        wheelHeight = workTimeWheel.getBottom()
                                - workTimeWheel.getTop();
                    }
                    if (wheelScreenY == -1) {
                        int[] location = new int[2];
                        workTimeWheel.getLocationOnScreen(location);
                        wheelScreenY = location[1];
                    }

                    if (itemHeight == -1) {
                        itemHeight = (float) wheelHeight / itemCount;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        int distanceX = Math.abs(upX - downX);
                        int distanceY = Math.abs(upY - downY);
                        // A tap means less than 80 px sideways and less than one row height
                        // vertically between down and up.
                        if (wheelHeight != -1 && distanceX < 80
                                && distanceY < itemHeight) {
                            Logger.d("checkEvent", "可以是click");
                            // Row under the finger, counted from the wheel top. Example: a wheel
                            // 500 px tall with 5 rows gives itemHeight 100. upY 350 gives row 3,
                            // while upY 300 lies exactly on a boundary and counts as row 2.
                            int clickIndex = (int) (upY / itemHeight);
                            if ((int) (upY % itemHeight) == 0) {
                                clickIndex--;
                            }
                            Logger.d("checkClickIndex", clickIndex + "");
                            if (clickIndex < 0) {
                                clickIndex = 0;
                            }
                            int itemsCount = workTime.getList().size();
                            if (itemsCount == 0) {
                                return false;
                            }
                            // With five rows the centre is row 2, so the move is clickIndex minus
                            // 2. At current 1 a tap on row 0 is ignored, since 1 - 2 would be -1.
                            // At the last index, itemsCount - 1, a tap on row 4 is ignored, since
                            // it would land two past the end.
                            if (itemCount == 5) {
                                if (workTimeWheel.getCurrentItem() == 0) {// 首行，current=0
                                    Logger.d("left",
                                    		"current = 0");
                                    if (clickIndex == 0) {
                                        if (clickIndex == 1) {
                                        } else {
                                            shiftWheel(workTimeWheel, clickIndex, 2);
                                        }
                                    } else {
                                        shiftWheel(workTimeWheel, clickIndex, 2);
                                    }
                                } else if (workTimeWheel.getCurrentItem() == 1) {// current=1
                                    if (clickIndex == 0) {
                                    } else {
                                        shiftWheel(workTimeWheel, clickIndex, 2);
                                    }
                                } else if (workTimeWheel.getCurrentItem() == itemsCount) {// 尾行,
                                                                             // current=length
                                    if (clickIndex == 3) {
                                        if (clickIndex == 4) {
                                        } else {
                                            shiftWheel(workTimeWheel, clickIndex, 2);
                                        }
                                    } else {
                                        shiftWheel(workTimeWheel, clickIndex, 2);
                                    }
                                } else if (workTimeWheel.getCurrentItem() == itemsCount - 1) {// current=length-1
                                    if (clickIndex == 4) {
                                    } else {
                                        shiftWheel(workTimeWheel, clickIndex, 2);
                                    }
                                } else {// 其他行
                                    shiftWheel(workTimeWheel, clickIndex, 2);
                                }
                            } else {// 计算偏移量1
                                if (workTimeWheel.getCurrentItem() == 0) {
                                    if (clickIndex == 0) {
                                    } else {
                                        shiftWheel(workTimeWheel, clickIndex, 1);
                                    }
                                } else if (workTimeWheel.getCurrentItem() == itemsCount) {
                                    if (clickIndex == 2) {

                                    } else {
                                        shiftWheel(workTimeWheel, clickIndex, 1);
                                    }
                                } else {
                                    shiftWheel(workTimeWheel, clickIndex, 1);
                                }
                            }
                        }
                    }
                }
                return false;
            }
        });
        // From KitKat on, the status bar is made translucent and tinted. The root layout is padded
        // by the system bar insets so content starts below the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.parent_rl);
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(
                    this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager
                    .getConfig();
            mRelativeLayout.setPadding(0, config.getPixelInsetTop(false),
                    config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    /**
     * Touch geometry cached by the touch listener. itemCount has to equal the rows set on the
     * wheel, both 5, or itemHeight and the tapped row come out wrong.
     */
    int wheelHeight = -1;
    int wheelScreenY;
    int downX = -1;
    int downY = -1;
    float itemHeight = -1;
    int itemCount = 5;

    /**
     * Installs the config list as the adapter at the given index, but only when the list is
     * non-empty. Either way it sets the button label for the mode, applies the enabled background
     * and sets valueSelected.
     */
    final void showWheelItems(int current) {
        if (workTime.getList().size() > 0) {
            EntityListWheelAdapter<BaseEntity> wheelAdapter = new EntityListWheelAdapter<BaseEntity>(
                    workTime.getList());
            workTimeWheel.setAdapter(wheelAdapter);
            workTimeWheel.setCurrentItem(current);
        }
        if (fromTag == 2) {
            bottomStepIntro.setText("  提交  ");
        } else {
            bottomStepIntro.setText("  继续  ");
        }
        bottomStepIntro
                .setBackgroundResource(R.drawable.selector_btn_step_enable);
        valueSelected = true;
    }

    /**
     * For example, if the current item is 3 and row 4 is tapped with
     * centre 2, the wheel moves to item 5.
     */
    static void shiftWheel(WheelView wheel, int clickIndex, int centerRow) {
        int shiftIndex = clickIndex - centerRow;
        wheel.setCurrentItem(wheel.getCurrentItem() + shiftIndex);
    }

    private OnWheelScrollListener scrollListener;
    private OnWheelChangedListener changeListener;
    int changedIndex = 0;
    
    private int visibleItems = 5;

    /**
     * Never changed in this class, so a first visit always shows the placeholder list.
     */
    private boolean hasPreset = false;
    boolean scrolling = false;
    boolean changing = false;
    boolean valueSelected = false;

    /**
     * Releasing the back key is consumed and handled like the title back arrow.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Edit mode returns to PrilaviaUserConfirmActivity with null Value and Code and the original
     * selected position. Registration goes back to RegisterBindCompanyActivity, the step before
     * this one in StepContentActivity.
     */
    public void Finish() {
        if (fromTag == 2) {
            Intent intent = new Intent(this, PrilaviaUserConfirmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("className", className);
            bundle.putString("Value", null);
            bundle.putString("Code", null);
            bundle.putInt("selected", selectedPosition);
            intent.putExtras(bundle);
            this.finish();
            startActivity(intent);
        } else {
            this.finish();
            startActivity(new Intent(this,
                    RegisterBindCompanyActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Required by StepBaseActivity; this step does nothing on it.
     */
    @Override
    public void firstTouch() {
    }
}

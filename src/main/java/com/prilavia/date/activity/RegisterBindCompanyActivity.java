/*
 * Lets the user pick a company nature from a wheel during registration, or change it from the
 * confirmation screen when fromTag is 2. onCreate shows either a remembered wheel index or a fixed
 * string array centred on a blank row, then installs the listeners. The first wheel change
 * switches the wheel to the company list through restoreSelection, which sets itemSelected; that
 * flag turns on tap-to-select and the Next button. Next either returns the chosen code and details
 * to PrilaviaUserConfirmActivity or saves them and sends them through SettingsHttpUtils, and
 * handler moves on only on SAVED. The title back button and the back key both go through Finish.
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
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Company;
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
 * 基本信息，公司选择框
 */
public class RegisterBindCompanyActivity extends StepBaseActivity implements View.OnClickListener {

    private TextView stepView;
    private WheelView companyWheel;
    private TextView stepIntroView;
    private TextView titleView;
    private OnWheelScrollListener scrollListener;
    private OnWheelChangedListener changeListener;
    private int visibleItems = 5;
    int currentIndex = 0;
    /**
     * Shown only until the first wheel change. The wheel starts on index 4, the blank row, so a
     * scroll either way leaves it and triggers the switch to the company list.
     */
    private String[] natures = {"政府机关", "事业单位", "外企企业", "世界500强", "    ", "上市公司", "国有企业", "私营公司", "自有公司"};
    private boolean useDefaultSelection = false;
    boolean scrolling = false;
    boolean changing = false;
    /**
     * Set by restoreSelection and never cleared. While false, onChanged swaps adapters, taps are
     * ignored and Next does nothing.
     */
    boolean itemSelected = false;
    private int selectedIndex = 0;
    User_Company company = null;
    /**
     * Touch geometry is worked out lazily on the first touch after itemSelected, because the view
     * has no size yet during onCreate.
     */
    int wheelHeight = -1;
    int touchDownX = -1;
    int touchDownY = -1;
    int wheelScreenTop;
    float itemHeight = -1;
    /** WheelView可见Item的个数。 */
    int itemsPerScreen = 5;
    private String className;
    private int fromTag = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_register_company_bind);
        // The company reference is read before getConfigByRaw is called, so the calls below use
        // whatever list this object holds.
        company = PrilaviaDateApplication.getConfig_dirctory().getResult().getCompany();
        if (company.getList().size() <= 0)
            CommonMethod.getConfigByRaw(getApplicationContext());
        Intent i = getIntent();
        try {
            // getExtras() may return null when the Intent has no extras; the catch then leaves
            // fromTag at 0, the normal registration path.
            fromTag = i.getExtras().getInt("fromTag", 0);
        } catch (Exception e1) {
            fromTag = 0;
        }
        // fromTag 2 is the edit path: the step counter is hidden and both Next and Back return to
        // PrilaviaUserConfirmActivity with className and selected passed back.
        if (fromTag == 2) {
            className = i.getExtras().getString("className");
            selectedIndex = i.getExtras().getInt("selected");
        }
        stepView = (TextView) findViewById(R.id.tv_common_bottom_step);
        if (fromTag == 2)
            stepView.setVisibility(View.INVISIBLE);
        else
            stepView.setText("8/12");
        stepIntroView = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
        stepIntroView.setText("  我的公司性质");
        titleView = (TextView) findViewById(R.id.tv_company_title);
        companyWheel = (WheelView) findViewById(R.id.wv_company);
        companyWheel.setVisibleItems(visibleItems);
        //设置字体大小变化
        if (DeviceInfo.getInstances().getDensity() > 1.3 && DeviceInfo.getInstances().getDensity() < 2) {
            companyWheel.setTextsize(30);
        } else if (DeviceInfo.getInstances().getDensity() >= 2 && DeviceInfo.getInstances().getDensity() < 3) {
            companyWheel.setTextsize(40);
        } else if (DeviceInfo.getInstances().getDensity() >= 3) {
            companyWheel.setTextsize(60);
        }
        // The stored value is the wheel index saved by onClick, not the company code. Any value
        // other than "empty" is parsed as an int, and the wheel opens directly on the company list
        // at that index.
        String value = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_NATURE);
        Logger.d("RegisterBindDegreeActivity", "-->>" + value);
        if (!value.equals("empty")) {
            restoreSelection(Integer.parseInt(value));
        } else {
            if (!useDefaultSelection) {
                companyWheel.setAdapter(new ArrayWheelAdapter<String>(natures));
                companyWheel.setCurrentItem(4);
            } else {
                restoreSelection(0);
            }
        }
        findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
        findViewById(R.id.iv_common_title_back).setOnClickListener(this);
        stepView.setOnClickListener(this);
        scrollListener = new OnWheelScrollListener() {
            @Override public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                // changing is raised only around updateIntro, so it is true only while a listener
                // is updating the intro text.
                changing = true;
                updateIntro();
                changing = false;
            }
            @Override public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }
        };
        changeListener = new OnWheelChangedListener() {
            @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
                changing = true;
                if (!itemSelected) {
                    // The first change maps the blank-centred array onto the company list. An
                    // index of 3 or less selects company item 3, and an index of 5 or more selects
                    // item 4.
                    currentIndex = wheel.getCurrentItem();
                    if (currentIndex <= 3) {
                        restoreSelection(3);
                    } else if (currentIndex >= 5) {
                        restoreSelection(4);
                    }
                }
                updateIntro();
                changing = false;
            }
        };
        companyWheel.addChangingListener(changeListener);
        companyWheel.addScrollingListener(scrollListener);
        companyWheel.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View view, MotionEvent motionEvent) {
                if (itemSelected) {
                    if (wheelHeight == -1)
                        wheelHeight = companyWheel.getBottom() - companyWheel.getTop();
                    if (wheelScreenTop == -1) {
                        int[] wheelLoc = new int[2];
                        companyWheel.getLocationOnScreen(wheelLoc);
                        wheelScreenTop = wheelLoc[1];
                    }
                    if (itemHeight == -1)
                        itemHeight = (float) wheelHeight / itemsPerScreen;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = (int) motionEvent.getX();
                        touchDownY = (int) motionEvent.getY();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        int touchUpX = (int) motionEvent.getX();
                        int touchUpY = (int) motionEvent.getY();
                        int deltaX = Math.abs(touchUpX - touchDownX);
                        int deltaY = Math.abs(touchUpY - touchDownY);
                        // The gesture counts as a tap only if it moved less than 80px across and
                        // less than one row height down. Larger moves are left to the wheel's own
                        // scrolling.
                        if (wheelHeight != -1 && deltaX < 80 && deltaY < itemHeight) {
                            Logger.d("checkEvent", "可以是click");
                            // Converts the release Y to a visible row. With itemHeight 100, Y=250
                            // gives row 2, while Y=300 divides exactly and is pulled back to row
                            // 2, so a row's lower edge belongs to that row.
                            int touchIndex = (int) (touchUpY / itemHeight);
                            int remaining = (int) (touchUpY % itemHeight);
                            touchIndex = (remaining == 0) ? (touchIndex - 1) : touchIndex;
                            Logger.d("checkClickIndex", "" + touchIndex);
                            if (touchIndex < 0)
                                touchIndex = 0;
                            int size = company.getList().size();
                            if (size == 0) {
                            } else if (itemsPerScreen == 5) {
                                if (companyWheel.getCurrentItem() == 0) {
                                    Logger.d("left", "current = 0");
                                    if (touchIndex != 0 && touchIndex != 1) {
                                        shiftWheel(companyWheel, touchIndex, 2);
                                    }
                                } else if (companyWheel.getCurrentItem() == 1) {
                                    if (touchIndex == 0) {
                                    } else {
                                        shiftWheel(companyWheel, touchIndex, 2);
                                    }
                                } else if (companyWheel.getCurrentItem() == size) {
                                    if (touchIndex != 3 && touchIndex != 4) {
                                        shiftWheel(companyWheel, touchIndex, 2);
                                    }
                                } else if (companyWheel.getCurrentItem() == size - 1) {
                                    if (touchIndex == 4) {
                                    } else {
                                        shiftWheel(companyWheel, touchIndex, 2);
                                    }
                                } else {
                                    shiftWheel(companyWheel, touchIndex, 2);
                                }
                            } else {
                                if (companyWheel.getCurrentItem() == 0) {
                                    if (touchIndex == 0) {
                                    } else {
                                        shiftWheel(companyWheel, touchIndex, 1);
                                    }
                                } else if (companyWheel.getCurrentItem() == size) {
                                    if (touchIndex == 2) {
                                    } else {
                                        shiftWheel(companyWheel, touchIndex, 1);
                                    }
                                } else {
                                    shiftWheel(companyWheel, touchIndex, 1);
                                }
                            }
                        }
                    }
                }
                // Returning false lets the wheel still receive the events and scroll normally.
                return false;
            }
        });

        //-----------------------标题栏颜色--------------------//
        // create our manager instance after the content view is set
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.parent_rl);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // With a translucent status bar the layout extends under it. The tint colours that
            // area, and the top inset padding below keeps the content out from under it.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));

            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            mainLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

    final void updateIntro() {
        String update = "  我";
        // Every item except the last gets "在" inserted before its details. The last item's details
        // are added straight after "  我".
        if (companyWheel.getCurrentItem() >= company.getList().size() - 1) {
            update = update + company.getList().get(companyWheel.getCurrentItem()).getDetails();
        } else {
            update = update + "在" + company.getList().get(companyWheel.getCurrentItem()).getDetails();
        }
        stepIntroView.setText(update);
    }

    final void restoreSelection(int selection) {
        // With an empty company list the adapter is left unchanged, but itemSelected is still set
        // and the button still looks enabled.
        if (company.getList().size() > 0) {
            companyWheel.setAdapter(new EntityListWheelAdapter<BaseEntity>(company.getList()));
            companyWheel.setCurrentItem(selection);
        }
        stepIntroView.setBackgroundResource(R.drawable.selector_btn_step_enable);
        itemSelected = true;
    }

    final void shiftWheel(WheelView wheel, int tappedRow, int baseIndex) {
        // Moves the tapped row into the centre row baseIndex. With 5 rows, item 6 as current and a
        // tap on row 4, the new item is 6 + 4 - 2 = 8.
        wheel.setCurrentItem(wheel.getCurrentItem() + tappedRow - baseIndex);
        updateIntro();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.rl_common_bottom_step_button) {
            // The analytics event is sent on every press, including ignored double taps and
            // presses before a selection.
            MobclickAgent.onEvent(this, "R_step10next");
            if (!CommonMethod.isFastDoubleClick() && itemSelected) {
                String detail = company.getList().get(companyWheel.getCurrentItem()).getDetails();
                int code = company.getList().get(companyWheel.getCurrentItem()).getCode();
                if (fromTag == 2) {
                    // In edit mode nothing is saved here. The new nature goes into the in-memory
                    // user info, and code and details are passed back as strings.
                    PrilaviaDateApplication.getUser_info().getResult().setNewNature(new BaseEntity(code, detail));
                    Intent comeInfoConfirm = new Intent(this, PrilaviaUserConfirmActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("className", className);
                    bundle.putString("Value", detail);
                    bundle.putString("Code", code + "");
                    bundle.putInt("selected", selectedIndex);
                    comeInfoConfirm.putExtras(bundle);
                    finish();
                    startActivity(comeInfoConfirm);
                } else {
                    // Two values are saved: the code for the server-side record and the wheel
                    // index for restoring the wheel when this screen is shown again.
                    DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_NATURE, code + "");
                    DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_NATURE, companyWheel.getCurrentItem() + "");
                    Logger.d("RegisterBindDegreeActivity", "save-->" + DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_NATURE));
                    HttpParams params = new HttpParams();
                    params.put("newNature", code + "");
                    // The screen does not advance here. It moves on only when the handler receives
                    // SAVED.
                    SettingsHttpUtils.UpdateUserInfo(RegisterBindCompanyActivity.this, params, handler, false);
                }
                Logger.i("RegisterBindDegreeActivity", "CODE IS" + code + "DETAIL IS" + detail);
            }
        } else if (v.getId() == R.id.iv_common_title_back) {
            Finish();
        }
    }

    /**
     * Only message SAVED moves on to the work-time step. NOT_SAVED, NET_ERROR and PROFILE_REFUSED are logged, and the user
     * stays on this screen. For PROFILE_REFUSED, msg.obj must be an Integer error code.
     */
    Handler handler = new Handler() {
        @Override public final void handleMessage(Message msg) {
            switch (msg.what) {
                case SettingsHttpUtils.NET_ERROR:
                    Logger.e("RegisterBindDegreeActivity", "CONNCETION_ERROR");
                    break;
                case SettingsHttpUtils.NOT_SAVED:
                    Logger.e("RegisterBindDegreeActivity", "FAILURE");
                    break;
                case SettingsHttpUtils.PROFILE_REFUSED:
                    int errorCode = (Integer) msg.obj;
                    RetErrorCodeHelper errorCodeHelper = new RetErrorCodeHelper();
                    Logger.e("response error", "get proving num error:" + errorCodeHelper.getMessage(errorCode));
                    break;
                case SettingsHttpUtils.SAVED:
                    // This is the only branch that leaves the screen. The other results only log
                    // and keep the current selection.
                    Intent intent = new Intent(RegisterBindCompanyActivity.this, RegisterBindWorkTimeActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * 获取从当前活动回到上一个活动需要的数据
     */
    public void Finish() {
        if (fromTag == 2) {
            Intent comeInfoConfirm = new Intent(this, PrilaviaUserConfirmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("className", className);
            // Null Value and Code, unlike the Next path, tell the confirmation screen that nothing
            // new was chosen, while className and selected are still returned.
            bundle.putString("Value", null);
            bundle.putString("Code", null);
            bundle.putInt("selected", selectedIndex);
            comeInfoConfirm.putExtras(bundle);
            finish();
            startActivity(comeInfoConfirm);
        } else {
            finish();
            // Outside edit mode, going back explicitly starts the income step instead of relying
            // on the back stack.
            startActivity(new Intent(RegisterBindCompanyActivity.this, RegisterBindIncomeActivity.class));
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override public void firstTouch() {
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Finish();
            // The key is consumed so the system's default back handling does not run as well.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}

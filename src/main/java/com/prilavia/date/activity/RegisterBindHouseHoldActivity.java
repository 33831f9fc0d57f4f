/*
 * Runs a registration step where the user picks one of five entries from a wheel. onCreate fills
 * householdData and calls enableContinue at once, so the wheel shows the entity list from the
 * start and canContinue is already true. Submit reads the entry at the wheel's current index, logs
 * its code and details, and opens RegisterBindChildrenActivity. Skip opens that activity without
 * reading the wheel, and the title back button goes through Finish.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_HouseHold;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindHouseHoldActivity extends StepBaseActivity implements View.OnClickListener {

    private WheelView wheelView;
    private OnWheelScrollListener scrollListener;
    private OnWheelChangedListener changeListener;
    /**
     * Three rows visible at once, passed to setVisibleItems in onCreate.
     */
    private int visibleCount = 3;
    TextView submitText;
    private TextView skipText;
    private TextView titleText;
    int selectedIndex = 0;
    private String[] ethnicNames = {"    ", "汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族"};
    private boolean restored = false;

    boolean scrolling = false;
    boolean changing = false;
    boolean canContinue = false;

    /**
     * Backs the wheel adapter and is indexed by getCurrentItem in onClick; filled in onCreate.
     */
    private User_HouseHold householdData = new User_HouseHold();

    @Override
    public void firstTouch() {
    }

    /**
     * 设置按钮可以继续；
     * 清空轮盘adapter，设置数据adapter；
     * 设置adapter数据的选中为0；
     */
    final void enableContinue() {
        // An empty list leaves the wheel without an adapter, yet canContinue is still set below.
        if (householdData.getList().size() > 0) {
            EntityListWheelAdapter<BaseEntity> adapter1 = new EntityListWheelAdapter<BaseEntity>(householdData.getList());
            wheelView.setAdapter(adapter1);
            // Starts the wheel on the first entry.
            wheelView.setCurrentItem(0);
        }
        submitText.setText("  " + "继续" + "  ");
        canContinue = true;
    }

    /**
     * 关闭当前页面并跳转到身高页面
     */
    public void Finish() {
        finish();
        startActivity(new Intent(this, RegisterBindHeightActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_common_bottom_step_button: {
                // Taps flagged by CommonMethod.isFastDoubleClick are dropped, as are taps before
                // canContinue is set.
                if (!CommonMethod.isFastDoubleClick() && canContinue) {
                    // The adapter was built over this same list in onCreate, so getCurrentItem is
                    // a direct index into it, from 0 to 4.
                    String detail=householdData.getList().get(wheelView.getCurrentItem()).getDetails();
                    Logger.i("RegisterBindDegreeActivity","CODE IS"+householdData.getList().get(wheelView.getCurrentItem()).getCode()+"DETAIL IS"+detail);
                    startActivity(new Intent(this, RegisterBindChildrenActivity.class));
                    this.finish();
                }
            }
            break;
            case R.id.iv_common_title_back: {
                Finish();
            }
            break;
            case R.id.tv_common_bottom_step: {
                startActivity(new Intent(this, RegisterBindChildrenActivity.class));
                this.finish();
            }
            break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_register_household_bind);


        // Five entries, each built with the number 10; their order is the order shown on the
        // wheel.
        householdData.getList().add(new BaseEntity(10, "任劳任怨"));
        householdData.getList().add(new BaseEntity(10, "希望对方承担家务"));
        householdData.getList().add(new BaseEntity(10, "一起分工合作"));
        householdData.getList().add(new BaseEntity(10, "看各自闲忙"));
        householdData.getList().add(new BaseEntity(10, "协商分担"));

        skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
        skipText.setText("跳过");
        submitText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
        submitText.setText("  " + "提交" + " ");
        titleText = (TextView) findViewById(R.id.tv_household_title);

        wheelView = (WheelView) findViewById(R.id.wv_household);

        wheelView.setVisibleItems(visibleCount);

        wheelView.setTextsize(40);

        // Called before any listener is registered, so its setAdapter and setCurrentItem(0) reach
        // no listener. The step is unlocked before the user touches the wheel.
        enableContinue();


        findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
        findViewById(R.id.iv_common_title_back).setOnClickListener(this);
        skipText.setOnClickListener(this);
        // Only toggles the scrolling and changing flags; changing is set and cleared in the same
        // call.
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

                // Unlocks only when canContinue is false and the wheel lands exactly on index 1.
                // The enableContinue call in onCreate has already set the flag.
                if (!canContinue) {
                    selectedIndex = wheel.getCurrentItem();
                    if (selectedIndex == 1) {
                        enableContinue();
                        submitText.setBackgroundResource(R.drawable.selector_btn_step_enable);
                    }
                }
                changing = false;
            }
        };
        wheelView.addChangingListener(changeListener);
        wheelView.addScrollingListener(scrollListener);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key is consumed and returns true whether or not the page closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!restored)
                finish();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }
}

/*
 * Drives one registration step: onCreate fills seniorityData with seven entries, puts the
 * placeholderNames array on the wheel, and registers click, scroll and change listeners. The
 * change listener calls enableContinue once the wheel leaves row 0. That call swaps in an adapter
 * over seniorityData and sets canContinue. onClick then indexes seniorityData's list with the
 * wheel's current item, so that index only lines up with the list after the swap. Submit and skip
 * both open RegisterBindChildrenActivity and close this page; the title back button goes through
 * Finish.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.ArrayWheelAdapter;
import com.prilavia.date.adapter.EntityListWheelAdapter;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.user.User_Home_Seniority;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

/**
 * Registration step where the user picks a birth-order entry from a wheel. The wheel starts on a
 * placeholder list and switches to the real list once the user scrolls off its blank first row.
 */
public class RegisterBindHomeSeniorityActivity extends StepBaseActivity implements View.OnClickListener {


    private WheelView wheelView;
    private OnWheelScrollListener scrollListener;
    private OnWheelChangedListener changeListener;
    /**
     * Number of rows the wheel shows at once, passed to setVisibleItems in onCreate.
     */
    private int visibleCount = 5;
    TextView submitText;
    private TextView skipText;
    private TextView titleText;
    int selectedIndex = 0;

    /**
     * Eight rows: a blank row 0, then the same seven labels onCreate adds to seniorityData, in the
     * same order. Placeholder row 3 ("老二") therefore matches entity index 2.
     */
    private String[] placeholderNames = new String[]{"    ", "独生子女", "老大", "老二", "老三", "老四", "老五", "其他"};
    /**
     * Read in onCreate to choose between the placeholder wheel and calling enableContinue
     * directly, and in onKeyUp to decide whether back closes the page.
     */
    private boolean restored = false;

    boolean scrolling = false;
    boolean changing = false;
    /**
     * Set only by enableContinue. Gates both the one-time adapter swap in onChanged and the submit
     * branch of onClick.
     */
    boolean canContinue = false;

    /**
     * Backs the wheel after the swap and is indexed by getCurrentItem in onClick; filled in
     * onCreate.
     */
    private User_Home_Seniority seniorityData = new User_Home_Seniority();

    @Override
    public void firstTouch() {

    }

    /**
     * 设置按钮可以继续；
     * 清空轮盘adapter，设置数据adapter；
     * 设置adapter数据的选中为0；
     */
    final void enableContinue() {

        // With an empty list the adapter is not swapped, but the label and canContinue below are
        // still updated.
        if (seniorityData.getList().size() > 0) {
            EntityListWheelAdapter<BaseEntity> adapter1 = new EntityListWheelAdapter<BaseEntity>(seniorityData.getList());
            wheelView.setAdapter(adapter1);
            // When reached from onChanged, the wheel sits past index 0 of the placeholder list.
            // Resetting to 0 starts the new list at its first entry.
            wheelView.setCurrentItem(0);
        }
        // Replaces the initial label that onCreate sets on the same view.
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
                // Ignores taps that CommonMethod.isFastDoubleClick flags and any tap before
                // canContinue is set.
                if (!CommonMethod.isFastDoubleClick() && canContinue) {
                    // canContinue is true only after enableContinue has built the adapter over
                    // this non-empty list, so the wheel index is an index into it.
                    String detail=seniorityData.getList().get(wheelView.getCurrentItem()).getDetails();
                    Logger.i("RegisterBindDegreeActivity","CODE IS"+seniorityData.getList().get(wheelView.getCurrentItem()).getCode()+"DETAIL IS"+detail);
                    startActivity(new Intent(this, RegisterBindChildrenActivity.class));
                    this.finish();
                }

            }
            break;
            case R.id.iv_common_title_back: {
                Finish();
            }
            break;
            // Skip goes to the same next step without reading the wheel.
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
        setContentView(R.layout.activity_guide_register_seniority_bind);


        // Each entry is built with the number 10. The order must stay aligned with
        // placeholderNames after its blank row.
        seniorityData.getList().add(new BaseEntity(10, "独生子女"));
        seniorityData.getList().add(new BaseEntity(10, "老大"));
        seniorityData.getList().add(new BaseEntity(10, "老二"));
        seniorityData.getList().add(new BaseEntity(10, "老三"));
        seniorityData.getList().add(new BaseEntity(10, "老四"));
        seniorityData.getList().add(new BaseEntity(10, "老五"));
        seniorityData.getList().add(new BaseEntity(10, "其他"));

        skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
        skipText.setText("跳过");
        submitText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
        submitText.setText("  " + "提交" + " ");
        titleText = (TextView) findViewById(R.id.tv_seniority_title);

        wheelView = (WheelView) findViewById(R.id.wv_seniority);

        wheelView.setVisibleItems(visibleCount);

        wheelView.setTextsize(40);

        // restored starts false, so a fresh start shows the placeholder at row 0 and keeps the
        // step locked until the user scrolls.
        if (!restored) {
            ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(placeholderNames);
            wheelView.setAdapter(adapter1);
            wheelView.setCurrentItem(0);
        } else {
            enableContinue();
        }


        findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
        findViewById(R.id.iv_common_title_back).setOnClickListener(this);
        skipText.setOnClickListener(this);
        // Only toggles the scrolling and changing flags; changing is set and cleared within the
        // same call.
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
                // changing is true only while this callback runs.
                changing = true;

                // The first move off the placeholder's blank row 0, onto any entry after it,
                // unlocks the step.
                if (!canContinue) {
                    selectedIndex = wheel.getCurrentItem();
                    if (selectedIndex > 0) {
                        // Runs inside the change callback, replacing the adapter and resetting to
                        // row 0. canContinue becomes true, so this branch fires once.
                        enableContinue();
                        submitText.setBackgroundResource(R.drawable.selector_btn_step_enable);
                    }
                }
                changing = false;
            }
        };
        // Registered after the initial setAdapter and setCurrentItem(0), so that setup reaches
        // neither listener.
        wheelView.addChangingListener(changeListener);
        wheelView.addScrollingListener(scrollListener);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The back key is consumed and returns true whether or not the page closes, so default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!restored)
                finish();
            return true;
        } else
            return super.onKeyUp(keyCode, event);

    }

}

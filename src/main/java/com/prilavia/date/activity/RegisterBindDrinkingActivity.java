/*
 * Registration step for a drinking habit, chosen on a three-row WheelView. onCreate builds four
 * fixed BaseEntity options and calls populateWheel, which fills the wheel and sets nextEnabled, so
 * continue works at once. The continue button logs the selected entry and opens the children step.
 * The skip text opens the same step without reading the wheel. The title back button goes to the
 * height step, while the hardware back key only closes this screen.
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
import com.prilavia.date.been.user.User_Hobby_Drink;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.widgets.WheelView;

public class RegisterBindDrinkingActivity extends StepBaseActivity
  implements View.OnClickListener
{
  private TextView skipButton;
  TextView stepIntroView;
  private TextView drinkTitleView;
  private WheelView drinkWheel;
  private OnWheelScrollListener scrollListener;
  private OnWheelChangedListener changeListener;
  private int visibleItems = 3;
  int currentIndex = 0;
  private String[] optionNames = { "    ", "汉族", "蒙古族", "回族", "藏族", "维吾尔族", "苗族" };
  private boolean preventBack = false;
  boolean scrolling = false;
  boolean changing = false;
  boolean nextEnabled = false;

  private User_Hobby_Drink drinkHobby = new User_Hobby_Drink();

  /**
   * The adapter is set only when the list has entries. nextEnabled and the button text are set in
   * every case.
   */
  final void populateWheel()
  {
    if (this.drinkHobby.getList().size() > 0) {
      this.drinkWheel.setAdapter(new EntityListWheelAdapter(this.drinkHobby.getList()));
      this.drinkWheel.setCurrentItem(0);
    }
    this.stepIntroView.setText("  继续  ");
    this.nextEnabled = true;
  }

  public void Finish() {
    finish();
    startActivity(new Intent(this, RegisterBindHeightActivity.class));
  }

  public void firstTouch()
  {
  }

  public void onClick(View view)
  {
    switch (view.getId()) {
    default:
      return;
    case R.id.rl_common_bottom_step_button:
      if (CommonMethod.isFastDoubleClick()) {
        return;
      }
      if (!this.nextEnabled) {
        return;
      }
      // The selected code and text are only logged; nothing is stored before the children step
      // opens.
      String details = this.drinkHobby.getList().get(this.drinkWheel.getCurrentItem()).getDetails();
      Logger.i("RegisterBindDegreeActivity", "CODE IS" + this.drinkHobby.getList().get(this.drinkWheel.getCurrentItem()).getCode() + "DETAIL IS" + details);
      startActivity(new Intent(this, RegisterBindChildrenActivity.class));
      finish();
      return;
    case R.id.iv_common_title_back:
      Finish();
      return;
    // Skip: moves on without reading the wheel.
    case R.id.tv_common_bottom_step:
      startActivity(new Intent(this, RegisterBindChildrenActivity.class));
      finish();
      return;
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide_register_drinking_bind);
    // The four options are added before populateWheel runs, so the wheel shows them from the
    // start.
    this.drinkHobby.getList().add(new BaseEntity(10, "不喝酒"));
    this.drinkHobby.getList().add(new BaseEntity(10, "社交需要喝"));
    this.drinkHobby.getList().add(new BaseEntity(10, "兴致时小酌"));
    this.drinkHobby.getList().add(new BaseEntity(10, "酒不离口"));

    this.skipButton = ((TextView)findViewById(R.id.tv_common_bottom_step));
    this.skipButton.setText("跳过");
    this.stepIntroView = ((TextView)findViewById(R.id.tv_common_bottom_step_intro));
    this.stepIntroView.setText("  提交 ");

    this.drinkTitleView = ((TextView)findViewById(R.id.tv_drink_title));
    this.drinkWheel = ((WheelView)findViewById(R.id.wv_drinking));
    this.drinkWheel.setVisibleItems(this.visibleItems);
    this.drinkWheel.setTextsize(40);

    populateWheel();

    findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
    findViewById(R.id.iv_common_title_back).setOnClickListener(this);
    this.skipButton.setOnClickListener(this);

    this.scrollListener = new OnWheelScrollListener() {
      public final void onScrollingFinished(WheelView wheel) {
        RegisterBindDrinkingActivity.this.scrolling = false;
        RegisterBindDrinkingActivity.this.changing = true;
        RegisterBindDrinkingActivity.this.changing = false;
      }

      public final void onScrollingStarted(WheelView wheel) {
        RegisterBindDrinkingActivity.this.scrolling = true;
      }
    };
    // Because populateWheel sets nextEnabled in onCreate, this branch finds it already true, and
    // the adapter is not replaced again.
    this.changeListener = new OnWheelChangedListener() {
      public final void onChanged(WheelView wheel, int oldValue, int newValue) {
        RegisterBindDrinkingActivity.this.changing = true;
        if (!RegisterBindDrinkingActivity.this.nextEnabled) {
          RegisterBindDrinkingActivity.this.currentIndex = wheel.getCurrentItem();
          if (RegisterBindDrinkingActivity.this.currentIndex == 1) {
            RegisterBindDrinkingActivity.this.populateWheel();
            RegisterBindDrinkingActivity.this.stepIntroView.setBackgroundResource(R.drawable.selector_btn_step_enable);
          }
        }
        RegisterBindDrinkingActivity.this.changing = false;
      }
    };
    this.drinkWheel.addChangingListener(this.changeListener);
    this.drinkWheel.addScrollingListener(this.scrollListener);
  }

  /**
   * Unlike the title back button, the hardware back key does not open the height step. With
   * preventBack false it closes the screen, and it always reports the key as handled.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled = true;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (!this.preventBack)
        finish();
    }
    else {
      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }
}

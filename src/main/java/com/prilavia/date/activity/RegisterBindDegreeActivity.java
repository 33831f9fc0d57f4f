/*
 * Lets the user pick an education level on a WheelView, either during registration or while
 * editing a profile. onCreate reads the education list from the app config, restores an earlier
 * wheel index from DateUserPrefs, and wires the click, wheel and touch listeners. The nextEnabled
 * flag, set only by populateWheel, gates both the continue click and the tap-to-select handling.
 * In registration mode onClick stores the chosen code and wheel index, then calls
 * SettingsHttpUtils.UpdateUserInfo, whose reply reaches handler. fromTag, read once in onCreate,
 * decides in Finish and onClick whether the user returns to the confirm screen or moves through
 * the registration steps.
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
import com.prilavia.date.been.user.User_Education;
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
 * Registration step for choosing an education level. The wheel first shows a placeholder list and
 * switches to the configured education list once the user moves it. With fromTag 2 the result goes
 * back to PrilaviaUserConfirmActivity instead of advancing the registration flow.
 */
public class RegisterBindDegreeActivity extends StepBaseActivity
  implements View.OnClickListener
{
  /**
   * The selector; its adapter is first the placeholder array and later the configured education
   * list.
   */
  WheelView degreeWheel;
  TextView stepIntroView;
  int wheelScreenTop;
  private int fromTag;
  private String className;
  private TextView stepCounterView;
  private TextView degreeTitleView;
  private OnWheelScrollListener scrollListener;
  private OnWheelChangedListener changeListener;
  /**
   * Wheel index seen by the change listener while the placeholder is shown; any value above 0
   * triggers the switch to the real list.
   */
  int currentIndex = 0;
  /**
   * Placeholder entries; the blank first row is the start position, so the user has to move the
   * wheel before the real list appears.
   */
  private String[] degreeOptions = { "    ", "大专以下", "大专", "本科", "硕士" };
  private String[] degreeOptionsAlt = { "大专以下", "大专", "本科", "硕士", "博士" };
  private boolean preselectFirst = false;
  boolean scrolling = false;
  boolean changing = false;
  /**
   * True once the real education list is on the wheel. The continue click and the tap-to-select
   * touch handling both return early while it is false.
   */
  boolean nextEnabled = false;
  User_Education education = null;
  private int selectedIndex = 0;
  /**
   * -1 means not yet measured; the touch listener measures it on the first touch after the real
   * list is shown.
   */
  int wheelHeight = -1;
  /**
   * Coordinates of the last ACTION_DOWN, compared with the ACTION_UP position to tell a tap from a
   * drag.
   */
  int touchDownX = -1; int touchDownY = -1;
  /**
   * Reply handler for the UpdateUserInfo request sent from onClick. Only SAVED moves on, to the
   * income step. NOT_SAVED, NET_ERROR and PROFILE_REFUSED are only logged, and PROFILE_REFUSED carries an Integer error code in obj.
   * Case NET_ERROR falls out of the switch into the connection-error log.
   */
  float itemHeight = -1.0F; int touchVisibleItems = 5; Handler handler = new Handler() { public final void handleMessage(Message message) {
      switch (message.what) {
      default:
        return;
      case SettingsHttpUtils.NOT_SAVED:
        Logger.e("RegisterBindDegreeActivity", "FAILURE");
        return;
      case SettingsHttpUtils.SAVED:
        RegisterBindDegreeActivity.this.startActivity(new Intent(RegisterBindDegreeActivity.this, RegisterBindIncomeActivity.class));
        RegisterBindDegreeActivity.this.finish();
        return;
      case SettingsHttpUtils.PROFILE_REFUSED:
        int errorCode = ((Integer)message.obj).intValue();
        new RetErrorCodeHelper();
        Logger.e("response error", "get proving num error:" + RetErrorCodeHelper.getMessage(errorCode));
        return;
      case SettingsHttpUtils.NET_ERROR:
      }
      Logger.e("RegisterBindDegreeActivity", "CONNCETION_ERROR");
    }
  };

  /**
   * Row count handed to the wheel in onCreate. It is kept apart from touchVisibleItems, and the
   * tap math is only right while both values match.
   */
  private int visibleItems = 5;

  /**
   * Replaces the placeholder adapter with the configured education list and enables the continue
   * button. Index must be a valid position in that list, such as the wheel index restored from
   * DateUserPrefs.
   */
  final void populateWheel(int index) {
    // Swapping the adapter drops the placeholder rows, so the index must refer to the education
    // list, not to degreeOptions.
    this.degreeWheel.setAdapter(new EntityListWheelAdapter(this.education.getList()));
    this.degreeWheel.setCurrentItem(index);
    this.stepIntroView.setText("  继续  ");
    this.stepIntroView.setBackgroundResource(R.drawable.selector_btn_step_enable);
    this.nextEnabled = true;
  }

  /**
   * Moves the wheel by the distance between the tapped row and the centre row. Example: current
   * item 3, tapped row 4, centre 2 gives 4 + 3 - 2 = 5, one step past the row below the centre.
   */
  static void shiftCurrentItem(WheelView wheel, int row, int centerRow)
  {
    wheel.setCurrentItem(row + wheel.getCurrentItem() - centerRow);
  }

  /**
   * Leaves without choosing. In edit mode (fromTag 2) it returns to the confirm screen with null
   * Value and Code and the original selected index. Otherwise it goes to RegisterBindHomeActivity.
   */
  public void Finish() {
    if (this.fromTag == 2) {
      Intent intent = new Intent(this, PrilaviaUserConfirmActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("className", this.className);
      bundle.putString("Value", null);
      bundle.putString("Code", null);
      bundle.putInt("selected", this.selectedIndex);
      intent.putExtras(bundle);
      finish();
      startActivity(intent);
      return;
    }
    finish();
    startActivity(new Intent(this, RegisterBindHomeActivity.class));
  }

  public void firstTouch()
  {
    Logger.i("onTouch", "生效了");
  }

  /**
   * The continue button has no body under its case. It breaks out of the switch and runs the code
   * below, while the back button and unknown ids return inside the switch.
   */
  public void onClick(View view) {
    switch (view.getId()) {
    default:
      return;
    case R.id.iv_common_title_back:
      Finish();
      return;
    case R.id.rl_common_bottom_step_button:
    }
    if (CommonMethod.isFastDoubleClick()) {
      return;
    }
    // Without this guard, the wheel index would point into the placeholder array and could not be
    // used to read the education list.
    if (!this.nextEnabled) {
      return;
    }
    MobclickAgent.onEvent(this, "R_step8next");
    String details = this.education.getList().get(this.degreeWheel.getCurrentItem()).getDetails();
    int code = this.education.getList().get(this.degreeWheel.getCurrentItem()).getCode();
    // Edit mode writes the choice straight into the in-memory user info and passes code, text and
    // selected index back to the confirm screen, with no server call.
    if (this.fromTag == 2) {
      PrilaviaDateApplication.getUser_info().getResult().setEducation(new BaseEntity(code, details));
      Intent intent = new Intent(this, PrilaviaUserConfirmActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("className", this.className);
      bundle.putString("Value", details);
      bundle.putString("Code", code + "");
      bundle.putInt("selected", this.selectedIndex);
      intent.putExtras(bundle);
      finish();
      startActivity(intent);
      return;
    }
    // Two values are stored: the education code for the registration data, and the wheel index
    // that onCreate reads back to restore the selection.
    DateUserPrefs.saveRegisterValue(DateUserPrefs.KEY_EDUCATION, code + "");
    DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_EDUCATION, this.degreeWheel.getCurrentItem() + "");
    Logger.d("RegisterBindDegreeActivity", "save-->" + DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_EDUCATION));
    HttpParams params = new HttpParams();
    params.put("education", code + "");
    // The result arrives in handler, which advances to the income step on SAVED.
    SettingsHttpUtils.UpdateUserInfo(this, params, this.handler, false);
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide_register_degree_bind);
    // The education list comes from the app-wide config. An empty list triggers
    // CommonMethod.getConfigByRaw, while this.education keeps the reference read here.
    this.education = PrilaviaDateApplication.getConfig_dirctory().getResult().getEducation();
    if (this.education.getList().size() <= 0)
    {
      CommonMethod.getConfigByRaw(getApplicationContext());
    }
    Intent intent = getIntent();
    // getExtras() returns null when the Intent carries no extras; the resulting exception is
    // caught and the screen falls back to registration mode (0).
    try
    {
      this.fromTag = intent.getExtras().getInt("fromTag", 0);
    }
    catch (Exception exception)
    {
      this.fromTag = 0;
    }
    // Edit mode also needs the caller's class name and selected index, so the confirm screen can
    // be rebuilt when this screen finishes.
    if (this.fromTag == 2) {
      this.className = intent.getExtras().getString("className");
      this.selectedIndex = intent.getExtras().getInt("selected");
    }
    this.stepCounterView = ((TextView)findViewById(R.id.tv_common_bottom_step));
    if (this.fromTag == 2) {
      this.stepCounterView.setVisibility(View.INVISIBLE);
    } else {
      this.stepCounterView.setText("6/12");
    }
    this.stepIntroView = ((TextView)findViewById(R.id.tv_common_bottom_step_intro));
    this.stepIntroView.setText("  继续  ");
    this.degreeTitleView = ((TextView)findViewById(R.id.tv_degree_title));
    this.degreeWheel = ((WheelView)findViewById(R.id.wv_degree));
    this.degreeWheel.setVisibleItems(this.visibleItems);
    // "empty" marks that no index was saved yet. Any other value is the wheel index stored by an
    // earlier onClick, so a returning user sees the real list at the old position with continue
    // already enabled.
    String registerValue = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_EDUCATION);
    Logger.d("RegisterBindDegreeActivity", "-->>" + registerValue);
    if (!registerValue.equals("empty")) {
      populateWheel(Integer.parseInt(registerValue));
    } else if (!this.preselectFirst) {
      this.degreeWheel.setAdapter(new ArrayWheelAdapter(this.degreeOptions));
      this.degreeWheel.setCurrentItem(0);
    } else {
      populateWheel(0);
    }
    findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
    findViewById(R.id.iv_common_title_back).setOnClickListener(this);
    this.scrollListener = new OnWheelScrollListener(){
      public final void onScrollingFinished(WheelView wheel) {
        RegisterBindDegreeActivity.this.scrolling = false;
        RegisterBindDegreeActivity.this.changing = true;
        RegisterBindDegreeActivity.this.changing = false;
      }

      public final void onScrollingStarted(WheelView wheel)
      {
        RegisterBindDegreeActivity.this.scrolling = true;
      }
    };
    // While the placeholder is shown, moving off the blank row loads the real list at index 0,
    // whatever placeholder row was reached.
    this.changeListener = new OnWheelChangedListener(){
      public final void onChanged(WheelView wheel, int oldValue, int newValue) {
        RegisterBindDegreeActivity.this.changing = true;
        if (!RegisterBindDegreeActivity.this.nextEnabled)
        {
          RegisterBindDegreeActivity.this.currentIndex = wheel.getCurrentItem();
          if (RegisterBindDegreeActivity.this.currentIndex > 0)
          {
            RegisterBindDegreeActivity.this.populateWheel(0);
            RegisterBindDegreeActivity.this.stepIntroView.setBackgroundResource(R.drawable.selector_btn_step_enable);
          }
        }
        RegisterBindDegreeActivity.this.changing = false;
      }
    };
    this.degreeWheel.addChangingListener(this.changeListener);
    this.degreeWheel.addScrollingListener(this.scrollListener);

    this.degreeWheel.setOnTouchListener(new View.OnTouchListener()
    {
      // Turns a short tap on a visible row into a wheel move that centres that row. Returning
      // false in every path leaves the event to the wheel's own scroll handling.
      public final boolean onTouch(View v, MotionEvent event) {
        if (!RegisterBindDegreeActivity.this.nextEnabled) return false;

        // Measure the wheel once to know the height of a single row
        if (RegisterBindDegreeActivity.this.wheelHeight == -1)
          RegisterBindDegreeActivity.this.wheelHeight = (RegisterBindDegreeActivity.this.degreeWheel.getBottom() - RegisterBindDegreeActivity.this.degreeWheel.getTop());
        if (RegisterBindDegreeActivity.this.wheelScreenTop == -1)
        {
          int[] location = new int[2];
          RegisterBindDegreeActivity.this.degreeWheel.getLocationOnScreen(location);
          RegisterBindDegreeActivity.this.wheelScreenTop = location[1];
        }
        if (RegisterBindDegreeActivity.this.itemHeight == -1.0F) {
          // Divided as floats: a 503 px wheel gives rows of 100.6 px.
          RegisterBindDegreeActivity.this.itemHeight = ((float) RegisterBindDegreeActivity.this.wheelHeight / RegisterBindDegreeActivity.this.touchVisibleItems);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          RegisterBindDegreeActivity.this.touchDownX = ((int)event.getX());
          RegisterBindDegreeActivity.this.touchDownY = ((int)event.getY());
        }
        // Only the release is judged as a possible
        // tap.
        if (event.getAction() != MotionEvent.ACTION_UP) return false;

        int upX = (int)event.getX();
        int upY = (int)event.getY();
        int deltaX = Math.abs(upX - RegisterBindDegreeActivity.this.touchDownX);
        int deltaY = Math.abs(upY - RegisterBindDegreeActivity.this.touchDownY);

        if ((RegisterBindDegreeActivity.this.wheelHeight == -1) ) return false;

        // A release 80 px or more sideways, or at least one row height vertically, from the press
        // counts as a drag and is ignored.
        if ((deltaX >= 80))
          return false;
        if (deltaY >= RegisterBindDegreeActivity.this.itemHeight) {
          return false;
        }

        // A short tap: scroll the tapped row into the center
        Logger.d("checkEvent", "可以是click");
        // Row of the release point. With 100.6 px rows, y = 250 gives row 2 and remainder 48, so
        // the row is kept. With y = 101, the row is 1 and the remainder 0.4 is truncated to 0, so
        // the row drops to 0.
        int row = (int)(upY / RegisterBindDegreeActivity.this.itemHeight);
        int remainder = (int)(upY % RegisterBindDegreeActivity.this.itemHeight);
        if (remainder == 0)
          row--;
        Logger.d("checkClickIndex", new StringBuilder(String.valueOf(row)).toString());

        if (row < 0) row = 0;

        int itemCount = RegisterBindDegreeActivity.this.education.getList().size();

        // An empty education list leaves nothing to select.
        if (itemCount == 0) return false;

        // Layout with a centre row at index 1 (three rows); every branch below it uses centre 1.
        if (RegisterBindDegreeActivity.this.touchVisibleItems != 5)
        {
          if (RegisterBindDegreeActivity.this.degreeWheel.getCurrentItem() == 0)
          {
            if (row == 0) return false;

            RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 1);
            return false;
          }
          if (RegisterBindDegreeActivity.this.degreeWheel.getCurrentItem() == itemCount) {
            if (row == 2) return false;

            RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 1);
            return false;
          }
          RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 1);
          return false;
        }

        // At the first item, rows 0 and 1 lie above the list and are empty, so taps there do
        // nothing.
        if (RegisterBindDegreeActivity.this.degreeWheel.getCurrentItem() == 0)
        {
          Logger.d("left", "current = 0");
          if ((row == 0) || (row == 1)) return false;

          RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 2);
          return false;
        }
        // At item 1 only row 0 is empty above the list.
        if (RegisterBindDegreeActivity.this.degreeWheel.getCurrentItem() == 1) {
          if (row == 0) return false;

          RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 2);
          return false;
        }
        // At the last item, rows 3 and 4 lie below the list and are empty.
        if (RegisterBindDegreeActivity.this.degreeWheel.getCurrentItem() == itemCount - 1)
        {
          if ((row == 3) || (row == 4)) return false;

          RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 2);
          return false;
        }
        if (RegisterBindDegreeActivity.this.degreeWheel.getCurrentItem() == itemCount - 1) {
          if (row == 4) return false;

          RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 2);
          return false;
        }
        RegisterBindDegreeActivity.shiftCurrentItem(RegisterBindDegreeActivity.this.degreeWheel, row, 2);
        return false;
      }
    });
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      RelativeLayout layout = (RelativeLayout)findViewById(R.id.parent_rl);
      Window window = getWindow();
      WindowManager.LayoutParams attributes = window.getAttributes();
      // The content is drawn under the status bar, and the
      // tint and top padding below keep it clear of the bar.
      attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      window.setAttributes(attributes);
      SystemBarTintManager tintManager = new SystemBarTintManager(this);
      tintManager.setStatusBarTintEnabled(true);
      // The tint is an opaque red (255, 53, 67). The padding uses the status bar inset without the
      // action bar, plus the navigation bar insets on the right and bottom.
      tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
      SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
      layout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
    }
  }

  /**
   * The hardware back key follows the same route as the title back button and is consumed. Other
   * keys go to the default handling.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled = true;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Finish();
    }
    else {
      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }

  protected void onResume()
  {
    super.onResume();
  }
}

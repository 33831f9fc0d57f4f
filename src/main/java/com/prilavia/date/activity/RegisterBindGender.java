/*
 * Lets a new user pick male or female during registration, or change gender when opened with
 * fromTag 2 to edit a profile. onCreate reads the launch extras and any saved register value to
 * preselect an icon. The two icon clicks set maleSelected and noGenderSelected, and the next-step
 * button turns that state into a label plus a code of 1 for male or 0 for female. In registration
 * the code is saved locally and sent to the server, and the handler opens the birthday step on
 * success; in the edit path the choice goes back to PrilaviaUserConfirmActivity without a request.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册：绑定性别
 */
public class RegisterBindGender extends BaseActivity implements View.OnClickListener {

	private ImageView maleIcon, femaleIcon, backIcon;
	private TextView stepText, introText, genderIntroText;
	/**
	 * maleSelected only counts once noGenderSelected is false; the next button ignores presses
	 * while noGenderSelected is true, so the initial false here does not choose female.
	 */
	private boolean maleSelected = false;
	private boolean noGenderSelected = true;

	/**
	 * targetClassName and selectedIndex are read only when fromTag is 2 and are passed back
	 * unchanged under className and selected when returning to PrilaviaUserConfirmActivity.
	 */
	private String targetClassName;
	/**
	 * Launch mode: 2 is the edit path; any other value, including a missing extra, runs the
	 * registration path.
	 */
	private int fromTag = 0;
	private int selectedIndex = 0;

	/**
	 * Receives the result of SettingsHttpUtils.UpdateUserInfo; only SAVED moves the flow on, to the
	 * birthday step.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SettingsHttpUtils.SAVED:// success
				startActivity(new Intent(RegisterBindGender.this, RegisterBindBirthdayActivity.class));
				finish();
				break;
			case SettingsHttpUtils.NOT_SAVED:// failure
				Logger.e("RegisterBindGender", "FAILURE");
				break;
			case SettingsHttpUtils.NET_ERROR:// error
				Logger.e("RegisterBindGender", "CONNCETION_ERROR");
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:// 返回码解析出错
				// For PROFILE_REFUSED the message object must be an Integer return code, or this cast throws.
				int code = (Integer) msg.obj;
				RetErrorCodeHelper errorCodeHelper = new RetErrorCodeHelper();
				Logger.e("response error", "get proving num error:" + errorCodeHelper.getMessage(code));
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void Finish() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each gender click sets one icon selected and clears the other, so only one shows as
		// chosen, and switches the step button to its enabled background.
		case R.id.iv_gender_bind_male:// 选择男性
			introText.setText("  我是男性  ");
			femaleIcon.setSelected(false);
			maleIcon.setSelected(true);
			noGenderSelected = false;
			maleSelected = true;
			introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
			break;
		case R.id.iv_gender_bind_female:// 选择女性
			introText.setText("  我是女性  ");
			maleIcon.setSelected(false);
			femaleIcon.setSelected(true);
			noGenderSelected = false;
			maleSelected = false;
			introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
			break;
		case R.id.rl_common_bottom_step_button:// 下一步
			// A press is dropped when CommonMethod reports a fast double click, so two update
			// requests or two confirm screens are not started; it is also dropped until a gender
			// has been picked.
			if (CommonMethod.isFastDoubleClick()) {
				break;
			} else if (noGenderSelected) {
				break;
			}
			MobclickAgent.onEvent(this, "R_step3next");
			// Female is the default and is replaced only when maleSelected is true, so the label
			// and code are always the pair 女/0 or 男/1.
			String Gender = "女";
			int genderCode = 0;

			if (maleSelected) {
				Gender = "男";
				genderCode = 1;
			}
			// In the edit path nothing is saved or sent: the label goes out as Value and the
			// numeric code as the string Code, e.g. "1" for male.
			if (fromTag == 2) {
				Intent i = new Intent(RegisterBindGender.this, PrilaviaUserConfirmActivity.class);
				Bundle b = new Bundle();
				b.putString("className", targetClassName);
				b.putString("Value", Gender);
				b.putString("Code", genderCode + "");
				b.putInt("selected", selectedIndex);
				i.putExtras(b);
				finish();
				startActivity(i);
			} else {
				// The code is stored under KEY_GENDER before the request, so reopening this screen
				// preselects it in onCreate even if the request fails; the screen only moves on
				// when the handler receives SAVED.
				DateUserPrefs.saveUserRegisterValue(DateUserPrefs.KEY_GENDER, genderCode + "");
				HttpParams params = new HttpParams();
				params.put("gender", genderCode + "");
				SettingsHttpUtils.UpdateUserInfo(RegisterBindGender.this, params, handler, false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_guide_register_gender_bind);
		Intent in = this.getIntent();
		try {
			// getExtras() returns null when the intent carries no extras, and the catch turns that
			// into fromTag 0, the registration path.
			fromTag = in.getExtras().getInt("fromTag", 0);
		} catch (Exception e) {
			e.printStackTrace();
			fromTag = 0;
		}

		// Only reached with fromTag 2, which was read from the extras, so these getExtras() calls
		// have a bundle to read.
		if (fromTag == 2) {
			targetClassName = in.getExtras().getString("className");
			selectedIndex = in.getExtras().getInt("selected");
		}
		introText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		introText.setText("选择性别");
		stepText = (TextView) findViewById(R.id.tv_common_bottom_step);
		// The step counter is hidden in the edit path; registration shows this as step 1 of 12.
		if (fromTag == 2) {
			stepText.setVisibility(View.INVISIBLE);
		} else {
			stepText.setText("1/12");
		}
		genderIntroText = (TextView) findViewById(R.id.tv_guide_gender_intro);
		maleIcon = (ImageView) findViewById(R.id.iv_gender_bind_male);
		femaleIcon = (ImageView) findViewById(R.id.iv_gender_bind_female);
		backIcon = (ImageView) findViewById(R.id.iv_common_title_back);
		// The title back arrow is hidden, so leaving the screen depends on the next button and the
		// key handling below.
		backIcon.setVisibility(View.INVISIBLE);

		// A saved "1" or "0" restores the earlier choice the same way the clicks would; any other
		// stored value leaves both icons unselected and the next button blocked.
		String modifyValue = DateUserPrefs.getUserRegisterValue(DateUserPrefs.KEY_GENDER);
		if (modifyValue.equals("1")) {
			maleIcon.setSelected(true);
			femaleIcon.setSelected(false);
			introText.setText("  我是男性  ");
			introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
			noGenderSelected = false;
			maleSelected = true;
		} else if (modifyValue.equals("0")) {
			femaleIcon.setSelected(true);
			maleIcon.setSelected(false);
			introText.setText("  我是女性  ");
			introText.setBackgroundResource(R.drawable.selector_btn_step_enable);
			noGenderSelected = false;
			maleSelected = false;
		}

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		maleIcon.setOnClickListener(this);
		femaleIcon.setOnClickListener(this);

		// 状态栏沉浸式
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the status bar is made translucent and tinted, and the root
			// layout is padded by the status bar height and the right and bottom insets so content
			// does not sit under the bars.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: in registration it does nothing, so the key cannot leave this
		// step; in the edit path it returns to the confirm screen with null Value and Code instead
		// of a choice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromTag == 2) {
				Intent i = new Intent(RegisterBindGender.this, PrilaviaUserConfirmActivity.class);
				Bundle b = new Bundle();
				b.putString("className", targetClassName);
				b.putString("Value", null);
				b.putString("Code", null);
				b.putInt("selected", selectedIndex);
				i.putExtras(b);
				finish();
				startActivity(i);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key-up is consumed as well, so the default handling never acts on it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);

	}
}

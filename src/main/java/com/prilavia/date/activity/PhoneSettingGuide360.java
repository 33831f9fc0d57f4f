/*
 * Shows one fixed settings-guide layout under the common title bar with its own title text. The
 * title's left button and the back key both close the screen. It duplicates PhoneSettingGuide's
 * logic instead of extending it, so changes to either are not shared.
 */
package com.prilavia.date.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;

/**
 * 360安全卫士设置手机管家设置
 */
public class PhoneSettingGuide360 extends BaseActivity implements OnClickListener {

	private TextView titleView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_guide_360);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		titleView.setText("360卫士设置");
	}

	/**
	 * Back is handled on key up and consumed, so the screen finishes without passing the event to
	 * the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}

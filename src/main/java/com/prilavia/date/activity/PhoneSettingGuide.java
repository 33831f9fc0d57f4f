/*
 * Abstract base for guide screens: the common title bar's left button and the back key both finish
 * the activity, and the layout is left to subclasses.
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
 * 手机管家通用设置
 */
public abstract class PhoneSettingGuide extends BaseActivity implements OnClickListener {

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
		// No layout is set here, so a subclass must call setContentView before super.onCreate or
		// these lookups return no views.
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}

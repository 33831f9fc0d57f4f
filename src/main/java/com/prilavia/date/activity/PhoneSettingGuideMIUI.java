/*
 * Shows a settings guide page whose controls depend on the int extra fromTag. With fromTag 0,
 * including when no extras arrive, the finish button is hidden and Back closes the page; with any
 * other value the finish button clears the first-enter flag in DateUserPrefs before closing, and
 * Back is swallowed. fromTag 1 also hides the title back button.
 */
package com.prilavia.date.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;

public class PhoneSettingGuideMIUI extends BaseActivity implements OnClickListener {
	private TextView titleView;
	private ImageView backButton;
	private ImageView finishButton;
	private int fromTag = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_miui_guide_finish:
			DateUserPrefs.setDateUserFirstEnterMsgCenter(false);
			finish();
			break;

		case R.id.iv_common_title_left_button:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// getExtras returns null when the intent carries no extras; the catch turns that
			// failure into fromTag 0.
			fromTag = getIntent().getExtras().getInt("fromTag");
		} catch (Exception e) {
			fromTag = 0;
		}
		setContentView(R.layout.activity_phone_guide_miui);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		finishButton = (ImageView) findViewById(R.id.iv_miui_guide_finish);
		if (fromTag == 0) {
			finishButton.setVisibility(View.INVISIBLE);
		} else {
			finishButton.setOnClickListener(this);
		}
		backButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		if (fromTag == 1) {
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setOnClickListener(this);
		}
		titleView.setText("MIUI设置");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With a nonzero fromTag the key is consumed without closing, so the page is left
			// through the finish button or, unless fromTag is 1, the title back button.
			if (fromTag == 0) {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}

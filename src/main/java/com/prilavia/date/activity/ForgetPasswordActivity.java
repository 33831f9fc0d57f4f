/*
 * Shows the forgotten-password screen: loads its layout, takes the title from a string resource,
 * makes the right title-bar button visible and routes the left button to onClick, which reads the
 * view id and does nothing more.
 */
package com.prilavia.date.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;

/**
 * 忘记密码
 * */

public class ForgetPasswordActivity extends BaseActivity implements
		OnClickListener {

	private ImageView rightButton;
	private TextView titleView;

	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_forgetpassword);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText(getResources().getString(R.string.forget_password_title));

		rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);

	}
}

/*
 * Shows the activity_user_autonym_certification layout with one working control, the title back
 * image, which closes the screen.
 */
package com.prilavia.date.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;

public class RealnameAuthenticationActivity extends BaseActivity implements View.OnClickListener {
// =========back button===========================================
private ImageView backButton;
// =========funtion onclick===================
@Override
public void onClick(View view) {
	switch (view.getId()) {
	case R.id.iv_common_title_back:
		finish();
		break;
	default:
		break;
	}
}
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// =============for loading activity_user_autonym_certification layout=============
	setContentView(R.layout.activity_user_autonym_certification);
	// =============back button listener===============================================
	backButton = (ImageView) findViewById(R.id.iv_common_title_back);
	// The activity is the listener, so taps arrive in onClick; ids other than iv_common_title_back
	// fall to the default case and are ignored.
	backButton.setOnClickListener(this);
}
}

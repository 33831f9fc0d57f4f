/*
 * Shows a one-time guide screen whose icon depends on the user's gender. The isGuide flag in the
 * GUIDE preferences, true by default, decides whether the confirm button is wired at all.
 * Confirming returns RESULT_OK and clears the flag, so the guide is skipped afterwards. Back sends
 * the user to the home screen instead of leaving the guide.
 */
package com.prilavia.date.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;

public class GuideActivity extends BaseActivity {
	
	private ImageView confirmButton;
	private ImageView genderIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_layout);
		final SharedPreferences sharedPreferences =getSharedPreferences(
				"GUIDE", Context.MODE_PRIVATE);
		boolean isFirstInstall = sharedPreferences.getBoolean(
				"isGuide", true);
		if (isFirstInstall) {
		confirmButton = (ImageView) findViewById(R.id.ok_button);
		genderIcon = (ImageView) findViewById(R.id.gender_icon);
		// Gender code 0 picks chakan_shangdao_nan, and every other code picks chakan_shangdao_nv.
		if (PrilaviaDateApplication.getUser_info().getResult().getGender().getCode() == 0) {
			genderIcon.setBackgroundResource(R.drawable.chakan_shangdao_nan);
		} else {
			genderIcon.setBackgroundResource(R.drawable.chakan_shangdao_nv);
		}
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
				// The flag is written only on confirm, so leaving any other way shows the guide
				// again next time.
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("isGuide", false);
				editor.commit();
			}
		});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Launching the home intent puts the app in the background rather than finishing the
			// guide.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

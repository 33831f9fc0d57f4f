/*
 * Entry point that opens one registration step. On its first resume it joins ActivityStack, reads
 * the step number from the launching intent and starts the matching screen. When the user comes
 * back to it, it closes itself.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;

import com.prilavia.date.ActivityStack;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.Logger;

public class StepContentActivity extends BaseActivity{
	private int step = 0;
	private boolean stepStarted = false;
	private void startStepActivity(Class<?> cls){
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_content);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; the activity is added to ActivityStack once and the step is
		// launched only on the first resume. A later resume, back from the step, closes it.
		if (!ActivityStack.activities.contains(this)) {
			ActivityStack.activities.add(this);
		}
		if (stepStarted) {
			finish();
			return;
		}
		stepStarted = true;
		
		Intent fromIntent = getIntent();
		Bundle fromBundle = fromIntent.getExtras();
		// A missing extras bundle makes getInt fail on null, which falls back to step 0.
		try{
			step = fromBundle.getInt("user_regist_step");
			Logger.d("StepContentActivity", step+"");
		}catch(Exception e ){
			step = 0;
		}
		
		// Steps 0 to 11 map to the registration screens in order. Any other number starts nothing,
		// and the next resume closes this activity.
		switch (step) {
		case 0:
			startStepActivity(RegisterBindGender.class);
			break;
		case 1:
			startStepActivity(RegisterBindBirthdayActivity.class);
			break;	
		case 2:
			startStepActivity(RegisterBindHeightActivity.class);
			break;
		case 3:
			startStepActivity(RegisterBindCityActivity.class);
			break;	
		case 4:
			startStepActivity(RegisterBindHomeActivity.class);
			break;	
		case 5:
			startStepActivity(RegisterBindDegreeActivity.class);
			break;
		case 6:
			startStepActivity(RegisterBindIncomeActivity.class);
			break;	
		case 7:
			startStepActivity(RegisterBindCompanyActivity.class);
			break;
		case 8:
			startStepActivity(RegisterBindWorkTimeActivity.class);
			break;		
		case 9:
			startStepActivity(RegisterBindMarriageActivity.class);
			break;
		case 10:
			startStepActivity(RegisterBindChildrenActivity.class);
			break;	
		case 11:
			startStepActivity(RegisterBindPhotoActivity.class);
			break;
		}
	}
}

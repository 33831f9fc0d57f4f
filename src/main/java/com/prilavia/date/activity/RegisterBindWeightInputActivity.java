package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;

import java.util.regex.Pattern;

/**
 * <p>
 * 输入体重
 */

public class RegisterBindWeightInputActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText weightInput;
	private ImageView backImage;
	private TextView skipText;
	TextView nextStepText, kgText;
	boolean lengthOk = false, weightValid = false;

	/**
	 * Accepts two or three digits with no leading zero: "65" and "150" match, while "05", "1000"
	 * and "6" do not. The input must be non-null.
	 */
	public static boolean isWeightNumber(String weightText) {
		boolean flag;
		String regex;
		if (weightText.length() == 2) {
			regex = "^[1-9]\\d{1}$";
		} else {
			if (weightText.length() != 3) {
				flag = false;
				return flag;
			}
			regex = "^[1-9]\\d{2}$";
		}
		flag = Pattern.compile(regex).matcher(weightText).matches();
		return flag;
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_common_bottom_step:
			finish();
			break;

		case R.id.rl_common_bottom_step_button:
			Logger.i("tv_common_bottom_step_intro", "proving_lock" + this.lengthOk + "correct_weight_number_Lock"
					+ this.weightValid);
			if (CommonMethod.isFastDoubleClick())
				return;
			// Both flags true advances to the phone-password step. lengthOk alone shows the
			// toast, and lengthOk false does nothing.
			if ((this.lengthOk) && (this.weightValid)) {
				startActivity(new Intent(this, RegisterBindPhonePasswordActivity.class));
				finish();
				break;
			} else {
				if ((!this.lengthOk) || (this.weightValid))
					break;
				ToastUtils.toast("请输入正确的体重值");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_guide_register_weight_input);
		
		
		kgText=(TextView) findViewById(R.id.et_weight_input_weight_kg);
		skipText = (TextView) findViewById(R.id.tv_common_bottom_step);
		skipText.setText("  跳过  ");
		nextStepText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		nextStepText.setText("  提交  ");
		weightInput = (EditText) findViewById(R.id.et_weight_input_weight_num);
		TextWatcher textWatcher = new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				if ((editable == null))
					return;
				// Lengths are measured after trim, so " 65 " counts as two. Two- and
				// three-character entries both go through isWeightNumber before the flags are set.
				if ((((editable.toString().trim().length() == 2) || (editable
						.toString().trim().length() == 3)) && (RegisterBindWeightInputActivity
						.isWeightNumber(editable.toString().trim())))) {
					lengthOk = true;
					weightValid = true;
					nextStepText.setBackgroundResource(R.drawable.selector_btn_step_enable);
					kgText.setVisibility(View.VISIBLE);
				} else {
					// Reached only by a two- or three-character entry that fails the pattern,
					// e.g. "05" or "099".
					// The button looks enabled, but onClick shows the error toast.
					if (((editable.toString().trim().length() == 2) || ((editable
							.toString().trim().length() == 3) && (!RegisterBindWeightInputActivity
							.isWeightNumber(editable.toString().trim())))))
					{
						lengthOk = true;
						weightValid = false;
						nextStepText.setBackgroundResource(R.drawable.selector_btn_step_enable);
						kgText.setVisibility(View.VISIBLE);
					} else {
						// One character, or more than three, disables the button, and
						// weightValid keeps its earlier value. An empty field also
						// disables the button and hides the unit label.
						if (editable.toString().trim().length() > 0) {
							lengthOk = false;
							nextStepText.setBackgroundResource(R.drawable.common_step_button_disable_bg);
							kgText.setVisibility(View.VISIBLE);
						} else {
							lengthOk = false;
							nextStepText.setBackgroundResource(R.drawable.common_step_button_disable_bg);
							kgText.setVisibility(View.INVISIBLE);
						}
					}
				}
			}

			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			}
		};
		this.weightInput.addTextChangedListener(textWatcher);
		this.backImage = ((ImageView) findViewById(R.id.iv_common_title_back));
		this.backImage.setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(
				this);
		skipText.setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Key code 4 is KEYCODE_BACK. It always closes this screen and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return flag;
		}
		flag = super.onKeyUp(keyCode, event);
		return flag;
	}
}

/*
 * Login screen for the date module. Two text watchers keep phoneValid true when the phone field is
 * non-blank, and passwordValid true when the trimmed password is 6 to 12 characters long. The
 * login button sends both values by POST only when both flags are set and the click is not a fast
 * double click. Without a network, it dismisses the application's shared dialog and shows a
 * network error toast instead.
 */
package com.prilavia.date.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;

/**
 * 
 * 赴约模块登录界面
 * 
 */
public class DateLoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private RelativeLayout loginButton;
	boolean phoneValid = false;
	boolean passwordValid = false;
	/**
	 * Set when a request is sent and cleared by either response listener.
	 */
	private boolean requesting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_login);

		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);

		backButton = (ImageView) findViewById(R.id.iv_common_title_left_button);

		titleView.setText(getResources().getString(R.string.common_login));

		phoneEdit = (EditText) findViewById(R.id.et_date_user_login_phone);
		passwordEdit = (EditText) findViewById(R.id.et_date_user_login_password);

		loginButton = (RelativeLayout) findViewById(R.id.rl_date_login_btn);

		loginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so a phone of "   " stays invalid.
				if (s != null && s.toString().trim().length() > 0) {
					phoneValid = true;
					if (passwordValid) {
					}
				} else {
					if (phoneValid && passwordValid) {
					}
					phoneValid = false;
				}
			}
		});

		passwordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					Logger.i("PASSWORD", phoneValid + "" + "$$$"
							+ passwordValid);
					// Bounds are exclusive on the trimmed text. For example, "abc123" (6) is
					// valid, "12345" (5) is not, and 13 characters are not.
					if (s.toString().trim().length() > 5
							&& s.toString().trim().length() < 13) {
						passwordValid = true;
						if (phoneValid) {
						}
					} else {
						if (phoneValid) {
						}
						passwordValid = false;
					}

				}
			}
		});
	}

	public void goToConfirm() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release and simply closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			finish();
			break;
		case R.id.rl_date_login_btn:
			// The flags are rechecked here, so a click while either field is invalid does nothing.
			if (!CommonMethod.isFastDoubleClick()) {
				if (passwordValid && phoneValid) {
					prilaviaUserLogin();
				}
			}
			break;

		default:
			break;
		}
	}

	public void prilaviaUserLogin() {
		String url = ApiUrls.loginApi;
		HttpParams params = new HttpParams();
		// Both values are trimmed the same way the watchers measured them.
		params.put("mobile", phoneEdit.getText().toString().trim());
		params.put("password", passwordEdit.getText().toString().trim());
		if (CommonMethod.isNet(this)) {
			requesting = true;
			HttpRequestUtils.sendRequestByPost(url, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The response body is not read; the listener only clears the request
							// flag.
							requesting = false;
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							requesting = false;
						}
					});
		} else {
			Logger.d("DateLoginActivity", "网络异常");
			// The shared dialog is static on the application, so it is also nulled after
			// dismissal.
			if (PrilaviaDateApplication.dialog != null) {
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
			ToastUtils.toastNetError();
		}
	}
}

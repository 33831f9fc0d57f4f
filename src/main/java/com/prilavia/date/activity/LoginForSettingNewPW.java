/*
 * Drives a forgot-password screen: the user enters a phone number, requests an SMS code, types
 * that code and a new password, and submits them to reset the password. Text watchers on the three
 * fields filter input as it is typed and set the phoneValid, codeValid and passwordValid flags
 * that the submit button checks. Requesting a code first probes the login endpoint to see whether
 * the number is registered, then asks for a code and starts a countdown through the application
 * object that reports the seconds left to countdownHandler. The countdown outlives the activity:
 * onDestroy hands it off and onCreate picks up any countdown still running.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;

public class LoginForSettingNewPW extends BaseActivity implements OnClickListener {

	// Title Bar
	private TextView titleCenterText;
	private ImageView rightTitleButton;

	private EditText phoneNumEt;
	private EditText phoneCodeEt;
	private EditText passwordEt;
	Button phoneCodeBtn;

	boolean canGetCode;// 是否可以获取验证码

	boolean phoneValid;// 手机合法性
	boolean codeValid;// 验证码合法性
	boolean passwordValid;// 密码合法性
	/**
	 * Shared by both request flows; after each show(), every success, failure and parse-error path
	 * dismisses it.
	 */
	PrilaviaProgressDialog.Builder progressDialog;

	ImageView passwordShowIv;
	ImageView phoneNumClearIv;
	ImageView phoneCodeClearIv;
	ImageView passwordClearIv;
	/**
	 * Tracks the show/hide toggle; starts false, so the first tap reveals the password.
	 */
	private boolean passwordVisible;

	public void BackToDateLogin() {
		LoginForSettingNewPW.this.finish();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.BackToDateLogin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_code_btn: {
			// Shown once before the first request and dismissed only when the whole chain ends, so
			// one dialog covers both the registration probe and the code request.
			progressDialog.show();
			// Strips the spaces the phone formatter inserted, e.g. "138 1234 5678" becomes
			// "13812345678".
			final String phone = phoneNumEt.getText().toString().replace(" ", "");
			// 判断该手机号是否注册
			String url = ApiUrls.loginApi;
			HttpParams params = new HttpParams();
			params.put("mobile", phone);
			// The registration check reuses the login API with a fixed password; only the server's
			// reply about the number is used here.
			params.put("password", "111111");
			HttpRequestUtils.sendRequestByGet(url, params, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = JSON.parseObject(response);
						int code = json.getInteger("code");
						int ret = json.getInteger("ret");
						// code 1 with ret 10005 is the only reply treated as an unregistered
						// number; any other reply that parses, including other errors, goes on to
						// request a code.
						if (code == 1 && ret == 10005) {
							ToastUtils.toast("该手机号未注册，请重新输入");
							progressDialog.dismiss();
						} else {
							String url = ApiUrls.captchaApi;
							HttpParams params = new HttpParams();
							params.put("mobile", phone);
							HttpRequestUtils.sendRequestByGet(url, params, new Listener<String>() {

								@Override
								public void onResponse(String response) {
									progressDialog.dismiss();
									try {
										JSONObject jObject = JSON.parseObject(response);
										int code = jObject.getInteger("code");
										// Only code 0 counts as sent; the button is then greyed
										// out and locked until countdownHandler receives zero
										// seconds left.
										if (code == 0) {
											ToastUtils.toast("验证码发送成功");
											// 不允许再次点击获取验证码
											canGetCode = false;
											phoneCodeBtn.setClickable(false);
											phoneCodeBtn.setTextColor(Color.argb(0xff, 0xdd, 0xdd, 0xdd));
											// 倒数60秒可以再次获取验证码
											app.delayRequestVerifyCode(countdownHandler, 60, 2);
										} else {
											ToastUtils.toast("验证码发送失败");
										}
									} catch (Exception e) {
										e.printStackTrace();
										ToastUtils.toast("验证码发送失败");
									}
								}
							}, new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									progressDialog.dismiss();
									ToastUtils.toastNetError();
								}
							});
						}
					} catch (Exception e) {
						// A missing code or ret field makes getInteger return null and the
						// unboxing into int throw, which also lands here.
						e.printStackTrace();
						ToastUtils.toast("出现未知问题,请重试");
						progressDialog.dismiss();
					}
				}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.dismiss();
					ToastUtils.toastNetError();
				}
			});
			break;
		}
		case R.id.phone_num_detele_iv: {
			phoneNumEt.setText("");
			break;
		}
		case R.id.phone_code_detele_iv: {
			phoneCodeEt.setText("");
			break;
		}
		case R.id.phone_password_detele_iv: {
			passwordEt.setText("");
			break;
		}
		case R.id.phone_password_show_iv: {

			// Toggles between masked and visible input; after each switch the caret is put back at
			// the end so typing continues after the last character.
			if (passwordVisible) {
				passwordVisible = false;
				passwordShowIv.setBackgroundResource(R.drawable.icon_search_switch_close);
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordEt.setSelection(passwordEt.getText().toString().length());
			} else {
				passwordVisible = true;
				passwordShowIv.setBackgroundResource(R.drawable.icon_search_switch_on);
				passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordEt.setSelection(passwordEt.getText().toString().length());
			}

			break;
		}
		case R.id.iv_common_title_left_button: {
			BackToDateLogin();
			break;
		}
		case R.id.iv_common_title_right_button: {
			// Checks run in a fixed order (phone, code, password) and only the first failure is
			// reported; the flags are kept up to date by the text watchers set in onCreate.
			if (!phoneValid) {
				String originalPhone = phoneNumEt.getText().toString();
				if (originalPhone == null || originalPhone.equals("")) {
					ToastUtils.toast("请输入手机号码");
				} else {
					ToastUtils.toast("请输入正确的手机号码");
				}
			} else if (!codeValid) {
				ToastUtils.toast("请输入验证码");
			} else if (!passwordValid) {
				String originalPassword = passwordEt.getText().toString();
				// passwordValid is false here for an empty field or one with fewer than 6
				// characters; the watcher already caps input at 12.
				if (originalPassword == null || originalPassword.equals("")) {
					ToastUtils.toast("请输入新密码");
				} else {
					ToastUtils.toast("请输入6-12位新密码");
				}
			} else {
				// The code and password are sent as typed, since their watchers already limit them
				// to digits and to letters or digits.
				final String phone = phoneNumEt.getText().toString().replace(" ", "");
				String code = phoneCodeEt.getText().toString();
				String password = passwordEt.getText().toString();
				progressDialog.show();
				// 发送请求,重置密码
				String url = ApiUrls.forgetPwdApi;
				HttpParams params = new HttpParams();
				params.put("mobile", phone);
				params.put("captcha", code);
				params.put("newpwd", password);
				HttpRequestUtils.sendRequestByPost(url, params, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						try {
							JSONObject json = JSON.parseObject(response);
							int code = json.getInteger("code");
							// On code 0 the screen closes; otherwise ret 10015 gets a fixed
							// wrong-code message and any other failure shows the server's message
							// field.
							if (code == 0) {
								ToastUtils.toastFinish("重置密码成功,请重新登录");
								LoginForSettingNewPW.this.finish();
							} else {
								// 验证码错误
								int ret = json.getInteger("ret");
								if (ret == 10015) {
									ToastUtils.toast("验证码错误");
								} else {
									ToastUtils.toast(json.getString("message"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.toast("出现未知问题,请重试");
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
			}
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		// 倒计时交给不持有界面的 Handler 继续，重新进入时仍可接上剩余秒数
		app.continueVerifyCode(app.verifyCodeTimerW, new Handler(), 2);
		// Pending countdown messages for this activity's handler are cleared after the handoff, so
		// none reach the destroyed views.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_forgetpassword);

		// 初始化titlebar
		titleCenterText = ((TextView) findViewById(R.id.tv_common_title_center_msg));
		titleCenterText.setText("找回密码");

		// 标题栏右侧按钮
		rightTitleButton = ((ImageView) findViewById(R.id.iv_common_title_right_button));
		rightTitleButton.setVisibility(View.VISIBLE);

		phoneCodeBtn = (Button) findViewById(R.id.phone_code_btn);
		phoneNumEt = (EditText) findViewById(R.id.phone_num_et);
		phoneCodeEt = (EditText) findViewById(R.id.phone_code_et);
		passwordEt = (EditText) findViewById(R.id.phone_password_et);

		phoneNumClearIv = (ImageView) findViewById(R.id.phone_num_detele_iv);
		phoneCodeClearIv = (ImageView) findViewById(R.id.phone_code_detele_iv);
		passwordClearIv = (ImageView) findViewById(R.id.phone_password_detele_iv);
		passwordShowIv = (ImageView) findViewById(R.id.phone_password_show_iv);

		progressDialog = new PrilaviaProgressDialog.Builder(context);

		// 倒计时仍在进行时，接管剩余的秒数
		if (app.verifyCodeTimerW != null && app.verifyCodeTimerW.isAlive()) {
			int countdownTime = app.verifyCodeTimerW.secondsLeft;
			app.verifyCodeTimerW.stopped = true;
			app.delayRequestVerifyCode(countdownHandler, countdownTime, 1);
			phoneCodeBtn.setText(countdownTime + "秒");
			canGetCode = false;
		} else {
			canGetCode = true;
		}

		// 设置按钮事件
		rightTitleButton.setOnClickListener(this);
		this.findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		phoneNumClearIv.setOnClickListener(this);
		phoneCodeClearIv.setOnClickListener(this);
		passwordClearIv.setOnClickListener(this);
		passwordShowIv.setOnClickListener(this);
		phoneCodeBtn.setOnClickListener(this);
		// 验证码btn默认为不可点击的
		phoneCodeBtn.setClickable(false);

		// 绑定编辑框事件
		phoneNumEt.addTextChangedListener(new TextWatcher() {

			// Set in onTextChanged and acted on in afterTextChanged; beforeTextChanged clears them
			// for every edit, including the edits afterTextChanged makes itself.
			boolean shouldDeleteLast = false;
			boolean shouldInsertSpace = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				shouldDeleteLast = shouldInsertSpace = false;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 不能通过 setText方法来改变值。调用setText后，会再一次回调这个方法，会导致循环递归，重复这个方法
				final int position = s.length() - 1;
				// Only the last character is inspected; an emptied field needs no correction.
				if (position == -1) {
					return;
				}
				char charAtPosition = s.charAt(position);
				String lastCharText = String.valueOf(s.charAt(position));
				// Formatted numbers look like "XXX XXXX XXXX", 13 characters, so anything longer
				// loses its last character.
				if (s.length() > 13) {
					shouldDeleteLast = true;
					return;
				} else if (charAtPosition > '9' || charAtPosition < '0') {
					// Any non-digit at the end is dropped, including a typed space, so spaces come
					// only from the formatter.
					shouldDeleteLast = true;
				} else if (position == 3 || position == 8) {
					// 如果是数字。判断是否是第3或者8位置上,如果是输入，则不需要删除
					if (" ".equals(lastCharText)) {
						shouldDeleteLast = true;
					} else {
						// The 4th or 8th digit lands at index 3 or 8, where a space belongs;
						// afterTextChanged inserts one before it, e.g. "1381" becomes "138 1" and
						// "138 12345" becomes "138 1234 5".
						shouldInsertSpace = true;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (shouldDeleteLast) {
					// Deleting or inserting here changes the Editable and re-enters this watcher;
					// the re-entry sees a valid last character and changes nothing further.
					s.delete(text.length() - 1, text.length());
				}
				if (shouldInsertSpace) {
					s.insert(text.length() - 1, " ");
				}
				// 13 characters means 11 digits plus both spaces; the code button is enabled only
				// if no countdown is running, while phoneValid is set either way.
				if (s.toString().length() == 13) {
					if (canGetCode) {
						phoneCodeBtn.setClickable(true);
						phoneCodeBtn.setTextColor(Color.argb(0xff, 0xff, 0x35, 0x43));
					}
					phoneValid = true;
				} else {
					phoneCodeBtn.setClickable(false);
					phoneCodeBtn.setTextColor(Color.argb(0xff, 0xdd, 0xdd, 0xdd));
					phoneValid = false;
				}

				if (s.length() > 0) {
					phoneNumClearIv.setVisibility(View.VISIBLE);
				} else {
					phoneNumClearIv.setVisibility(View.INVISIBLE);
				}
			}
		});

		phoneCodeEt.addTextChangedListener(new TextWatcher() {

			boolean shouldDeleteLast = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				shouldDeleteLast = false;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final int position = s.length() - 1;
				if (position == -1) {
					return;
				}
				char charAtPosition = s.charAt(position);
				// The code field accepts digits only, at most 6 of them; codeValid just requires
				// the field to be non-empty.
				if (charAtPosition > '9' || charAtPosition < '0') {
					shouldDeleteLast = true;
				} else if (s.length() > 6) {
					shouldDeleteLast = true;

				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (shouldDeleteLast) {
					s.delete(text.length() - 1, text.length());
				}
				if (s.length() > 0) {
					phoneCodeClearIv.setVisibility(View.VISIBLE);
					codeValid = true;
				} else {
					phoneCodeClearIv.setVisibility(View.INVISIBLE);
					codeValid = false;
				}
			}
		});

		passwordEt.addTextChangedListener(new TextWatcher() {

			boolean shouldDeleteLast = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				shouldDeleteLast = false;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 不能通过 setText方法来改变值。调用setText后，会再一次回调这个方法，会导致循环递归，重复这个方法
				final int position = s.length() - 1;
				if (position == -1) {
					return;
				}
				char charAtPosition = s.charAt(position);
				String lastCharText = String.valueOf(s.charAt(position));
				// Passwords are capped at 12 characters, and the last character must be a digit or
				// a letter as judged by Utils.isAllLetter.
				if (s.length() > 12) {
					shouldDeleteLast = true;
				} else if ((charAtPosition > '9' || charAtPosition < '0') && !Utils.isAllLetter(lastCharText)) {
					shouldDeleteLast = true;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if (shouldDeleteLast) {
					s.delete(text.length() - 1, text.length());
				}
				if (s.length() > 0) {
					passwordClearIv.setVisibility(View.VISIBLE);
					passwordShowIv.setClickable(true);
					passwordValid = true;
				} else {
					passwordClearIv.setVisibility(View.INVISIBLE);
					passwordShowIv.setClickable(true);
					passwordValid = false;
				}

				// This check overrides the flag set above, so passwordValid means at least 6
				// characters; e.g. 5 characters stays invalid.
				if (s.length() >= 6) {
					passwordValid = true;
				} else {
					passwordValid = false;
				}

			}
		});

		passwordEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					passwordEt.setHint("6-12位英文字母或数字");
				} else {
					passwordEt.setHint("请设置新密码");
				}
			}
		});

		this.afterCreate();
	}

	/**
	 * Receives the countdown ticks; arg1 carries the seconds left, which are shown on the code
	 * button until they reach zero.
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			int secondsLeft = msg.arg1;
			if (secondsLeft > 0) {
				if (secondsLeft >= 10) {
					phoneCodeBtn.setText(secondsLeft + "秒");
				} else {
					phoneCodeBtn.setText(secondsLeft + "秒");
				}
			} else { // 倒数完成，可以继续获取验证码
				phoneCodeBtn.setText("获取验证码");
				// At zero the button text reverts and canGetCode allows requests again; the button
				// is enabled only if the field holds 11 digits once spaces are removed, the same
				// rule the phone watcher applies as 13 formatted characters.
				canGetCode = true;
				// 如果手机号为合法性，可以点击获取验证码的按钮（设置颜色）
				String phone = phoneNumEt.getText().toString();// 去空格
				phone = phone.replace(" ", "");
				if (!Utils.isNullOrEmpty(phone) && phone.length() == 11) {
					phoneCodeBtn.setClickable(true);
					phoneCodeBtn.setTextColor(Color.argb(0xff, 0xff, 0x35, 0x43));
				} else {
					phoneCodeBtn.setClickable(false);
				}
			}
		}
	};
}

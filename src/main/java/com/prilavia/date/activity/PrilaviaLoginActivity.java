/*
 * Runs the account login screen. It reads a phone number and password, sends them to the login API
 * and routes the user to the next screen according to the result. The two text watchers keep the
 * login button enabled only while both fields are filled and the password has at least six
 * characters. The network reply is parsed on a worker thread, which saves the session and profile
 * data and then posts a coded message to messageHandler, so all dialog, toast and navigation work
 * happens on the main thread. Returning from the screen can reopen the register-or-login chooser,
 * depending on the launch extra.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class PrilaviaLoginActivity extends BaseActivity implements android.view.View.OnClickListener {
	private EditText usernameEdit, passwordEdit;
	/**
	 * Written by the worker thread that parses the login reply; it holds the user id that names
	 * the per-user preferences file.
	 */
	private String loginUserId = "";
	private TextView titleView;
	ImageView usernameClearIcon, passwordClearIcon;
	private boolean passwordVisible = false;
	private PrilaviaProgressDialog.Builder progressDialogBuilder;
	ImageView passwordVisibleIcon;
	/**
	 * Read from the "commingTag" extra in onCreate; it stays false when the activity is started
	 * with no extras.
	 */
	private boolean fromRegisterEntry = false;
	Button loginButton;
	/**
	 * Both flags are shared by the two text watchers; each watcher enables the login button only
	 * when the other flag is also true.
	 */
	boolean hasUsername;
	boolean hasPassword;

	/**
	 * 返回
	 */
	private void closeLoginPage() {
		// Only a launch that came from the register-or-login entry goes back to that chooser;
		// otherwise the page simply finishes.
		if (fromRegisterEntry) {
			Intent intent = new Intent(PrilaviaLoginActivity.this, RegisterAndLoginActivity.class);
			startActivity(intent);
		}
		PrilaviaLoginActivity.this.finish();
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; closeLoginPage is still needed so that the chooser
		// is relaunched when fromRegisterEntry is set.
		super.onBackPressed();
		closeLoginPage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			closeLoginPage();
			break;
		case R.id.iv_prilavia_login_error_icon:
			usernameEdit.setText("");
			break;
		case R.id.iv_prilavia_login_password_icon:
			passwordEdit.setText("");
			break;
		// Switches between the masked and the plain-text password input types. The cursor is then
		// moved back to the end, because setInputType resets the selection. The flag is flipped
		// only after the icon has been updated.
		case R.id.iv_prilavia_password_visiable_icon:
			if (passwordVisible) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordVisibleIcon.setBackgroundResource(R.drawable.icon_search_switch_close);
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordVisibleIcon.setBackgroundResource(R.drawable.icon_search_switch_on);
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
			passwordVisible = !passwordVisible;
			break;
		case R.id.login_btn:
			MobclickAgent.onEvent(PrilaviaLoginActivity.this, "BHL_start");
			prilaviaUserLogin();
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressDialogBuilder.dismiss();
				ToastUtils.toast("登录失败");
				break;
			case 2:
				boolean isNeedUserInfo = (Boolean) msg.obj;
				int isPhone = msg.arg1;
				// Routing for code 2. If the profile is incomplete, it opens the base-info form,
				// adding needPhoneCode=1 when isPhone is 1. If the profile is complete and isPhone
				// is 1, it opens phone binding. Otherwise it opens the home screen. Each branch
				// finishes this activity.
				if (isNeedUserInfo && isPhone == 1) {
					progressDialogBuilder.dismiss();
					Intent intent = new Intent(context, RegisterBaseInfoActivity.class);
					intent.putExtra("needPhoneCode", 1);
					startActivity(intent);
					finish();
				} else if (isNeedUserInfo) {
					progressDialogBuilder.dismiss();
					Intent intent = new Intent(context, RegisterBaseInfoActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (isPhone == 1) {
						progressDialogBuilder.dismiss();
						Intent intent = new Intent(context, RegisterBindPhoneActivity.class);
						startActivity(intent);
						finish();
					} else {
						progressDialogBuilder.dismiss();
						Intent intent = new Intent(PrilaviaLoginActivity.this, HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}

				break;
			case 3:
				progressDialogBuilder.dismiss();
				String errMsg = (String) msg.obj;
				ToastUtils.toast(errMsg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_prilavia_login);

		try {
			Bundle bundle = PrilaviaLoginActivity.this.getIntent().getExtras();
			// If there are no extras, bundle is null and getBoolean throws; the catch keeps the
			// default of false.
			fromRegisterEntry = bundle.getBoolean("commingTag");
		} catch (Exception e) {
			e.printStackTrace();
		}

		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("知音账号登录");
		usernameEdit = (EditText) findViewById(R.id.et_prilavia_login_user);
		passwordEdit = (EditText) findViewById(R.id.et_prilavia_login_password);

		usernameClearIcon = (ImageView) findViewById(R.id.iv_prilavia_login_error_icon);
		passwordClearIcon = (ImageView) findViewById(R.id.iv_prilavia_login_password_icon);
		passwordVisibleIcon = (ImageView) findViewById(R.id.iv_prilavia_password_visiable_icon);

		loginButton = (Button) findViewById(R.id.login_btn);
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		usernameClearIcon.setOnClickListener(this);
		passwordClearIcon.setOnClickListener(this);
		passwordVisibleIcon.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		// Starts disabled, because both fields are empty when the page opens.
		loginButton.setClickable(false);
		usernameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					hasUsername = true;
					usernameClearIcon.setVisibility(View.VISIBLE);
				} else {
					hasUsername = false;
					usernameClearIcon.setVisibility(View.INVISIBLE);
				}
				if (hasUsername && hasPassword) {
					loginButton.setClickable(true);
					loginButton.setBackgroundResource(R.drawable.selector_button);
				} else {
					loginButton.setClickable(false);
					loginButton.setBackgroundResource(R.drawable.bg_button_n_f);
				}

			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			// Set in onTextChanged and reset in beforeTextChanged for every edit, so each edit is
			// judged on its own.
			boolean deleteLastChar = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks only the final character of the whole text, not the characters just
				// inserted. Text longer than 12 characters, or a last character that is not an
				// ASCII digit (48 to 57) or a letter as judged by Utils.isAllLetter, marks the
				// edit for removal.
				int lastIndex = s.length() - 1;
				if (lastIndex == -1)
					return;
				char lastChar = s.charAt(lastIndex);
				String lastCharText = String.valueOf(lastChar);
				if (s.length() > 12) {
					deleteLastChar = true;
					return;
				}
				if ((lastChar >= 48 && lastChar <= 57) || Utils.isAllLetter(lastCharText)) {

				} else {
					deleteLastChar = true;
					return;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				deleteLastChar = false;

			}

			@Override
			public void afterTextChanged(Editable s) {

				String text = s.toString();
				if (deleteLastChar) {
					// Removes one character from the end. For example, typing a 13th character
					// leaves the text at 12.
					s.delete(text.length() - 1, text.length());
				}

				if (s.length() > 0) {
					passwordClearIcon.setVisibility(View.VISIBLE);
					passwordClearIcon.setClickable(true);
					hasPassword = true;
				} else {
					passwordClearIcon.setVisibility(View.INVISIBLE);
					passwordVisibleIcon.setClickable(true);
					hasPassword = false;
				}
				// Overrides the flag set just above, so 1 to 5 characters still leave the login
				// button disabled even though the clear icon is shown.
				if (s.length() >= 6) {
					hasPassword = true;

				} else {
					hasPassword = false;
				}
				if (hasUsername && hasPassword) {
					loginButton.setClickable(true);
					loginButton.setBackgroundResource(R.drawable.selector_button);
				} else {
					loginButton.setClickable(false);
					loginButton.setBackgroundResource(R.drawable.bg_button_n_f);
				}

			}
		});
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		progressDialogBuilder = new PrilaviaProgressDialog.Builder(this);
		// Pre-fills the phone number saved by the last successful login, and moves focus to the
		// password field.
		if (DateUserPrefs.getDATE_CLIENT_LOGIN_TAG().equals("prilavia")) {
			String usernameBh = DateUserPrefs.getPRILAVIA_USER_NAME();
			usernameEdit.setText(usernameBh);
			passwordEdit.requestFocus();

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 需要动态适配状态栏
			LinearLayout contentLayout = (LinearLayout) findViewById(R.id.parent_ll);

			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			// A translucent status bar lets the layout draw under it. The tint manager then
			// colours that strip, and the top padding, taken from the status bar inset, keeps the
			// content below it.
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			contentLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());

		}
	}

	/**
	 * 账号登录
	 */
	public void prilaviaUserLogin() {
		// With no network, it only shows the network-error toast and sends no request.
		if (CommonMethod.isNet(this)) {
			progressDialogBuilder.show();
			String url = ApiUrls.prilaviaLoginApi;
			HttpParams params = new HttpParams();
			
			final String mobile = usernameEdit.getText().toString().trim();
			final String password = passwordEdit.getText().toString().trim();
			params.put("mobile", mobile);
			params.put("password", password);
			String channelData = AnalyticsConfig.getChannel(context);
			// Sends only the part of the analytics channel before the first "##"; for example,
			// "store##7" sends "store". A channel without "##" sends no channel parameter.
			if (channelData != null && channelData.contains("##")) {
				String[] arr = channelData.split("##");
				params.put("channel", arr[0]);
			}
			HttpRequestUtils.sendRequestByPost(url, params, new Response.Listener<String>() {
				@Override
				public void onResponse(final String response) {
					// Parsing and preference writes run on a separate thread; the results go back
					// through messageHandler, since views may only be touched on the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								Message msg = new Message();
								JSONObject json = new JSONObject(response);
								int loginCode = json.getInt("code");
								// A code of 0 means success; the reply must also hold
								// "other.isPhone" and "result.userId", or the outer catch sends
								// failure code 1.
								if (loginCode == 0) {
									JSONObject info = json.getJSONObject("other");
									int isPhone = info.getInt("isPhone");
									JSONObject result = json.getJSONObject("result");
									loginUserId = result.getString("userId");
									if (Utils.isNullOrEmpty(loginUserId)) {
										messageHandler.sendEmptyMessage(1);
									} else {
										// Each user gets a separate preferences file named after
										// the user id. It is installed in PreferenceHolder before
										// initUser and before the DateUserPrefs writes that
										// follow.
										String authorizationStr = "prilavia_date_user_sf_" + loginUserId;
										SharedPreferences authorizationSf = getSharedPreferences(authorizationStr, Context.MODE_PRIVATE);
										PreferenceHolder.getInstance().setUserSP(authorizationSf);

										app.alertSettings.initUser();
										DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("prilavia");
										DateUserPrefs.setPRILAVIA_USER_NAME(mobile);
										DateUserPrefs.setPRILAVIA_USER_PASSWORD(password);
										int gender;
										String birthday;
										String city;
										String mainPhoto;
										int marriage;

										try {
											gender = result.getInt("gender");
										} catch (Exception e) {
											e.printStackTrace();
											gender = -1;
										}
										try {
											// Keeps only the first 10 characters; for example,
											// "1990-05-12 08:00:00" becomes "1990-05-12". A
											// shorter or missing value throws, and it is replaced
											// by "empty".
											birthday = result.getString("birthday").substring(0, 10);
										} catch (Exception e) {
											e.printStackTrace();
											birthday = "empty";
										}

										try {
											city = result.getString("city");

										} catch (Exception e) {
											e.printStackTrace();
											city = "empty";
										}
										try {
											marriage = result.getInt("marriage");
										} catch (Exception e) {
											e.printStackTrace();
											marriage = -1;
										}
										try {
											mainPhoto = result.getString("mainPhoto");
										} catch (Exception e) {
											e.printStackTrace();
											mainPhoto = "empty";

										}
										boolean isNeedUserinfo = false;
										// The profile counts as incomplete when gender or marriage
										// is missing (-1), when the birthday is the "1900-01-01"
										// placeholder, or when Utils.isNullOrEmpty flags the
										// birthday, city or main photo.
										if (gender == -1 || birthday.equals("1900-01-01") || Utils.isNullOrEmpty(birthday) ||Utils.isNullOrEmpty(city) || marriage == -1
												|| Utils.isNullOrEmpty(mainPhoto)) {
											isNeedUserinfo = true;
										}
										DataOptionUtils.addUserInfoByJson(response, PrilaviaLoginActivity.this);
										msg.what = 2;
										msg.arg1 = isPhone;
										msg.obj = isNeedUserinfo;
										messageHandler.sendMessage(msg);

									}

								} else {
									Message errorMessage = new Message();
									// The default text is used only when the reply has no
									// "message" string.
									String errMsg = "知音账号或密码错误\n    请重新输入";
									try {
										JSONObject js = new JSONObject(response);
										errMsg = js.getString("message");
									} catch (Exception e2) {

									}
									errorMessage.what = 3;
									errorMessage.obj = errMsg;
									messageHandler.sendMessage(errorMessage);

								}
							} catch (Exception e) {
								e.printStackTrace();
								messageHandler.sendEmptyMessage(1);
							}

						}
					}.start();

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Transport failures come here on the main thread, so the dialog can be
					// dismissed directly.
					progressDialogBuilder.dismiss();
					ToastUtils.toastNetError();
				}
			});
		} else {
			ToastUtils.toastNetError();
		}

	}
}

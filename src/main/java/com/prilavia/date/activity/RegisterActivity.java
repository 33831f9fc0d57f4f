/*
 * Runs the phone-number sign-up screen. Three input watchers filter and format the phone number,
 * SMS code and password, and set the phoneValid, codeFilled and passwordValid flags; each watcher
 * calls updateFinishButton, so the finish button is live only when all three flags hold. The code
 * button first probes the login endpoint to check that the number is unregistered, then requests
 * an SMS code and starts a 60-second countdown whose ticks arrive in countdownHandler. The
 * countdown lives in the application object, so onCreate reattaches to a timer that is still
 * running and onDestroy hands it to a detached handler. Finishing posts the registration, stores
 * the credentials and user data, opens a per-user preferences file and moves on to the basic-info
 * screen.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleContentTv;
	private EditText phoneNumEt;					// 手机号
	private EditText phoneCodeEt;					// 手机验证码
	EditText passwordEt;							// 密码
	ImageView phoneNumDeleteIv;						// 删除手机号
	ImageView phoneCodeDeleteIv;					// 删除手机验证码
	ImageView passwordDeleteIv;						// 删除密码
	ImageView passwordShowIv;						// 密码显示
	Button phoneCodeBtn;							// 获取手机验证码
	private TextView serviceProtectedTv;			// 服务协议及隐私保护
	private Button finishBtn;						// 完成按钮
	private TextView loginTv;						// 登录
	private ImageView titleBackIv;
	/**
	 * Set by the phone watcher: true only when the formatted text is exactly 13 characters, which
	 * is 11 digits plus two spaces.
	 */
	boolean phoneValid;								// 手机号是否有效
	/**
	 * True whenever the code field is non-empty; no minimum length is required.
	 */
	boolean codeFilled;								// 验证码是否填写
	/**
	 * True at 6 or more characters; the password watcher caps input at 12.
	 */
	boolean passwordValid;							// 密码是否有效
	/**
	 * False while a countdown runs, so a full phone number typed mid-countdown does not re-enable
	 * the code button; countdownHandler sets it back at zero.
	 */
	boolean canGetCode;								// 是否可以获取验证码
	private boolean passwordVisible;				// 密码显示默认是不可见的
	/**
	 * Optional upgrade info from the launching intent, passed on to the next screen only when
	 * present.
	 */
	UpgradeResult upgradeResult;					// 升级的结果
	/**
	 * One builder, shown before each request and dismissed on every response and error path.
	 */
	PrilaviaProgressDialog.Builder progressDialog;			// 进度框

	/**
	 * 完成按钮是否可以点击
	 */
	final void updateFinishButton() {
		
		// Called after every watcher change and once at the end of onCreate, so the button starts
		// disabled until all three flags hold.
		if ( phoneValid && codeFilled && passwordValid ) {
			
			finishBtn.setClickable(true);
			finishBtn.setBackgroundResource(R.drawable.selector_button);
			
		} else {
			
			finishBtn.setClickable(false);
			finishBtn.setBackgroundResource(R.drawable.bg_button_n_f);
			
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.title_back_iv:			// 返回
				
				finish();
				
				break;
				
			case R.id.phone_num_detele_iv:		// 清除文本手机号
				
				phoneNumEt.setText("");
				
				break;
				
			case R.id.phone_code_detele_iv: 	// 清除文本手机验证码
				
				phoneCodeEt.setText("");
				
				break;
				
			case R.id.phone_password_detele_iv: 	// 清除密码
				
				passwordEt.setText("");
				
				break;
				
			case R.id.phone_password_show_iv: 		// 密码显示
				
				if (passwordVisible) {
					passwordVisible = false;
					passwordShowIv.setBackgroundResource(R.drawable.icon_search_switch_close);
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// After the input type changes, the cursor is put back behind the last
					// character; the same is done in the other branch.
					passwordEt.setSelection(passwordEt.getText().toString().length());
				} else {
					passwordVisible = true;
					passwordShowIv.setBackgroundResource(R.drawable.icon_search_switch_on);
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordEt.setSelection(passwordEt.getText().toString().length());
				}
				
				break;
				
			case R.id.phone_code_btn: 				// 获取验证码
				
				progressDialog.show();
				// 先走登录接口来判断手机号是否已经注册
				final String phone = phoneNumEt.getText().toString().replace(" ", "");
				String url = ApiUrls.loginApi;
				HttpParams params = new HttpParams();
				params.put("mobile", phone);
				// The login endpoint is called with a fixed password only to learn whether the
				// number already has an account, and that answer decides whether a code is
				// requested at all.
				params.put("password", "111111");
				HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
					public void onResponse(String response) {
						try {
							JSONObject json = JSON.parseObject(response);
							int code = json.getInteger("code");
							int ret = json.getInteger("ret");
							if(code == 1 && ret == 10005){ // 该手机号还可以注册
								// Second request, nested so it runs only after the first one
								// reports the number as free; the progress dialog stays up across
								// both calls.
								String url = ApiUrls.captchaApi;
								HttpParams httpParams = new HttpParams();
								httpParams.put("mobile", phone);
								HttpRequestUtils.sendRequestByGet(url, httpParams, new Response.Listener<String>() {
									public void onResponse(String response) {
										progressDialog.dismiss();
										int code;
										try {
											// A missing or non-numeric code field throws here and
											// is reported as an unknown problem instead of
											// reaching the branch below.
											code = JSON.parseObject(response).getInteger("code").intValue();
										} catch (Exception e) {
											e.printStackTrace();
											ToastUtils.toast("出现未知问题,请重试");
											return;
										}
										if (0 == code) {	// 是手机号
											ToastUtils.toast("验证码发送成功");
											canGetCode = false;
											phoneCodeBtn.setClickable(false);
											phoneCodeBtn.setTextColor(Color.argb(0XFF, 0XDD, 0XDD, 0XDD));
											// 60 is the countdown length in seconds, the same
											// position onCreate uses to pass the seconds left.
											app.delayRequestVerifyCode(countdownHandler, 60, 2);
										} else { 			// 不是手机号
											ToastUtils.toast("请输入正确的手机号");
										}
									}
								}, new Response.ErrorListener() {
									public void onErrorResponse(VolleyError error) {
										progressDialog.dismiss();
										ToastUtils.toastNetError();
									}
								});
							} else {
								ToastUtils.toast("该手机号已被注册，请直接登录");
								progressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtils.toast("出现未知问题,请重试");
							progressDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});
				
				break;
				
			case R.id.service_protected_tv: 		// 服务协议及隐私
				
				startActivity(new Intent(context,ServiceProtectedWebBrowserActivity.class));
				
				break;
				
			case R.id.finish_btn: 					// 完成
				
				MobclickAgent.onEvent(context, "R_phone_finish");
				final String registerPhone = phoneNumEt.getText().toString().replace(" ", "");
				// Code and password are sent as typed; the watchers already limited them to at
				// most 6 digits and 6 to 12 letters or digits.
				String phoneCode = phoneCodeEt.getText().toString();
				final String password = passwordEt.getText().toString();
				progressDialog.show();
				String registerUrl = ApiUrls.registerApi;
				HttpParams registerParams = new HttpParams();
				registerParams.put("mobile", registerPhone);
				registerParams.put("password", password);
				registerParams.put("captcha", phoneCode);
				// The location fields are sent as empty strings.
				registerParams.put("longitude", "");
				registerParams.put("latitude", "");
				// The channel comes from the analytics configuration, and only the part before the
				// first "##" is sent, so "store##extra" becomes "store"; a channel without "##"
				// adds no channel parameter at all.
				String channelId = AnalyticsConfig.getChannel(context);
				if (channelId != null) {
					if (channelId.contains("##")) {
						String[] splitValues = channelId.split("##");
						channelId = splitValues[0];
						registerParams.put("channel", channelId);
					}
				}
				HttpRequestUtils.sendRequestByPost(registerUrl, registerParams, new Response.Listener<String>() {
					public void onResponse(String response) {
						progressDialog.dismiss();
						JSONObject json = JSON.parseObject(response);
						int code = json.getInteger("code").intValue();
						if (code == 0) { // 保存用户数据
							// On success the login tag, phone number and password are saved in
							// user prefs before the user data from the response is stored.
							DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("date");
							DateUserPrefs.setPRILAVIA_DATE_USER_PHOME_NUMBER(registerPhone);
							DateUserPrefs.setPRILAVIA_DATE_USER_PASSWORD(password);
							// 保存用户信息
							DataOptionUtils.addUserInfoByJson(response, context);
							// Each user gets a private preferences file named by user ID, for
							// example ID 42 gives "prilavia_date_user_sf_42"; it is handed to
							// PreferenceHolder before the alert settings are initialised.
							String fileName = "prilavia_date_user_sf_" + PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId();
							SharedPreferences userSp = getSharedPreferences(fileName, Context.MODE_PRIVATE);
							PreferenceHolder.getInstance().setUserSP(userSp);
							app.alertSettings.initUser();
							// 跳转到注册基本资料页面
							Intent baseInfoIntent = new Intent(context,RegisterBaseInfoActivity.class);
							baseInfoIntent.putExtra("phoneNum", registerPhone);
							baseInfoIntent.putExtra("password", password);
							if (upgradeResult != null) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("UpgradeResult",upgradeResult);
								baseInfoIntent.putExtras(bundle);
							}
							// This screen finishes after starting the next one, so going back does
							// not return to the filled form.
							startActivity(baseInfoIntent);
							finish();
						} else {
							// ret and message are read only on failure: ret 10015 gets a fixed
							// code-error text, and any other failure shows the server's message.
							int ret = json.getInteger("ret").intValue();
							String message = json.getString("message");
							if(ret == 10015){
								ToastUtils.toast("验证码错误");
							}else{
								ToastUtils.toast(message);
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						ToastUtils.toastNetError();
					}
				});

				break;
				
			case R.id.login_tv: 
				
				startActivity(new Intent(this, LoginForDateAccountActivity.class));
				
				break;
				
			default:
				
				break;
				
		}
		
	}

	/**
	 * Ticks carry the seconds left in arg1 and only change the button text until the count reaches
	 * zero.
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		
		// 接收倒计时的剩余秒数，更新获取验证码按钮
		@Override
		public final void handleMessage(Message msg) {

			int time = msg.arg1;
			if (time > 0) {
				if (time >= 10) {
					phoneCodeBtn.setText(new StringBuilder(String.valueOf(time))
							.append("秒").toString());
				} else {
					phoneCodeBtn.setText(time + "秒");
				}
			} else {
				// At zero, canGetCode is reset and the button is re-enabled only if the phone
				// field holds 11 characters without spaces, for example "123 4567 8901" stripped
				// to 12345678901.
				phoneCodeBtn.setText("获取验证码");
				canGetCode = true;
				String phone = phoneNumEt.getText().toString().replace(" ", "");
				if (!Utils.isNullOrEmpty(phone)&& phone.length() == 11) {
					phoneCodeBtn.setClickable(true);
					phoneCodeBtn.setTextColor(Color.argb(0XFF, 0XFF, 0X35, 0X43));
				} else {
					phoneCodeBtn.setClickable(false);
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		// 倒计时交给不持有界面的 Handler 继续，重新进入时仍可接上剩余秒数
		app.continueVerifyCode(app.verifyCodeTimerW, new Handler(), 2);
		// Clears queued ticks so none reach this activity's views after it is gone; the continuing
		// timer now posts to the new Handler.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		// Null when the screen was opened without upgrade info.
		upgradeResult = (UpgradeResult) getIntent().getSerializableExtra("UpgradeResult");
		
		
		titleBackIv = (ImageView) findViewById(R.id.title_back_iv);
		titleContentTv = (TextView) findViewById(R.id.title_content_tv);
		phoneNumEt = (EditText) findViewById(R.id.phone_num_et);					// 手机号
		phoneNumDeleteIv = (ImageView) findViewById(R.id.phone_num_detele_iv);		// 删除手机号
		phoneCodeEt = (EditText) findViewById(R.id.phone_code_et);					// 手机验证码
		phoneCodeBtn = (Button) findViewById(R.id.phone_code_btn);					// 获取手机验证码
		phoneCodeDeleteIv = (ImageView) findViewById(R.id.phone_code_detele_iv);	// 删除手机验证码
		passwordEt = (EditText) findViewById(R.id.phone_password_et);				// 密码
		passwordDeleteIv = (ImageView) findViewById(R.id.phone_password_detele_iv);	// 删除密码
		passwordShowIv = (ImageView) findViewById(R.id.phone_password_show_iv);		// 控制密码是否显示
		serviceProtectedTv = (TextView) findViewById(R.id.service_protected_tv);	// 服务协议及隐私保护
		finishBtn = (Button) findViewById(R.id.finish_btn);							// 完成按钮
		loginTv = (TextView) findViewById(R.id.login_tv);							// 登录
		
		titleContentTv.setText("注册");
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		// A timer still alive from an earlier visit is stopped and restarted on this activity's
		// handler with its remaining seconds; for example, 35 seconds left shows "35秒" at once and
		// keeps the code button locked.
		if (app.verifyCodeTimerW != null && app.verifyCodeTimerW.isAlive()) {
			int secondsLeft = app.verifyCodeTimerW.secondsLeft;
			app.verifyCodeTimerW.stopped = true;
			app.delayRequestVerifyCode(countdownHandler, secondsLeft, 0);
			if (secondsLeft >= 10) {
				phoneCodeBtn.setText(new StringBuilder(String.valueOf(secondsLeft))
						.append("秒").toString());
			} else {
				phoneCodeBtn.setText(new StringBuilder(String.valueOf(secondsLeft))
						.append("秒").toString());
			}
			canGetCode = false;
		} else {
			canGetCode = true;
		}

		// 手机号输入监听器
		phoneNumEt.addTextChangedListener(new TextWatcher() {

			// Both flags are set in onTextChanged, applied in afterTextChanged and reset in
			// beforeTextChanged, so each flag covers a single edit.
			boolean insertSpace;
			
			// 是否删除最后一位
			boolean deleteLastChar;

			@Override
			public void afterTextChanged(Editable editable) {
				
				String text = editable.toString();
				int length = text.length();
				final String ONE_SPACE = " ";
				if (deleteLastChar) {
					// Removing the last character undoes an edit that made the text invalid;
					// editing here fires the watcher again on the changed text.
					editable.delete(length - 1, length);
				}
				if (insertSpace) {
					// The space goes before the digit just typed: typing a fourth digit after
					// "123" gives "1234", and inserting at index 3 gives "123 4"; the ninth
					// character is handled the same way at index 8.
					editable.insert(length - 1, ONE_SPACE);
				}
				
				// The code button turns live here only when no countdown is running, while
				// phoneValid follows the length alone.
				if(editable.toString().length() == 13){
					if(canGetCode){
						phoneCodeBtn.setClickable(true);
						phoneCodeBtn.setTextColor(Color.argb(0XFF, 0XFF, 0X35, 0X43));
					}
					phoneValid = true;
				} else {
					phoneCodeBtn.setClickable(false);
					phoneCodeBtn.setTextColor(Color.argb(0XFF, 0XDD, 0XDD, 0XDD));
					phoneValid = false;
				}
				
				if (editable.length() > 0) {
					phoneNumDeleteIv.setVisibility(View.VISIBLE);
				} else {
					phoneNumDeleteIv.setVisibility(View.INVISIBLE);
				}
				
				updateFinishButton();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				insertSpace = false;
				deleteLastChar = false;

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Only the last character is checked, so these rules assume the user types and
				// deletes at the end.
				int position = s.length() - 1;
				if (position == -1) {
					return;
				}
				char c = s.charAt(position);
				// Past 13 characters the last one is dropped; backspacing "123 4" to "123 " leaves
				// a trailing space, which fails the digit test and is removed too, giving "123".
				if(s.length() > 13){
					deleteLastChar = true;
				}else if (c < '0' || c > '9') { // 不是数字
					deleteLastChar = true;
				} else if (position == 3 || position == 8) {
					if (" ".equals(c)) {
						deleteLastChar = true;
					} else {
						insertSpace = true;
					}
				}

			}

		});

		// Verification code field: digits only, at most 6, and any non-empty value counts as
		// filled.
		phoneCodeEt.addTextChangedListener(new TextWatcher() {

			boolean deleteLastChar;

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				int length = text.length();
				if (deleteLastChar) {
					editable.delete(length - 1, length);
				}

				if (editable.length() > 0) {
					phoneCodeDeleteIv.setVisibility(View.VISIBLE);
					codeFilled = true;
				} else {
					phoneCodeDeleteIv.setVisibility(View.INVISIBLE);
					codeFilled = false;
				}
				
				updateFinishButton();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				deleteLastChar = false;

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				int position = s.length() - 1;
				if (position == -1) {
					return;
				}
				char c = s.charAt(position);
				if (c < '0' || c > '9') { // 不是数字
					deleteLastChar = true;
				} else if(s.length() > 6){
					deleteLastChar = true;
				}

			}

		});

		// Password field: the last character must be a digit or pass Utils.isAllLetter, the text
		// is limited to 12 characters, and it counts as valid from 6.
		passwordEt.addTextChangedListener(new TextWatcher() {

			boolean deleteLastChar;

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				int length = text.length();
				if (deleteLastChar) {
					editable.delete(length - 1, length);
				}
				
				if (editable.length() > 0) {
					passwordDeleteIv.setVisibility(View.VISIBLE);
					passwordShowIv.setClickable(true);
					passwordValid = true;
				} else {
					passwordDeleteIv.setVisibility(View.INVISIBLE);
					passwordShowIv.setClickable(true);
					passwordValid = false;
				}
				
				// This length check overrides the passwordValid set just above, so 1 to 5
				// characters still count as invalid.
				if(editable.length() >= 6){
					passwordValid = true;
				}else{
					passwordValid = false;
				}
				
				updateFinishButton();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				deleteLastChar = false;

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				int position = s.length() - 1;
				if (position == -1) {
					return;
				}
				char c = s.charAt(position);
				String stringC = String.valueOf(c);
				if (s.length() > 12) {	// 长度大于12
					deleteLastChar = true;
				}else if ( ( c < '0' || c > '9' ) && !Utils.isAllLetter(stringC) ) {
					deleteLastChar = true;
				}

			}

		});
		
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The hint shows the format rule only while the field has focus.
				if(hasFocus){
					passwordEt.setHint("6-12位英文字母或数字");
				} else {
					passwordEt.setHint("请设置密码");
				}
				
			}
			
		});
		
		
		
		titleBackIv.setOnClickListener(this);
		phoneCodeBtn.setOnClickListener(this);
		phoneNumDeleteIv.setOnClickListener(this);
		phoneCodeDeleteIv.setOnClickListener(this);
		passwordDeleteIv.setOnClickListener(this);
		passwordShowIv.setOnClickListener(this);
		serviceProtectedTv.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		
		
		
		// The code button starts disabled; the phone watcher enables it once a full number is
		// typed and no countdown is running.
		phoneCodeBtn.setClickable(false);
		updateFinishButton();
		
		afterCreate();
		
	}

}

/*
 * Takes a mobile number as the first registration step. Once the number passes a local format
 * check, the code asks the server whether it is already registered before requesting a
 * verification code. A text watcher keeps phoneLengthOk and phoneValid in step with the input, and
 * the bottom button reads them to either call checkPhone or show a format toast. checkPhone opens
 * a progress dialog and queries the login API. Only the not-registered reply chains into
 * getProvingNum, whose callbacks close that dialog, store the number and open
 * RegisterBindPhonePasswordActivity. Leaving by back or by the title icon clears ActivityStack
 * before finishing.
 */
package com.prilavia.date.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ActivityStack;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.been.response.getProvingNumResponse;
import com.prilavia.date.DeviceInfo;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.http.request.helper.ResponseErrorHelper;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.CommonUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterBindPhoneInputActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView introView;
	private TextView legalView;
	TextView nextStepText;
	private TextView guideIntroView;

	private RelativeLayout rootLayout;
	private EditText phoneEdit;
	boolean phoneLengthOk = false;
	boolean phoneValid = false;

	/**
	 * Empties the shared activity list before finishing, so the stack no longer records any
	 * screens.
	 */
	private void clearStackAndFinish() {
		ActivityStack.activities.clear();
		finish();
	}

	/**
	 * matches() must cover the whole string: a 1 followed by exactly ten digits. For example,
	 * "13812345678" passes, while "23812345678" or a twelve-digit number fails.
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		Pattern p = Pattern.compile("1[0-9]{10}");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();

	}

	@Override
	public void onBackPressed() {
		// The default handling finishes the activity, and the shared stack list is then cleared as
		// well.
		super.onBackPressed();
		clearStackAndFinish();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone_input_root:
			Logger.d("RegisterBindPhoneInputActivity", "rl_phone_input_root click");
			// Focusability is set again before requestFocus, so a tap anywhere on the root layout
			// focuses the field and opens the soft keyboard.
			phoneEdit.setFocusable(true);
			phoneEdit.setFocusableInTouchMode(true);
			phoneEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) phoneEdit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(phoneEdit, 0);
			break;
		case R.id.rl_common_bottom_step_button:
			if (!CommonMethod.isFastDoubleClick()) {
				//手机号
				MobclickAgent.onEvent(RegisterBindPhoneInputActivity.this, "R_step1next");
				// The analytics event fires on every tap that passes the debounce. A trimmed
				// length other than 11 matches neither branch, so nothing else happens.
				if (phoneLengthOk && phoneValid) {
					checkPhone(phoneEdit.getText().toString().trim());
				} else if (phoneLengthOk && !phoneValid) {
					ToastUtils.toast("请输入正确的手机号码");
				}
			}
			break;
		case R.id.iv_common_title_back:
			clearStackAndFinish();
			break;
		}

	}

	public void checkPhone(final String phone) {
		if (CommonMethod.isNet(this)) {
			try {
				// Any exception from showing the dialog is swallowed so the request is still sent.
				CommonMethod.showDialog(RegisterBindPhoneInputActivity.this);
			} catch (Exception e) {
			}
			String url = ApiUrls.loginApi;
			HttpParams params = new HttpParams();
			params.put("mobile", phone);
			// The login API is called with a fixed password only to learn, from code and ret,
			// whether the number already exists.
			params.put("password", "111111");
			HttpRequestUtils.sendRequestByGet(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.e("Login_onResponse", response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								int ret = jsonObject.getInt("ret");
								// ret 10005: the number is not registered yet
								if (code == 1 && ret == 10005) {
									// The dialog stays open across this call and is closed in
									// getProvingNum's callbacks, so one spinner covers both
									// requests.
									getProvingNum(phone);
								} else {
									// Any other code and ret pair is treated as already
									// registered, and the dialog is closed here because no second
									// request follows.
									ToastUtils.toast("该手机号已注册\n请直接登录");
									CommonMethod.closeDialog();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.toast("出现未知问题,请重试...");
								CommonMethod.closeDialog();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.toastNetError();
							CommonMethod.closeDialog();
						}
					});
		} else {
			// With no network, the application-wide dialog is dismissed and its reference cleared
			// before the error toast.
			if (PrilaviaDateApplication.dialog!=null) {
				PrilaviaDateApplication.dialog.dismiss();
				PrilaviaDateApplication.dialog = null;
			}
			ToastUtils.toastNetError();
		}
	}

	// 获取认证码
	public void getProvingNum(final String phone) {
		if (CommonMethod.isNet(this)) {
			String url = ApiUrls.captchaApi;
			HttpParams params = new HttpParams();
			params.put("mobile", phone);
			HttpRequestUtils.sendRequestByGet(url, params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Closed first, so every outcome below, including a parse failure,
							// leaves no dialog showing.
							CommonMethod.closeDialog();
							Logger.e("onResponse", response);

							Gson gson = new Gson();
							getProvingNumResponse result = null;
							try {
								// Gson returns null for an empty body and throws
								// JsonSyntaxException for malformed JSON; both cases end at the
								// null check below.
								result = gson.fromJson(response, getProvingNumResponse.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (result == null) {
								ToastUtils.toast("出现未知问题,请重试...");
								return;
							}
							Logger.e("onResponse", "code is" + result.getCode());
							Logger.e("onResponse", "ret is" + result.getRet());
							// Here code 0 means success, unlike the login check, where code 1
							// together with ret 10005 was required.
							if (result.getCode() == 0) {
								// The number is stored in DateUserPrefs before navigating, so it
								// is already saved when the password screen starts.
								DateUserPrefs.setPRILAVIA_DATE_USER_PHOME_NUMBER(phone);
								getToBindPassword();
							} else {
								// Any other result maps ret to a message through
								// RetErrorCodeHelper and shows it as a toast.
								RetErrorCodeHelper retErrorCodeHelper = new RetErrorCodeHelper();
								String message = retErrorCodeHelper
										.getMessage(result.getRet());
								Logger.e("response error", "get proving num error:"
										+ message);
								ToastUtils.toast(message);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CommonMethod.closeDialog();
							// The Volley error goes to ResponseErrorHelper together with this
							// activity, after the dialog is closed.
							ResponseErrorHelper responseErrorHelper = new ResponseErrorHelper();
							responseErrorHelper.getMessage(error,
									RegisterBindPhoneInputActivity.this);
						}
					});
		} else {
			ToastUtils.toastNetError();
			CommonMethod.closeDialog();
		}
	}

	public void getToBindPassword() {
		// Starts the password step and finishes this one, so this screen is not left underneath
		// it.
		startActivity(new Intent(this, RegisterBindPhonePasswordActivity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_phone_input);
		introView = (TextView) findViewById(R.id.tv_phone_input_intro);
		introView.setText(Html
				.fromHtml("当达成双向匹配后，红娘会通过电话为您进行牵线。"
						+ "\n"
						+ "未经您的许可，手机号码将<font color = \"#ff3543\">不会对外公开。</font>"));
		rootLayout = (RelativeLayout) findViewById(R.id.rl_phone_input_root);
		rootLayout.setOnClickListener(this);
		legalView = (TextView) findViewById(R.id.tv_phone_input_legal);
		legalView.setText(Html
				.fromHtml("点击下一步将发送验证码到你填写的手机上，并表示你同意"
						+ "<u><font color = \"#ff3543\" s>《服务条款与隐私保护声明》。</u></font>"));
		// Tapping the legal line opens the terms page through CommonUtils.leaveToWebBrowser.
		legalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.leaveToWebBrowser(RegisterBindPhoneInputActivity.this,
						"http://act.example/2014/0226/", 0);
			}
		});
		// Text size follows screen density: 12 for density in [1.3, 2), 14 for [2, 3). At 3 or
		// more, an XDIP width above 440 gives 13, above 430 gives 11, and above 410 gives 13.
		// Densities below 1.3, or XDIP of 410 or less, keep the layout's size. Example: density
		// 3.0 with XDIP 435 gives 11.
		if (DeviceInfo.getInstances().getDensity() >= 1.3
				&& DeviceInfo.getInstances().getDensity() < 1.5) {
			introView.setTextSize(12);
			legalView.setTextSize(12);
		} else if (DeviceInfo.getInstances().getDensity() >= 1.5
				&& DeviceInfo.getInstances().getDensity() < 2) {
			introView.setTextSize(12);
			legalView.setTextSize(12);
		} else if (DeviceInfo.getInstances().getDensity() >= 2
				&& DeviceInfo.getInstances().getDensity() < 3) {
			introView.setTextSize(14);
			legalView.setTextSize(14);
		} else if (DeviceInfo.getInstances().getDensity() >= 3) {
			if (DeviceInfo.getInstances().getXDIP() > 440) {
				introView.setTextSize(13);
				legalView.setTextSize(13);
			}else if (DeviceInfo.getInstances().getXDIP() > 430) {
				introView.setTextSize(11);
				legalView.setTextSize(11);
			}else if (DeviceInfo.getInstances().getXDIP() > 410) {
				introView.setTextSize(13);
				legalView.setTextSize(13);
			}
		}
		guideIntroView = (TextView) findViewById(R.id.tv_guide_intro);
		nextStepText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
		nextStepText.setText("  下一步  ");
		phoneEdit = (EditText) findViewById(R.id.et_phone_input_phone_num);
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					// Each edit trims and rechecks the text. An 11-character string that fails the
					// pattern still enables the button, so a tap shows the format toast instead of
					// doing nothing.
					if (s.toString().trim().length() == 11
							&& isPhoneNumber(s.toString().trim())) {
						phoneLengthOk = true;
						phoneValid = true;
						nextStepText
								.setBackgroundResource(R.drawable.selector_btn_step_enable);
					} else if (s.toString().trim().length() == 11
							&& !isPhoneNumber(s.toString().trim())) {
						phoneLengthOk = true;
						phoneValid = false;
						nextStepText
								.setBackgroundResource(R.drawable.selector_btn_step_enable);
					} else {
						// phoneValid keeps its old value; onClick reads it only when phoneLengthOk
						// is true.
						phoneLengthOk = false;
						nextStepText
								.setBackgroundResource(R.drawable.common_step_button_disable_bg);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		findViewById(R.id.rl_common_bottom_step_button).setOnClickListener(this);
		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		// On API 19 and above, the status bar is made translucent and tinted rgb(255, 53, 67), the
		// same #ff3543 used in the intro and legal text.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			RelativeLayout main = (RelativeLayout) this
					.findViewById(R.id.parent_rl);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			// pad the layout so it stays clear of the translucent status bar
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			main.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());

		}
	}
}

/*
 * Registration step where the user enters the SMS code and a password for the phone number saved
 * by the previous screen. On creation it starts a one-shot Baidu location request, and it wires
 * two text watchers that keep the codeComplete and passwordLengthOk flags and switch the step
 * button's background. Tapping the button checks the input again and posts mobile, password,
 * captcha and, if a fix has arrived, coordinates to the register API. On success it stores the
 * login tag, the password and the user info, binds a per-user SharedPreferences file and moves on
 * to the gender step. Back navigation clears the stored phone number and returns to the phone
 * input screen.
 */
package com.prilavia.date.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.been.location.LocationResult;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.http.request.helper.ResponseErrorHelper;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterBindPhonePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**验证码编辑框*/
	private EditText et_proving_number;
	/**密码编辑框*/
	private EditText et_password;
	/**
	 * Bottom step button: its background switches between the enabled and disabled drawables, and
	 * tapping it submits the registration.
	 */
	TextView tv_step_register;
	/**清除验证码图标*/
	ImageView iv_prilavia_bind_pw_prov_icon;
	/**清除密码图标*/
	ImageView iv_prilavia_bind_pw_password_icon;
	/**手机号*/
	private String mChangingNumber;
	/**密码显示眼睛图标*/
	private ImageView iv_icon_toggle;
	/**验证码是否已输入6位*/
	boolean codeComplete = false;
	/**密码长度是否在6到12位之间*/
	boolean passwordLengthOk = false;
	/**
	 * Starts true because onCreate shows the password as visible text; the toggle icon flips it.
	 */
	private boolean passwordVisible = true;
	private LocationClient mLocationClient;
	/**
	 * Stays null until the first location fix arrives; submit only adds coordinates when it is
	 * non-null.
	 */
	private LocationResult mLocationResult;
	/**
	 * Set true while a register request is in flight; reset by the response and error callbacks,
	 * by the no-network branch and in onResume, so a user can try again.
	 */
	boolean isTaskDoing=false;
	private BaiduLocationReceiver mLocationReceiver = new BaiduLocationReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_register_password_bind_v3);
		// Phone number stored by the previous step; it is sent as the "mobile" parameter.
		mChangingNumber = DateUserPrefs
				.getPRILAVIA_DATE_USER_PHOME_NUMBER();
		Logger.e("RegisterBindPhonePasswordActivity", mChangingNumber);
		tv_step_register=(TextView) findViewById(R.id.tv_common_bottom_step_intro);
		tv_step_register.setText("  完成  ");
		et_proving_number=(EditText) findViewById(R.id.et_guide_phone_bind_proving_num);
		et_password=(EditText) findViewById(R.id.et_guide_phone_bind_password);
		et_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		iv_icon_toggle=(ImageView) findViewById(R.id.iv_toggle_register_bind);
		iv_prilavia_bind_pw_password_icon=(ImageView) findViewById(R.id.iv_prilavia_bind_pw_password_icon);
		iv_prilavia_bind_pw_prov_icon=(ImageView) findViewById(R.id.iv_prilavia_bind_pw_prov_icon);

		// The client uses the application context, asks for high-accuracy bd09ll coordinates with
		// an address, and is started at once; any exception during setup is swallowed and the
		// listener is still registered below.
		mLocationClient = new LocationClient(getApplicationContext());
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			option.setNeedDeviceDirect(false);// 不返回手机机头的方向
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
			if (mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			} else
				Logger.e("getLocation", "false");
		} catch (Exception ex) {
		}
		// The receiver stops the client after its first callback, so only one fix is ever
		// recorded.
		mLocationClient.registerLocationListener(mLocationReceiver);

		findViewById(R.id.iv_common_title_back).setOnClickListener(this);
		iv_icon_toggle.setOnClickListener(this);
		tv_step_register.setOnClickListener(this);

		et_proving_number.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code counts as complete at exactly 6 trimmed characters; whether they are
				// digits is checked only on submit. At length 6 the clear icon keeps its previous
				// visibility.
				if (s != null) {
					if (s.toString().trim().length() == 6) {
						codeComplete = true;
						if (passwordLengthOk && codeComplete)
							tv_step_register
									.setBackgroundResource(R.drawable.selector_btn_step_enable);
					} else {
						if(s.toString().trim().length() == 0){
							iv_prilavia_bind_pw_prov_icon.setVisibility(View.INVISIBLE);
						} else {
							iv_prilavia_bind_pw_prov_icon.setVisibility(View.VISIBLE);
						}
						// Checked before the flag is cleared, so the disabled background is set
						// only when leaving the enabled state: with a valid password, deleting
						// "123456" back to "12345" greys the button.
						if (codeComplete && passwordLengthOk)
							tv_step_register
									.setBackgroundResource(R.drawable.common_step_button_disable_bg);
						codeComplete = false;
					}
				}
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					// Accepts 6 to 12 trimmed characters inclusive: length 5 or 13 clears the
					// flag.
					if (s.toString().trim().length() > 5 && s.toString().trim().length() < 13) {
						passwordLengthOk = true;
						if (passwordLengthOk && codeComplete)
							tv_step_register
									.setBackgroundResource(R.drawable.selector_btn_step_enable);
					} else {
						if(s.toString().trim().length() == 0){
							iv_prilavia_bind_pw_password_icon.setVisibility(View.INVISIBLE);
						} else {
							iv_prilavia_bind_pw_password_icon.setVisibility(View.VISIBLE);
						}
						// Same ordering as the code watcher: the button is greyed only when both
						// flags were true just before this edit.
						if (codeComplete && passwordLengthOk)
							tv_step_register
									.setBackgroundResource(R.drawable.common_step_button_disable_bg);
						passwordLengthOk = false;
					}
				}
			}
		});
		
		
		/**
		 * 清除验证码图标事件
		 */
		iv_prilavia_bind_pw_prov_icon.setOnClickListener(this);
		/**
		 * 清除密码图标事件
		 */
		iv_prilavia_bind_pw_password_icon.setOnClickListener(this);

		// On KitKat and later, makes the status bar translucent, tints it red, and pads the root
		// layout by the status bar inset so content does not sit under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.parent_rl);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color
					.rgb(0xff, 0x35, 0x43));

			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			rootLayout
					.setPadding(0, config.getPixelInsetTop(false),
							config.getPixelInsetRight(),
							config.getPixelInsetBottom());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters and stops the client before nulling it; the receiver checks for null because
		// a callback may arrive afterwards.
		mLocationClient.unRegisterLocationListener(mLocationReceiver);
		mLocationClient.stop();
		mLocationClient = null;
		mLocationResult = null;
		iv_icon_toggle=null;
		et_proving_number=null;
		et_password = null;
		tv_step_register = null;


	}

	/**
	 * Copies a Baidu fix into a new LocationResult. Every fix gives time, latitude, longitude and
	 * radius; GPS fixes add speed, satellites and direction, network fixes add the address parts,
	 * and other types add nothing more.
	 */
	public final class BaiduLocationReceiver implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationResult = new LocationResult();
			mLocationResult.setResponse_time(location.getTime());
			mLocationResult
					.setLatitude(String.valueOf(location.getLatitude()));
			mLocationResult.setLontitude(String.valueOf(location
					.getLongitude()));
			mLocationResult.setRadius(String.valueOf(location.getRadius()));
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				mLocationResult.setSpeed(String.valueOf(location.getSpeed()));
				mLocationResult.setSatellite(String.valueOf(location
						.getSatelliteNumber()));
				mLocationResult
						.setDirection(String.valueOf(location.getDirection()));
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				mLocationResult.setResponse_address(location.getAddrStr());
				mLocationResult.setCity(location.getCity());
				mLocationResult.setDistrict(location.getDistrict());
				mLocationResult.setStreet(location.getStreet());
				mLocationResult.setStreet_num(location.getStreetNumber());
			}
			Logger.e("RegisterBindPhonePasswordActivity", "location:latitude"
					+ location.getLatitude() + "&&&longtitude"
					+ location.getLongitude());
			// Stopping here makes the request one-shot; the null check covers a callback arriving
			// after onDestroy.
			if (mLocationClient != null) {
				mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 验证码是否为6位数字
	 */
	public boolean isprovingNumber(String number) {
		// matches() needs the whole string to fit: "123456" passes, while "12345a" and "1234567"
		// fail.
		String strPattern = "[0-9]{6}";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(number);
		return m.matches();
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen; backToPhoneInput then clears the number and opens the phone
		// input screen.
		super.onBackPressed();
		backToPhoneInput();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isTaskDoing=false;
	}
	
	/**
	 * Clears the stored phone number, finishes, and starts the phone input activity.
	 */
	private void backToPhoneInput(){
		DateUserPrefs.clearPRILAVIA_DATE_USER_PHONE_NUMBER();
		finish();
		startActivity(new Intent(RegisterBindPhonePasswordActivity.this, RegisterBindPhoneInputActivity.class));
	}

	/**
	 * 跳转到对应步骤
	 * 
	 * @param stepNum
	 */
	public void GoToCommonStep(int stepNum) {
		// Maps a step index to the activity for that step; 0 and any unknown index go to the
		// gender step. Every path starts the target and finishes this screen; the shown code calls
		// it only with 0.
		Intent i;
		switch (stepNum) {
		case 0:
			i = new Intent(this, RegisterBindGender.class);
			finish();
			break;
		case 4:
			i = new Intent(this, RegisterBindHomeActivity.class);
			break;
		case 10:
			i = new Intent(this, RegisterBindChildrenActivity.class);
			break;
		case 9:
			i = new Intent(this, RegisterBindMarriageActivity.class);
			break;
		case 6:
			i = new Intent(this, RegisterBindIncomeActivity.class);
			break;
		case 7:
			i = new Intent(this, RegisterBindCompanyActivity.class);
			break;
		case 2:
			i = new Intent(this, RegisterBindHeightActivity.class);
			break;
		case 1:
			i = new Intent(this, RegisterBindBirthdayActivity.class);
			break;
		case 5:
			i = new Intent(this, RegisterBindDegreeActivity.class);
			break;
		case 8:
			i = new Intent(this, RegisterBindWorkTimeActivity.class);
			break;
		case 3:
			i = new Intent(this, RegisterBindCityActivity.class);
			break;
		case 11:
			i = new Intent(this, RegisterBindPhotoActivity.class);
			break;
		default:
			i = new Intent(this, RegisterBindGender.class);
			break;
		}
		startActivity(i);
		finish();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_back:
			backToPhoneInput();
			break;
		case R.id.iv_prilavia_bind_pw_prov_icon:
			et_proving_number.setText("");
			break;
		case R.id.iv_prilavia_bind_pw_password_icon:
			et_password.setText("");
			break;
		case R.id.iv_toggle_register_bind:
			Logger.d("RegisterBindPhonePasswordActivity", "toggle click");
			// Changing the input type moves the cursor, so setSelection puts it back at the end of
			// the text.
			if (passwordVisible) {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_icon_toggle
						.setBackgroundResource(R.drawable.icon_search_switch_close);
				et_password.setSelection(et_password.getText().toString().length());
			} else {
				et_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				iv_icon_toggle
						.setBackgroundResource(R.drawable.icon_search_switch_on);
				et_password.setSelection(et_password.getText().toString().length());
			}
			passwordVisible = !passwordVisible;
			break;
		case R.id.tv_common_bottom_step_intro:
			// The analytics event is sent before the double-click check, so taps dropped by that
			// check are still counted.
			MobclickAgent.onEvent(RegisterBindPhonePasswordActivity.this,"R_step2next");
			/**
			 * 防止快速重复点击
			 */
			if(CommonMethod.isFastDoubleClick()){
				return;
			}
			// The flags gate the submit; the checks then run in order: empty, length, six-digit
			// code, and letters or digits only, so "abc12!" gets the alphabet message.
			if (codeComplete && passwordLengthOk) {

				final String password = et_password.getText().toString().trim()
						.trim();
				final String provingNumber = et_proving_number.getText()
						.toString().trim().trim();
				if (provingNumber.length() == 0) {
					ToastUtils.toast("验证码不能位空");
					break;
				}
				if (password.length() == 0) {
					ToastUtils.toast("密码不能位空");
					break;
				}
				if (password.length() < 6) {
					ToastUtils.toast("密码长度不能小于6位");
					break;
				}
				if (password.length() > 12) {
					ToastUtils.toast("密码长度不能超过12位");
					break;
				}
				if (!isprovingNumber(provingNumber)) {
					ToastUtils.toast("请输入正确的验证码");
					break;
				} else {
					Pattern pattern = Pattern.compile("^[A-Za-z0-9]+$");
					Matcher matcher = pattern.matcher(password);
					if (!matcher.matches()) {
						ToastUtils.toast("密码只能由英文字母\n或数字组成");
						break;
					}
				}
				// The guard stops a second request while one is pending; the loading dialog is
				// created before the network check.
				if(!isTaskDoing){
					isTaskDoing=true;

					CommonMethod.createLoadingDialog(
							RegisterBindPhonePasswordActivity.this, "加载中...");
					String url = ApiUrls.registerApi;
					HttpParams params = new HttpParams();
					params.put("mobile", mChangingNumber);
					params.put("password", password);
					params.put("captcha", provingNumber);
					// Coordinates are the strings stored from the fix, for example "39.9"; without
					// a fix the request is sent without them.
					if (mLocationResult != null) {
						params.put("longitude", mLocationResult.getLontitude());
						params.put("latitude", mLocationResult.getLatitude());
					}
					if (CommonMethod.isNet(this)) {
						try {
							CommonMethod
									.showDialog(RegisterBindPhonePasswordActivity.this);
						} catch (Exception ex) {
						}
						HttpRequestUtils.sendRequestByPost(url, params,
								new Response.Listener<String>() {
									@Override
									public void onResponse(String response) {
										CommonMethod.closeDialog();
										try {
											JSONObject jsonObject = new JSONObject(
													response);
											// A "code" of 0 means success; otherwise "ret" is
											// mapped to a message by RetErrorCodeHelper. A missing
											// field throws JSONException and gives the generic
											// failure toast.
											int resultState = jsonObject
													.getInt("code");
											if (resultState == 0) {
												DateUserPrefs
														.setDATE_CLIENT_LOGIN_TAG("date");
												DateUserPrefs
														.setPRILAVIA_DATE_USER_PASSWORD(password);
												try {
													DataOptionUtils
															.addUserInfoByJson(
																	response,
																	RegisterBindPhonePasswordActivity.this);
													Logger.d(
																	"RegisterBindPhonePasswordActivity",
																	"--#"
																			+ PrilaviaDateApplication
																					.getUser_info()
																					.getResult()
																					.getUserId());
													// The per-user preferences file name adds the user
													// id to a fixed prefix: id 42 gives
													// "prilavia_date_user_sf_42". The name is saved and
													// the file is handed to PreferenceHolder before
													// going to step 0.
													String spName = "prilavia_date_user_sf_"
															+ PrilaviaDateApplication
																	.getUser_info()
																	.getResult()
																	.getUserId();
													SharedPreferences useSharedPreferences = getSharedPreferences(
															spName,
															Context.MODE_PRIVATE);
													DateUserPrefs
															.setUserSharePreferenceKey(spName);
													PreferenceHolder.getInstance().setUserSP(useSharedPreferences);
													GoToCommonStep(0);
												} catch (Exception e) {
													Logger.e("RegisterBindPhonePasswordActivity", "添加User信息出错");
													ToastUtils.toast("注册成功，但用户信息保存失败，请重新登录");
												}
											} else {
												int errCode = jsonObject
														.getInt("ret");
												String errorMessage = new RetErrorCodeHelper()
														.getMessage(errCode);
												ToastUtils.toast(errorMessage);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ToastUtils.toast("注册失败，请稍后重试");
										}
										// The dialog is closed again after the JSON handling, and
										// the guard is released so the button works again after a
										// failure.
										CommonMethod.closeDialog();
										isTaskDoing=false;
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										CommonMethod.closeDialog();
										// ResponseErrorHelper turns the Volley error into a user
										// message; the guard is then released for a retry.
										new ResponseErrorHelper()
												.getMessage(
														error,
														RegisterBindPhonePasswordActivity.this);
										isTaskDoing=false;
									}
								});
					} else {
						// Without network, dismisses and clears the application-wide dialog if one
						// exists, releases the guard and shows the network error toast.
						if (PrilaviaDateApplication.dialog != null) {
							PrilaviaDateApplication.dialog.dismiss();
							PrilaviaDateApplication.dialog = null;
						}
						isTaskDoing=false;
						ToastUtils.toastNetError();
					}
				
				}

			}
			break;
		default:
			break;
		}
	}



}

/*
 * Collects a newly registering user's education, income, height and nationality, then submits them
 * and moves on to phone binding or the home screen. Picker dialogs get the Handler and a message
 * code, and the matching case copies the pick into the fields and redraws the label. Each change
 * re-runs updateFinishButton, which enables the finish button only once all four values are set.
 * Finishing sends the values with a GET request, updates the shared user_info on a worker thread,
 * then posts message 104 back to the handler to navigate. Back, either the title icon or the
 * hardware key, returns to RegisterBaseInfoActivity and passes needPhoneCode along.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.common.BaseEntity;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.EntityWheelDialog;
import com.prilavia.date.view.NumericWheelDialog;
import com.prilavia.date.view.SingleWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class RegisterOtherInfoActivity extends BaseActivity implements View.OnClickListener {
	/** 标题栏 */
	private ImageView backImageView;// 返回按钮
	private TextView titleTextView;// 标题

	/** 基本资料 */
	private LinearLayout educationLayout;
	private TextView educationTextView;
	private LinearLayout incomeLayout;
	private TextView incomeTextView;
	private LinearLayout heightLayout;
	private TextView heightTextView;
	private LinearLayout nationalityLayout;
	private TextView nationalityTextView;

	/** 底部栏按钮 */
	private Button finishButton;// 底部完成按钮
	private TextView waitFinishTextView;// 稍后完善

	/**
	 * Built in onCreate and shown before the submit request; every path after it (server error,
	 * parse failure, network error, or message 104) dismisses it.
	 */
	PrilaviaProgressDialog.Builder progressDialog;
	/** 以下是用于集合储存配置信息 */
	private List<BaseEntity> educationList;// 学历
	private List<BaseEntity> incomeList;// 收入
	private List<BaseEntity> nationalityList;// 民族
	/** 以下是用于存放配置信息的状态码 */
	private int educationCode;// 学历
	BaseEntity selectedEducation;// 学历
	private int incomeCode;// 收入
	BaseEntity selectedIncome;// 收入
	/**
	 * Starts as user_info's height; onCreate turns -1 into 0 so the "height > 0" test in
	 * updateFinishButton treats it as unset.
	 */
	int height;// 身高
	int nationalityCode;// 民族
	String nationalityName;// 民族
	/**
	 * Read from the launching intent with a default of -1; only the value 1 routes to
	 * RegisterBindPhoneActivity, and any other value, a missing extra included, goes to
	 * HomeActivity.
	 */
	private int needPhoneCode;
	/**
	 * May be null; when present it is forwarded as the "UpgradeResult" extra to whichever screen
	 * comes next.
	 */
	private UpgradeResult upgradeResult;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The codes 100 to 103 are the last arguments given to the dialogs in onClick, so each
			// case reads the result of its own picker.
			case 100:
				selectedEducation = (BaseEntity) msg.obj;
				educationTextView.setText(selectedEducation.getDetails());
				educationCode = selectedEducation.getCode();
				updateFinishButton();
				break;
			case 101:
				selectedIncome = (BaseEntity) msg.obj;
				incomeTextView.setText(selectedIncome.getDetails());
				incomeCode = selectedIncome.getCode();
				updateFinishButton();
				break;
			// The numeric picker result arrives boxed as an Integer, shown with a "cm" suffix, for
			// example 170 displays as "170cm".
			case 102:
				height = (Integer) msg.obj;
				heightTextView.setText(height + "cm");
				updateFinishButton();
				break;
			// Unlike the other cases msg.obj is ignored: the values are reread from user_info's
			// nationality entity, the same object handed to EntityWheelDialog as its current
			// selection.
			case 103:
				nationalityCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getNationality()
						.getCode();
				nationalityName = PrilaviaDateApplication.getInstance().getUser_info().getResult()
						.getNationality().getDetails();
				nationalityTextView.setText(nationalityName);
				updateFinishButton();
				break;
			// Sent only from the worker thread after a successful submit, once user_info has been
			// updated.
			case 104:
				progressDialog.dismiss();
				if (needPhoneCode == 1) {
					Intent intent = new Intent(context, RegisterBindPhoneActivity.class);
					if (upgradeResult != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("UpgradeResult", upgradeResult);
						intent.putExtras(bundle);
					}
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(context, HomeActivity.class);
					if (upgradeResult != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("UpgradeResult", upgradeResult);
						intent.putExtras(bundle);
					}
					startActivity(intent);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called after every picker result and at the end of onCreate; clickability and background
	 * change together so the button looks disabled when it cannot be pressed.
	 */
	private void updateFinishButton() {
		if (educationCode != -1 && incomeCode != -1 && height > 0 && nationalityCode != -1) {
			finishButton.setClickable(true);
			finishButton.setBackgroundResource(R.drawable.selector_button);
		} else {
			finishButton.setClickable(false);
			finishButton.setBackgroundResource(R.drawable.bg_button_n_f);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Returns to the previous registration step; needPhoneCode is passed back so that step can
		// forward it again.
		case R.id.title_back_iv:
			Intent intent = new Intent(context, RegisterBaseInfoActivity.class);
			intent.putExtra("needPhoneCode", needPhoneCode);
			startActivity(intent);
			finish();
			break;
		case R.id.education_ll:// 选择学历
			// A null current entity and -1 are passed here; the chosen entity comes back as
			// message 100 (101 for income).
			new SingleWheelDialog(context, this, handler, "学历:", PrilaviaDateApplication.getInstance()
					.getConfig_dirctory().getResult().getEducation(), null, -1, 100);
			break;
		case R.id.income_ll:// 月收入
			new SingleWheelDialog(context, this, handler, "月收入:", PrilaviaDateApplication.getInstance()
					.getConfig_dirctory().getResult().getIncome(), null, -1, 101);
			break;
		case R.id.height_ll:// 身高
			// The range comes from the config directory's height bounds, and the current height, 0
			// when unset, is passed as the starting value.
			new NumericWheelDialog(context, this, handler, "你的身高是", PrilaviaDateApplication.getInstance()
					.getConfig_dirctory().getResult().getHeight().getMax(), PrilaviaDateApplication
					.getInstance().getConfig_dirctory().getResult().getHeight().getMin(), height, 102);
			break;
		case R.id.nationality_ll:// 民族
			new EntityWheelDialog(context, this, handler, "民族:", PrilaviaDateApplication.getInstance()
					.getConfig_dirctory().getResult().getNationality(), PrilaviaDateApplication
					.getInstance().getUser_info().getResult().getNationality(), -1, 103);
			break;
		case R.id.finish_btn:// 底部完成按钮
			MobclickAgent.onEvent(context, "R_basic_finish");
			// Shown before the request starts; the finish button is only clickable once
			// updateFinishButton has seen all four values set.
			progressDialog.show();
			String apiUrl = ApiUrls.setBasicApi;
			HttpParams params = new HttpParams();
			params.put("education", String.valueOf(educationCode));
			params.put("income", String.valueOf(incomeCode));
			params.put("height", String.valueOf(height));
			params.put("nationality", String.valueOf(nationalityCode));
			// All four values are sent as strings, so an unset value would go out as "-1" or "0".
			HttpRequestUtils.sendRequestByGet(apiUrl, params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = JSON.parseObject(response);
						// A "code" of 0 means success; any other value shows the server's
						// "message" as a toast.
						int errorNo = json.getInteger("code");
						String errorMsg = json.getString("message");
						if (errorNo == 0) {
							// The shared user_info is updated off the listener thread, and
							// navigation waits for message 104 so it happens back on the handler's
							// thread.
							new Thread() {
								@SuppressLint("SimpleDateFormat")
								public void run() {
									super.run();
									// 刷新本地user_info
									PrilaviaDateApplication.getInstance().getUser_info().getResult()
											.setHeight(height);
									PrilaviaDateApplication.getInstance().getUser_info().getResult()
											.setEducation(selectedEducation);
									PrilaviaDateApplication.getInstance().getUser_info().getResult()
											.setIncome(selectedIncome);
									// nationalityName is set by message 103, or in onCreate from
									// the preloaded nationality.
									PrilaviaDateApplication.getInstance().getUser_info().getResult()
											.setNationality(new BaseEntity(nationalityCode, nationalityName));
									// 年龄
									try {
										// The birthday string is parsed as year-month-day; a
										// ParseException is only printed, so age keeps its old
										// value and navigation still proceeds.
										SimpleDateFormat dateFormat = new SimpleDateFormat(
												"yyyy-MM-dd");
										long Birthday = dateFormat.parse(
												PrilaviaDateApplication.getInstance().getUser_info()
														.getResult().getBirthday()).getTime();
										// The year length is 1000*60*60*24*365L = 31,536,000,000
										// ms, which needs the long suffix because it exceeds int
										// range. Integer division truncates, so 1.9 such spans
										// gives an age of 1.
										int age = (int) ((System.currentTimeMillis() - Birthday) / (1000 * 60 * 60 * 24 * 365l));
										PrilaviaDateApplication.getInstance().getUser_info()
												.getResult().setAge(age);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									// Sent after the try/catch, so navigation follows even if the
									// birthday could not be parsed.
									handler.sendEmptyMessage(104);
								};
							}.start();
						} else {
							ToastUtils.toast(errorMsg);
							progressDialog.dismiss();
						}
					} catch (Exception e) {
						// Catches any failure in reading the response, such as a missing "code"
						// field unboxed into an int, and shows a generic retry toast.
						e.printStackTrace();
						ToastUtils.toast("出现未知问题,请重试");
						progressDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures only dismiss the dialog and toast; the entered values stay
					// on screen for another try.
					progressDialog.dismiss();
					ToastUtils.toastNetError();
				}
			});
			break;
		case R.id.wait_finish_tv:// 稍后完善
			MobclickAgent.onEvent(context, "R_basic_later");
			// Skips the submit entirely, so user_info and the server keep the earlier values;
			// routing matches message 104.
			if (needPhoneCode == 1) {
				Intent intent1 = new Intent(context, RegisterBindPhoneActivity.class);
				if (upgradeResult != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("UpgradeResult", upgradeResult);
					intent1.putExtras(bundle);
				}
				startActivity(intent1);
				finish();
			} else {
				Intent intent1 = new Intent(context, HomeActivity.class);
				if (upgradeResult != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("UpgradeResult", upgradeResult);
					intent1.putExtras(bundle);
				}
				startActivity(intent1);
				finish();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_otherinfo);
		upgradeResult = (UpgradeResult) getIntent().getSerializableExtra("UpgradeResult");
		// -1 is the default when the extra is absent, which sends the user to HomeActivity rather
		// than phone binding later on.
		needPhoneCode = getIntent().getIntExtra("needPhoneCode", -1);
		/** 初始化标题栏 **/
		backImageView = (ImageView) findViewById(R.id.title_back_iv);
		titleTextView = (TextView) findViewById(R.id.title_content_tv);
		educationLayout = (LinearLayout) findViewById(R.id.education_ll);
		educationTextView = (TextView) findViewById(R.id.education_tv);
		incomeLayout = (LinearLayout) findViewById(R.id.income_ll);
		incomeTextView = (TextView) findViewById(R.id.income_tv);
		heightLayout = (LinearLayout) findViewById(R.id.height_ll);
		heightTextView = (TextView) findViewById(R.id.height_tv);
		nationalityLayout = (LinearLayout) findViewById(R.id.nationality_ll);
		nationalityTextView = (TextView) findViewById(R.id.nationality_tv);
		finishButton = (Button) findViewById(R.id.finish_btn);
		waitFinishTextView = (TextView) findViewById(R.id.wait_finish_tv);
		titleTextView.setText("基本资料");
		finishButton.setClickable(false);
		progressDialog = new PrilaviaProgressDialog.Builder(context);
		/** 以下用于集合储存配置信息 **/
		educationList = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getEducation()
				.getList();
		incomeList = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getIncome()
				.getList();
		nationalityList = PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getNationality()
				.getList();
		// If any of the three config lists is empty, the config is reloaded from the bundled raw
		// resource; the lists held here were read before that call.
		if (educationList.size() == 0 || incomeList.size() == 0 || nationalityList.size() == 0) {
			CommonMethod.getConfigByRaw(context);
		}
		/** 以下是用于存放配置信息的状态码 */
		educationCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getEducation().getCode();
		// The entity is kept alongside its code so that a submit without new picks still writes
		// the same objects back into user_info.
		selectedEducation = PrilaviaDateApplication.getInstance().getUser_info().getResult().getEducation();
		incomeCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getIncome().getCode();
		selectedIncome = PrilaviaDateApplication.getInstance().getUser_info().getResult().getIncome();
		height = PrilaviaDateApplication.getInstance().getUser_info().getResult().getHeight();
		nationalityCode = PrilaviaDateApplication.getInstance().getUser_info().getResult().getNationality()
				.getCode();
		/** 以下根据状态码显示已有资料 */
		if (educationCode != -1) {
			for (BaseEntity entity : educationList) {
				if (entity.getCode() == educationCode) {
					educationTextView.setText(entity.getDetails());
					break;
				}
			}
		}
		if (incomeCode != -1) {
			for (BaseEntity entity : incomeList) {
				if (entity.getCode() == incomeCode) {
					incomeTextView.setText(entity.getDetails());
					break;
				}
			}
		}
		if (educationCode != -1) {
			for (BaseEntity entity : educationList) {
				if (entity.getCode() == educationCode) {
					educationTextView.setText(entity.getDetails());
					break;
				}
			}
		}
		// A code with no match in its config list leaves the label blank but keeps the code, so
		// the finish button can still enable.
		if (height != -1) {
			heightTextView.setText(height + "cm");
		} else {
			// nationalityName is set only in the matching loop below; without a match it stays
			// null until message 103 sets it.
			height = 0;
		}
		if (nationalityCode != -1) {
			for (BaseEntity entity : nationalityList) {
				if (entity.getCode() == nationalityCode) {
					nationalityTextView.setText(entity.getDetails());
					nationalityName = entity.getDetails();
					break;
				}
			}
		}
		backImageView.setOnClickListener(this);
		educationLayout.setOnClickListener(this);
		incomeLayout.setOnClickListener(this);
		heightLayout.setOnClickListener(this);
		nationalityLayout.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		waitFinishTextView.setOnClickListener(this);
		// Called after the preset values are loaded, so a returning user with all four fields
		// already set can finish at once.
		updateFinishButton();
		afterCreate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按返回键回到基本资料注册页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same path as the title back icon; the key event is consumed and false is returned,
			// so the default back handling does not run.
			Intent intent = new Intent(context, RegisterBaseInfoActivity.class);
			intent.putExtra("needPhoneCode", needPhoneCode);
			startActivity(intent);
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}

/*
 * Screen for editing the user's monologue, limited to a 200-character counter. onCreate fills the
 * field from the cached user info, wires the live counter, and builds a non-cancelable success
 * dialog whose dismissal calls finishEditing. Save trims the text, removes newlines, URL-encodes
 * it, and sends it through SettingsHttpUtils.RetSetUserInfo with handler as the callback. On SAVED
 * the handler writes the same text into the cached user info, sets
 * PrilaviaDateApplication.monologueChanged, and shows the dialog for one second, so a successful
 * save closes the screen. Each onResume schedules message 151, which focuses the field and opens
 * the keyboard.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class PrilaviaUserEditMonologueActivity extends BaseActivity implements
		View.OnClickListener {
	/** title right button **/
	private ImageView rightButton;
	/** show current number of words **/
	TextView wordCountView;
	/** monologue edit text **/
	private EditText monologueEdit;
	/**
	 * Holds the text shown when the screen opens; "" means there is no monologue.
	 */
	private String monologue = "";
	private PrilaviaProgressDialog.Builder progressBuilder;
	/** show success message dialog **/
	private Dialog successDialog;
	/** title text **/
	private TextView titleView;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SettingsHttpUtils.SAVED:
				// Derives the text again with the same trim and newline removal used when it was
				// sent, so the cached value matches the submitted one as long as the field has not
				// changed since.
				String monologue = monologueEdit.getText().toString().trim()
						.replaceAll("\n", "");
				PrilaviaDateApplication.getInstance().getUser_info().getResult()
						.setFamilyDescr(monologue);
				PrilaviaDateApplication.monologueChanged = true;
				progressBuilder.dismiss();
				successDialog.show();
				// Dismissing after 1000 ms fires the dismiss listener, which calls finishEditing,
				// so the screen closes about a second after a successful save.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						successDialog.dismiss();

					}
				}, 1000);
				break;
			case SettingsHttpUtils.PROFILE_REFUSED:
				progressBuilder.dismiss();
				// obj is cast to Integer here, so a PROFILE_REFUSED message must carry an error
				// code; RetErrorCodeHelper turns it into the text shown to the user.
				int errorCode = (Integer) msg.obj;
				RetErrorCodeHelper retErrorCodeHelper = new RetErrorCodeHelper();
				String errorMsg = retErrorCodeHelper
						.getMessage(errorCode);
				Logger.e("response error", "get proving num error:" + errorMsg);
				ToastUtils.toast(errorMsg);
				break;
			case SettingsHttpUtils.NOT_SAVED:
				ToastUtils.toast("提交失败请稍后再试");
				progressBuilder.dismiss();
				break;
			case SettingsHttpUtils.NET_ERROR:
				// 网络异常
				progressBuilder.dismiss();
				ToastUtils.toastNetError();
				break;
			// Posted from onResume with a 500 ms delay.
			case 151:
				monologueEdit.setFocusable(true);
				monologueEdit.setFocusableInTouchMode(true);
				monologueEdit.requestFocus();
				// textLength is shared with the TextWatcher and onTouchEvent; here it places the
				// caret at the end of the text.
				textLength = monologueEdit.getText().toString().length();
				monologueEdit.setSelection(textLength);
				InputMethodManager inputManager = (InputMethodManager) monologueEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(monologueEdit, 0);
				break;
			}
		}
	};

	int textLength = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			// Leaves without sending anything, through the same path as the back key.
			finishEditing();
			break;
		case R.id.iv_common_title_right_button:
			MobclickAgent.onEvent(this, "MP_monologue_save");
			// Taps for which CommonMethod.isFastDoubleClick returns true are ignored, so a quick
			// second tap does not send a second request.
			if (!CommonMethod.isFastDoubleClick()) {
				String newmonologue = monologueEdit.getText().toString().trim()
						.replaceAll("\n", "");
				// Newlines are removed after trim, so "a\nb" is sent as "ab". Text that is empty
				// after this shows a toast and makes no request.
				if (newmonologue.length() > 0) {
					progressBuilder.show();
					HttpParams params = new HttpParams();
					// The one-argument URLEncoder.encode uses the platform default charset.
					params.put("familyDescr",
							URLEncoder.encode(newmonologue));
					SettingsHttpUtils.RetSetUserInfo(this, params,
							handler);
				} else {
					ToastUtils.toast("内心独白不能为空");
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_users_edit_monologue);
		progressBuilder = new PrilaviaProgressDialog.Builder(context);
		// "empty" marks a missing extra; the try covers getExtras() failing when the intent has
		// none.
		String usermono = "empty";
		try {
			usermono = getIntent().getExtras().getString("usermono");
		} catch (Exception e) {
		}
		if (!usermono.equals("empty")) {
			monologue = usermono;
		}
		// The text that is shown is taken from the cached user info. Both "" and "empty" are
		// treated as no monologue.
		monologue = PrilaviaDateApplication.getInstance().getUser_info()
				.getResult().getFamilyDescr();
		if (monologue.equals("")||monologue.equals("empty")) {
			monologue="";
		}
		findViewById(R.id.iv_common_title_left_button)
				.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
		rightButton.setVisibility(View.VISIBLE);
		wordCountView = (TextView) findViewById(R.id.tv_monologue_text_count);
		monologueEdit = (EditText) findViewById(R.id.et_user_monologue);
		// Prefilled text places the caret at the end and sets the counter to its length, for
		// example 12 characters gives "12/200字".
		if (!monologue.equals("")) {
			monologueEdit.setText(monologue);
			monologueEdit.setSelection(monologue.length());
			wordCountView.setText(monologue.length() + "/200字");
		} else {
			wordCountView.setText("0" + "/200字");
		}
		titleView=(TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("内心独白");
		// The success dialog reuses layout_toast with a finish icon and 15 dp padding converted to
		// pixels by Utils.dip2px. setCancelable(false) means it ends only through the delayed
		// dismiss.
		successDialog=new PrilaviaDialog(context, R.style.Theme_Light_Dialog2);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.layout_toast, null);
		TextView toast_text=(TextView) view.findViewById(R.id.toast_tv);
		ImageView toast_icon=(ImageView) view.findViewById(R.id.toast_iv);
		LinearLayout toast_Layout=(LinearLayout) view.findViewById(R.id.toast_ll);
		toast_icon.setBackgroundResource(R.drawable.bg_finsih_icon);
		toast_Layout.setBackgroundResource(R.drawable.toast_bg);

		int padding_value = Utils.dip2px(PrilaviaUserEditMonologueActivity.this.context, 15);
		toast_Layout.setPadding(padding_value, padding_value, padding_value, padding_value);
		toast_text.setText("修改成功");
		successDialog.setContentView(view);
		successDialog.setCancelable(false);
		successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finishEditing();
				
			}
		});
		rightButton.setOnClickListener(this);
		// attached to the edit text to update the word counter
		TextWatcher watcher = new TextWatcher() {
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
				// The counter counts every character currently in the field, including newlines
				// and spaces that are stripped only on save.
				if (s != null) {
					textLength = s.toString().length();
					wordCountView.setText(textLength + "/200字");
				}
			}
		};
		monologueEdit.addTextChangedListener(watcher);
		// On KitKat and later the status bar is made translucent and tinted, and parent_rl is
		// padded by the bar insets so its content sits below the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			RelativeLayout parent_rl=(RelativeLayout) findViewById(R.id.parent_rl);
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//状态栏颜色
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 使用预设颜色,设置tintManager颜色
			tintManager.setStatusBarTintColor(Color.rgb(255,53,67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			parent_rl.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(),
					config.getPixelInsetBottom());
		}
	}

	/** finish modifying **/
	final void finishEditing() {
			// The keyboard is hidden only when softInputMode is SOFT_INPUT_STATE_UNSPECIFIED, and
			// any exception while hiding it is ignored. RESULT_OK is set whether or not anything
			// was saved.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				Logger.e("ontouch", "already show");
				try {
					View view = getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				} catch (Exception e) {
				}
			}
			setResult(RESULT_OK);
			finish();
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through finishEditing, so it hides the keyboard and sets
		// RESULT_OK like the left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishEditing();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Scheduled on every resume, so returning to the screen focuses the field again.
		handler.sendEmptyMessageDelayed(151, 500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// When the soft input mode is anything other than unspecified, a touch focuses the
			// field and opens the keyboard with the same steps as message 151. The event is then
			// still passed to super.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				Logger.e("ontouch", "already show");
			} else {
				Logger.e("ontouch", " show");
				monologueEdit.setFocusable(true);
				monologueEdit.setFocusableInTouchMode(true);
				monologueEdit.requestFocus();
				textLength = monologueEdit.getText().toString().length();
				monologueEdit.setSelection(textLength);
				InputMethodManager inputManager = (InputMethodManager) monologueEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(monologueEdit, 0);
			}
		return super.onTouchEvent(event);
	}

}

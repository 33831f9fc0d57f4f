/*
 * Lets the user change the phone number tied to their account: they type the new number, request a
 * verification code for it, type that code, and submit both. onCreate wires the views, two text
 * watchers and the status bar, onClick sends the two GET requests, and countdownHandler repaints
 * the code button while a countdown held by app runs. canRequestCode is the state the number
 * watcher and the handler share: while a countdown runs, the code button stays disabled even for a
 * full number. onDestroy hands the countdown to a detached handler and onCreate takes it back, so
 * the wait carries over when the screen is left and reopened.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;

/**
 * Activity that implements the modify phone function.
 */
public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleCenterText;
    private ImageView titleLeftButton;
    private TextView titleRightButton;
    private LinearLayout parentLayout;
    private EditText phoneNumberEdit, phoneCodeEdit;
    ImageView phoneNumberClearView, phoneCodeClearView;
    Button phoneCodeButton;
    /**
     * True only when no countdown is running; the number watcher enables the code button only
     * while this is set, and the handler sets it again when the count reaches zero.
     */
    boolean canRequestCode;
    /**
     * One progress dialog shared by both requests; every response and error path dismisses it.
     */
    PrilaviaProgressDialog.Builder progressDialog;

    /**
     * Gets countdown ticks from app.delayRequestVerifyCode with the seconds left in arg1. A
     * positive value is shown on the button, and zero or less ends the wait and re-enables the
     * button only if the field holds 11 digits once spaces are removed, e.g. "138 1234 5678"
     * becomes 11 characters.
     */
    @SuppressLint("HandlerLeak") 
    Handler countdownHandler = new Handler(){
        public void handleMessage(Message msg) {
            int countdown = msg.arg1;
            if(countdown > 0){
                phoneCodeButton.setText(countdown + "秒");
            }
            else{
                phoneCodeButton.setText("获取验证码");
                canRequestCode = true;
                String phoneNumber = phoneNumberEdit.getText().toString().replace(" ", "");
                if(!Utils.isNullOrEmpty(phoneNumber) && phoneNumber.length() == 11){
                    phoneCodeButton.setClickable(true);
                    phoneCodeButton.setTextColor(Color.argb(255, 255, 53, 67));
                }
                else{
                    phoneCodeButton.setClickable(false);
                    phoneCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
                }
            }
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_common_title_left_button:
                finish();
                break;
            case R.id.tv_common_title_right_button:
                Editable phoneNumberEditable = phoneNumberEdit.getText();
                Editable phoneCodeEditable = phoneCodeEdit.getText();
                // Spaces added by the number formatter are stripped so only digits are sent.
                String phoneNumber = phoneNumberEditable.toString().replace(" ", "");
                String phoneCode = phoneCodeEditable.toString();
                // Only emptiness is checked here, and an empty field stops the request before the
                // dialog is shown.
                if(Utils.isNullOrEmpty(phoneNumber)){
                    ToastUtils.toast("请输入新手机号码");
                    return;
                }
                if(Utils.isNullOrEmpty(phoneCode)){
                    ToastUtils.toast("请输入验证码");
                    return;
                }
                progressDialog.show();
                String getMyInfoUrl = ApiUrls.setCreditApi;
                HttpParams params = new HttpParams();
                params.put("userId", PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId() + "");
                params.put("type", 10 + "");
                params.put("value", phoneNumber);
                params.put("args", phoneCode);
                HttpRequestUtils.sendRequestByGet(getMyInfoUrl, params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject jsonObj = JSON.parseObject(response);
                        int code = jsonObj.getInteger("code");
                        // Code 0 means success: the new number is saved to prefs before the screen
                        // closes; otherwise the server's own message is shown.
                        if(code == 0){
                            DateUserPrefs.setPRILAVIA_DATE_USER_PHOME_NUMBER(phoneNumber);
                            ToastUtils.toast("验证手机修改成功");
                            finish();
                        }
                        else{
                            String message = jsonObj.getString("message");
                            ToastUtils.toast(message);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtils.toastNetError();
                    }
                });
                break;
            case R.id.phone_num_detele_view:
                phoneNumberEdit.setText("");
                break;
            case R.id.phone_code_detele_view:
                phoneCodeEdit.setText("");
                break;
            case R.id.phone_code_btn:
                progressDialog.show();
                // The button is only clickable with a full 13-character entry, so this is normally
                // 11 digits.
                String phoneNumberToRequest = (phoneNumberEdit.getText().toString()).replace(" ", "");
                String requestCaptchaUrl = ApiUrls.captchaApi;
                HttpParams captchaParams = new HttpParams();
                captchaParams.put("mobile", phoneNumberToRequest);
                HttpRequestUtils.sendRequestByGet(requestCaptchaUrl, captchaParams, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        int code;
                        // A response that is not JSON with an integer code is reported as a
                        // network error instead of throwing.
                        try {
                            code = JSON.parseObject(response).getInteger("code");
                        } catch (Exception e) {
                            ToastUtils.toastNetError();
                            return;
                        }
                        if(code == 0){
                            ToastUtils.toast("验证码发送成功");
                            // The button is disabled before a 60-second countdown starts; the
                            // handler restores it when the count ends.
                            canRequestCode = false;
                            phoneCodeButton.setClickable(false);
                            phoneCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
                            app.delayRequestVerifyCode(countdownHandler, 60, 0);
                        }
                        else{
                            // Any nonzero code is reported as a wrong number.
                            ToastUtils.toast("请输入正确的手机号");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtils.toastNetError();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The countdown goes on with a handler that holds no screen, so reopening still picks up
        // its remaining seconds.
        app.continueVerifyCode(app.verifyCodeTimerX, new Handler(), 0);
        // Pending ticks are dropped so the handler no longer touches this screen's views once it
        // is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modify_phone);
        parentLayout = (LinearLayout) findViewById(R.id.parent_ll);
        titleCenterText = (TextView) findViewById(R.id.tv_common_title_center_msg);
        titleLeftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
        titleRightButton = (TextView) findViewById(R.id.tv_common_title_right_button);

        phoneNumberEdit = (EditText) findViewById(R.id.phone_num_et);
        phoneCodeEdit = (EditText) findViewById(R.id.phone_code_et);
        phoneNumberClearView = (ImageView) findViewById(R.id.phone_num_detele_view);
        phoneCodeClearView = (ImageView) findViewById(R.id.phone_code_detele_view);
        phoneCodeButton = (Button) findViewById(R.id.phone_code_btn);

        titleCenterText.setText("修改认证手机");
        progressDialog = new PrilaviaProgressDialog.Builder(context);
        // Get the timer's status so we can know if we have to enable the request verify button.
        if(app.verifyCodeTimerX != null && app.verifyCodeTimerX.isAlive()){
            // E.g. with 42 seconds left, the running timer is marked stopped and a new one starts
            // from 42 bound to this screen's handler, and the button shows 42 at once instead of
            // waiting for the first tick.
            int lastTime = app.verifyCodeTimerX.secondsLeft;
            app.verifyCodeTimerX.stopped = true;
            app.delayRequestVerifyCode(countdownHandler, lastTime, 0);
            phoneCodeButton.setText(lastTime + "秒");
            canRequestCode = false;
        }
        else{
            canRequestCode = true;
        }
        // Formats the number as 3-4-4 digits with spaces at indices 3 and 8, up to 13 characters.
        // onTextChanged only sets flags and afterTextChanged makes the edits; each edit fires the
        // watcher again, which is why beforeTextChanged clears both flags first.
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            boolean shouldDeleteLast = false;
            boolean shouldInsertSpace = false;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the last character is checked, since typing normally appends at the end.
                int lastIndex = s.length()-1;
                if(lastIndex != -1){
                    char changeChar = s.charAt(lastIndex);
                    // More than 13 characters means more than 11 digits, so the extra character is
                    // dropped.
                    if(s.length() > 13){
                        shouldDeleteLast = true;
                    }
                    else if(changeChar < '0' || changeChar > '9'){
                        shouldDeleteLast = true;
                    }
                    else{
                        // Typing the fourth digit, as in "1381", puts it at index 3;
                        // afterTextChanged then inserts a space before it to give "138 1", and the
                        // eighth digit at index 8 is handled the same way.
                        if(lastIndex == 3 || lastIndex == 8){
                            if(" ".equals(changeChar)){
                                shouldDeleteLast = true;
                            }
                            else{
                                shouldInsertSpace = true;
                            }
                        }
                    }	
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                shouldDeleteLast = false;
                shouldInsertSpace = false;
            }
            @Override
            public void afterTextChanged(Editable s) {
                // originStr is the text before this call's own edits, so both positions below use
                // that length.
                String originStr = s.toString();

                if(shouldDeleteLast) {
                    s.delete(originStr.length() - 1, originStr.length());
                }
                if(shouldInsertSpace){
                    // Inserting at length minus one places the space just before the newly typed
                    // digit.
                    s.insert(originStr.length()-1," ");
                }
                // 13 characters is 11 digits plus two spaces; only then, and only with no
                // countdown running, is the button enabled, while any other length disables it.
                if(s.toString().length()==13){
                    if(canRequestCode){
                        phoneCodeButton.setClickable(true);
                        phoneCodeButton.setTextColor(Color.argb(255, 255, 53, 67));
                    }
                }
                else{
                    phoneCodeButton.setClickable(false);
                    phoneCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
                }		
                if(s.length()>0){
                    phoneNumberClearView.setVisibility(View.VISIBLE);
                }
                else{
                    phoneNumberClearView.setVisibility(View.INVISIBLE);
                }

            }
        });
        // Keeps the code to at most 6 digits, dropping the last character when it is not a digit
        // or would make the code longer than 6, and shows the clear icon while any text remains.
        phoneCodeEdit.addTextChangedListener(new TextWatcher() {
            boolean shouldDeleteLast = false;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int lastIndex = s.length()-1;
                if(lastIndex != -1){
                    char changeChar = s.charAt(lastIndex);
                    if(changeChar < '0' || changeChar > '9'){
                        shouldDeleteLast = true;
                    }
                    else{
                        if(s.length() > 6){
                            shouldDeleteLast = true;
                        }
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                shouldDeleteLast = false;
            }
            @Override
            public void afterTextChanged(Editable s) {
                String originStr = s.toString();
                if(shouldDeleteLast) {
                    s.delete(originStr.length() - 1, originStr.length());
                }
                if(s.length()>0){
                    phoneCodeClearView.setVisibility(View.VISIBLE);
                }
                else{
                    phoneCodeClearView.setVisibility(View.INVISIBLE);
                }

            }
        });


        titleLeftButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        phoneCodeButton.setOnClickListener(this);
        phoneNumberClearView.setOnClickListener(this);
        phoneCodeClearView.setOnClickListener(this);
        // Starts disabled because the number field is empty; typing a full number enables it.
        phoneCodeButton.setClickable(false);
        phoneCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
        // On KitKat and later the status bar is made translucent and tinted the same red as the
        // enabled code button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // The layout now draws under the status bar, so its top padding is set to the bar's
            // height to keep the content below it.
            parentLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }

}

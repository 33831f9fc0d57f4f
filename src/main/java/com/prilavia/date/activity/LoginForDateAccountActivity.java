/*
 * Signs a user in with a phone number and password, then sends them either to profile completion
 * or to the home screen. onCreate wires up the views and two text watchers that format and filter
 * the input. The watchers share the isPhoneValid and isPasswordValid flags, and the login button
 * is clickable only while both are true. Tapping login posts the credentials through
 * HttpRequestUtils and parses the reply on a worker thread. It then stores the session and profile
 * data and reports the outcome to messageHandler on the main thread: what 0 carries whether base
 * info is still needed, and what 1 carries an error text to toast.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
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
import com.prilavia.date.http.request.helper.RetErrorCodeHelper;
import com.prilavia.date.state.PreferenceHolder;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.utils.dirctory.DataOptionUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Also acts as the click listener for every tappable view registered in onCreate; onClick
 * dispatches on the view id.
 */
public class LoginForDateAccountActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleCenterMsg;
    private TextView forgetPasswordView;
    ImageView phoneClearIcon;
    ImageView passwordIcon;
    private EditText phoneEdit;
    private EditText passwordEdit;
    ImageView passwordVisibleIcon;
    Button loginButton;
    PrilaviaProgressDialog.Builder progressDialog;
    /**
     * Set by the phone watcher; true only when the formatted text is exactly 13 characters, which
     * is 11 digits plus the two inserted spaces.
     */
    boolean isPhoneValid;
    /**
     * Set by the password watcher; true while the password holds at least 6 accepted characters.
     */
    boolean isPasswordValid;
    /**
     * Filled from the login reply on the worker thread; it also names the per-user preferences
     * file.
     */
    String userId = "";
    /**
     * Starts false to match the masked input type set near the end of onCreate.
     */
    private boolean passwordVisible = false;//判断密码是否可见
    /**
     * Read from the "commingTag" extra; when true, the back arrow reopens RegisterAndLoginActivity
     * before closing.
     */
    private boolean comingFromRegister = false;//判断是否来自于注册页面的跳转

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // The analytics event is recorded before the network check, so it counts taps even
                // when the device is offline.
                MobclickAgent.onEvent(LoginForDateAccountActivity.this, "XQL_login");
                // Without a connection, only a network-error toast appears and no request is sent.
                if (CommonMethod.isNet(LoginForDateAccountActivity.this)) {
                    // The dialog stays up until messageHandler or the error listener dismisses it.
                    progressDialog.show();
                    // Strips the spaces that the phone watcher inserted, so "138 1234 5678" is
                    // sent as "13812345678".
                    final String phone = phoneEdit.getText().toString().replace(" ", "");
                    final String password = passwordEdit.getText().toString();
                    String loginUrl = ApiUrls.loginApi;
                    HttpParams params = new HttpParams();
                    params.put("mobile", phone);
                    params.put("password", password);

                    // When the channel is null or has no "##", no channel parameter is sent at
                    // all; "abc##x" would be sent as "abc".
                    String channel = AnalyticsConfig.getChannel(context);
                    //渠道名中含有##时只取第一部分
                    if (channel != null && channel.contains("##")) {
                        params.put("channel", channel.split("##")[0]);
                    }
                    // Volley calls both listeners on the main thread, so onResponse hands parsing
                    // to a new thread and reports back only through messageHandler, never by
                    // touching views directly.
                    HttpRequestUtils.sendRequestByPost(loginUrl, params, new Response.Listener<String>() {

                        @Override
                        public void onResponse(final String response) {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject root = new JSONObject(response);
                                        int retCode = root.getInt("code");
                                        // Code 0 means success; any other code uses the server's
                                        // message, if present, as the toast text.
                                        if (retCode == 0) {
                                            JSONObject result = root.getJSONObject("result");
                                            userId = result.getString("userId");

                                            // A success reply with an empty userId is still
                                            // reported as a failure.
                                            if (!Utils.isNullOrEmpty(userId)) {
                                                // Each user gets a separate private preferences file
                                                // keyed by id, for example id 42 gives
                                                // "prilavia_date_user_sf_42"; it is registered with
                                                // PreferenceHolder before
                                                // app.alertSettings.initUser() is called.
                                                String preferenceKey = "prilavia_date_user_sf_" + userId;
                                                SharedPreferences userSP = getSharedPreferences(preferenceKey, MODE_PRIVATE);
                                                PreferenceHolder.getInstance().setUserSP(userSP);
                                                app.alertSettings.initUser();
                                                //将登录标签设为date
                                                DateUserPrefs.setDATE_CLIENT_LOGIN_TAG("date");
                                                // The phone, without spaces, and the password are
                                                // saved; onCreate prefills the phone next time if
                                                // the login tag is "date".
                                                DateUserPrefs.setPRILAVIA_DATE_USER_PHOME_NUMBER(phone);
                                                DateUserPrefs.setPRILAVIA_DATE_USER_PASSWORD(password);
                                                // These defaults mark each field as unknown; each
                                                // read below is guarded separately, so one missing
                                                // field does not stop the others from being read.
                                                int userGender = -1;
                                                String birthday = "";
                                                String location = "";
                                                int marriageStatus = -1;
                                                String photoUrl = "";

                                                /**
                                                 * 获取用户性别
                                                 */
                                                try {
                                                    userGender = result.getInt("gender");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                }

                                                try {
                                                    // Keeps only the first ten characters, the
                                                    // yyyy-MM-dd part; a missing value, or one shorter
                                                    // than ten characters, falls into the catch and
                                                    // becomes "empty".
                                                    birthday = result.getString("birthday").substring(0, 10);
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    birthday = "empty";
                                                }
                                                try {
                                                    location = result.getString("city");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    location = "empty";
                                                }
                                                try {
                                                    // A missing or non-integer marriage value leaves -1.
                                                    marriageStatus = result.getInt("marriage");
                                                } catch (Exception e1) {
                                                    marriageStatus = -1;
                                                    e1.printStackTrace();
                                                }

                                                /**
                                                 * 获取用户头像
                                                 */
                                                try {
                                                    photoUrl = result.getString("mainPhoto");
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    photoUrl = "empty";
                                                }
                                                // Base info is requested when gender or marriage is
                                                // -1, the birthday equals "1900-01-01" or is empty,
                                                // or the city or photo string is empty.
                                                boolean needsBaseInfo = userGender == -1 || birthday.equals("1900-01-01") || Utils.isNullOrEmpty(birthday) || Utils.isNullOrEmpty(location) || marriageStatus == -1 || Utils.isNullOrEmpty(photoUrl);
                                                // The whole response string, not just the result
                                                // object, is handed on together with this activity
                                                // as context.
                                                DataOptionUtils.addUserInfoByJson(response, LoginForDateAccountActivity.this);
                                                // The Boolean travels in msg.obj and is unboxed by
                                                // case 0 of messageHandler.
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = needsBaseInfo;
                                                messageHandler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.what = 1;
                                                msg.obj = "登录失败";
                                                messageHandler.sendMessage(msg);
                                            }
                                        } else {
                                            RetErrorCodeHelper helper = new RetErrorCodeHelper();
                                            String err = "登录失败";
                                            // The server's message replaces the default text when
                                            // present; if it is missing, the exception is
                                            // swallowed and the default is kept.
                                            try {
                                                err = root.getString("message");
                                            } catch (Exception e) {
                                            }
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = err;
                                            messageHandler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        // Reached when the reply is not JSON or lacks code, result
                                        // or userId, so the user sees the default failure text.
                                        e.printStackTrace();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = "登录失败";
                                        messageHandler.sendMessage(msg);
                                    }
                                }
                            }.start();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures skip the worker thread entirely and end
                            // here on the main thread.
                            progressDialog.dismiss();
                            ToastUtils.toastNetError();
                        }
                    });
                } else {
                    ToastUtils.toastNetError();
                }
                break;
            case R.id.iv_date_login_error_icon:
                // The phone watcher then sees an empty string, so it hides the clear icon and
                // disables login.
                phoneEdit.setText("");
                break;
            case R.id.iv_date_login_password_icon:
                // The password watcher then hides its clear icon and marks the password invalid.
                passwordEdit.setText("");
                break;
            case R.id.iv_date_password_visiable_icon:
                // Tapping while the password is visible masks it again; tapping while it is masked
                // reveals it.
                if (passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordVisibleIcon.setBackgroundResource(R.drawable.icon_search_switch_close);
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text in both branches.
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordVisibleIcon.setBackgroundResource(R.drawable.icon_search_switch_on);
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
                // Flipped after the input type changes, so the flag always describes what is
                // currently shown.
                passwordVisible = !passwordVisible;
                break;
            case R.id.tv_user_login_forget_password:
                Intent settingNewPwIntent = new Intent(this, LoginForSettingNewPW.class);
                startActivity(settingNewPwIntent);
                break;
            case R.id.iv_common_title_left_button:
                // When the screen was opened from the registration flow, the back arrow returns
                // there; otherwise the activity just closes.
                if (comingFromRegister) {
                    Intent intent = new Intent(this, RegisterAndLoginActivity.class);
                    this.startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views and start activities. what 0 ends login with navigation, what 1 toasts msg.obj as a
     * String, and what 3 toasts the fixed failure text.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    // For what 0, obj must be the Boolean sent by the worker thread.
                    boolean needsBaseInfo = (Boolean) msg.obj;
                    // Both branches finish this activity, so pressing back on the next screen does
                    // not return to login.
                    if (needsBaseInfo) {
                        Intent intent = new Intent(context, RegisterBaseInfoActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginForDateAccountActivity.this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    ToastUtils.toast((String) msg.obj);
                    break;

                case 3:
                    progressDialog.dismiss();
                    ToastUtils.toast("登录失败");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_login);
        try {
            // getExtras() returns null when no extras were passed; the resulting exception is
            // caught and the flag stays false.
            comingFromRegister = getIntent().getExtras().getBoolean("commingTag");
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleCenterMsg = (TextView) findViewById(R.id.tv_common_title_center_msg);
        titleCenterMsg.setText(getResources().getString(R.string.common_login));
        forgetPasswordView = (TextView) findViewById(R.id.tv_user_login_forget_password);
        phoneClearIcon = (ImageView) findViewById(R.id.iv_date_login_error_icon);
        passwordIcon = (ImageView) findViewById(R.id.iv_date_login_password_icon);
        passwordVisibleIcon = (ImageView) findViewById(R.id.iv_date_password_visiable_icon);
        loginButton = (Button) findViewById(R.id.login_btn);
        phoneEdit = (EditText) findViewById(R.id.et_date_user_login_phone);
        passwordEdit = (EditText) findViewById(R.id.et_date_user_login_password);
        findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so the call that disables the button must
        // stay after this line or the button would start enabled.
        loginButton.setOnClickListener(this);
        /**
         * 初始时登录按键无效
         */
        loginButton.setClickable(false);
        passwordVisibleIcon.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);
        passwordIcon.setOnClickListener(this);
        // Formats the phone into 3-4-4 digit groups while typing, such as "138 1234 5678". Only
        // the last character is examined, and each edit passes through beforeTextChanged,
        // onTextChanged and afterTextChanged in that order.
        phoneEdit.addTextChangedListener(new TextWatcher() {

            /**
             * 处理错误时使用
             */
            boolean shouldDeleteLast = false;
            // Set in onTextChanged when a digit lands where a separating space belongs, then acted
            // on in afterTextChanged.
            boolean shouldInsertSpace = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 最后一个字符的位置
                int lastIndex = s.length() - 1;
                // An emptied field has no last character to check; afterTextChanged still runs and
                // disables login.
                if (lastIndex == -1) {
                    return;
                }
                //最后一个输入的字符
                char lastChar = s.charAt(lastIndex);

                // More than 13 characters (11 digits plus 2 spaces) drops the newest one.
                if (s.length() > 13) {
                    shouldDeleteLast = true;
                } else if (!(lastChar >= '0' && lastChar <= '9')) {
                    shouldDeleteLast = true;
                } else if (lastIndex == 3 || lastIndex == 8) {
                    if (" ".equals(lastChar)) {//当输入前一个是4或者9的时候就给删除掉
                        shouldDeleteLast = true;
                    } else {
                        shouldInsertSpace = true;//当输入第四个或者第九个数字的时候添上
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Both flags are reset before every change, so one edit's decision never carries
                // over into the next.
                shouldDeleteLast = false;
                shouldInsertSpace = false;

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                if (shouldDeleteLast) {
                    // Editing s here triggers this watcher again; the nested pass sees an already
                    // valid string and leaves it alone.
                    s.delete(text.length() - 1, text.length());// 删除非法字符
                }
                if (shouldInsertSpace) {
                    // Inserting before the last character, rather than appending, keeps the new
                    // digit after the space.
                    s.insert(text.length() - 1, " ");
                }

                if (s.toString().length() == 13) {
                    isPhoneValid = true;
                } else {
                    isPhoneValid = false;
                }
                if (s.length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                // Both watchers repeat this check, so the button reflects whichever field changed
                // last.
                if (isPhoneValid && isPasswordValid) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.selector_button);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.bg_button_n_f);
                }
            }
        });
        // Accepts up to 12 characters, each a digit or accepted by Utils.isAllLetter; any other
        // character is removed as soon as it is typed.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            /**
             * 处理错误时使用
             */
            boolean shouldDeleteLast = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 最后一个字符的位置
                int lastIndex = s.length() - 1;
                if (lastIndex == -1) {
                    return;
                }
                //最后一个输入的字符
                char lastChar = s.charAt(lastIndex);
                String eachChar = String.valueOf(lastChar);
                // A 13th character is removed, which caps the password at 12.
                if (s.length() > 12) {
                    shouldDeleteLast = true;
                } else if (!(lastChar >= '0' && lastChar <= '9') && !Utils.isAllLetter(eachChar)) {
                    shouldDeleteLast = true;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                shouldDeleteLast = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (shouldDeleteLast) {
                    s.delete(text.length() - 1, text.length());// 删除非法字符
                }
                if (s.length() > 0) {
                    passwordIcon.setVisibility(View.VISIBLE);
                    passwordVisibleIcon.setClickable(true);
                    isPasswordValid = true;
                } else {
                    passwordIcon.setVisibility(View.INVISIBLE);
                    passwordVisibleIcon.setClickable(true);
                    isPasswordValid = false;
                }
                // This overrides the assignment just above, so with the 12-character cap a
                // password counts as valid from 6 to 12 characters.
                if (s.length() >= 6) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                if (isPhoneValid && isPasswordValid) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.selector_button);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.bg_button_n_f);
                }
            }
        });
        // Masked input here matches passwordVisible starting as false.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Created here because onClick, the error listener and messageHandler all show or dismiss
        // it later.
        progressDialog = new PrilaviaProgressDialog.Builder(LoginForDateAccountActivity.this);
        if (DateUserPrefs.getDATE_CLIENT_LOGIN_TAG().equals("date")) {//如果是缘定账号登陆的，就填好手机号以减轻用户的负担
            String phoneNumber = DateUserPrefs.getPRILAVIA_DATE_USER_PHOME_NUMBER();
            // Rebuilds the 3-4-4 spacing, for example "13812345678" becomes "138 1234 5678".
            // setText runs the phone watcher, which counts 13 characters and marks the phone
            // valid.
            String showText = phoneNumber.substring(0, 3) + " " + phoneNumber.substring(3, 7) + " " + phoneNumber.substring(7);

            phoneEdit.setText(showText);
            // Focus moves to the password, the only field left to fill in.
            passwordEdit.requestFocus();

        }

        // On KitKat and later, the status bar is made translucent and tinted, and the root layout
        // is padded by the bar's insets so that content does not sit under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout mLayout = (LinearLayout) findViewById(R.id.parent_ll);
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // The left padding stays 0; the top, right and bottom padding come from the tint
            // manager's measured insets.
            mLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }
    }
}

/*
 * Lets a signed-in user change their password, using two fields for the old and new password, a
 * toggle that switches both between plain and masked input, and the title bar's right button to
 * submit. On submit, onClick checks the trimmed inputs in a fixed order: both must be non-empty, 6
 * to 12 characters long and letters or digits only, and a phone number must be stored. If every
 * check passes, it sets the submitting flag, shows the loading dialog and passes the mobile, old
 * and new password to SettingsHttpUtils.ReSetUserPassword along with resultHandler. resultHandler
 * turns the reply's message code into a toast, saves the new password in DateUserPrefs on success,
 * and then always clears the submitting flag and the shared dialog in PrilaviaDateApplication.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.utils.ToastUtils;

import java.util.regex.Pattern;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    /**
     * Text watchers keep these flags up to date: oldLengthOk is true only while the trimmed old
     * password is exactly 6 characters, and newLengthOk is true while the trimmed new password is
     * 6 to 12 characters.
     */
    boolean oldLengthOk = false;
    boolean newLengthOk = false;
    /**
     * Set just before a request is sent and cleared by resultHandler after any message, so the
     * submit button can't send a second request while one is pending.
     */
    private boolean submitting = false;

    private ImageView toggleImage;
    private TextView toggleDescription;
    /**
     * Starts true because onCreate puts both fields in visible-password mode; each toggle click
     * flips it.
     */
    private boolean passwordVisible = true;

    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SettingsHttpUtils.NET_ERROR:
                    Logger.e("UserSettingProflieActivity response", "CONNCETION_ERROR");
                    ToastUtils.toast("请检查您的网络连接后\n再次重置密码");
                    break;
                case SettingsHttpUtils.PASSWORD_REFUSED:
                    Logger.e("UserSettingProflieActivity response", "FAILURE");
                    // For this case the sender must put an Integer error code in msg.obj; a null
                    // or non-Integer obj would make this cast throw.
                    int errorCode = (Integer) msg.obj;
                    // Codes 10010 and 10005 each get their own message; any other code gets the
                    // same busy-network message as NOT_SAVED.
                    if (errorCode == 10010) {
                        ToastUtils.toast("你的原始密码不正确\n请修改后再次重置密码");
                    } else if (errorCode == 10005) {
                        ToastUtils.toast("请重新登录您的账号后\n再进行密码修改");
                    } else {
                        ToastUtils.toast("当前网络繁忙中\n请稍后再次修改密码");
                    }
                    break;
                case SettingsHttpUtils.SAVED:
                    //密码设置成功后，更新本地用户的密码字段
                    ToastUtils.toastFinish("新密码设置成功！");
                    // Reads the field again when the reply arrives, so the value stored is
                    // whatever the field holds now, trimmed.
                    DateUserPrefs.setPRILAVIA_DATE_USER_PASSWORD(newPasswordEdit.getText().toString().trim());
                    break;
                case SettingsHttpUtils.NOT_SAVED:
                    ToastUtils.toast("当前网络繁忙中\n请稍后再次修改密码");
                    break;
            }
            // Runs after every case, including unknown codes, so the button works again and the
            // dialog closes; nulling the reference makes the next submit create a fresh dialog
            // (see the null check before createLoadingDialog).
            submitting = false;
            if (PrilaviaDateApplication.dialog != null) {
                PrilaviaDateApplication.dialog.dismiss();
                PrilaviaDateApplication.dialog = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        toggleImage = (ImageView) findViewById(R.id.tog_prilavia_login_toggle);
        toggleDescription = (TextView) findViewById(R.id.tv_toggle_description);

        oldPasswordEdit = (EditText) findViewById(R.id.et_reset_password_bind_old_pw);
        newPasswordEdit = (EditText) findViewById(R.id.et_reset_password_bind_new_pw);
        // Both fields start readable, matching passwordVisible = true.
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        toggleImage.setOnClickListener(this);
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // The old password counts as ready only at exactly 6 trimmed characters, e.g.
                    // "abc123" sets the flag and "abc1234" clears it.
                    if (s.toString().trim().length() == 6) {
                        oldLengthOk = true;
                        if (newLengthOk) {

                        }
                    } else {
                        if (oldLengthOk) {

                        }
                        oldLengthOk = false;
                    }
                }
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Example: "abc12" (5) leaves the flag false, "abc123" (6) sets it true, and a
                    // 13-character string sets it false.
                    if (s.toString().trim().length() >= 6 && s.toString().trim().length() <= 12) {
                        newLengthOk = true;
                    } else {
                        if (oldLengthOk) {

                        }
                        newLengthOk = false;
                    }

                }
            }
        });
        findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
        findViewById(R.id.iv_common_title_right_button).setOnClickListener(this);

        // From KitKat on, the status bar is made translucent and tinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.parent_rl);
            Window window = getWindow();
            // Translucent status bar
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(attributes);
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set a custom tint color for the status bar
            tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            // Pads the root layout by the tint manager's insets so content is not drawn under the
            // translucent status bar.
            layout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tog_prilavia_login_toggle:
                Logger.d("RegisterBindPhonePasswordActivity", "toggle click");
                // When the passwords are showing, switch both fields to masked input; otherwise
                // switch them back to visible.
                if (passwordVisible) {
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    toggleImage.setBackgroundResource(R.drawable.common_slip_btn_off_1);
                    toggleImage.setBackgroundResource(R.drawable.common_slip_btn_off_2);
                    toggleDescription.setText("显示密码");
                } else {
                    oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    toggleImage.setBackgroundResource(R.drawable.common_slip_btn_on_1);
                    toggleImage.setBackgroundResource(R.drawable.common_slip_btn_on_2);
                    toggleDescription.setText("显示密码");
                }
                // Puts the cursor at the end of each field after the input type changes.
                oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
                newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
                passwordVisible = !passwordVisible;
                break;
            case R.id.iv_common_title_left_button:
                onBackPressed();
                break;
            case R.id.iv_common_title_right_button:
                // Ignores the tap if it is a fast double click or a request is already pending.
                if (!CommonMethod.isFastDoubleClick() && !submitting) {
                    String newPassword = newPasswordEdit.getText().toString().trim().trim();
                    String oldPassword = oldPasswordEdit.getText().toString().trim();
                    // The first failing check shows its toast and the rest are skipped. For
                    // example, with an empty old password and a 3-character new one, only the
                    // empty-old-password toast appears.
                    if (oldPassword.length() == 0) {
                        ToastUtils.toast("原密码不能空");
                    } else if (newPassword.length() == 0) {
                        ToastUtils.toast("新密码不能空");
                    } else if (newPassword.length() < 6) {
                        ToastUtils.toast("新密码长度不能小于6位");
                    } else if (newPassword.length() > 12) {
                        ToastUtils.toast("新密码长度不能超过12位");
                    } else if (oldPassword.length() < 6) {
                        ToastUtils.toast("旧密码长度不能小于6位");
                    } else if (oldPassword.length() > 12) {
                        ToastUtils.toast("旧密码长度不能超过12位");
                    } else {
                        // Both passwords must be letters or digits only, e.g. "abc_12" is rejected
                        // because of the underscore.
                        if (isAlphanumeric(newPassword) && isAlphanumeric(oldPassword)) {
                            // When the stored phone number is the literal "empty", no request is
                            // sent and the user is asked to log in again.
                            if (!DateUserPrefs.getPRILAVIA_DATE_USER_PHOME_NUMBER().equals("empty")) {
                                submitting = true;
                                String phone = DateUserPrefs.getPRILAVIA_DATE_USER_PHOME_NUMBER();
                                // A new loading dialog is shown only when the shared dialog
                                // reference is null.
                                if(PrilaviaDateApplication.dialog == null){
                                    CommonMethod.createLoadingDialog(this, "加载中...").show(); //显示dialog;
                                }
                                // The request's outcome comes back only through resultHandler,
                                // which also resets submitting.
                                HttpParams params = new HttpParams();
                                params.put("mobile", phone);
                                params.put("oldpwd", oldPassword);
                                params.put("newpwd", newPassword);
                                SettingsHttpUtils.ReSetUserPassword(this, params, resultHandler);
                            } else {
                                ToastUtils.toast("请重新登录您的账号后\n再进行密码修改");
                            }
                        } else {
                            ToastUtils.toast("密码只能由英文字母\n或数字组成");
                        }
                    }

                }
                break;
        }
    }

    /**
     * 判断是否为英文字母或数字组成
     *
     */
    private static boolean isAlphanumeric(String validateStr) {
        // The pattern is anchored and uses +, so an empty string fails and "Ab12" passes; it is
        // compiled again on each call.
        Pattern pattern = Pattern
                .compile("^[A-Za-z0-9]+$");
        return pattern.matcher(validateStr).matches();
    }

    /**
     * matches() needs the whole string to be exactly six digits: "123456" passes, while "12345a"
     * and "1234567" fail.
     */
    public boolean isprovingNumber(String validateStr) {
        Pattern pattern = Pattern
                .compile("[0-9]{6}");
        return pattern.matcher(validateStr).matches();
    }
}

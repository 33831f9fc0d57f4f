/*
 * Binds a physical card by number and password in one of two modes chosen by the comefrom extra. 0
 * is a registration step with a skip button leading to the gender page, and any other value is a
 * standalone service page. onCreate shows and hides the layout parts for the mode, and two text
 * watchers toggle the clear icons. Either submit button checks that both fields are non-empty and
 * then calls bindPhysicalCard, which sends a GET to the verify API behind a loading dialog. A zero
 * response code marks the cached user as VIP and, in registration mode, moves on. exitPage and the
 * back key also branch on comeFrom.
 */
package com.prilavia.date.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.physicalcard.PhysicalCardResponse;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.parser.UserServiceParser;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterBindPhysicalCardActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout registerTitleLayout, serviceTitleLayout;
    private RelativeLayout topIntroLayout, bottomIntroLayout, bottomGuideRoot;

    private RelativeLayout cardNumRoot, cardPwRoot;

    private EditText cardNumEdit, cardPwEdit;

    ImageView deleteCardNumIcon, deleteCardPwIcon;

    private boolean isCardNumFocused = false, isCardPwFocused = false;

    private TextView bottomStepIntroText, toggleDescriptionText;

    private ImageView rightButton;
    private TextView titleText;
    /**
     * Mode from the comefrom extra. 0 means the registration flow. Any other value, including the
     * -1 default when reading the extras fails, means the service page.
     */
    private int comeFrom = -1;

    /**
     * Debounced, so a double tap sends one request. Inputs are trimmed again and sent as the
     * cardid and cardpwd params, and the log masks the password. Without a network the shared
     * application dialog is dismissed and cleared, and a network toast is shown instead.
     */
    private void bindPhysicalCard(String cardId, String password) {
        if (!CommonMethod.isFastDoubleClick()) {
            String cardNum = cardId.trim();
            String cardPw = password.trim();
            String url = ApiUrls.verifyApi;
            Logger.d("pcard", url);
            HttpParams params = new HttpParams();
            params.put("cardid", cardNum);
            params.put("cardpwd", cardPw);
            Logger.d("pcard", cardNum + "###" + "******");

            if (CommonMethod.isNet(RegisterBindPhysicalCardActivity.this)) {
                CommonMethod.createLoadingDialog(RegisterBindPhysicalCardActivity.this, "加载中...");
                HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed first so it goes away on every outcome below,
                        // including the early return.
                        CommonMethod.closeDialog();

                        Logger.d("onResponse", response);

                        try {
                            PhysicalCardResponse bean = new PhysicalCardResponse();
                            // A parser result of 1 is treated as a network error. Otherwise bean's
                            // code and message decide the outcome.
                            int result = UserServiceParser.getInstance().PhysicalCardResultPaeser(response, bean);
                            if (result == 1) {
                                ToastUtils.toastNetError();
                                return;
                            }
                            // Code 0 means bound: both fields are cleared and the cached user is
                            // flagged VIP. Registration mode moves on to the gender page, and the
                            // service page stays and shows result toast 6.
                            if (bean.getCode() == 0) {
                                ToastUtils.toast("绑定成功！");
                                cardNumEdit.setText("");
                                cardPwEdit.setText("");
                                PrilaviaDateApplication.getUser_info().getResult().setVIP(true);
                                if (comeFrom == 0) {
                                    goToGenderPage();
                                } else {
                                    CommonMethod.showresultToast(RegisterBindPhysicalCardActivity.this, 6);
                                }
                            } else {
                                // Any non-zero code shows the server's message.
                                ToastUtils.toastNetError(bean.getMessage());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while parsing or updating the cached user ends in
                            // result toast 2.
                            CommonMethod.showresultToast(RegisterBindPhysicalCardActivity.this, 2);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonMethod.closeDialog();
                        ToastUtils.toastNetError();
                    }
                });
            } else {
                // Nulls the application-wide dialog reference after dismissing it, so later checks
                // see no dialog.
                if (PrilaviaDateApplication.dialog != null) {
                    PrilaviaDateApplication.dialog.dismiss();
                    PrilaviaDateApplication.dialog = null;
                }
                ToastUtils.toastNetError();
            }
        }

    }

    private void exitPage() {
        // Registration mode goes back by starting the phone-password step explicitly. The service
        // page just finishes.
        if (comeFrom == 0) {
            Intent intent = new Intent(RegisterBindPhysicalCardActivity.this, RegisterBindPhonePasswordActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Service-page submit. An empty card number shows toast 0 and an empty password shows
        // toast 1, and the break skips the request.
        case R.id.iv_common_title_right_button:
            MobclickAgent.onEvent(RegisterBindPhysicalCardActivity.this, "SE_card");
            if (cardNumEdit.getText().toString().length() == 0) {
                CommonMethod.showresultToast(RegisterBindPhysicalCardActivity.this, 0);
                break;
            } else if (cardPwEdit.getText().toString().length() == 0) {
                CommonMethod.showresultToast(RegisterBindPhysicalCardActivity.this, 1);
                break;
            }

            bindPhysicalCard(cardNumEdit.getText().toString().trim(), cardPwEdit.getText().toString().trim());
            break;
        case R.id.iv_common_title_back:
            exitPage();
            break;
        // Skip button, labelled 跳过 and visible only in registration mode. It goes straight to the
        // gender page.
        case R.id.tv_common_bottom_step_intro:
            MobclickAgent.onEvent(RegisterBindPhysicalCardActivity.this, "R_card_skip");
            if (!CommonMethod.isFastDoubleClick()) {
                goToGenderPage();
            }
            break;
        case R.id.rl_user_card_root:
            // Tapping anywhere in the row focuses the field and asks for the keyboard, so the
            // whole row acts as the input target.
            cardNumEdit.setFocusable(true);
            cardNumEdit.setFocusableInTouchMode(true);
            cardNumEdit.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) cardNumEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(cardNumEdit, 0);
            break;
        case R.id.iv_delete_card_num:

            // Clearing the text fires the watcher, which hides this icon.
            cardNumEdit.setText("");
            break;
        case R.id.rl_card_pw_root:
            cardPwEdit.setSelected(true);
            cardPwEdit.setFocusable(true);
            cardPwEdit.setFocusableInTouchMode(true);
            cardPwEdit.requestFocus();
            InputMethodManager inputManager1 =
                    (InputMethodManager) cardPwEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager1.showSoftInput(cardPwEdit, 0);
            break;
        case R.id.iv_delete_card_pw:
            cardPwEdit.setText("");

            break;
        // Registration-mode submit. It runs the same checks and request as the service button, and
        // only the analytics event differs.
        case R.id.iv_guide_common_title_right:
            MobclickAgent.onEvent(RegisterBindPhysicalCardActivity.this, "R_card_submit");
            if (cardNumEdit.getText().toString().length() == 0) {
                CommonMethod.showresultToast(RegisterBindPhysicalCardActivity.this, 0);
                break;
            } else if (cardPwEdit.getText().toString().length() == 0) {
                CommonMethod.showresultToast(RegisterBindPhysicalCardActivity.this, 1);
                break;
            }

            bindPhysicalCard(cardNumEdit.getText().toString().trim(), cardPwEdit.getText().toString().trim());

            break;
        case R.id.iv_common_title_left_button:
            exitPage();
            break;
        default:
            break;

        }
    }

    /**
     * Finishes after starting the gender page so this step is dropped from the back stack.
     */
    private void goToGenderPage() {
        Intent intent = new Intent(RegisterBindPhysicalCardActivity.this, RegisterBindGender.class);
        startActivity(intent);
        finish();
    }

    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_register_company_physical_card);

        try {
            // getExtras() returns null when no extras are sent, and the throw leaves comeFrom at
            // -1. Extras without the key give getInt's default of 0, which means registration
            // mode.
            Bundle b = getIntent().getExtras();
            comeFrom = b.getInt("comefrom");
        } catch (Exception e) {
        }
        Logger.d("RegisterBindPhonePasswordActivity", comeFrom + "");

        registerTitleLayout = (RelativeLayout) findViewById(R.id.layout_card_title_register);
        serviceTitleLayout = (RelativeLayout) findViewById(R.id.layout_card_title_service);
        topIntroLayout = (RelativeLayout) findViewById(R.id.rl_physical_card_top_intro);
        bottomIntroLayout = (RelativeLayout) findViewById(R.id.rl_physical_card_bottom_intro);

        bottomStepIntroText = (TextView) findViewById(R.id.tv_common_bottom_step_intro);
        bottomStepIntroText.setBackgroundResource(R.drawable.selector_btn_step_enable);

        bottomGuideRoot = (RelativeLayout) findViewById(R.id.rl_common_guide_bottom_root);

        // Registration mode shows the skip label and the guide right button and hides the lower
        // intro and the back arrow. The else branch shows the service title with its own right and
        // left buttons and hides the guide footer, the register title and the top intro.
        if (comeFrom == 0) {
            bottomStepIntroText.setText("  跳过  ");
            bottomIntroLayout.setVisibility(View.GONE);
            rightButton = (ImageView) findViewById(R.id.iv_guide_common_title_right);
            rightButton.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_common_title_back).setVisibility(View.GONE);
        } else {
            serviceTitleLayout.setVisibility(View.VISIBLE);
            bottomGuideRoot.setVisibility(View.GONE);
            registerTitleLayout.setVisibility(View.GONE);
            topIntroLayout.setVisibility(View.GONE);
            titleText = (TextView) findViewById(R.id.tv_common_title_center_msg);
            titleText.setText("实体卡");
            // rightButton is assigned in both branches, so the listener attached below targets the
            // button visible in this mode.
            rightButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
            rightButton.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
        }

        cardNumEdit = (EditText) findViewById(R.id.et_card_num);
        cardPwEdit = (EditText) findViewById(R.id.et_card_pw);
        // The visible-password variation shows the card password as typed, unmasked.
        cardPwEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        toggleDescriptionText = (TextView) findViewById(R.id.tv_toggle_description);

        deleteCardNumIcon = (ImageView) findViewById(R.id.iv_delete_card_num);
        deleteCardPwIcon = (ImageView) findViewById(R.id.iv_delete_card_pw);

        cardNumRoot = (RelativeLayout) findViewById(R.id.rl_user_card_root);
        cardPwRoot = (RelativeLayout) findViewById(R.id.rl_card_pw_root);

        // The back arrow gets a listener in both modes, though registration mode hides it.
        findViewById(R.id.iv_common_title_back).setOnClickListener(this);
        bottomStepIntroText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        deleteCardNumIcon.setOnClickListener(this);
        deleteCardPwIcon.setOnClickListener(this);
        cardPwRoot.setOnClickListener(this);
        cardNumRoot.setOnClickListener(this);

        cardNumEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only for non-blank text. For example, "  " trims to length
                // 0 and hides it.
                if (s != null) {
                    if (s.toString().trim().length() > 0) {
                        deleteCardNumIcon.setVisibility(View.VISIBLE);
                    } else {
                        deleteCardNumIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        cardPwEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.toString().trim().length() > 0) {
                        deleteCardPwIcon.setVisibility(View.VISIBLE);
                    } else {
                        deleteCardPwIcon.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * Returns true only when the whole string is exactly six ASCII digits, because matches() must
     * cover all the input. "123456" passes, while "12345", "1234567" and "12a456" fail. The
     * pattern is recompiled on every call.
     */
    public boolean isprovingNumber(String number) {
        boolean flag = false;
        String regex = "[0-9]{6}";// 正则表达式“字符串是由6位数字（0~9）组成”
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(number);
        if (matcher.matches()) {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the screen returns to the foreground, the card number field takes focus and
        // the keyboard is requested for it.
        cardNumEdit.setFocusable(true);
        cardNumEdit.setFocusableInTouchMode(true);
        cardNumEdit.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) cardNumEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(cardNumEdit, 0);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In registration mode back is swallowed with no action, so the user must skip or
            // bind. Elsewhere it exits like the left button. true is returned either way, so the
            // default finish never runs.
            if (comeFrom != 0) {
                exitPage();
            }

            return true;
        } else {

            return super.onKeyUp(keyCode, event);
        }
    }

}

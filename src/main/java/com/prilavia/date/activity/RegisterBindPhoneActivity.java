/*
 * Guides a newly registered user to bind a phone number: the number field formats digits as 3-4-4
 * with spaces, the code field takes up to six digits, and the finish button unlocks only when both
 * are filled. Sending a code calls the captcha endpoint and, on success, starts a 60-second
 * countdown through the app object, whose messages reach countdownHandler and allow a resend at
 * zero. The countdown lives in the app across screens: onCreate resumes a live timer X and
 * onDestroy hands the countdown off. Finishing checks number and code with the server, then opens
 * HomeActivity, forwarding any UpgradeResult.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.ApiUrls;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.http.HttpRequestUtils;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 *         注册后引导绑定手机activity
 *         
 */
public class RegisterBindPhoneActivity extends BaseActivity implements View.OnClickListener {


    private TextView  phoneIntroView;
    ImageView  phoneNumClearView; //手机号删除button
    ImageView  phoneCodeClearView; //验证码删除button
    
	private EditText phoneNumEdit; //手机号码
	private EditText phoneCodeEdit; //验证码号码
	
	private Button finishButton; //完成按钮
	Button sendCodeButton; //发送验证码按钮
	/**
	 * False while a countdown runs; the phone watcher enables the send button only when this is
	 * true, and countdownHandler sets it back to true at zero.
	 */
	boolean canSendCode; //是否可以点击发送验证码按钮
	
	/**
	 * True only when the formatted number is exactly 13 characters, that is 11 digits plus the two
	 * inserted spaces.
	 */
	boolean phoneNumValid;     //电话号码是否通过验证
	boolean phoneCodeEntered;  //电话验证码是否输入
	
	PrilaviaProgressDialog.Builder progressDialog;
	/**
	 * Read from the launching intent's "UpgradeResult" extra and passed on to HomeActivity; it may
	 * be null.
	 */
	private UpgradeResult upgradeResult;
	
	//*************************** override of system ************************************//
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_guide_register_phone_bind);
		
		upgradeResult = (UpgradeResult)getIntent().getSerializableExtra("UpgradeResult");
		
		phoneIntroView = (TextView)findViewById(R.id.tv_phone_bind_intro_bottom);
		finishButton = (Button)findViewById(R.id.finish_btn);
	    phoneNumEdit = (EditText)findViewById(R.id.phone_num_et);
	    phoneCodeEdit = (EditText)findViewById(R.id.phone_code_et);
	    phoneNumClearView = (ImageView)findViewById(R.id.phone_num_detele_view);
	    phoneCodeClearView = (ImageView)findViewById(R.id.phone_code_detele_view);
	    sendCodeButton = (Button)findViewById(R.id.phone_code_btn);  // 发送验证码按钮
	    phoneIntroView.setText(Html.fromHtml("当达成双向匹配后，红娘会通过电话为你进行牵线。未经您的许可，手机号码将<font color = \"#ff3543\">不会对外公开。</font>"));
	    
	    progressDialog = new PrilaviaProgressDialog.Builder(context);
	    
        //如果timer不为空，且已启动，则接着参数继续倒计时
		if(app.verifyCodeTimerX != null && app.verifyCodeTimerX.isAlive()) {
			int left = app.verifyCodeTimerX.secondsLeft;
			app.verifyCodeTimerX.stopped = true; // 继续计时
			app.delayRequestVerifyCode( countdownHandler, left, 3 );
			sendCodeButton.setText( left + "秒" );
			canSendCode = false;
		} else {
    		canSendCode = true;
		}
        
		//设置监听器
		finishButton.setOnClickListener( this );
		sendCodeButton.setOnClickListener( this );
		phoneNumClearView.setOnClickListener( this );
		phoneCodeClearView.setOnClickListener( this );
		
		// Starts disabled and grey; the phone watcher enables it only once the number reaches 13
		// characters and no countdown is running.
		sendCodeButton.setClickable(false);
		sendCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
        
        //限制输入长度
		phoneNumEdit.addTextChangedListener(new TextWatcher() {
			
			// Flags are set in onTextChanged, cleared in beforeTextChanged and acted on in
			// afterTextChanged, which is where the Editable is changed.
			boolean shouldDeleteLast = false;
			boolean shouldInsertSpace = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Only the last character is judged: a non-digit or a 14th character is marked for
				// removal. Backspacing "138 1" leaves "138 ", whose trailing space is a non-digit,
				// so it is removed as well, giving "138".
				int length = s.length();
				if (length == 0) {
					return;
				}
				char tail = s.charAt(length - 1);
				
				if (s.length() > 13) {
					shouldDeleteLast = true;
				} else {
					if (tail < '0' || tail > '9') {
						shouldDeleteLast = true;
					} else if (length == 4 || length == 9) {
						if( " ".equals(tail) ) {
							shouldDeleteLast = true;
						} else {
							shouldInsertSpace = true;
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				shouldDeleteLast = false;
				shouldInsertSpace = false;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String str = s.toString();
				if (shouldDeleteLast) {
					// Deleting or inserting here runs the watcher again; beforeTextChanged clears
					// both flags first, so the nested pass judges the new text on its own.
					s = s.delete(str.length() - 1, str.length());
				}
				
				if( shouldInsertSpace ) {
					// str still holds the text from before any deletion, but deletion and
					// insertion are never flagged together, because insertion needs a digit as the
					// last character.
					s.insert(str.length() - 1, " "); // Add space.
				}
				
				// Any length other than 13 disables the send button even during a countdown; at 13
				// it is enabled only when canSendCode allows.
				if( (s.toString()).length() == 13 ) {
					if(canSendCode) {
						sendCodeButton.setClickable(true);
						sendCodeButton.setTextColor(Color.argb(255, 255, 53, 67));
					}
					phoneNumValid = true;
				} else {
					sendCodeButton.setClickable(false);
					sendCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
					phoneNumValid = false;
				}
				
				if(s.length() > 0) {
					phoneNumClearView.setVisibility(View.VISIBLE);
				} else {
					phoneNumClearView.setVisibility(View.INVISIBLE);
				}
				
				updateFinishButton();
			}
		});
		
		// Keeps only digits, at most six, in the code field; any non-empty code counts as entered.
		phoneCodeEdit.addTextChangedListener(new TextWatcher() {
			
			boolean shouldDeleteLast = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				int length = s.length();
				if (length == 0) {
					return;
				}
				char tail = s.charAt(length - 1);
				
				if( tail < '0' || tail > '9' ) {
					shouldDeleteLast = true; //输入是不是数字
				} else {
					if(s.length() > 6) {
						shouldDeleteLast = true;
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				shouldDeleteLast = false;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String str = s.toString();
				if (shouldDeleteLast) {
					s = s.delete(str.length() - 1, str.length());
				}
				
				if( s.length() > 0 ) {
					phoneCodeClearView.setVisibility(View.VISIBLE);
					phoneCodeEntered = true;
				} else {
					phoneCodeClearView.setVisibility(View.INVISIBLE);
					phoneCodeEntered = false;
				}
				
				updateFinishButton();
			}
		});
        
		// Sets the finish button's first state from the flags, which stay false until a watcher
		// runs.
		updateFinishButton();
		
		// On KitKat and later the status bar is made translucent and tinted red, and the root
		// layout is padded by the bar's top inset so content is not drawn beneath it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			RelativeLayout global_parent = (RelativeLayout) findViewById(R.id.parent_rl);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			global_parent.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
		 // Only Back is consumed, and it does nothing, so this screen cannot be left with it;
		 // other keys get the default handling.
		 if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		 }
		 
		 // 按返回键无反应
		 return true;   
	 } 
		 
	//*************************** 通用方法***********************************//
	
	final void updateFinishButton() {
		
		// Called after every edit in either field and once at the end of onCreate; clickability
		// and background always change together.
		if(phoneNumValid && phoneCodeEntered) {
			finishButton.setClickable(true);
			finishButton.setBackgroundResource(R.drawable.selector_button);
		} else {
			finishButton.setClickable(false);
			finishButton.setBackgroundResource(R.drawable.bg_button_n_f);
		}
	}
	
    
    @Override
    protected void onDestroy() {
        // The countdown goes on with a handler that holds no screen, in slot X, where reopening
        // picks up its remaining seconds.
        app.continueVerifyCode(app.verifyCodeTimerZ != null && app.verifyCodeTimerZ.isAlive() ? app.verifyCodeTimerZ : app.verifyCodeTimerX, new Handler(), 0);
        // Drops this screen's pending countdown messages so none arrive after its views are gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	//发送验证码定时器    
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            // arg1 carries the seconds left, as posted by the app's countdown.
            int seconds = msg.arg1;
            
            if( seconds > 0 ) {
            	sendCodeButton.setText(seconds + "秒");
            } else {
            	// At zero a resend is allowed again, but the button is enabled only if the field,
            	// spaces removed, holds exactly 11 characters, the same test as 13 formatted
            	// characters in the phone watcher.
            	sendCodeButton.setText("获取验证码");
            	canSendCode = true;
        		
        		String phoneString = phoneNumEdit.getText().toString().replace(" ", "");
        		//在验证码期间，需要用户输入正确的手机号，获取验证码按钮才可以被点击
        		if(!Utils.isNullOrEmpty(phoneString) && phoneString.length() == 11) {
        			sendCodeButton.setClickable(true);
        			sendCodeButton.setTextColor(Color.argb(255, 255, 53, 67));
        		} else {
        			sendCodeButton.setClickable(false);
        			sendCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
        		}
            }
            
        }
    };
    
	//Button 点击事件
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.phone_code_btn: {    //点击发送验证码
			
			progressDialog.show();
			
			// Spaces added by the formatting are removed so the server receives only the digits.
			final String phoneString = phoneNumEdit.getText().toString().replace(" ", "");
			
			String url = ApiUrls.captchaApi;
			HttpParams params = new HttpParams();
			params.put("mobile", phoneString);
            HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {
                
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    int code;
                    try {
                        // A body that is not JSON, or one without "code" (its null cannot unbox to
                        // int), ends in the network-error toast with the button state unchanged.
                        JSONObject jsonObj = JSON.parseObject(response);
                        code = jsonObj.getInteger("code");
                    } catch (Exception e) {
                        ToastUtils.toastNetError();
                        return;
                    }
                    // Only code 0 locks the button and starts the 60-second countdown; any other
                    // code leaves resending possible and asks for a correct number.
                    if(code == 0){
                        ToastUtils.toast("验证码发送成功");
                        canSendCode = false;
                        sendCodeButton.setClickable(false);
                        sendCodeButton.setTextColor(Color.argb(255, 221, 221, 221));
                        app.delayRequestVerifyCode( countdownHandler, 60, 0 );
                    }else{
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
			break; }
		case R.id.finish_btn: {    //点击完成，进入页面
			// Records the analytics event on every tap, before the fields are checked.
			MobclickAgent.onEvent(RegisterBindPhoneActivity.this,"BHL_phone_finish");
			
			final String phoneString = phoneNumEdit.getText().toString().replace(" ", "");
			final String codeString = phoneCodeEdit.getText().toString();
			// Empty fields get a toast and no request is sent.
			if(Utils.isNullOrEmpty(phoneString)) {
				ToastUtils.toast("请输入手机号码");
			} else if(Utils.isNullOrEmpty(codeString)) {
				ToastUtils.toast("请输入验证码");
			} else {
				checkPhoneNum(new StringBuilder().append(codeString).toString(), new StringBuilder().append(phoneString).toString());
			}
			break; }
		case R.id.phone_num_detele_view:
			phoneNumEdit.setText("");
			break;
		case R.id.phone_code_detele_view:
			phoneCodeEdit.setText("");
			break;
        case R.id.iv_common_title_back:
            finish();
            break;
		default:

			break;
		}
	}
	
	
    
    public void checkPhoneNum(String code, final String phone) {
    	// Offline, only a toast is shown; no progress dialog appears and nothing is sent.
    	if(!CommonMethod.isNet(this)){
            ToastUtils.toastNetError();
            return;
        }
        
    	progressDialog.show();
    	
        String url = ApiUrls.capcheckApi;
        HttpParams params = new HttpParams();
        params.put("mobile", phone);
        params.put("captcha", code);
        HttpRequestUtils.sendRequestByGet(url, params, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressDialog.dismiss();
				// Any exception in this block, including a missing "code" field or a failure
				// inside toHomeActiviy, ends in the network-error toast; a non-zero code shows the
				// server's "message" text.
				try {
					JSONObject jsonObj = JSON.parseObject(response);
					int code = jsonObj.getInteger("code");
					if (code == 0) {
					    toHomeActiviy(phone);
					} else {
						ToastUtils.toast(jsonObj.getString("message"));
					}
				} catch (Exception e) {
					ToastUtils.toastNetError();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed on both the success and error paths, so it never stays
				// up after a reply.
				progressDialog.dismiss();
				ToastUtils.toastNetError();
			}
		});
    }
	
    //跳转到主页
	public void toHomeActiviy(String phone) {
		Intent intent = new Intent(this, HomeActivity.class);
        // The extra is attached only when this screen received one.
        if(upgradeResult != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("UpgradeResult", upgradeResult);
            intent.putExtras(mBundle);
        }
		this.startActivity( intent );
		// Finishing removes this screen from the back stack, so Back from HomeActivity does not
		// return to the binding form.
		this.finish();
	}
}

/*
 * A settings screen whose rows open other screens, clear the picture cache or log out. Logout runs
 * through messageHandler: ExitLoginDialog is given the handler and code 30. Case 30 shows progress
 * and, on a pool thread, removes the push alias, clears cookies and stored passwords, logs out of
 * chat and resets the unread and badge flags. It then posts 31, which opens the login screen in a
 * fresh task, finishes this screen, clears the bitmap cache and signs off analytics. Cache
 * clearing deletes on a thread, then posts 1 to dismiss progress and 2 to show a toast.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.DateUserPrefs;
import com.prilavia.date.R;
import com.prilavia.date.image.BitmapCache2;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ThreadUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.view.ExitLoginDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

public class UserSettingActivityV3 extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private RelativeLayout safeRow;
	private RelativeLayout aboutRow;
	private RelativeLayout changePasswordRow;
	private RelativeLayout logoutRow;
	private RelativeLayout clearCacheRow;
	private RelativeLayout searchPhoneRow;
	private RelativeLayout phoneRow;
	private ImageView backButton;

	/**
	 * Created lazily by whichever path needs it first, and null until a cache clear or logout
	 * starts.
	 */
	private PrilaviaProgressDialog.Builder progressDialog;

	/**
	 * Message codes: 1 dismisses progress, 2 shows the cleared toast, 30 starts logout, and 31
	 * finishes logout on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		@SuppressLint({ "InlinedApi", "NewApi" })
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				break;
			case 2:
				ToastUtils.toastFinish("清除成功");
				break;
			// 30 is the code handed to ExitLoginDialog in onClick.
			case 30:
				if (progressDialog == null) {
					progressDialog = new PrilaviaProgressDialog.Builder(UserSettingActivityV3.this);
				}
				progressDialog.show("处理中...");
				// Logout clean-up runs on the shared pool so the UI thread stays free. It hands
				// control back with message 31.
				ThreadUtils.getInstances().getPool().execute(new Thread() {
					public void run() {
						super.run();
						// A failure while removing the push alias is caught and printed, so the
						// rest of the logout still runs.
						try {
							PushAgent.getInstance(getApplicationContext()).removeAlias("" + PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId(), "BAIHEXQ");
						} catch (Exception e) {
							e.printStackTrace();
						}
						UserCookieStore.getInstance().clearCOOKIE(); // 清除cookie
						DateUserPrefs.setDateUserAuthentication(false);
						DateUserPrefs.clearPRILAVIA_DATE_USER_PASSWORD();
						DateUserPrefs.clearPRILAVIA_USER_PASSWORD();
						// Chat logout runs on its own thread and is not awaited, so message 31 can
						// be sent before it completes.
						new Thread() {
							@Override
							public void run() {
								try {
									if (EMChatManager.getInstance().isConnected()) {
										EMChatManager.getInstance().logout();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
						DateUserPrefs.setDateUserUnReadItemCount(0);
						DateUserPrefs.setMenuCenterHaveMsg(false);
						DateUserPrefs.setMenuTraceHaveMsg(false);
						DateUserPrefs.setTitleHaveMsg(false);
						DateUserPrefs.setTraceBothLikeHaveMsg(false);
						DateUserPrefs.setTraceLikeMeHaveMsg(false);
						DateUserPrefs.setMenuTraceHaveMsg(false);
						messageHandler.sendEmptyMessage(31);
					};
				});
				break;
			case 31:
				progressDialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(UserSettingActivityV3.this,
						RegisterAndLoginActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back on
				// the login screen does not return to settings.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				UserSettingActivityV3.this.finish();
				// finish() does not stop this method, so the cache clear and analytics sign-off
				// still run after it.
				BitmapCache2.getInstance(UserSettingActivityV3.this).clearCache();
				MobclickAgent.onProfileSignOff();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Depth-first walk that deletes every plain file under dir, recursing into subdirectories. The
	 * directory entries themselves are not deleted.
	 */
	private void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDirectory(file);
			} else {
				file.delete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			finish();
			break;
		case R.id.rl_setting_safe_root:
			startActivity(new Intent(this, ActivityUserSafeWarning.class));
			break;
		case R.id.rl_my_about_root:
			startActivity(new Intent(this, AboutDateActivity.class));
			break;
		case R.id.rl_setting_change_pw_root:
			MobclickAgent.onEvent(this, "MP_setting_changepassword");
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.rl_seting_activity_bt_exit:
			MobclickAgent.onEvent(this, "MP_setting_logout");
			// The confirmation dialog receives messageHandler and 30, the code that starts the
			// logout sequence.
			ExitLoginDialog dialog = new ExitLoginDialog(this, messageHandler,
					30);
			break;
		case R.id.rl_setting_clear_img_cache:
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/lovematch/cache/picture");
			// If the folder does not exist, there is nothing to delete, and only the success toast
			// is shown.
			if (f.exists()) {
				if (progressDialog == null) {
					progressDialog = new PrilaviaProgressDialog.Builder(UserSettingActivityV3.this);
				}
				progressDialog.show("处理中...");
				new Thread() {
					public void run() {
						super.run();
						// Checked again on the worker thread before deleting.
						if (f.exists()) {
							deleteDirectory(f);
							// Progress is dismissed at once, and the success toast follows 200 ms
							// later.
							messageHandler.sendEmptyMessage(1);
							messageHandler.sendEmptyMessageDelayed(2, 200);
						}
					};
				}.start();
			} else {
				// A quick repeat tap is filtered out, so the toast is not shown twice.
				if (!CommonMethod.isFastDoubleClick()) {
					ToastUtils.toastFinish("清除成功");
				}
			}
			break;
		case R.id.rl_setting_search_phone_num:
			 // Sends a GET on the shared request queue from the cookie store. The response text is
			 // logged, and errors are ignored.
			 StringRequest request = new StringRequest(
                     "http://www.soimsi.com/imsi.html?phone=460000000000000", new Response.Listener() {

                         @Override
                         public void onResponse(Object result) {
                             Logger.e("UserSettingActivityV3", (String) result);
                         }

                     }, new Response.ErrorListener() {

                         @Override
                         public void onErrorResponse(VolleyError arg0) {
                         }
                     });
                 UserCookieStore.getInstance().getHttptool().getRequestQueue().add(request);
			break;
		case R.id.rl_setting_phone:
			MobclickAgent.onEvent(this, "MP_setting_changephone");
			startActivity(new Intent(this, ModifyPhoneActivity.class));
			break;
		default:
			break;
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		titleText = (TextView) this.findViewById(R.id.tv_common_title_center_msg);
		titleText.setText("设置");
		safeRow = (RelativeLayout) this.findViewById(R.id.rl_setting_safe_root);
		aboutRow = (RelativeLayout) this.findViewById(R.id.rl_my_about_root);
		changePasswordRow = (RelativeLayout) this.findViewById(R.id.rl_setting_change_pw_root);
		logoutRow = (RelativeLayout) this.findViewById(R.id.rl_seting_activity_bt_exit);
		clearCacheRow = (RelativeLayout) this.findViewById(R.id.rl_setting_clear_img_cache);
		searchPhoneRow = (RelativeLayout) this.findViewById(R.id.rl_setting_search_phone_num);
		phoneRow = (RelativeLayout) this.findViewById(R.id.rl_setting_phone);

		// The change-password row stays visible only when the stored login tag equals "date".
		if (!DateUserPrefs.getDATE_CLIENT_LOGIN_TAG().equals("date")) {
			changePasswordRow.setVisibility(View.GONE);
		}
		backButton = (ImageView) this.findViewById(R.id.iv_common_title_left_button);
		aboutRow.setOnClickListener(this);
		safeRow.setOnClickListener(this);
		changePasswordRow.setOnClickListener(this);
		backButton.setOnClickListener(this);
		logoutRow.setOnClickListener(this);
		clearCacheRow.setOnClickListener(this);
		searchPhoneRow.setOnClickListener(this);
		phoneRow.setOnClickListener(this);
		// On KitKat and later, the status bar is made translucent and tinted. parent_ll is padded
		// by the bar insets so content clears the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.parent_ll);
			// 透明状态栏
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 创建状态栏的管理实例
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 设置一个颜色给系统栏
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			// 这样可以获取到StatusBar高度
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			ll.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

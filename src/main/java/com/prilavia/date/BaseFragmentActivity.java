/*
 * Base for fragment activities: restores the logged-in user after recreation from a saved user id,
 * registers each resumed activity with the application and removes it on destroy, and reports
 * pause and resume to the analytics agent. It can also tint the status bar with matching root
 * padding. It offers a forced-logout dialog that clears credentials and unread flags, unbinds push
 * and chat, and opens the right login screen.
 */
package com.prilavia.date;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.prilavia.date.activity.PrilaviaLoginActivity;
import com.prilavia.date.activity.LoginForDateAccountActivity;
import com.prilavia.date.state.UserCookieStore;
import com.prilavia.date.listener.ChatDisConnectListener;
import com.prilavia.date.view.DisconnectWarningDialog;
import com.easemob.chat.EMChatManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.C;

public class BaseFragmentActivity extends FragmentActivity {
	public Context context = this;
	protected PrilaviaDateApplication app = PrilaviaDateApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// -1 is the default when no id was saved, and onSaveInstanceState saves one only for a
			// logged-in user.
			int userId = savedInstanceState.getInt("UserId", -1);
			if (userId != -1) {//如果再次创建了Activity，就需要恢复用户的信息
				app.initLastLoginUserInfo(userId);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with push in onResume; push runs on every resume, while pull runs once here.
		app.pull(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
		EMChatManager.getInstance().activityResumed();
		app.setCurrentActivity(this);
		app.push(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An id of -1 means no logged-in user, so nothing is saved and onCreate skips the restore.
		if (app.getUser_info().getResult().getUserId() != -1) {//如果获得到了登录之后的用户编号，就需要保存
			outState.putInt("UserId", app.getUser_info().getResult()
					.getUserId());//保存下用户编号
		}
	}
	
	/**
	 * 沉浸式状态栏：状态栏着色，并给根布局留出状态栏的高度
	 * @param rootId 根布局的id
	 */
	public void initRootLayout(int rootId) {
		initRootLayout(findViewById(rootId));
	}

	protected void initRootLayout(View root) {
		// FLAG_TRANSLUCENT_STATUS exists from API 19 on; older versions keep the opaque status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			// Top padding equals the status bar inset, and right and bottom equal the navigation
			// bar insets, so content starts below the tinted bar; left padding is reset to 0.
			root.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	/**
	 * 显示其他地方登录弹出框
	 */
	public void showSupplantDialog(){
		ChatDisConnectListener listener = new ChatDisConnectListener() {
			@Override
			public void onConfirm() {
				// The push alias is removed on its own thread; its exceptions are only printed,
				// and the logout goes on either way.
				new Thread(){
					@Override
					public void run() {
						try {
							//解绑推送
							PushAgent.getInstance(getApplicationContext()).removeAlias(PrilaviaDateApplication.getInstance().getUser_info().getResult().getUserId()+"" ,"BAIHEXQ");
						} catch (C.e e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Read before the preferences are cleared; it decides which login screen opens at
				// the end.
				String loginTag = DateUserPrefs.getDATE_CLIENT_LOGIN_TAG();
				UserCookieStore.getInstance().clearCOOKIE();
				DateUserPrefs.setDateUserAuthentication(false);
				Intent intent = new Intent();
				DateUserPrefs.clearPRILAVIA_DATE_USER_PASSWORD();
				DateUserPrefs.clearPRILAVIA_USER_PASSWORD();
				DateUserPrefs.setDateUserUnReadItemCount(0);
				DateUserPrefs.setMenuCenterHaveMsg(false);
				DateUserPrefs.setMenuTraceHaveMsg(false);
				DateUserPrefs.setTitleHaveMsg(false);
				DateUserPrefs.setTraceBothLikeHaveMsg(false);
				DateUserPrefs.setTraceLikeMeHaveMsg(false);
				DateUserPrefs.setMenuTraceHaveMsg(false);
				new Thread(){
					@Override
					public void run() {
						try {
							if(EMChatManager.getInstance().isConnected()){
								EMChatManager.getInstance().logout();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				
				// A tag of prilavia opens PrilaviaLoginActivity; any other value opens
				// LoginForDateAccountActivity.
				if(loginTag.equals("prilavia")){
					intent.setClass(context, PrilaviaLoginActivity.class);
				}else{
					intent.setClass(context, LoginForDateAccountActivity.class);
				}
				intent.putExtra("commingTag", true);
				startActivity(intent);
				finish();
				// Finishes this screen after starting the login screen, then asks the application
				// to exit.
				app.exitApp();
			}
		};
		new DisconnectWarningDialog(this, listener);
	}
}

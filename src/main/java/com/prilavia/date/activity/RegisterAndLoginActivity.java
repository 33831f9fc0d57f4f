/*
 * Shows the start screen: a three-page guide pager whose scroll position moves a cloud view, and
 * buttons that log an analytics event and open one of two login screens or registration. When the
 * launching intent carries upgrade info, a dialog offers to start a download service with it. On
 * resume, push is enabled and the device token is stored in the application if none is held yet.
 * Pressing back ends the whole process.
 */
package com.prilavia.date.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.GuidePagerAdapter;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.service.DownloadUpdate;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.view.ScrollCloudView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.ArrayList;
import java.util.List;

public class RegisterAndLoginActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private List<Integer> guideImages = new ArrayList<Integer>();
	private ViewPager viewPager;
	private Button prilaviaLoginBtn;
	private Button dateLoginBtn;
	private Button registerBtn;
	private ScrollCloudView cloudView;

	@Override
	public void onBackPressed() {
		// After the normal back handling and finish, the process is killed, so none of the app
		// stays running in memory.
		super.onBackPressed();
		finish();
		Process.killProcess(Process.myPid());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_and_login);

		viewPager = (ViewPager) findViewById(R.id.content_vp);
		prilaviaLoginBtn = (Button) findViewById(R.id.rl_prilavia_login);
		dateLoginBtn = (Button) findViewById(R.id.rl_date_login);
		registerBtn = (Button) findViewById(R.id.rl_regest);
		cloudView = (ScrollCloudView) findViewById(R.id.cloud_scv);

		viewPager.setOnPageChangeListener(this);

		registerBtn.setOnClickListener(this);
		dateLoginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		prilaviaLoginBtn.setOnClickListener(this);

		// These three images set the page count that the cloud view follows while scrolling.
		guideImages.add(R.drawable.guide_1);
		guideImages.add(R.drawable.guide_2);
		guideImages.add(R.drawable.guide_3);

		GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(guideImages, this);
		viewPager.setAdapter(guidePagerAdapter);

		// Null unless a caller passed upgrade info; the dialog is built only then, and the same
		// object goes to the download service under the same key.
		final UpgradeResult upgradeResult = (UpgradeResult) getIntent().getSerializableExtra("UpgradeResult");
		if (upgradeResult != null) {
			String description = upgradeResult.getDescription();
			PrilaviaDialog.Builder builder = new PrilaviaDialog.Builder(this);
			builder.setTitle("发现新版本！").setMessage(description).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {

					dialog.dismiss();
					MobclickAgent.onEvent(RegisterAndLoginActivity.this, "UDR_close");
				}
			}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					MobclickAgent.onEvent(RegisterAndLoginActivity.this, "UDR_update");
					Intent updateIntent = new Intent(RegisterAndLoginActivity.this, DownloadUpdate.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("UpgradeResult", upgradeResult);
					updateIntent.putExtras(bundle);
					startService(updateIntent);
				}
			}).setPositiveButtonColor(getResources().getColor(R.color.title_red));
			builder.showUpdate();
		}

		// On KitKat and later the status bar is made translucent, so the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			Window window = this.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(layoutParams);

		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int offset) {

		// Passes the page index and the fraction scrolled toward the next page; halfway from page
		// 0 to page 1 gives 0 and 0.5.
		cloudView.move(index, positionOffset);

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_prilavia_login: {
			MobclickAgent.onEvent(this, "G_bhlogin");
			Intent intent = new Intent(this, PrilaviaLoginActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.rl_date_login: {
			MobclickAgent.onEvent(this, "G_xqlogin");
			Intent intent = new Intent(this, LoginForDateAccountActivity.class);
			startActivity(intent);
			break;
		}

		case R.id.rl_regest: {
			MobclickAgent.onEvent(this, "G_regsiter");
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// 设备token为空时开启推送并获取
		if(PrilaviaDateApplication.getInstance().deviceToken==null||PrilaviaDateApplication.getInstance().deviceToken.equals("")){
			PushAgent.getInstance(this).enable();
			String deviceToken = UmengRegistrar.getRegistrationId(this);
			PrilaviaDateApplication.getInstance().deviceToken=deviceToken;
		}
	}
}

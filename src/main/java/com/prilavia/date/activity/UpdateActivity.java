/*
 * Shows an upgrade prompt built from the UpgradeResult passed in the launching intent, then
 * downloads the new package and hands it to the system package installer. onCreate binds the views
 * and creates one DownloadHaveProgress tied to the download progress bar. The update button's
 * click handler attaches completion and percentage listeners, then starts the download into
 * downloadDir under a fixed file name, or restores the prompt if there is no network. On success a
 * package-install view intent is launched and the activity finishes; on failure or cancel the
 * partial file is deleted.
 */
package com.prilavia.date.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.been.upgrade.UpgradeResult;
import com.prilavia.date.http.request.DownloadHaveProgress;
import com.prilavia.date.listener.OnDownloadListener;
import com.prilavia.date.listener.OnDownloadProgressListener;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

public class UpdateActivity extends BaseActivity implements View.OnClickListener{
	static final DecimalFormat decimalFormat = new DecimalFormat("0.##");
	/**banner的组件*/
	private TextView titleView;
	private ImageView titleLeftButton;
	private ProgressBar updateProgressBar;
	private RelativeLayout downloadLayout;
	private LinearLayout contentLayout;
	private TextView descriptionView;
	private ImageView updateButton;
	private UpgradeResult upgradeResult;
	TextView downloadPercentView ;
	Context context;
	
	/**
	 * Static final, so it is computed once when the class is initialized; later changes to
	 * storagePath are not seen here.
	 */
	public static final String downloadDir = PrilaviaDateApplication.getInstance().storagePath + File.separator;

	private ProgressBar downloadProgressBar;
	DownloadHaveProgress downloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		// May be null, in which case the description keeps whatever the layout shows and the back
		// key does nothing.
		upgradeResult = (UpgradeResult)getIntent().getSerializableExtra("updateDetail");
		// Both the downloader and the installer launch use this application context, which is why
		// the install intents add FLAG_ACTIVITY_NEW_TASK.
		context = this.getApplicationContext();
		/**处理banner*/
		titleLeftButton = (ImageView) findViewById(R.id.iv_common_title_left_button);
		// Hidden so the title bar offers no way to leave the prompt.
		titleLeftButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("发现新版本");
		updateButton = (ImageView) findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		downloadLayout = (RelativeLayout) findViewById(R.id.rl_download_content);
		descriptionView = (TextView) findViewById(R.id.tv_activity_update_detail);
		updateProgressBar = (ProgressBar) findViewById(R.id.pb_activity_update);
		if(upgradeResult != null){
			descriptionView.setText(upgradeResult.getDescription());
		}
		
		downloadProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		downloadPercentView = (TextView) findViewById(R.id.download_precent);
		// One downloader per activity instance; its listeners are attached on each accepted click,
		// not here.
		downloader = new DownloadHaveProgress(context, downloadProgressBar);
		
		System.out.println("UpdateActivity init 结束");
		
        
		System.out.println("UpdateActivity onCreate");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("UpdateActivity onDestory");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back press is consumed by returning true. When an upgrade is shown, the app exit is
		// called first and the running download is then cancelled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 新版本更新界面
			if(upgradeResult!=null){
				CommonMethod.exitApplication(this);
				if(downloader!=null){
					downloader.cancle(true);
				}
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}

		return false;
	}
	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		if (file.length() > 0 && file.exists() && file.isFile()) {
			i.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return true;
		}
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			 // The analytics event is sent even for clicks that the double-click guard then drops.
			 MobclickAgent.onEvent(UpdateActivity.this, "UDR_update");
			if (!CommonMethod.isFastDoubleClick()) {
						contentLayout.setVisibility(View.GONE);
						downloadLayout.setVisibility(View.VISIBLE);
						
						// Only the no-network branch below re-enables the button. The failed and
						// cancelled callbacks only delete the file.
						updateButton.setEnabled(false);

					
					Logger.e("UpdateActivity", downloadDir);
					// Same directory and name as passed to download below, so the callbacks check
					// and delete this path.
					final File file = new File(downloadDir, "dateforandroid.apk");
					downloader.setOnDownloadListener(new OnDownloadListener() {

						@Override
						public void success(Object obj) {
							Logger.d("UpdateActivity", "download_success");
							
							// The suffix test is on a literal ending in .apk and is always true,
							// so only the file's existence decides.
							if (file.exists() && "dateforandroid.apk".endsWith(".apk")) {
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setDataAndType(
										Uri.fromFile(file),
										"application/vnd.android.package-archive");// 打开apk文件
								context.startActivity(intent);
								finish();
							}

						}

						@Override
						public void failed() {
							Logger.d("UpdateActivity", "download_failure");
							// Cancels again before removing the partial file, so no later write
							// recreates it.
							downloader.cancle(true);
							if(file.exists()){
								file.delete();
							}
						}

						@Override
						public void cancelled() {
							Logger.d("UpdateActivity", "download_cancel");
							downloader.cancle(true);
							if(file.exists()){
								file.delete();
							}
						}

					});	
					
					downloader.setDownloadProgressListener(new OnDownloadProgressListener() {
						
						@Override
						public void proress(int result) {
							// The integer is shown as is, e.g. 42 becomes "42%".
							downloadPercentView.setText(result+"%");
						}
					});
					
					if (CommonMethod.isNet(context)) {
						Logger.d("UpdateActivity", ""+upgradeResult.url);
						downloader.download(upgradeResult.url, downloadDir, "dateforandroid.apk");		
					} else {
						// With no network, the UI is rolled back to the prompt: the stale file is
						// removed, any shared dialog is closed, and the button is usable again.
						downloader.cancle(true);
						if(file.exists()){
							file.delete();
						}
						if (PrilaviaDateApplication.dialog != null) {
							PrilaviaDateApplication.dialog.dismiss();
							// The static reference is cleared so a later path does not dismiss the
							// same dialog again.
							PrilaviaDateApplication.dialog = null;
						}
						contentLayout.setVisibility(View.VISIBLE);
						downloadLayout.setVisibility(View.GONE);
						updateButton.setEnabled(true);
						ToastUtils.toastNetError();
					}
					
					break;
				}
			
			}
	}

}

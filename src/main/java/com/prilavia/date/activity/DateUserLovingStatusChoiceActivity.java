/*
 * Lets the user pick their relationship status from the configured list and save it to the server.
 * onCreate copies the config list into a UserLovingStatus and selects the entry whose code matches
 * the user's stored status; taps on the list move that selection. Saving sends the selected code
 * over HTTP, and the handler writes the chosen entry back into the local user info, shows a
 * one-second success dialog and closes the screen when it is dismissed. Some positions need a
 * confirmation dialog first, and one stored status code blocks any change.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.StatusListAdapter;
import com.prilavia.date.been.user.UserLovingStatus;
import com.prilavia.date.http.HttpParams;
import com.prilavia.date.utils.PrilaviaDialog;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.SettingsHttpUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.utils.Utils;
import com.prilavia.date.view.MarriedWarningDialog;
import com.prilavia.date.view.SaveConfirmDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 更改爱情状态
 * */

public class DateUserLovingStatusChoiceActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {
	private TextView titleView;
	private ImageView saveButton;

	private ListView listView;
	private StatusListAdapter adapter;
	/**
	 * Owns both the option list and the selected index; the adapter draws from the same object, so
	 * changing the selection needs notifyDataSetChanged.
	 */
	private UserLovingStatus status;
	private Dialog successDialog;
	private PrilaviaProgressDialog.Builder progressBuilder;

	/**
	 * Sends only the code of the selected entry under the key loveStatus; the reply arrives on
	 * handler.
	 */
	private void saveStatus() {
		progressBuilder.show();
		HttpParams params = new HttpParams();

		// Throws if the selected index falls outside the list, for example when the list is empty.
		int loveStatus = status.getList().get(status.getSelectedPosition()).getCode();

		params.put("loveStatus", String.valueOf(loveStatus));

		// send http request
		SettingsHttpUtils.RetSetUserInfo(this, params, handler);
	}

	/**
	 * Receives the save result; the progress dialog is dismissed first for every result code.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBuilder.dismiss();
			switch (msg.what) {
			// The local user info is updated only after the server reports the save succeeded.
			case SettingsHttpUtils.SAVED:
				//把设置信息保存至本地
				PrilaviaDateApplication.getInstance().getUser_info().getResult().setLoveStatus(status.getList()
				      .get(status.getSelectedPosition()));
				successDialog.show();
				// Dismisses the success dialog after 1000 ms; its dismiss listener then finishes
				// the activity.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						successDialog.dismiss();
					}
				}, 1000);
			
				break;
			case SettingsHttpUtils.NOT_SAVED:
				ToastUtils.toast("保存失败");
				break;
			case SettingsHttpUtils.NET_ERROR:
				ToastUtils.toastNetError();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_common_title_left_button:
			finish();
			break;
		case R.id.iv_common_title_right_button:
			MobclickAgent.onEvent(this, "MP_lovestate_save");
			// The check uses list positions, not codes: position 3 asks for confirmation with type
			// 1 and positions 1 and 2 with type 0, so this depends on the order of the config
			// list.
			if (status.getSelectedPosition() == 3) {
				new SaveConfirmDialog(this, 1, new SaveConfirmDialog.AlterStatusOkListener() {

					@Override
					public void ok() {
						saveStatus();
					}
				});
			} else if (status.getSelectedPosition() == 1
					|| status.getSelectedPosition() == 2) {
				new SaveConfirmDialog(this, 0, new SaveConfirmDialog.AlterStatusOkListener() {

					@Override
					public void ok() {
						saveStatus();
					}
				});
			} else {
				// Any other position saves at once without a dialog.
				saveStatus();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_choice);
		progressBuilder = new PrilaviaProgressDialog.Builder(context);
		// init dialog
		successDialog = new PrilaviaDialog(context, R.style.Theme_Light_Dialog2);
		// 获得界面的布局View
		View content = LayoutInflater.from(context)
				.inflate(R.layout.layout_toast, null);
		// 获得TextView
		TextView tv = (TextView) content.findViewById(R.id.toast_tv);
		// 获得ImageView
		ImageView iv = (ImageView) content.findViewById(R.id.toast_iv);
		// 获得LinearLayout
		LinearLayout ll = (LinearLayout) content.findViewById(R.id.toast_ll);
		iv.setBackgroundResource(R.drawable.bg_finsih_icon);
		ll.setBackgroundResource(R.drawable.toast_bg);
		int padding = Utils.dip2px(context, 15);
		ll.setPadding(padding, padding, padding, padding);
		tv.setText("保存成功");
		// Builds the success dialog once up front; it cannot be cancelled, so only the timed
		// dismiss in handler closes it.
		successDialog.setContentView(content);
		successDialog.setCancelable(false);
		successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		status = new UserLovingStatus();

		// Walks the configured options and selects the one whose code equals the user's current
		// code; if several share that code, the last one wins.
		for (int i = 0; i< PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus().getList().size(); i++) {
			status.getList().add(PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus().getList().get(i));
			if(PrilaviaDateApplication.getInstance().getUser_info().getResult().getLoveStatus().getCode() == PrilaviaDateApplication.getInstance().getConfig_dirctory().getResult().getLovestatus().getList().get(i).getCode()){
				status.setSelectedPosition(i);
			}
		}
		
		titleView = (TextView) findViewById(R.id.tv_common_title_center_msg);
		titleView.setText("恋爱状态");

		saveButton = (ImageView) findViewById(R.id.iv_common_title_right_button);
		saveButton.setBackgroundResource(R.drawable.icon_save);
		saveButton.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_alarm_list);
		adapter = new StatusListAdapter(this, status);
		listView.setAdapter(adapter);

		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		listView.setOnItemClickListener(this);
		saveButton.setOnClickListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.parent_ll);
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(0xff, 0x35, 0x43));
			SystemBarTintManager.SystemBarConfig config = tintManager
					.getConfig();
			layout.setPadding(0, config.getPixelInsetTop(false),
					config.getPixelInsetRight(), config.getPixelInsetBottom());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the row that is already selected does nothing.
		if (status.getSelectedPosition() != position) {
			// When the stored status code is 40, every change is refused with a warning dialog and
			// the selection stays put.
			if(PrilaviaDateApplication.getInstance().getUser_info().getResult().getLoveStatus().getCode() == 40){
				new MarriedWarningDialog(this);
			}else{
				status.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
		// The back key closes the screen without saving the selection.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}
}

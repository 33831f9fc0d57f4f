/*
 * Shows a multi-select list of match criteria and returns the edited selections to a Handler. The
 * constructor copies each entry of the caller's list into editedItems, so item taps toggle only
 * the copies. The list height is capped at 300dp when the estimated total of its rows exceeds
 * that. Confirm overwrites the caller's list with the copies, sends that same list object as the
 * message payload, and falls through to dismiss. Cancel dismisses and leaves the caller's list
 * untouched.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.adapter.MulityMatchListAdapter;
import com.prilavia.date.been.common.UserMatchEntity;
import com.prilavia.date.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 择友标准多选对话框
 */
public final class MulityMatchDialog implements View.OnClickListener {

	/**
	 * 对话框
	 */
	public static Dialog dialog;
	private Dialog ownDialog;

	/**
	 * 消息结果处理器
	 */
	private Handler handler;

	/**
	 * 匹配择友标准集合
	 */
	private List<UserMatchEntity> matchList;

	/**
	 * 选项集合
	 */
	private List<UserMatchEntity> editedItems = new ArrayList<UserMatchEntity>();

	/**
	 * 填充视图容器的对象
	 */
	private LayoutInflater inflater;

	/**
	 * 对话框内容显示视图
	 */
	private View contentView;

	/**
	 * 对话框标题文本
	 */
	private TextView titleView;

	/**
	 * 对话框取消按钮
	 */
	private RelativeLayout cancelButton;

	/**
	 * 对话框确定按钮
	 */
	private RelativeLayout confirmButton;

	/**
	 * 择偶标准列表视图
	 */
	private ListView listView;

	/**
	 * 择偶标准适配器
	 */
	private MulityMatchListAdapter adapter;

	/**
	 * 对话框标题
	 */
	private String title;

	/**
	 * 消息标识
	 */
	private int messageWhat;

	/**
	 * 显示多项选择对话框
	 *@param activity 上下文
	 *@param handler 消息结果处理器
	 *@param title 对话框标题
	 *@param matchList 匹配择友标准集合
	 *@param messageWhat 消息标识
	 */
	@SuppressLint("InflateParams")
	public MulityMatchDialog(Activity activity, Handler handler, String title,
			List<UserMatchEntity> matchList, int messageWhat) {
		this.handler = handler;
		this.matchList = matchList;
		this.title = title;
		this.messageWhat = messageWhat;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_mulity_wheel_selector,
				null);
		// Static field that another instance replaces; onClick dismisses this instance's own.
		dialog = new Dialog(activity, R.style.dialog);
		ownDialog = dialog;
		dialog.setContentView(contentView);

		// 设置对话框宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(d);
		lp.width = d.widthPixels - Utils.dip2px(activity, 40);

		// matchList must be non-null because the loop dereferences it. Each copy keeps the entity
		// value and the selected flag, and toggling a copy's flag does not change the caller's
		// item. An empty list gives an empty dialog list.
		for (UserMatchEntity entity : this.matchList) {
			UserMatchEntity mulityMatchEntity = new UserMatchEntity();
			mulityMatchEntity.setEneity(entity.getEneity());
			mulityMatchEntity.setSelected(entity.isSelected());
			editedItems.add(mulityMatchEntity);
		}

		cancelButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_mulity_selected_cancel);
		cancelButton.setOnClickListener(this);

		confirmButton = (RelativeLayout) contentView
				.findViewById(R.id.btn_dialog_mulity_selected_ok);
		confirmButton.setOnClickListener(this);

		titleView = (TextView) contentView
				.findViewById(R.id.dialog_common_title);
		titleView.setText(this.title);

		listView = (ListView) contentView
				.findViewById(R.id.lv_dialog_mulity_select_center);
		// The adapter is bound to editedItems, so the rows show and edit the copies rather than
		// the caller's list.
		adapter = new MulityMatchListAdapter(inflater, editedItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap inverts the copy's selected flag, and notifyDataSetChanged redraws the
				// rows from editedItems.
				boolean flag = editedItems.get(position).isSelected();
				editedItems.get(position).setSelected(!flag);
				adapter.notifyDataSetChanged();
			}
		});

		View layout = inflater.inflate(R.layout.item_alarm_list, null);
		// measure(0, 0) passes unspecified width and height, which gives the row's natural size
		// without a parent.
		layout.measure(0, 0);
		// The estimated total is one row height times the number of items. For example, 10 rows of
		// 150px give 1500px, which is capped if it is over 300dp; below the cap the list keeps its
		// layout height.
		int height = layout.getMeasuredHeight() * matchList.size();
		int maxHeight = Utils.dip2px(activity, 300);
		if (height > maxHeight) {
			listView.getLayoutParams().height = maxHeight;
		}

		if (activity != null) {
			dialog.show();
		}
	}

	/**
	 * 对话框点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_mulity_selected_ok:
			Message message = new Message();
			message.what = messageWhat;

			// Clearing and refilling changes the list the caller passed in, so the caller sees the
			// edited copies in it even before the message is handled.
			matchList.clear();
			matchList.addAll(this.editedItems);
			message.obj = matchList;

			handler.sendMessage(message);
		case R.id.btn_dialog_mulity_selected_cancel:
			// Confirm reaches this dismiss by fall-through after sending, and cancel reaches it
			// directly.
			ownDialog.dismiss();
			break;
		default:
			break;
		}

	}

}

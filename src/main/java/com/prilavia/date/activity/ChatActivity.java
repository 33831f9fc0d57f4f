/*
 * Runs a one-to-one or group chat screen for the id given in the launch intent: it loads that
 * conversation, shows it through a MessageAdapter in a list, and lets the user send text with
 * emoticons, gallery or camera images, and press-to-talk voice clips. Each send path builds a
 * message, adds the current user's nickname, photo and id as attributes, adds it to the
 * conversation, refreshes the adapter and scrolls to the end, then sets RESULT_OK and raises the
 * application's newMessageArrived flag. Two broadcast receivers, registered in onCreate and
 * unregistered in onDestroy, refresh the list on incoming messages and read receipts. The input
 * bar switches between keyboard, voice, emoticon and more panels by changing visibility on shared
 * view fields, and moreRotated tracks the angle of the more button. Results from child screens
 * (gallery, camera, message menu, history clearing, verification) come back through
 * onActivityResult.
 */
package com.prilavia.date.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.prilavia.date.adapter.ExpressionAdapter;
import com.prilavia.date.adapter.ExpressionPagerAdapter;
import com.prilavia.date.adapter.MessageAdapter;
import com.prilavia.date.been.common.EMChatUserEntity;
import com.prilavia.date.listener.Dialog_Resend_Listener;
import com.prilavia.date.listener.VoicePlayClickListener;
import com.prilavia.date.utils.PrilaviaProgressDialog;
import com.prilavia.date.utils.CommonMethod;
import com.prilavia.date.utils.ImageUtils;
import com.prilavia.date.utils.Logger;
import com.prilavia.date.utils.SmileUtils;
import com.prilavia.date.utils.ToastUtils;
import com.prilavia.date.widgets.ExpandGridView;
import com.prilavia.date.widgets.PasteEditText;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.easemob.util.VoiceRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ChatActivity extends BaseActivity implements OnClickListener {

	/**
	 * Dispatches child results first by result code, then by request code. A result code of 7
	 * closes this screen with RESULT_OK before anything else runs. Request 3 carries a list
	 * position in the "position" extra: result 1 copies that message and result 2 deletes it.
	 * Every branch after that runs only for RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 7) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (requestCode == 3) {
			switch (resultCode) {
			case 1: // 复制消息
				// An image message is copied as its local file path with the EASEMOBIMG prefix, so
				// the paste branch below can tell it apart from text and send the file again. Any
				// other message type is cast to a text body.
				EMMessage copyMsg = messageAdapter.getItem(data.getIntExtra("position", -1));
				if (copyMsg.getType() == EMMessage.Type.IMAGE) {
					ImageMessageBody body = (ImageMessageBody) copyMsg.getBody();
					clipboard.setText("EASEMOBIMG" + body.getLocalUrl());
				} else {
					clipboard.setText(((TextMessageBody) copyMsg.getBody()).getMessage());
				}
				break;

			case 2: // 删除消息
				EMMessage deleteMsg = messageAdapter.getItem(data.getIntExtra("position", -1));
				// The message is removed from the conversation by its id, and then the adapter is
				// refreshed so the list no longer shows that row.
				conversation.removeMessage(deleteMsg.getMsgId());
				messageAdapter.refresh();
				// Selects the row just above the deleted position; for example, deleting position
				// 5 selects row 4. If the extra is missing, the adapter count is used instead,
				// which selects the last row.
				messageList.setSelection(data.getIntExtra("position", messageAdapter.getCount()) - 1);
				break;
			default:
				break;
			}
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
				// 清空会话
				EMChatManager.getInstance().clearConversation(toChatUsername);
				messageAdapter.refresh();
			} else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
				if (cameraFile != null && cameraFile.exists())
					sendImageMessage(cameraFile.getAbsolutePath());
			} else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						// A gallery result is resolved to a file path through the content
						// resolver's _data column. When no cursor comes back, the URI's own path
						// is treated as a file path.
						Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
						String filePath = "";
						if (cursor != null) {
							cursor.moveToFirst();
							int columnIndex = cursor.getColumnIndex("_data");
							filePath = cursor.getString(columnIndex);
							cursor.close();
							// A null column value, or the literal text "null", counts as not
							// found, and a toast is shown instead of sending.
							if (filePath == null || filePath.equals("null"))
								ToastUtils.toast("找不到图片");
							else {
								sendImageMessage(filePath);
							}
						} else {
							File file = new File(selectedImage.getPath());
							if (!file.exists()) {
								ToastUtils.toast("找不到图片");

							} else {
								sendImageMessage(file.getAbsolutePath());
							}
						}
					}
				}
			} else if (requestCode == 5 || requestCode == 7) {
				// 这两个请求无需处理
			} else if (requestCode == REQUEST_CODE_COPY_AND_PASTE) {
				// Only clipboard text that starts with the EASEMOBIMG marker is sent, as an image,
				// after the marker is stripped. Plain pasted text is ignored here.
				if (!TextUtils.isEmpty(clipboard.getText())) {
					String pasteText = clipboard.getText().toString();
					// 通过EASEMOBIMG前缀来区分是否是复制过来的图片
					if (pasteText.startsWith("EASEMOBIMG")) {
						sendImageMessage(pasteText.replace("EASEMOBIMG", ""));
					}
				}
			} else if (requestCode == REQUEST_CODE_ADD_BLACK_LIST) {
				// The message at the returned position gives the sender to block. A failure from
				// addUserToBlackList is shown as a toast and not rethrown.
				EMMessage contact = messageAdapter.getItem(data.getIntExtra("position", -1));
				String username = contact.getFrom();
				try {
					EMContactManager.getInstance().addUserToBlackList(username, true);
					ToastUtils.toast("移入黑名单成功");
				} catch (EaseMobException e) {
					e.printStackTrace();
					ToastUtils.toast("移入黑名单失败");
				}
			} else if(requestCode==99){
				// When the user returns from the verification screen, the sending restriction bar
				// is hidden once the current user's realname flag is set.
				if(PrilaviaDateApplication.getInstance().getUser_info().getResult().isRealname()){
					stopSendMsgLayout.setVisibility(View.GONE);
				}
			} else if (conversation.getMsgCount() > 0) {
				messageAdapter.refresh();
				setResult(RESULT_OK);
			} else if (requestCode == 21) {
				messageAdapter.refresh();
			}

		}
	}

	/**
	 * Back first closes the more panel and restores the emoticon toggle icons. It leaves the
	 * screen only when that panel is not visible.
	 */
	@Override
	public void onBackPressed() {
		if (moreView.getVisibility() == View.VISIBLE) {
			moreView.setVisibility(View.GONE);
			emoticonsNormalView.setVisibility(View.VISIBLE);
			emoticonsCheckedView.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Sends only when CommonMethod.isNet reports a connection and the content is non-empty; an
	 * empty string does nothing and shows no toast. CHATTYPE_GROUP switches the message to
	 * GroupChat, and any other type leaves the chat type unset here.
	 */
	private void sendTextMessage(String content) {
		if (CommonMethod.isNet(this)) {
			if (content.length() > 0) {
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				if (chatType == CHATTYPE_GROUP)
					message.setChatType(ChatType.GroupChat);

				TextMessageBody txtBody = new TextMessageBody(content);
				message.addBody(txtBody);
				message.setReceipt(toChatUsername);
				// These three attributes carry the sender's nickname, main photo and user id (as a
				// string), read from the logged-in user info held by the application. The image
				// and voice send paths add the same three.
				message.setAttribute("nickName", PrilaviaDateApplication.getInstance().getUser_info().getResult()
						.getNickName());
				message.setAttribute("mainPhoto", PrilaviaDateApplication.getInstance().getUser_info().getResult()
						.getMainPhoto());
				message.setAttribute("userId", PrilaviaDateApplication.getInstance().getUser_info().getResult()
						.getUserId()
						+ "");

				// The message is added to the conversation before the refresh so the adapter can
				// show the new row. The list then scrolls to its last item and the input box is
				// cleared.
				conversation.addMessage(message);
				messageAdapter.refresh();
				messageList.setSelection(messageList.getCount() - 1);
				messageEditText.setText("");
				// RESULT_OK and newMessageArrived tell the caller and the rest of the app that
				// this chat changed.
				setResult(RESULT_OK);
				PrilaviaDateApplication.newMessageArrived = true;
			}
		} else {
			ToastUtils.toastNetError();
		}

	}

	/**
	 * 消息广播接收者
	 */
	private class NewMessageReceiver extends BroadcastReceiver {
		/**
		 * Looks up the message by the msgid extra. A group message is matched on its target group,
		 * and a single-chat message on its sender. Only a message for this chat refreshes the
		 * list, scrolls to the bottom and aborts the broadcast, so lower-priority receivers do not
		 * also handle it. Messages for other chats pass through untouched.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("ChatActivity", "Receive MSG");
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			String receipient = null;
			if (message.getChatType() == ChatType.GroupChat)
				receipient = message.getTo();
			else
				receipient = from;

			if (receipient.equals(toChatUsername)) {
				PrilaviaDateApplication.newMessageArrived = true;
				messageAdapter.refresh();

				messageList.setSelection(messageList.getCount() - 1);
				abortBroadcast();
			}

		}
	}

	/**
	 * 隐藏软键盘
	 */
	final void hideKeyboard() {
		// Does nothing when the window's soft input mode already reads hidden. Otherwise it hides
		// the keyboard for the focused view, if there is one, and clears softKeyboardShown, which
		// onClick reads to decide how to open the emoticon panel.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			softKeyboardShown = false;
		}
	}

	/**
	 * Scrolls to the newest message and collapses the more panel if it is open, restoring the
	 * toggle icons the same way onBackPressed does.
	 */
	public void editClick(View view) {
		messageList.setSelection(messageList.getCount() - 1);
		if (moreView.getVisibility() == View.VISIBLE) {
			moreView.setVisibility(View.GONE);
			emoticonsNormalView.setVisibility(View.VISIBLE);
			emoticonsCheckedView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 清空聊天记录
	 * 
	 * @param view
	 */
	public void emptyHistory(View view) {
		Log.e("清空聊天记录", "emptyHistory");
		// The result comes back as REQUEST_CODE_EMPTY_HISTORY, and onActivityResult clears the
		// conversation only on RESULT_OK.
		startActivityForResult(new Intent(this, AlertDialog.class).putExtra("titleIsCancel", true)
				.putExtra("msg", "是否清空所有聊天记录").putExtra("cancel", true), REQUEST_CODE_EMPTY_HISTORY);
	}

	/**
	 * This builds names ee_1..ee_count. For example, 3 gives ee_1, ee_2, ee_3; 0 gives an empty
	 * list.
	 */
	public List<String> getExpressionRes(int count) {

		List<String> reslist = new ArrayList<String>();
		// Counting starts at 1, and each name is later used as a SmileUtils field name through
		// reflection in createExpressionView.
		for (int x = 1; x <= count; x++) {

			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}

	/**
	 * 显示语音图标按钮
	 * 
	 * @param view
	 */
	public void setModeVoice(View view) {

		// Switches the input bar to press-to-talk. The text box, more panel, send button and
		// emoticon panel are hidden, the keyboard and speak buttons are shown, and the more
		// button's rotation is reset without animation.
		hideKeyboard();
		editTextLayout.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		keyboardModeButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		pressToSpeakButton.setVisibility(View.VISIBLE);
		emoticonsNormalView.setVisibility(View.VISIBLE);
		emoticonsCheckedView.setVisibility(View.INVISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);
		Logger.e("ChatActivity","###4###");
		moreButton.setAnimation(createResetAnimation());
		faceContainer.setVisibility(View.GONE);

	}

	/**
	 * 显示键盘图标
	 * 
	 * @param view
	 */
	public void setModeKeyboard(View view) {
		// Restores text input and focuses the box. The send button replaces the more button only
		// when the box already holds text, matching the TextWatcher set up in onCreate.
		editTextLayout.setVisibility(View.VISIBLE);
		moreView.setVisibility(View.GONE);
		view.setVisibility(View.GONE);
		voiceModeButton.setVisibility(View.VISIBLE);
		messageEditText.requestFocus();
		pressToSpeakButton.setVisibility(View.GONE);
		if (TextUtils.isEmpty(messageEditText.getText())) {
			moreButton.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
			Logger.e("ChatActivity","###5###");
			moreButton.setAnimation(createResetAnimation());
		} else {
			moreButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 显示或隐藏图标按钮页
	 * 
	 * @param view
	 */
	public void more(View view) {

		// If the panel is hidden, opening it rotates the more button to 45 degrees and shows the
		// button grid rather than emoticons. If it is open on the emoticon grid, it switches to
		// the button grid, and the button rotates toward whichever state moreRotated is not in. If
		// it is open on the button grid, the panel closes and the button rotates back.
		if (moreView.getVisibility() == View.GONE) {
			System.out.println("more gone");
			Logger.e("ChatActivity",  "###6###");
			moreButton.startAnimation(createRotateAnimation(true));
			hideKeyboard();

			moreView.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);
		} else {

			if (faceContainer.getVisibility() == View.VISIBLE) {
				if (!moreRotated) {
					Logger.e("ChatActivity", "###7###");
					moreButton.startAnimation(createRotateAnimation(true));
				} else {
					Logger.e("ChatActivity", "###8###");
					moreButton.startAnimation(createRotateAnimation(false));
				}

				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.VISIBLE);
				emoticonsNormalView.setVisibility(View.VISIBLE);
				emoticonsCheckedView.setVisibility(View.INVISIBLE);

			} else {
				Logger.e("ChatActivity", "###9###");
				moreButton.startAnimation(createRotateAnimation(false));
				moreView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Records whether the more button was last sent to its 45 degree position.
	 * createRotateAnimation and createResetAnimation update it when they build an animation, not
	 * when the animation finishes.
	 */
	private boolean moreRotated = false;

	/**
	 * Rotates about the button's centre, at half its current width and height, over 500 ms. true
	 * goes from 0 to 45 degrees and false from 45 to 0. fillAfter keeps the final angle once the
	 * animation ends.
	 */
	private Animation createRotateAnimation(boolean toRotated) {

		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

		RotateAnimation rotateAnimation = null;

		if (toRotated) {
			rotateAnimation = new RotateAnimation(0.0f, 45.0f, moreButton.getWidth() / 2, moreButton.getHeight() / 2);
			moreRotated = true;
		} else {
			rotateAnimation = new RotateAnimation(45.0f, 0.0f, moreButton.getWidth() / 2, moreButton.getHeight() / 2);
			moreRotated = false;
		}

		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillEnabled(true);
		rotateAnimation.setInterpolator(interpolator);

		return rotateAnimation;
	}

	/**
	 * A zero-length rotation from 0 to 0 degrees. With fillAfter set, it snaps the button back
	 * upright, and it also clears moreRotated.
	 */
	final Animation createResetAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 0.0f, moreButton.getWidth() / 2,
				moreButton.getHeight() / 2);
		rotateAnimation.setDuration(0);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setFillEnabled(true);
		moreRotated = false;
		return rotateAnimation;
	}

	/**
	 * 点击选择照片图标
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below KitKat a generic image GET_CONTENT intent is used. From KitKat on, the gallery's
		// external images URI is picked directly. Both come back through REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * 点击照相图标
	 */
	public void selectPicFromCamera() {
		// Requires external storage. The photo file is named from the user id and the current time
		// in milliseconds, for example 42_<millis>.jpg, under the SDK image path, and its folder
		// is created before the camera is asked to write there. cameraFile is kept so
		// onActivityResult can send it and onSaveInstanceState can preserve it.
		if (!CommonMethod.isExitsSdcard()) {
			ToastUtils.toast("SD卡不存在，不能拍照");
			return;
		}
		try {
			cameraFile = new File(PathUtil.getInstance().getImagePath(), PrilaviaDateApplication.getInstance()
					.getUser_info().getResult().getUserId()
					+ "_" + System.currentTimeMillis() + ".jpg");
			cameraFile.getParentFile().mkdirs();
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.toast("拍照失败");
		}
	}

	/**
	 * Follows the same steps as sendTextMessage, but with an image body that wraps the file at
	 * imagePath, and it sets the adapter on the list again before refreshing. Without a
	 * connection, only the network error toast is shown.
	 */
	private void sendImageMessage(String imagePath) {
		if (CommonMethod.isNet(this)) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			if (chatType == CHATTYPE_GROUP)
				message.setChatType(ChatType.GroupChat);
			message.setReceipt(toChatUsername);
			message.setAttribute("nickName", PrilaviaDateApplication.getInstance().getUser_info().getResult()
					.getNickName());
			message.setAttribute("mainPhoto", PrilaviaDateApplication.getInstance().getUser_info().getResult()
					.getMainPhoto());
			message.setAttribute("userId", PrilaviaDateApplication.getInstance().getUser_info().getResult()
					.getUserId()
					+ "");
			ImageMessageBody body = new ImageMessageBody(new File(imagePath));
			message.addBody(body);
			conversation.addMessage(message);

			messageList.setAdapter(messageAdapter);
			messageAdapter.refresh();
			messageList.setSelection(messageList.getCount() - 1);
			setResult(RESULT_OK);
			PrilaviaDateApplication.newMessageArrived = true;
		} else {
			ToastUtils.toastNetError();
		}

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The emoticon icons toggle the panel, btn_send sends the box text,
		// the picture buttons open the gallery or camera, the restriction bar opens verification,
		// and the title back button hides the keyboard and finishes.
		switch (v.getId()) {
		case R.id.iv_emoticons_normal:// 显示
			moreView.setVisibility(View.VISIBLE);
			emoticonsNormalView.setVisibility(View.INVISIBLE);
			emoticonsCheckedView.setVisibility(View.VISIBLE);
			buttonContainer.setVisibility(View.GONE);
			Logger.e("ChatActivity", "###2###");
			moreButton.setAnimation(createResetAnimation());
			// If the keyboard is up, the panel is hidden at once and uiHandler's -529 message
			// shows it again 300 ms later, after the hideKeyboard call below has run. Otherwise
			// the emoticon grid shows immediately.
			if (softKeyboardShown) {
				Logger.d("ChatActivity", "软键盘已经弹出_去隐藏");
				faceContainer.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
				softKeyboardShown = false;
				uiHandler.sendEmptyMessageDelayed(-529, 300);
			} else {
				faceContainer.setVisibility(View.VISIBLE);
			}
			hideKeyboard();
			break;
		case R.id.iv_emoticons_checked: // 隐藏
			Logger.e("ChatActivity", "###3###");
			emoticonsNormalView.setVisibility(View.VISIBLE);
			emoticonsCheckedView.setVisibility(View.INVISIBLE);
			buttonContainer.setVisibility(View.VISIBLE);
			faceContainer.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			/*
			 * 弹出键盘
			 */
			int curCount = messageEditText.getText().toString().trim().length();
			// Puts the cursor at the trimmed text length before showing the keyboard. With
			// trailing spaces this lands before them; for example, "hi  " puts the cursor at 2.
			messageEditText.setSelection(curCount);
			InputMethodManager manager = ((InputMethodManager) messageEditText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE));
			manager.showSoftInput(messageEditText, 0);
			// Marks the keyboard as up, so the next tap on the emoticon icon takes the
			// delayed-panel path.
			softKeyboardShown = true;
			break;
		case R.id.btn_send:// 发送按钮按钮
			String s = messageEditText.getText().toString();
			sendTextMessage(s);
			break;
		case R.id.btn_picture:
			selectPicFromLocal();
			break;
		case R.id.btn_take_picture:
			selectPicFromCamera();
			break;
		case R.id.stop_send_msg_ll:   //用户没过真实认证跳到认证界面
			Intent intent=new Intent();
			intent.setClass(context, DateUserAutonymCertificationActivity.class);
			// Request 99 returns to the realname check in onActivityResult.
			startActivityForResult(intent, 99);
			break;
		case R.id.iv_common_title_left_button:   //返回
			// When the soft input mode reads unspecified, the keyboard is force-hidden through the
			// decor view's window token before finishing. Any exception from that is ignored.
			if(this.getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
				Logger.e("ontouch", "already show");
				try{
            		View decorView=getWindow().peekDecorView();
        			if(decorView!=null){
        				//强制隐藏输入法
        			 	InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        			 	imm.hideSoftInputFromWindow(decorView.getWindowToken(),0);
        			}
            		}catch(Exception e1){
            		}
			}
			finish();
			break;
		default:
			break;
		}

	}

	// 表情名称集合
	private List<String> reslist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the activity is being recreated. The chat login is redone on a
		// background thread, and on success and on error alike the saved camera path is posted to
		// imageSendHandler.
		if (null != savedInstanceState) {
			// 取得传过来的从相机拍出相片的路径名
			final String cameraPath = savedInstanceState.getString("CameraPath");

			progressDialog.show();
			new Thread() {
				public void run() {
					final EMChatUserEntity emchatuser = PrilaviaDateApplication.getInstance().getUser_info()
							.getResult().getEmchatuser();
					EMChatManager.getInstance().login(emchatuser.getUser_name(), emchatuser.getUser_password(),
							new EMCallBack() {// 回调
								@Override
								public void onSuccess() {
									EMChatManager.getInstance().updateCurrentUserNick(
											PrilaviaDateApplication.getInstance().getUser_info().getResult()
													.getNickName());

									// Posting to imageSendHandler moves sendImageMessage off the
									// login callback and onto the handler's thread, which is the
									// thread the activity was created on.
									Message msg = new Message();
									msg.obj = cameraPath;
									imageSendHandler.sendMessage(msg);
								}

								@Override
								public void onError(final int code, final String message) {
									Message msg = new Message();
									msg.obj = cameraPath;
									imageSendHandler.sendMessage(msg);
								}

								@Override
								public void onProgress(int progress, String status) {
								}
							});
				}
			}.start();
		}
		setContentView(R.layout.activity_chat);
		// Each extra falls back to a default when reading it throws, for instance when the intent
		// has no extras. nickname falls back to a generic member label and the others to empty
		// strings.
		try {
			toChatUsername = this.getIntent().getExtras().getString("username_chat");
		} catch (Exception e) {
			toChatUsername = "";
		}
		try {
			nickname = this.getIntent().getExtras().getString("nickname_chat");
		} catch (Exception e) {
			nickname = "相亲会员";
		}
		try {
			oppPhoto = this.getIntent().getExtras().getString("opp_photo_chat");
		} catch (Exception e) {
			oppPhoto = "";
		}
		try {
			oppUserId = this.getIntent().getExtras().getString("opp_user_id");
		} catch (Exception e) {
			oppUserId = "";
		}

		titleTextView=(TextView)findViewById(R.id.tv_common_title_center_msg);
		// A nickname of "empty" is shown as the same generic member label.
		if(nickname.equals("empty")){
			titleTextView.setText("相亲会员");
		}else{
			titleTextView.setText(nickname);
		}
		// 用户没过真实认证时显示限制发送提示
		stopSendMsgLayout = (LinearLayout) findViewById(R.id.stop_send_msg_ll); 
		// Users whose realname flag is false see the restriction bar, and tapping it opens the
		// verification screen.
		if (this.app.getUser_info().getResult().isRealname()) {
			stopSendMsgLayout.setVisibility(View.GONE);
		} else {
			stopSendMsgLayout.setVisibility(View.VISIBLE);
		}
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		messageEditText = (PasteEditText) findViewById(R.id.et_sendmessage);
		keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
		editTextLayout = (LinearLayout) findViewById(R.id.edittext_layout);
		voiceModeButton = findViewById(R.id.btn_set_mode_voice);
		sendButton = findViewById(R.id.btn_send);
		pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
		expressionPager = (ViewPager) findViewById(R.id.vPager);
		faceContainer = (LinearLayout) findViewById(R.id.ll_face_container);
		buttonContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
		emoticonsNormalView = (ImageView) findViewById(R.id.iv_emoticons_normal);
		emoticonsCheckedView = (ImageView) findViewById(R.id.iv_emoticons_checked);
		loadMoreProgressBar = (ProgressBar) findViewById(R.id.pb_load_more);
		moreButton = (Button) findViewById(R.id.btn_more);
		emoticonsNormalView.setVisibility(View.VISIBLE);
		emoticonsCheckedView.setVisibility(View.INVISIBLE);
		moreView = findViewById(R.id.more);

		messageList = (ListView) findViewById(R.id.list);

		voiceIntroView = (TextView) findViewById(R.id.tv_voice_btn_intro);// 按住 说话

		voiceRecorder = new VoiceRecorder(uiHandler);
		// Each frame appears twice, so 14 slots map onto 7 images. uiHandler indexes this array
		// with msg.what; for example, 5 shows the third frame.
		micDrawables = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_07), };
		// The 31 names fill two pages: the first takes 20 and the second the remaining 11, and
		// each page ends with a delete key.
		reslist = getExpressionRes(31);// 表情总数量
		List<View> views = new ArrayList<View>();
		View gv1 = createExpressionView(1), gv2 = createExpressionView(2);
		views.add(gv1);
		views.add(gv2);
		expressionPager.setAdapter(new ExpressionPagerAdapter(views));

		editTextLayout.requestFocus();
		voiceRecorder = new VoiceRecorder(uiHandler);
		pressToSpeakButton.setOnTouchListener(new VoiceTouchListener());
		messageEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		// Tapping the text box closes the more and emoticon panels and resets the more button.
		messageEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moreView.setVisibility(View.GONE);
				emoticonsNormalView.setVisibility(View.VISIBLE);
				emoticonsCheckedView.setVisibility(View.INVISIBLE);
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				moreButton.setAnimation(createResetAnimation());
			}
		});
		// Non-empty text swaps the more button for the send button and changes its background.
		// Clearing the text swaps them back.
		messageEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					moreButton.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
					moreButton.setBackgroundResource(R.drawable.transparent_pot);
				} else {
					moreButton.setVisibility(View.VISIBLE);
					moreButton.setBackgroundResource(R.drawable.selector_type_select_btn);
					sendButton.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		stopSendMsgLayout.setOnClickListener(this);
		emoticonsNormalView.setOnClickListener(this);
		emoticonsCheckedView.setOnClickListener(this);

		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard starts hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// A screen-dim wake lock held only while a voice clip is recorded. The touch listener and
		// onPause release it.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");
		// chatType defaults to CHATTYPE_SINGLE when the launcher passes none. It decides whether
		// sends are marked as group messages and which loader pages in history.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);

			// 获取当前conversation对象
			conversation = EMChatManager.getInstance().getConversation(toChatUsername);
			// 把此会话的未读数置为0
			conversation.resetUnsetMsgCount();
			// When a resend is confirmed, the listener resets that message's status to CREATE,
			// refreshes the adapter and selects the message's position.
			messageAdapter = new MessageAdapter(ChatActivity.this, toChatUsername, oppPhoto, oppUserId, chatType,
					new Dialog_Resend_Listener() {
						@Override
						public void OnPositiveClick(Integer resendPos) {

							Logger.d("ChatActivity", "resendPos::" + resendPos);
							conversation.getMessage(resendPos).status = EMMessage.Status.CREATE;
							messageAdapter.refresh();
							messageList.setSelection(resendPos);
						}
					});
			// 显示消息
			messageList.setAdapter(messageAdapter);
			messageList.setOnScrollListener(new LoadMoreScrollListener());
			// The list starts scrolled to the newest message when it has any rows.
			int count = messageList.getCount();
			if (count > 0) {
				messageList.setSelection(count - 1);
			}

		// Touching the list hides the keyboard and every input panel. Returning false lets the
		// list still scroll and handle item clicks.
		messageList.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				moreView.setVisibility(View.GONE);
				emoticonsNormalView.setVisibility(View.VISIBLE);
				emoticonsCheckedView.setVisibility(View.INVISIBLE);
				faceContainer.setVisibility(View.GONE);
				buttonContainer.setVisibility(View.GONE);
				Logger.e("ChatActivity", "###1###" );
				moreButton.setAnimation(createResetAnimation());
				return false;
			}
		});

		// Both receivers use priority 5 on the SDK broadcasts so their abortBroadcast calls can
		// consume events before lower-priority receivers see them.
		newMessageReceiver = new NewMessageReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(5);
		registerReceiver(newMessageReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
				.getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(5);
		registerReceiver(ackReceiver, ackMessageIntentFilter);

		// 处理转发消息
		String forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		// A forward_msg_id extra resends an existing message into this chat once setup is done.
		// Text is resent as new text. An image is resent from its local file or, when that file is
		// gone, from its thumbnail path. Other types are ignored.
		if (forward_msg_id != null) {
			// 显示发送消息
			EMMessage forward_msg = EMChatManager.getInstance().getMessage(forward_msg_id);
			Type msg_type = forward_msg.getType();
			switch (msg_type) {
			case TXT:
				String content = ((TextMessageBody) forward_msg.getBody()).getMessage();
				sendTextMessage(content);
				break;
			case IMAGE:
				final String path = ((ImageMessageBody) forward_msg.getBody()).getLocalUrl();
				if (path != null) {
					File file = new File(path);
					String imagePath = file.exists() ? path : ImageUtils.getThumbnailImagePath(path);
					sendImageMessage(imagePath);
				}
				break;

			default:
				break;
			}
		}
		// From KitKat on, the status bar is made translucent and tinted, and the root layout is
		// padded by the system bar insets so content is not drawn beneath them.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			RelativeLayout rootLayout = (RelativeLayout) this.findViewById(R.id.root_layout);
			Window window = this.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.setAttributes(winParams);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(Color.rgb(255, 53, 67));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();

			rootLayout.setPadding(0, config.getPixelInsetTop(false), config.getPixelInsetRight(),
					config.getPixelInsetBottom());
		}
	}

	@Override
	protected void onDestroy() {
		// Each unregister is wrapped on its own, so a failure on the first still lets the second
		// run. A field is nulled only after its unregister succeeds.
		super.onDestroy();
		// 注销广播
		try {
			unregisterReceiver(newMessageReceiver);
			newMessageReceiver = null;
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackReceiver);
			ackReceiver = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 表情页
	 * 
	 * @param page
	 */
	private View createExpressionView(int page) {
		// 表情列表
		View view = View.inflate(ChatActivity.this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> expressionNames = new ArrayList<String>();
		// Page 1 takes names 0 to 19 and page 2 the rest of reslist, so reslist must be filled
		// before this runs, as onCreate does. Any other page number gives only the delete key.
		if (page == 1)
			expressionNames.addAll(reslist.subList(0, 20));// 第一页20个表情
		else if (page == 2)
			expressionNames.addAll(reslist.subList(20, reslist.size()));
		expressionNames.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, expressionNames);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// Any exception from the reflection lookup or the edits below is swallowed by the
				// empty catch, so a failed tap has no visible result.
				String filename = expressionAdapter.getItem(positon);
				Logger.d("ChatActivity", positon + "~~");

				try {
					// Emoticon taps only act while the keyboard-mode
					// button is not visible, that is, in text-input mode.
					if (keyboardModeButton.getVisibility() != View.VISIBLE) {

						// This is a reference comparison. It matches because expressionNames received this
						// same string literal where it was filled above, and Java interns string literals.
						if (filename != "delete_expression") {
							// The file name is used as a public static field name on SmileUtils.
							// That field's String value is turned into styled text and appended at
							// the end of the box, not at the cursor.
							Class clz = Class.forName("com.prilavia.date.utils.SmileUtils");
							Field field = clz.getField(filename);
							messageEditText.append(SmileUtils.getSmiledText(ChatActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							if (!TextUtils.isEmpty(messageEditText.getText())) {

								// Delete removes one unit before the cursor. If the text from the
								// last "[" up to the cursor is a known SmileUtils key, the whole
								// key goes; otherwise one character goes. For example, with
								// "hi[smile]" and the cursor at 9, a recognised "[smile]" removes
								// 7 characters. A cursor at 0 removes nothing.
								int selectionStart = messageEditText.getSelectionStart();// 获取光标的位置
								if (selectionStart > 0) {
									String body = messageEditText.getText().toString();
									String textBeforeCursor = body.substring(0, selectionStart);
									int smileyStart = textBeforeCursor.lastIndexOf("[");// 获取最后一个表情的位置
									if (smileyStart != -1) {
										CharSequence cs = textBeforeCursor.substring(smileyStart, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
											messageEditText.getEditableText().delete(smileyStart, selectionStart);
										else
											messageEditText.getEditableText().delete(selectionStart - 1, selectionStart);
									} else {
										messageEditText.getEditableText().delete(selectionStart - 1, selectionStart);
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * Loads older history when scrolling stops at the top, guarded by loadingMore and
	 * hasMoreMessages. The id of the first message in the adapter anchors a database query for up
	 * to pageSize earlier messages, using the single or group loader according to chatType. If the
	 * query throws, only the progress bar is hidden.
	 */
	private final class LoadMoreScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getFirstVisiblePosition() == 0 && !loadingMore && hasMoreMessages) {
					loadMoreProgressBar.setVisibility(View.VISIBLE);
					List<EMMessage> messages;
					try {
						if (chatType == CHATTYPE_SINGLE)
							messages = conversation.loadMoreMsgFromDB(messageAdapter.getItem(0).getMsgId(), pageSize);
						else
							messages = conversation.loadMoreGroupMsgFromDB(messageAdapter.getItem(0).getMsgId(),
									pageSize);
					} catch (Exception e1) {
						loadMoreProgressBar.setVisibility(View.GONE);
						return;
					}
					try {
						// Pauses the UI thread for 300 ms before the list is updated.
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}

					// After a load, the selection moves to index messages.size() - 1; for example,
					// 19 after loading 20. A short page, such as 12 of 20, or an empty one stops
					// any further loading.
					if (messages.size() != 0) {
						// 刷新ui
						messageAdapter.notifyDataSetChanged();
						messageList.setSelection(messages.size() - 1);
						if (messages.size() != pageSize)
							hasMoreMessages = false;
					} else {
						hasMoreMessages = false;
					}
					loadMoreProgressBar.setVisibility(View.GONE);
					loadingMore = false;

				}
				break;

			default:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Returns the id from the username_chat extra, or an empty string when reading the extras
	 * threw.
	 */
	public String getToChatUsername() {
		return toChatUsername;
	}

	private TextView voiceIntroView;
	private ClipboardManager clipboard;
	private ViewPager expressionPager;
	private LinearLayout bottomLayout;
	ImageView emoticonsNormalView;
	ImageView emoticonsCheckedView;
	LinearLayout buttonContainer;
	LinearLayout faceContainer;
	private ProgressBar loadMoreProgressBar;
	private View voiceModeButton;
	Button moreButton; // 更多（选择语音和照片）
	View moreView;
	private View pressToSpeakButton;
	private View keyboardModeButton;
	private int chatType;
	/**
	 * The conversation for toChatUsername, fetched in onCreate. Every send path, the history
	 * loader and the resend listener use it.
	 */
	EMConversation conversation;
	private NewMessageReceiver newMessageReceiver; // 服务器通知消息
	private VoiceRecorder voiceRecorder;// 录音器
	private WakeLock wakeLock;
	private InputMethodManager inputMethodManager;
	private PasteEditText messageEditText; // edittext
	private LinearLayout editTextLayout;
	View sendButton;

	/**
	 * ======录音匹配=====
	 */
	private Drawable[] micDrawables;// 录音图标
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;

	/**
	 * Values of the chatType extra.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/**
	 * Request codes for child screens. onActivityResult also handles the literal codes 3, 99 and
	 * 21.
	 */
	public static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;

	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final int REQUEST_CODE_ADD_BLACK_LIST = 25;

	private String toChatUsername;// 当前聊天的ID
	private String nickname;// 聊天对象昵称
	private String oppPhoto;// 聊天对象头像
	private String oppUserId;// 聊天对象的userId
	private TextView titleTextView;// 聊天界面title
	private LinearLayout stopSendMsgLayout;// 若没过真实认证，则限制不能发送聊天
	MessageAdapter messageAdapter;//页面显示适配器
	ListView messageList;// 显示 message的listview
	private File cameraFile;//即时发送照片的path

	/**
	 * A new intent for the same chat id goes only to the superclass. One for a different id
	 * finishes this screen and starts the new intent, so each instance stays on a single
	 * conversation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String newChatUsername = intent.getStringExtra("username_chat");
		if (toChatUsername.equals(newChatUsername)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen releases the wake lock, stops any voice playback, and discards a
		// recording in progress while hiding its overlay. Errors during the recorder part are
		// ignored.
		super.onPause();
		if (wakeLock.isHeld())
			wakeLock.release();
		if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
			// 停止语音播放
			VoicePlayClickListener.currentPlayListener.stopPlayVoice();
		}

		try {
			// 停止录音
			if (voiceRecorder.isRecording()) {
				voiceRecorder.discardRecording();
				recordingContainer.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		// Refreshing here shows messages that arrived or changed while the screen was paused.
		super.onResume();
		messageAdapter.refresh();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 注意，当系统资源清理时，需要把此路径存放起来，
		// 我们需要在onCreate方法中把它再赋值
		if (cameraFile != null)
			outState.putString("CameraPath", cameraFile.getAbsolutePath());
	}

	/**
	 * 按住说话listener
	 */
	final class VoiceTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!CommonMethod.isExitsSdcard()) {
					ToastUtils.toast("发送语音需要sdcard支持！");
					moreButton.setAnimation(createResetAnimation());
					return false;
				}
				try {
					v.setPressed(true);
					// The wake lock is taken for the recording and released on every exit: a
					// failure here, a release or cancel, or onPause.
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					voiceIntroView.setText("松开结束");
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording(null, toChatUsername, getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					ToastUtils.toast(getResources().getString(R.string.recoding_fail));
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE: {
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				voiceIntroView.setText("按住说话");
				if (wakeLock.isHeld())
					wakeLock.release();
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();

				} else {
					// stop recording and send voice file
					try {
						// stopRecoding returns the clip length, and zero or less shows a too-short
						// toast. A positive length with a connection and an existing file builds a
						// voice message with the same sender attributes as text and image
						// messages. Any failure while stopping shows a send-failed toast.
						int length = voiceRecorder.stopRecoding();
						if (length > 0) {
							String voicePath = voiceRecorder.getVoiceFilePath();
							voiceRecorder.getVoiceFileName(toChatUsername);
							if (CommonMethod.isNet(ChatActivity.this)) {
								File file = new File(voicePath);
								if (file.exists()) {
									try {
										EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
										if (chatType == CHATTYPE_GROUP)
											message.setChatType(ChatType.GroupChat);
										message.setReceipt(toChatUsername);
										message.setAttribute("nickName", PrilaviaDateApplication.getInstance()
												.getUser_info().getResult().getNickName());
										message.setAttribute("mainPhoto", PrilaviaDateApplication.getInstance()
												.getUser_info().getResult().getMainPhoto());
										message.setAttribute("userId", PrilaviaDateApplication.getInstance()
												.getUser_info().getResult().getUserId()
												+ "");

										VoiceMessageBody body = new VoiceMessageBody(new File(voicePath), length);
										message.addBody(body);
										conversation.addMessage(message);
										messageAdapter.refresh();
										messageList.setSelection(messageList.getCount() - 1);
										setResult(RESULT_OK);
										PrilaviaDateApplication.newMessageArrived = true;
									} catch (Exception e) {
										e.printStackTrace();
									}

									return true;
								}
							} else {
								ToastUtils.toastNetError();
							}
						} else {
							ToastUtils.toast("录音时间太短");
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.toast("发送失败，请检测服务器是否连接");
						return true;
					}

				}
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Handles two kinds of messages. what -529, sent from onClick, reopens the emoticon panel
	 * after the keyboard hides. Any other what is used as an index into micDrawables, so it must
	 * stay within 0 to 13.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == -529) {
				moreView.setVisibility(View.VISIBLE);
				buttonContainer.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				faceContainer.setVisibility(View.VISIBLE);
			} else {
				micImage.setImageDrawable(micDrawables[msg.what]);
			}
		}
	};

	/**
	 * Checked by the history loader so that loads do not overlap.
	 */
	private boolean loadingMore;

	/**
	 * Number of messages requested per history page; a page shorter than this ends paging.
	 */
	private final int pageSize = 20;

	/**
	 * Set to false once a history page comes back short or empty, which stops further loads.
	 */
	private boolean hasMoreMessages = true;

	/**
	 * Shown while the login is redone after recreation, and dismissed by imageSendHandler.
	 */
	private PrilaviaProgressDialog.Builder progressDialog = new PrilaviaProgressDialog.Builder(context);
	/**
	 * True after onClick shows the keyboard; hideKeyboard and the emoticon branch clear it.
	 */
	private boolean softKeyboardShown = false;

	/**
	 * 登录回调后发送相机拍摄的图片
	 */
	private Handler imageSendHandler = new Handler() {
		// Dismisses the progress dialog, then sends the saved camera photo only when a non-empty
		// path was saved. With a null or empty path it only dismisses.
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			String imagePath = (String) msg.obj;
			if (imagePath != null && !imagePath.equals(""))
				sendImageMessage(imagePath);
		}
	};

	/**
	 * 消息已读回执接收者
	 */
	private BroadcastReceiver ackReceiver = new BroadcastReceiver() {

		// Marks the acknowledged message as isAcked in the sender's conversation. It then consumes
		// the broadcast whatever chat it belongs to, and redraws the list so the read state shows.
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 标记消息已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();

			messageAdapter.notifyDataSetChanged();
		}
	};

}

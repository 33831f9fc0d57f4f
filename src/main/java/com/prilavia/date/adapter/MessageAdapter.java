package com.prilavia.date.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.easemob.util.ImageUtils;
import com.prilavia.date.PrilaviaDateApplication;
import com.prilavia.date.R;
import com.prilavia.date.activity.MsgManageMenu;
import com.prilavia.date.image.ImageLoader2;
import com.prilavia.date.listener.Dialog_Resend_Listener;
import com.prilavia.date.listener.VoicePlayClickListener;
import com.prilavia.date.utils.SmileUtils;
import com.prilavia.date.view.ResendWarningDialog;

import java.util.Date;

/**
 * The message list of a one-to-one chat, read straight from the conversation with username. The
 * chat screen only adds new messages to the conversation with status CREATE: this adapter sends
 * them when it shows them, shows sending / failed states, and on a failed message offers a resend
 * (the listener sets it back to CREATE). A long press opens MsgManageMenu (request code 3, with
 * the position and the message type). The chat type and the other user's id are not needed to draw
 * one-to-one rows.
 */
public class MessageAdapter extends BaseAdapter {

	/** Row layouts by message type (TXT, IMAGE, VOICE), received then sent. */
	private static final int[] ROW_LAYOUTS = { R.layout.item_row_received_message, R.layout.item_row_sent_message,
			R.layout.item_row_received_picture, R.layout.item_row_sent_picture, R.layout.item_row_received_voice,
			R.layout.item_row_sent_voice };

	/** A time line is shown above a message sent more than this long after the one before. */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private Activity activity;
	private LayoutInflater inflater;
	private String username;
	private String oppPhoto;
	private Dialog_Resend_Listener resendListener;
	private EMConversation conversation;
	private Handler handler = new Handler();

	public MessageAdapter(Activity activity, String username, String oppPhoto, String oppUserId, int chatType,
			Dialog_Resend_Listener resendListener) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.username = username;
		this.oppPhoto = oppPhoto;
		this.resendListener = resendListener;
		conversation = EMChatManager.getInstance().getConversation(username);
	}

	/** Reads the conversation again and redraws the list. */
	public void refresh() {
		conversation = EMChatManager.getInstance().getConversation(username);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return conversation.getMsgCount();
	}

	@Override
	public EMMessage getItem(int position) {
		return conversation.getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return ROW_LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		EMMessage message = getItem(position);
		int type = message.getType() == EMMessage.Type.TXT ? 0 : message.getType() == EMMessage.Type.IMAGE ? 1 : 2;
		return type * 2 + (message.direct == EMMessage.Direct.SEND ? 1 : 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(ROW_LAYOUTS[getItemViewType(position)], null);
		}

		TextView timeView = (TextView) convertView.findViewById(R.id.timestamp);
		if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP) {
			timeView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			timeView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.GONE);
		}

		String photo = message.direct == EMMessage.Direct.SEND
				? PrilaviaDateApplication.getUser_info().getResult().getMainPhoto() : oppPhoto;
		ImageView headView = (ImageView) convertView.findViewById(R.id.iv_userhead);
		if (photo != null && !photo.equals("")) {
			ImageLoader2.getIntance(activity).displayImage(headView, photo, 7, R.drawable.bg_rount_image_default);
		} else {
			headView.setImageResource(R.drawable.bg_rount_image_default);
		}

		switch (message.getType()) {
		case TXT:
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(
					SmileUtils.getSmiledText(activity, ((TextMessageBody) message.getBody()).getMessage()));
			break;
		case IMAGE:
			((ImageView) convertView.findViewById(R.id.iv_sendPicture)).setImageBitmap(
					ImageUtils.decodeScaleImage(((ImageMessageBody) message.getBody()).getLocalUrl(), 160, 160));
			break;
		case VOICE:
			VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
			ImageView voiceIcon = (ImageView) convertView.findViewById(R.id.iv_voice);
			((TextView) convertView.findViewById(R.id.tv_length)).setText(voice.getLength() + "\"");
			voiceIcon.setOnClickListener(new VoicePlayClickListener(message, voiceIcon));
			break;
		default:
			break;
		}

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.startActivityForResult(new Intent(activity, MsgManageMenu.class).putExtra("position", position)
						.putExtra("type", message.getType().ordinal()), 3);
				return true;
			}
		});

		if (message.direct == EMMessage.Direct.SEND) {
			if (message.status == EMMessage.Status.CREATE) {
				send(message);
			}
			convertView.findViewById(R.id.pb_sending).setVisibility(
					message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
			View failedView = convertView.findViewById(R.id.msg_status);
			failedView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			failedView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ResendWarningDialog(activity, resendListener, position);
				}
			});
			convertView.findViewById(R.id.tv_ack).setVisibility(message.isAcked ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	/** Sends a new message; the list is redrawn when the send has ended either way. */
	private void send(EMMessage message) {
		message.status = EMMessage.Status.INPROGRESS;
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				redraw();
			}

			@Override
			public void onError(int code, String error) {
				redraw();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	private void redraw() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
}

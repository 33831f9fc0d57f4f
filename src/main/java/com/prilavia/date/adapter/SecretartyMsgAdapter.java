/*
 * Lists the messages of one chat conversation, looked up by username through EMChatManager, as
 * rows with message text and receive time. Count and items are read straight from the held
 * EMConversation, and positions index its messages. refresh fetches the conversation again by the
 * same username and calls notifyDataSetChanged so the list redraws with the current messages.
 */
package com.prilavia.date.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.date.R;
import com.prilavia.date.utils.Logger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;

import java.util.Date;

public class SecretartyMsgAdapter extends BaseAdapter {
	private LayoutInflater inflator;
	private Context context;

	private String username;

	private EMConversation conversation;
	
	

	public SecretartyMsgAdapter(Context mContext,String username) {
		context = mContext;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conversation = EMChatManager.getInstance().getConversation(username);
		this.username = username;
	}

	@Override
	public int getCount() {
		// The row count tracks the conversation's own message count, so rows change only when the
		// list is redrawn.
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
	
	public class ViewHolder{
		TextView item_msg;
		TextView item_time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.d("ADAPTER", position+"");
		if(convertView == null){
			convertView = inflator.inflate(R.layout.item_secretary_msg, parent, false);
		}
		// The holder is checked separately from convertView, so a recycled row without a tag still
		// gets one built and attached.
		ViewHolder holder = (ViewHolder)convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.item_time = (TextView)convertView.findViewById(R.id.tv_msg_receive_time);
			holder.item_msg = (TextView)convertView.findViewById(R.id.mytv_msg_content);
			convertView.setTag(holder);
		}
		// Precondition: every message body must be a TextMessageBody; any other body type makes
		// this cast throw ClassCastException.
		holder.item_msg.setText(""+ ((TextMessageBody)getItem(position).getBody()).getMessage());
		// getMsgTime is wrapped in a Date, which treats it as milliseconds since the epoch, and
		// DateUtils formats it for display.
		holder.item_time.setText(""+DateUtils.getTimestampString(new Date(getItem(position).getMsgTime())));
		
		Logger.d("ADAPTER", ((TextMessageBody)getItem(position).getBody()).getMessage());
		
		return convertView;
	}
	
	/**
	 * Re-fetching by username before notifying makes getCount and getItem read the manager's
	 * current conversation object.
	 */
	public void refresh(){
		conversation = EMChatManager.getInstance().getConversation(username);
		notifyDataSetChanged();
	}

}

/*
 * Shows the chat with one fixed conversation id through SecretartyMsgAdapter and clears that
 * conversation's unread count on open. It registers a receiver for the chat library's new-message
 * broadcast at priority 5. When a message for that id arrives, the receiver rebuilds the list and
 * scrolls to the end, then aborts the broadcast. On every resume it calls the two message managers
 * to reset their icons.
 */
package com.prilavia.date.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.CenterMsgWarningManager;
import com.prilavia.date.R;
import com.prilavia.date.adapter.SecretartyMsgAdapter;
import com.prilavia.date.manager.NewMsgManager;
import com.prilavia.date.utils.Logger;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

/**
 * @ClassName: SecretaryChatActivity 
 * @Description: 小秘书
 */
public class SecretaryChatActivity extends BaseActivity implements View.OnClickListener{
	private TextView titleText;
	private ListView messageList;
	/**
	 * Used both to load the conversation and to decide which incoming messages this screen reacts
	 * to.
	 */
	private final String secretaryId = "shark";
	private SecretartyMsgAdapter messageAdapter;
	private EMConversation conversation;
	private NewMessageReceiver messageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_chat_secretary);
		titleText = (TextView) this.findViewById(R.id.tv_common_title_center_msg);
		titleText.setText("相亲小秘书");
		messageList = (ListView) findViewById(R.id.lv_chat_content);
		this.findViewById(R.id.iv_common_title_left_button).setOnClickListener(this);
		
		conversation = EMChatManager.getInstance().getConversation(secretaryId);
		messageAdapter = new SecretartyMsgAdapter(this, secretaryId);
		messageList.setAdapter(messageAdapter); 
		//标记该会话未读消息为0
		conversation.resetUnsetMsgCount();
		
		messageReceiver = new NewMessageReceiver();  //初始化消息广播接收类          
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());  
		// When the broadcast is sent ordered, priority 5 puts this receiver ahead of
		// lower-priority ones, and its abortBroadcast keeps them from seeing messages for this id.
		intentFilter.setPriority(5);  
		registerReceiver(messageReceiver, intentFilter);
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_common_title_left_button:
            finish();
            break;
        }
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CenterMsgWarningManager.getInstance().resetIcon();
		NewMsgManager.getInstance().resetTitleIcon();
	}
	
	private final class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("SecretaryChatActivity", "Receive MSG");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
           
           String msgFrom = intent.getStringExtra("from");
           // For group messages the message target replaces the sender, so matching goes by the
           // conversation the message belongs to.
           if(message.getChatType() == EMMessage.ChatType.GroupChat){
               msgFrom = message.getTo();
           }
           if(msgFrom.equals(secretaryId)){
           		// A new adapter is built rather than notifying the old one. Selecting the item
           		// count then scrolls the list to its end.
           		messageAdapter = new SecretartyMsgAdapter(SecretaryChatActivity.this, secretaryId);
           		messageList.setAdapter(messageAdapter);
           		messageList.setSelection(messageAdapter.getCount());           	 
           	 	abortBroadcast();
           }
		}
	}
}

/*
 * Shows an action menu for one chat message and reports the chosen action to the caller. onCreate
 * picks a layout from the message type passed in the "type" extra and keeps the "position" extra;
 * each action method returns a fixed result code with that position and closes, and a touch the
 * views do not handle closes it with no result set.
 */
package com.prilavia.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.prilavia.date.BaseActivity;
import com.prilavia.date.R;
import com.easemob.chat.EMMessage;

public class MsgManageMenu extends BaseActivity {
	
	private int position;
	
	/**
	 * Result codes are copy 1, delete 2, forward 3, open 4, download 5 and cloud 6; the caller
	 * tells the actions apart by this code alone.
	 */
	public void open(View v){
		setResult(4, new Intent().putExtra("position", position));
		finish();
	}
	
	public void forward(View v){
		setResult(3, new Intent().putExtra("position", position));
		finish();
	}
	
	public void delete(View v){
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}
	
	public void copy(View v){
		setResult(1, new Intent().putExtra("position", position));
		finish();
	}
	
	public void download(View v){
		setResult(5, new Intent().putExtra("position", position));
		finish();
	}
	
	public void toCloud(View v){
		setResult(6, new Intent().putExtra("position", position));
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int messageType = getIntent().getIntExtra("type", -1);
		
		
		// The extra holds an EMMessage.Type ordinal, so text, image and voice each get their own
		// menu layout.
		if (messageType== EMMessage.Type.TXT.ordinal()) {
			setContentView(R.layout.dialog_msg_manage_txt);
		}else if (messageType == EMMessage.Type.IMAGE.ordinal()) {
			setContentView(R.layout.dialog_msg_manage_image);
		}else if (messageType == EMMessage.Type.VOICE.ordinal()) {
			setContentView(R.layout.dialog_msg_manage_voice);
		}
		
		// Stays -1 when the caller passes no position.
		position = getIntent().getIntExtra("position", -1);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		finish();
		
		return true;
	}

}

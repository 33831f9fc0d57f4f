package com.prilavia.date.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

/**
 * Tells the open chat screens about chat messages as Event objects. The screen showing a
 * conversation registers that conversation's user as the chat user, and "" when it closes.
 */
public class MessageNotifier extends Observable {

	public enum EventType {
		RCEIVE
	}

	/** What happened (type) in the conversation with userName. */
	public static class Event {
		public EventType type;
		public String userName;
	}

	private String chatUser = "";

	public void setChatUser(String userName) {
		chatUser = userName;
	}

	/**
	 * Registered by the application for the chat SDK's new-message broadcast, ahead of the screens
	 * that end it: each message received from a user is told to the observers, and the broadcast
	 * goes on.
	 */
	public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Event event = new Event();
			event.type = EventType.RCEIVE;
			event.userName = intent.getStringExtra("from");
			setChanged();
			notifyObservers(event);
		}
	};
}

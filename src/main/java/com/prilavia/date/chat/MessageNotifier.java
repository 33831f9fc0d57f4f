package com.prilavia.date.chat;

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
}

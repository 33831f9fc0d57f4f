/* Stand-in for com.easemob.chat.EMConversation of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages exchanged with one user (or in one group), oldest first, as the SDK's local store keeps
 * them. Only the newest part is loaded in memory: after a login the latest {@link #PAGE} messages, and
 * {@link #loadMoreMsgFromDB} brings older ones in front. Counts and indexes refer to the loaded part
 * unless named "all".
 */
public class EMConversation {

	static final int PAGE = 20;

	private final String userName;
	private final List<EMMessage> stored = new ArrayList<EMMessage>();
	private int loaded;
	private int unread;

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The other user's name, or the group id. */
	public String getUserName() {
		return userName;
	}

	public synchronized void addMessage(EMMessage message) {
		stored.add(message);
		loaded++;
	}

	/** Stores a message that has arrived and counts it unread. */
	synchronized void receive(EMMessage message) {
		addMessage(message);
		message.unread = true;
		unread++;
	}

	synchronized boolean contains(String msgId) {
		return getMessage(msgId) != null;
	}

	/** Keeps only the latest page in memory, as after loading the conversation from the store. */
	synchronized void loadLatest() {
		loaded = Math.min(stored.size(), PAGE);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(stored.subList(stored.size() - loaded, stored.size()));
	}

	public synchronized int getMsgCount() {
		return loaded;
	}

	public synchronized int getAllMsgCount() {
		return stored.size();
	}

	/** The loaded message at this position, 0 being the oldest loaded; it counts as read from then on. */
	public synchronized EMMessage getMessage(int position) {
		EMMessage message = stored.get(stored.size() - loaded + position);
		if (message.unread) {
			message.unread = false;
			unread--;
		}
		return message;
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : stored) {
			if (message.msgId.equals(msgId)) {
				return message;
			}
		}
		return null;
	}

	public synchronized EMMessage getLastMessage() {
		return stored.isEmpty() ? null : stored.get(stored.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	/** Marks every message of the conversation read. */
	public synchronized void resetUnsetMsgCount() {
		for (EMMessage message : stored) {
			message.unread = false;
		}
		unread = 0;
	}

	public synchronized void removeMessage(String msgId) {
		EMMessage message = getMessage(msgId);
		if (message != null) {
			if (stored.indexOf(message) >= stored.size() - loaded) {
				loaded--;
			}
			stored.remove(message);
		}
	}

	synchronized void clear() {
		stored.clear();
		loaded = 0;
		unread = 0;
	}

	/**
	 * Loads up to pageSize stored messages older than the message startMsgId into memory and returns them,
	 * oldest first.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = stored.indexOf(getMessage(startMsgId));
		if (end < 0) {
			return new ArrayList<EMMessage>();
		}
		int start = Math.max(0, end - pageSize);
		List<EMMessage> older = new ArrayList<EMMessage>(stored.subList(start, end));
		loaded = Math.max(loaded, stored.size() - start);
		return older;
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}
}

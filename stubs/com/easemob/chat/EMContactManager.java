/* Stand-in for com.easemob.chat.EMContactManager of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Contacts of the logged-in user; here only the black list. Messages from a user on someone's black list
 * are not delivered to them; a user blocked "both" ways cannot be sent to either.
 */
public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	/** owner -> (blocked user -> blocked both ways) */
	private final Map<String, Map<String, Boolean>> blackLists = new HashMap<String, Map<String, Boolean>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		Map<String, Boolean> blackList = blackLists.get(owner);
		if (blackList == null) {
			blackList = new HashMap<String, Boolean>();
			blackLists.put(owner, blackList);
		}
		blackList.put(username, both);
	}

	/** Whether owner has blocked the messages of user. */
	synchronized boolean blocks(String owner, String user) {
		Map<String, Boolean> blackList = blackLists.get(owner);
		return blackList != null && blackList.containsKey(user);
	}

	/** Whether owner has blocked user both ways, so that owner cannot send to user. */
	synchronized boolean blocksBoth(String owner, String user) {
		Map<String, Boolean> blackList = blackLists.get(owner);
		return blackList != null && Boolean.TRUE.equals(blackList.get(user));
	}
}

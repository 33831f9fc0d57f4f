/* Stand-in for com.easemob.chat.EMChatManager of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat session, with the chat server kept in this process instead of the Easemob cloud: accounts,
 * and each user's conversations. One user is logged in at a time. A message sent to a user is stored in
 * that user's conversation with the sender, unread; if that user is the one logged in, it is announced
 * by an ordered broadcast of {@link #getNewMessageBroadcastAction()} (extras "from" and "msgid") and, while
 * the app is in the background (no started activity that is not finishing), by a notification. Group messages reach no one else (no group
 * members are known here). {@link #receiveMessage} is how a test or a peer pushes a message in.
 */
public class EMChatManager {

	private static final int USER_NOT_FOUND = -1005;
	private static final int INVALID_PASSWORD = -1006;
	private static final int NOT_LOGGED_IN = -1013;
	private static final int BLOCKED = -1017;
	private static final int CONNECTION_CONFLICT = -1014;
	private static final int NOTIFICATION_ID = 341;

	private static final EMChatManager instance = new EMChatManager();

	private Context appContext;
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	/** user -> (other user or group id -> conversation) */
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, String> nicknames = new HashMap<String, String>();
	private String currentUser;
	private boolean connected;
	/** The app's activities between start and stop; the app is in the background when all of them are finishing. */
	private final Set<Activity> startedActivities = java.util.Collections.synchronizedSet(new HashSet<Activity>());
	private int notifiedMessages;
	private final Set<String> notifiedUsers = new HashSet<String>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Binds to the application (a new process: no activity started, nobody logged in) and follows whether any of its activities is started. */
	void init(Context context) {
		appContext = context;
		startedActivities.clear();
		synchronized (this) {
			currentUser = null;
			connected = false;
		}
		((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity activity) {
				startedActivities.add(activity);
			}

			public void onActivityStopped(Activity activity) {
				startedActivities.remove(activity);
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	/** Registers an account with the chat server. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.length() == 0 || accounts.containsKey(username)) {
			throw new EaseMobException("cannot register user " + username);
		}
		accounts.put(username, password);
	}

	/** Logs the user in; conversations then show their latest page of messages. */
	public void login(String username, String password, EMCallBack callback) {
		String known;
		synchronized (this) {
			known = accounts.get(username);
		}
		if (known == null) {
			callback.onError(USER_NOT_FOUND, "user " + username + " not found");
			return;
		}
		if (!known.equals(password)) {
			callback.onError(INVALID_PASSWORD, "invalid password");
			return;
		}
		synchronized (this) {
			currentUser = username;
			connected = true;
			for (EMConversation conversation : conversationsOf(username).values()) {
				conversation.loadLatest();
			}
		}
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	public void logout() {
		synchronized (this) {
			currentUser = null;
			connected = false;
		}
		clearNotification();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(NOT_LOGGED_IN);
		}
	}

	/**
	 * The chat server's word that this device's account has just logged in on another device: the session
	 * here ends and the connection listeners hear CONNECTION_CONFLICT. How a test or the start delivers it.
	 */
	public void loggedInElsewhere() {
		synchronized (this) {
			currentUser = null;
			connected = false;
		}
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(CONNECTION_CONFLICT);
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	synchronized String getCurrentUser() {
		return currentUser;
	}

	/** The nickname the logged-in user shows to others in notifications. */
	public synchronized void updateCurrentUserNick(String nick) {
		nicknames.put(currentUser, nick);
	}

	/** The app is in front again: the count of notified messages starts over and the notification goes. */
	public void activityResumed() {
		clearNotification();
	}

	private void clearNotification() {
		synchronized (this) {
			notifiedMessages = 0;
			notifiedUsers.clear();
		}
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + appContext.getPackageName();
	}

	/** Action of the read receipts of sent messages (extras "from" and "msgid"). */
	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg." + appContext.getPackageName();
	}

	/** The logged-in user's conversations, by other user name or group id. */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversationsOf(owner()));
	}

	/** The logged-in user's conversation with this user or group, made empty if there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		return conversation(owner(), username);
	}

	public synchronized EMMessage getMessage(String msgId) {
		for (EMConversation conversation : conversationsOf(owner()).values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** Empties the conversation with this user. */
	public synchronized void clearConversation(String username) {
		EMConversation conversation = conversationsOf(owner()).get(username);
		if (conversation != null) {
			conversation.clear();
		}
	}

	public synchronized void deleteConversation(String username) {
		conversationsOf(owner()).remove(username);
	}

	/**
	 * Sends a message from the logged-in user at once, on the calling thread, keeping it in the conversation with its receiver if it is
	 * not there yet. Its status becomes SUCCESS, or FAIL when nobody is logged in or the receiver is on the
	 * sender's black list both ways.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String sender;
		synchronized (this) {
			sender = connected ? currentUser : null;
			if (sender != null) {
				message.from = sender;
				EMConversation conversation = conversation(sender, message.to);
				if (!conversation.contains(message.msgId)) {
					conversation.addMessage(message);
				}
			}
		}
		if (sender == null) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(NOT_LOGGED_IN, "not logged in");
			return;
		}
		if (EMContactManager.getInstance().blocksBoth(sender, message.to)) {
			message.status = EMMessage.Status.FAIL;
			callback.onError(BLOCKED, message.to + " is on the black list");
			return;
		}
		message.status = EMMessage.Status.INPROGRESS;
		if (message.chatType == EMMessage.ChatType.Chat) {
			deliver(message.receivedCopy(), message.to);
		}
		message.status = EMMessage.Status.SUCCESS;
		callback.onSuccess();
	}

	/**
	 * Pushes a message from user {@code from}, as the chat server would: to the user named by its receipt,
	 * or, for a group message, to the logged-in user in the conversation of the group named by its receipt.
	 * The message is made with {@link EMMessage#createSendMessage} and {@link EMMessage#setReceipt}.
	 */
	public void receiveMessage(String from, EMMessage message) {
		message.from = from;
		String receiver;
		synchronized (this) {
			receiver = message.chatType == EMMessage.ChatType.GroupChat ? owner() : message.to;
		}
		deliver(message, receiver);
	}

	private void deliver(EMMessage message, String receiver) {
		if (EMContactManager.getInstance().blocks(receiver, message.from)) {
			return;
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		String with = message.chatType == EMMessage.ChatType.GroupChat ? message.to : message.from;
		boolean live;
		synchronized (this) {
			conversation(receiver, with).receive(message);
			live = connected && receiver.equals(currentUser);
		}
		if (live) {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.putExtra("from", message.from);
			intent.putExtra("msgid", message.msgId);
			appContext.sendOrderedBroadcast(intent, null);
			if (options.showNotificationInBackground && inBackground()) {
				notifyMessage(message);
			}
		}
	}

	private boolean inBackground() {
		synchronized (startedActivities) {
			for (Activity activity : startedActivities) {
				if (!activity.isFinishing()) {
					return false;
				}
			}
		}
		return true;
	}

	/** Shows (or updates) the chat notification, with the texts of the options' listeners. */
	private void notifyMessage(EMMessage message) {
		int users;
		int messages;
		String sender;
		synchronized (this) {
			notifiedUsers.add(message.from);
			users = notifiedUsers.size();
			messages = ++notifiedMessages;
			sender = nicknames.containsKey(message.from) ? nicknames.get(message.from) : message.from;
		}
		String title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
		String ticker = sender + "发来了一条新消息";
		String text = users + "个联系人发来" + messages + "条消息";
		int icon = 0;
		OnMessageNotifyListener texts = options.notifyListener;
		if (texts != null) {
			ticker = texts.onNewMessageNotify(message);
			text = texts.onLatestMessageNotify(message, users, messages);
			title = texts.onSetNotificationTitle(message);
			icon = texts.onSetSmallIcon(message);
		}
		Intent click = options.notificationClickListener != null
				? options.notificationClickListener.onNotificationClick(message)
				: appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		Notification.Builder builder = new Notification.Builder(appContext)
				.setSmallIcon(icon != 0 ? icon : appContext.getApplicationInfo().icon)
				.setTicker(ticker).setContentTitle(title).setContentText(text)
				.setWhen(message.msgTime).setAutoCancel(true);
		if (options.notifyBySoundAndVibrate) {
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		if (click != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, 0, click, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				builder.build());
	}

	/** The user whose conversations are shown: the logged-in one, or "" before any login. */
	private String owner() {
		return currentUser != null ? currentUser : "";
	}

	private Hashtable<String, EMConversation> conversationsOf(String user) {
		Hashtable<String, EMConversation> list = conversations.get(user);
		if (list == null) {
			list = new Hashtable<String, EMConversation>();
			conversations.put(user, list);
		}
		return list;
	}

	private EMConversation conversation(String user, String with) {
		Hashtable<String, EMConversation> list = conversationsOf(user);
		EMConversation conversation = list.get(with);
		if (conversation == null) {
			conversation = new EMConversation(with);
			list.put(with, conversation);
		}
		return conversation;
	}
}

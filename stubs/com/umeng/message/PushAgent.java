/* Stand-in for com.umeng.message.PushAgent of the Umeng push SDK (not on Maven Central). */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.proguard.C;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the Umeng push SDK: registers the device, binds user aliases to it and keeps the handlers
 * the app sets, so that a test can hand them a message. No message arrives from anywhere by itself.
 */
public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	/** Alias bound to this device, by alias type. */
	private final Map<String, String> aliases = new HashMap<String, String>();
	private UmengMessageHandler messageHandler;
	private UmengNotificationClickHandler notificationClickHandler;

	private PushAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	/** Turns push on: registers the device so that it has a device token. */
	public void enable() {
		UmengRegistrar.register(context);
	}

	/** The stand-in writes no log, so the debug switch changes nothing. */
	public void setDebugMode(boolean debug) {
	}

	/** Binds the alias of the given type to this device; the device must be registered. */
	public synchronized void addAlias(String alias, String type) throws C.e, JSONException {
		checkRegistered();
		aliases.put(type, alias);
	}

	/** Unbinds the alias of the given type from this device; the device must be registered. */
	public synchronized void removeAlias(String alias, String type) throws C.e, JSONException {
		checkRegistered();
		if (alias.equals(aliases.get(type))) {
			aliases.remove(type);
		}
	}

	private void checkRegistered() throws C.e {
		if (UmengRegistrar.getRegistrationId(context).length() == 0) {
			throw new C.e("device not registered for push");
		}
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}
}

/* Stand-in for com.umeng.message.entity.UMessage of the Umeng push SDK (not on Maven Central). */
package com.umeng.message.entity;

import java.util.Map;

/**
 * A push message as handed to the app's message and click handlers.
 */
public class UMessage {

	/** Which notification style the sender asked for. */
	public int builder_id;
	/** The key/value extras the sender attached. */
	public Map<String, String> extra;
	/** Title and text shown by the default notification. */
	public String title;
	public String text;
}

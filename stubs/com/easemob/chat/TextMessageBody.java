/* Stand-in for com.easemob.chat.TextMessageBody of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

/**
 * Body of a text message.
 */
public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}

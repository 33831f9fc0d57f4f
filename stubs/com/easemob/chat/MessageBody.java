/* Stand-in for com.easemob.chat.MessageBody of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.chat;

/**
 * Content of an {@link EMMessage}; the message type says which body it holds.
 */
public abstract class MessageBody {
}

/* Stand-in for com.easemob.EMConnectionListener of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob;

/**
 * Told when the chat session connects (login) and disconnects (logout), with the reason code.
 */
public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}

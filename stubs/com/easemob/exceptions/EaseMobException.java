/* Stand-in for com.easemob.exceptions.EaseMobException of the Easemob chat SDK 2.x (not on Maven Central). */
package com.easemob.exceptions;

/**
 * Thrown by chat calls that fail: a missing message attribute, an account that already exists, a call made
 * without a logged-in user.
 */
public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}

/* Stand-in for com.umeng.message.proguard.C of the Umeng push SDK (an obfuscated holder class; not on Maven Central). */
package com.umeng.message.proguard;

/**
 * Holder of the push SDK's obfuscated exception type {@link e}.
 */
public class C {

	/** Thrown by the alias calls of {@link com.umeng.message.PushAgent} when they cannot be carried out. */
	public static class e extends Exception {

		public e(String message) {
			super(message);
		}
	}
}

package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.os.Bundle;

/**
 * Task that takes a Context and input Bundle and returns a result Bundle; progress goes out
 * through requestUpdate.
 */
public abstract class BackgroundRunnable implements Runnable {

	protected OnUpdateListener mListener;

	public BackgroundRunnable() {}

	/**
	 * sets the update listener.<br />
	 * NOTE: This listener will be called from background thread<br />
	 * If you're calling some ui release code use something like {@link android.app.Activity#runOnUiThread} method.
	 * 
	 * @param listener
	 */
	public void setOnUpdateListener( OnUpdateListener listener ) {
		mListener = listener;
	}

	/**
	 * Request an update from the registered listener
	 * 
	 * @param parameters
	 */
	protected void requestUpdate( Bundle parameters ) {
		// With no listener the update is dropped; the listener runs on the caller's thread.
		if ( null != mListener ) {
			mListener.onUpdate( this, parameters );
		}
	}

	/** execute the actual runnable **/
	public abstract Bundle run( Context context, Bundle parameters );

	public interface OnUpdateListener {

		public void onUpdate( BackgroundRunnable sender, Bundle parameters );
	}
}

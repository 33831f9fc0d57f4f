package com.prilavia.date.listener;

/**
 * Outcome of sending a like / dislike choice to the server.
 */
public interface LikeStatusResultListener {

	void onResultSucces();

	void onResultFailure();

	void onNetError();
}

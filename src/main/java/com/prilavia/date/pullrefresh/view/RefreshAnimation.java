package com.prilavia.date.pullrefresh.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Endless frame clock for a loading picture: started on a view with startAnimation, it calls
 * nextRefresh() every FRAME_TIME milliseconds until the view's animation is cleared. It moves
 * nothing itself; the listener draws the next frame.
 */
public class RefreshAnimation extends Animation {
	private static final long FRAME_TIME = 100;

	/** Draws the next frame. */
	public interface NextRefreshListener {
		void nextRefresh();
	}

	private final NextRefreshListener listener;
	private long lastFrameTime = -1;

	public RefreshAnimation(NextRefreshListener listener) {
		this.listener = listener;
		setDuration(FRAME_TIME);
		setRepeatCount(INFINITE);
	}

	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
		if (lastFrameTime < 0 || currentTime - lastFrameTime >= FRAME_TIME) {
			lastFrameTime = currentTime;
			listener.nextRefresh();
		}
		return super.getTransformation(currentTime, outTransformation);
	}
}

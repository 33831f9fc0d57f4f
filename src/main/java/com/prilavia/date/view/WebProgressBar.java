package com.prilavia.date.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-loading bar for ProgressWebView. While a URL is about to load, the simulated
 * progress fills the first SIMULATE_SHARE of the width; once the page has finished, the real
 * progress fills the rest, and the bar hides when it is full.
 */
public class WebProgressBar extends View {
	private static final float SIMULATE_SHARE = 0.7f;
	private static final long SIMULATE_PROGRESS_TIME = 500;
	private static final long REAL_PROGRESS_TIME = 300;

	private final Paint paint = new Paint();
	/** Filled share of the width, 0 to 1. */
	private float progress;

	public WebProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFF45C01A);
	}

	public long getSimulateProgressTime() {
		return SIMULATE_PROGRESS_TIME;
	}

	public long getRealProgressTime() {
		return REAL_PROGRESS_TIME;
	}

	/** Simulated progress, 0 to 1, before the page is requested. */
	public void setSimulateProgress(float simulateProgress) {
		setVisibility(VISIBLE);
		progress = SIMULATE_SHARE * simulateProgress;
		invalidate();
	}

	/** Real progress, 0 to 1, after the page has finished. */
	public void setRealProgress(float realProgress) {
		progress = SIMULATE_SHARE + (1 - SIMULATE_SHARE) * realProgress;
		setVisibility(realProgress >= 1f ? GONE : VISIBLE);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
	}
}

package com.prilavia.date.widgets;

/**
 * Told by an ObservableScrollView each time it scrolls, with the view and its new and old scroll
 * positions.
 */
public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}

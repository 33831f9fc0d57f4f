/*
 * A ScrollView that forwards every scroll position change to up to two optional listeners. One
 * listener is this class's nested interface, which gets only the coordinates. The other is the
 * package-level ScrollViewListener, which also gets this view. The two setScrollViewListener
 * overloads are chosen by parameter type, and a null listener is skipped. A profile-open flag can
 * be set directly or through setAskOpen, which stores the inverse.
 */
package com.prilavia.date.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 
 * 带滚动监听的ScrollView
 * 
 */

public class ObservableScrollView extends ScrollView {

	/**
	 * Inside this class the simple name resolves to the nested interface, not the package-level
	 * type.
	 */
	private ScrollViewListener scrollViewListener = null;

	/** The top-level listener, which is also given this view. */
	private com.prilavia.date.widgets.ScrollViewListener viewScrollListener;


	private boolean action_down_lock=false;

	private boolean isProfileOpen = true;
	
	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// ScrollView's own handling runs first; then the listeners see the new and old offsets in
		// pixels.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(x, y, oldx, oldy);
		}
		if (viewScrollListener != null) {
			viewScrollListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setScrollViewListener(com.prilavia.date.widgets.ScrollViewListener listener) {
		this.viewScrollListener = listener;
	}

	public void setProfileOpen(boolean isProfileOpen) {
		this.isProfileOpen = isProfileOpen;
	}

	public void setAskOpen(boolean isAskOpen) {
		// Example: setAskOpen(true) leaves isProfileOpen false, so the two setters overwrite each
		// other.
		this.isProfileOpen = !isAskOpen;
	}

	public interface ScrollViewListener {

		void onScrollChanged(int x, int y, int oldx, int oldy);
	}





}

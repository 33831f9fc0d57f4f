package com.prilavia.date.widgets.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that asks its OnLoadListener for more rows whenever its end comes into view, an empty
 * list included, so the first page loads as soon as it is laid out. After a call it waits for
 * finishLoading() before asking again, and setAllowLoadMore(false) stops it asking.
 */
public class PullableListView extends ListView {

	/** Loads the next rows. */
	public interface OnLoadListener {
		void onLoad(PullableListView view);
	}

	private OnLoadListener onLoadListener;
	private boolean allowLoadMore = true;
	private boolean loading;

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	public void setAllowLoadMore(boolean allow) {
		allowLoadMore = allow;
	}

	/** Ends the current load, so reaching the end asks again. */
	public void finishLoading() {
		loading = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// AbsListView also calls this after each layout and item scroll.
		if (onLoadListener != null && allowLoadMore && !loading
				&& getLastVisiblePosition() >= getCount() - 1) {
			loading = true;
			onLoadListener.onLoad(this);
		}
	}
}

/*
 * Wraps a ListView in the pull-to-refresh base. The base gets the list from createRefreshableView
 * and hears of every scroll through onRefreshableViewScrolled. Before a pull starts it asks
 * isReadyForPullDown and isReadyForPullUp, which defer to the base's isAtTop and isAtBottom.
 */
package com.prilavia.date.pullrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				onRefreshableViewScrolled();
			}
		};
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isAtTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isAtBottom(getRefreshableView());
	}
}

package com.prilavia.date.pullrefresh.view;

import android.content.Context;
import android.util.AttributeSet;

import com.prilavia.date.view.GridViewWithHeaderAndFooter;

/**
 * Pull-to-refresh around a grid that can take footer rows. A listener typed for a plain GridView
 * is accepted too.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context) {
		return new GridViewWithHeaderAndFooter(context, null) {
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

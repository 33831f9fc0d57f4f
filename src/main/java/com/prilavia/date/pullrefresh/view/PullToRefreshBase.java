package com.prilavia.date.pullrefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout holding a refreshable view between a header and a footer. Pulling the view down
 * while it shows its top opens the header; released past the header's height it stays open and
 * the listener's onPullDownToRefresh runs until onPullDownRefreshComplete closes it. Pulling up at
 * the bottom does the same with the footer and onPullUpToRefresh (when pull-load is enabled and
 * there is more data). With scroll-load enabled, reaching the bottom starts the pull-up load by
 * itself.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Told when the header or footer is released into its refreshing state. */
	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pulled distance is divided by this, so the header follows the finger at half speed. */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final TextView header;
	private final TextView footer;
	private final int loadingHeight;
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean scrollLoadEnabled;
	private boolean hasMoreData = true;
	private boolean headerRefreshing;
	private boolean footerRefreshing;
	/** 1 while pulling the header, -1 while pulling the footer, 0 otherwise. */
	private int pullDirection;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		loadingHeight = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = makeIndicator(context);
		footer = makeIndicator(context);
		refreshableView = createRefreshableView(context);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private static TextView makeIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(0xFF999999);
		return indicator;
	}

	/** Makes the inner view; it is called once, from the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** Whether the inner view shows its very top, so a pull down opens the header. */
	protected abstract boolean isReadyForPullDown();

	/** Whether the inner view shows its very bottom, so a pull up opens the footer. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	@SuppressWarnings("unchecked")
	public void setOnRefreshListener(OnRefreshListener<? super T> listener) {
		refreshListener = (OnRefreshListener<T>) listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	/** Without more data neither pull-up nor scroll-load starts a load. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	/**
	 * Opens the header and runs the pull-down refresh after delayMillis, as if the user had
	 * pulled. It does nothing while the header is already refreshing.
	 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startHeaderRefresh();
			}
		}, delayMillis);
	}

	/** Closes the header after a pull-down refresh. */
	public void onPullDownRefreshComplete() {
		headerRefreshing = false;
		setIndicatorHeight(header, 0);
	}

	/** Closes the footer after a pull-up load. */
	public void onPullUpRefreshComplete() {
		footerRefreshing = false;
		setIndicatorHeight(footer, 0);
	}

	/** Whether a list or grid shows its first row from the top, or has no rows. */
	protected static boolean isAtTop(AbsListView view) {
		View first = view.getChildAt(0);
		return view.getCount() == 0 || first == null
				|| (view.getFirstVisiblePosition() == 0 && first.getTop() >= view.getPaddingTop());
	}

	/** Whether a list or grid shows its last row to the bottom, or has no rows. */
	protected static boolean isAtBottom(AbsListView view) {
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getCount() == 0 || last == null
				|| (view.getLastVisiblePosition() == view.getCount() - 1
						&& last.getBottom() <= view.getHeight() - view.getPaddingBottom());
	}

	/** Subclasses call this when the inner view has scrolled, for scroll-load. */
	protected void onRefreshableViewScrolled() {
		if (scrollLoadEnabled && hasMoreData && !footerRefreshing && isReadyForPullUp()) {
			startFooterRefresh();
		}
	}

	private void startHeaderRefresh() {
		if (headerRefreshing) {
			return;
		}
		headerRefreshing = true;
		header.setText("正在刷新...");
		setIndicatorHeight(header, loadingHeight);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	private void startFooterRefresh() {
		if (footerRefreshing) {
			return;
		}
		footerRefreshing = true;
		footer.setText("正在加载...");
		setIndicatorHeight(footer, loadingHeight);
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private static void setIndicatorHeight(View indicator, int height) {
		LayoutParams params = (LayoutParams) indicator.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			indicator.setLayoutParams(params);
		}
	}

	private boolean canPullDown() {
		return pullRefreshEnabled && !headerRefreshing && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return pullLoadEnabled && hasMoreData && !footerRefreshing && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (dy > touchSlop && canPullDown()) {
				pullDirection = 1;
			} else if (dy < -touchSlop && canPullUp()) {
				pullDirection = -1;
			}
			break;
		default:
			break;
		}
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pullDirection = 0;
			return pullRefreshEnabled || pullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			if (pullDirection == 0) {
				if (dy > touchSlop && canPullDown()) {
					pullDirection = 1;
				} else if (dy < -touchSlop && canPullUp()) {
					pullDirection = -1;
				}
			}
			if (pullDirection == 1) {
				int height = (int) (Math.max(dy, 0) / FRICTION);
				header.setText(height >= loadingHeight ? "松开刷新" : "下拉刷新");
				setIndicatorHeight(header, height);
			} else if (pullDirection == -1) {
				int height = (int) (Math.max(-dy, 0) / FRICTION);
				footer.setText(height >= loadingHeight ? "松开加载更多" : "上拉加载更多");
				setIndicatorHeight(footer, height);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
			if (pullDirection == 1) {
				if (released && header.getLayoutParams().height >= loadingHeight) {
					startHeaderRefresh();
				} else {
					setIndicatorHeight(header, 0);
				}
			} else if (pullDirection == -1) {
				if (released && footer.getLayoutParams().height >= loadingHeight) {
					startFooterRefresh();
				} else {
					setIndicatorHeight(footer, 0);
				}
			}
			pullDirection = 0;
			return true;
		default:
			return true;
		}
	}
}

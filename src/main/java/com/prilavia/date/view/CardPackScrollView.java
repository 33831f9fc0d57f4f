/*
 * Triggers paging for the card-pack list when the scroll position nears the end of the loaded
 * cards. The constructor needs a CardPackActivity context and registers loadListener with it, so
 * the activity reports results back through loadSucess, loadFail and loadFinish. onLayout
 * estimates the header and per-row heights from the view width. onScrollChanged compares the
 * scroll offset with that estimate and asks the OnCardScrollListener for more; loading blocks
 * repeat requests until a result arrives.
 */
package com.prilavia.date.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.prilavia.date.R;
import com.prilavia.date.activity.CardPackActivity;

public class CardPackScrollView extends ScrollView {

	private int viewHeight;
	private int headerOffset;
	private int itemHeight;
	private int totalCount;
	/**
	 * Once set by loadFinish it is never cleared, so no further loads are requested.
	 */
	private boolean loadFinished;
	private boolean loading;
	private OnCardScrollListener scrollListener;
	private CardPackActivity activity;
	// a listener object rather than "implements": CardPackActivity implements this view's OnCardScrollListener,
	// and two classes that implement each other's nested interfaces are cyclic for javac
	private final CardPackActivity.CardLoadListener loadListener = new CardPackActivity.CardLoadListener() {
		public void loadFinish() { CardPackScrollView.this.loadFinish(); }
		public void loadSucess(int childNum) { CardPackScrollView.this.loadSucess(childNum); }
		public void loadFail() { CardPackScrollView.this.loadFail(); }
	};
	
	public CardPackScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (CardPackActivity) context;
		activity.setCardloadListener(loadListener);
	}

	public CardPackScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (CardPackActivity) context;
		activity.setCardloadListener(loadListener);
	}

	public void loadFail() {
		loading = false;		
	}

	public void loadFinish() {
		loadFinished = true;		
	}

	public void loadSucess(int count) {
		loading = false;
		totalCount = count;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if ((r-l) > 0 && headerOffset == 0) {
			int w = r - l;
			viewHeight = b - t;
			Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.card_pack_bg, options);
			// card_pack_bg scaled to the view width; half its height is the header, matching the
			// half tile that CardPackView shows.
			int imageHeight = options.outHeight * w / options.outWidth;
			headerOffset = imageHeight / 2;			
			// For w 720 this gives (720 - 168) / 2 = 276, scaled by 350/276 to a 350-pixel card.
			// Adding a quarter gives an itemHeight of 437, the card plus the fifth-of-height
			// offset the child view adds.
			int deltaHeight = (int) ((w - w/720.0f*168)/2);
			deltaHeight = deltaHeight * 350 / 276;
			itemHeight = deltaHeight + deltaHeight / 4;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!loadFinished && !loading) {
			if (scrollListener != null) {
				if (totalCount > 0) {
					int totalHeight = totalCount * itemHeight + headerOffset;
					// With 4 rows of 437, a 150-pixel header and a 1200-pixel view, loading starts
					// once t reaches 1898 + 87 - 1200 = 785. Nothing is requested while totalCount
					// is still zero.
					if (totalHeight + itemHeight/5 - viewHeight <= t) {
						loading = true;
						scrollListener.loadMore();
					}
				}
			}
		}
	}
	
	public void setOnCardScrollListener (OnCardScrollListener l) {
		scrollListener = l;
	}
	
	/**
	 * 当滚动条滚到底时，需要加载更多
	 */
	public interface OnCardScrollListener {
		public void loadMore();
	}
}

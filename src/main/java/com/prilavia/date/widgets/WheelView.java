package com.prilavia.date.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.prilavia.date.adapter.WheelAdapter;
import com.prilavia.date.listener.OnWheelChangedListener;
import com.prilavia.date.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of a WheelAdapter, each getHeight() /
 * visibleItems high, with the current item in the middle row between two lines and the label
 * after it. Dragging and flinging move the rows; the middle row's item becomes the current item
 * as it passes, and the wheel settles on the nearest item when it stops. Changing listeners hear
 * every change of the current item; scrolling listeners hear when a drag starts and when the
 * wheel has come to rest. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {
	private static final int ITEM_COLOR = 0xFFAAAAAA;
	private static final int CURRENT_COLOR = 0xFF333333;
	private static final int SETTLE_DURATION = 200;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private String label;
	private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final float labelGap;

	/** Offset of the rows from rest, in pixels; it stays within half a row either way. */
	private int scrollOffset;
	private boolean scrolling;
	private boolean flinging;
	private boolean settling;
	private final Scroller scroller;
	private int lastScrollerY;
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastTouchY;
	private final int touchSlop;
	private final int minFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		float density = getResources().getDisplayMetrics().density;
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(density);
		labelGap = 4 * density;
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextsize(int size) {
		paint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects the item at once. An index outside the adapter wraps round on a cyclic wheel and is
	 * ignored on any other.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index, count);
		}
		scrollOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	private int textRowHeight() {
		return (int) (paint.getFontSpacing() * 1.6f);
	}

	private int rowHeight() {
		int height = getHeight() / visibleItems;
		return height > 0 ? height : textRowHeight();
	}

	private void changeCurrentItem(int item) {
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		for (int i = 0; i < itemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				textWidth = Math.max(textWidth, paint.measureText(item));
			}
		}
		if (label != null) {
			// The item text stays centred, so the label's room is kept on both sides.
			textWidth += 2 * (labelGap + paint.measureText(label));
		}
		int width = (int) textWidth + textRowHeight() + getPaddingLeft() + getPaddingRight();
		int height = visibleItems * textRowHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int rowHeight = rowHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float rowTop = centerY - rowHeight / 2f;
		canvas.drawLine(0, rowTop, getWidth(), rowTop, linePaint);
		canvas.drawLine(0, rowTop + rowHeight, getWidth(), rowTop + rowHeight, linePaint);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		float baselineShift = -(metrics.ascent + metrics.descent) / 2;
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * rowHeight + scrollOffset + baselineShift;
			paint.setColor(i == 0 ? CURRENT_COLOR : ITEM_COLOR);
			canvas.drawText(text, centerX, y, paint);
			if (i == 0 && label != null) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, centerX + paint.measureText(text) / 2 + labelGap, y, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			flinging = false;
			settling = false;
			downY = event.getY();
			lastTouchY = downY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				int dy = (int) (event.getY() - lastTouchY);
				lastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (scrolling) {
				if (Math.abs(velocity) > minFlingVelocity) {
					lastScrollerY = 0;
					flinging = true;
					scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
					invalidate();
				} else {
					settle();
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy pixels (down is positive). Each half row passed moves the current item
	 * by one; a wheel that is not cyclic stops at its first and last items.
	 */
	private void doScroll(int dy) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		int rowHeight = rowHeight();
		int item = currentItem;
		scrollOffset += dy;
		while (scrollOffset > rowHeight / 2 && (cyclic || item > 0)) {
			item--;
			scrollOffset -= rowHeight;
		}
		while (scrollOffset < -rowHeight / 2 && (cyclic || item < count - 1)) {
			item++;
			scrollOffset += rowHeight;
		}
		if (cyclic) {
			item = wrap(item, count);
		} else if ((item <= 0 && scrollOffset > 0) || (item >= count - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}
		changeCurrentItem(item);
		invalidate();
	}

	/** Brings the nearest item to rest in the middle row. */
	private void settle() {
		if (scrollOffset == 0) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			return;
		}
		lastScrollerY = 0;
		flinging = true;
		settling = true;
		scroller.startScroll(0, 0, 0, -scrollOffset, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!flinging) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollerY);
			lastScrollerY = y;
		}
		if (!scroller.isFinished()) {
			invalidate();
			return;
		}
		flinging = false;
		if (settling) {
			settling = false;
			scrollOffset = 0;
		}
		settle();
	}
}

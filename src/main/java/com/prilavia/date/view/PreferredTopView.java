/*
 * A FrameLayout driven by PreferredScrollView's scroll offset. It maps an outer offset from 0 to
 * height - stayDistance onto its own scroll from 0 to stayDistance, which moves its content at a
 * slower rate. Over that range it also raises a black overlay on the bottom square region from
 * alpha 0 to 180 and fades alphaView from 1 to 0. A SuspendListener is told whether the fully
 * scrolled state has been reached. alphaView comes from the parent during onLayout, so onScroll
 * needs a layout first.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PreferredTopView extends FrameLayout implements
		PreferredScrollView.ScrollListener {

	private Paint paint;
	private Rect clipRect;
	private int width, height;
	private int alpha;
	private SuspendListener suspendListener;
	private int stayDistance;
	private View alphaView;

	public PreferredTopView(Context context) {
		super(context);
		init();
	}

	public PreferredTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreferredTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clipRect = new Rect();
		paint = new Paint();
		paint.setColor(Color.rgb(0, 0, 0));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		paint.setAlpha(alpha);
		// Drawn after the children, so the overlay covers them within clipRect.
		canvas.drawRect(clipRect, paint);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		ViewGroup globalGroup = (ViewGroup) getChildAt(0);
		globalGroup.layout(0, 0, width, height);

		View hintLayout = globalGroup.getChildAt(2);
		// Placed as a width-by-width square at the bottom, the same area clipRect darkens.
		hintLayout.layout(0, height - width, width, height);

		ViewGroup suspendGroup = (ViewGroup) getChildAt(1);
		if (suspendGroup.getVisibility() == View.VISIBLE) {
			int s_height = suspendGroup.getMeasuredHeight();
			suspendGroup.layout(0, height - s_height, width, height);
		}

		ViewGroup parentGroup = (ViewGroup) getParent();
		// Takes the last child of the parent's fifth child; the parent must have at least five
		// children.
		ViewGroup alphaGroup = (ViewGroup) parentGroup.getChildAt(4);
		alphaView = alphaGroup.getChildAt(alphaGroup.getChildCount() - 1);
	}

	@SuppressLint("NewApi")
	@Override
	public void onScroll(int y) {

		int maxScroll = height - stayDistance;

		if (y >= 0 && y <= maxScroll) {

			if (suspendListener != null) {

				// Only the exact maximum counts as fully scrolled for the listener; offsets past
				// it are handled in the next branch.
				if (y == maxScroll) {
					scrollTo(0, stayDistance);
					suspendListener.setSuspendShown(true);
					suspendListener.setOtherShown(true);
				} else {
					// E.g. height 800 and stayDistance 200 give maxScroll 600. Then y 300 scrolls
					// to 100, alpha becomes 90, and alphaView is set to 0.5.
					scrollTo(0, stayDistance * y / maxScroll);
					suspendListener.setSuspendShown(false);
					suspendListener.setOtherShown(false);
				}
			} else {
				scrollTo(0, stayDistance * y / maxScroll);
			}

			alpha = y * 180 / maxScroll;
			alphaView.setAlpha(1.0f - y / (float) maxScroll);
		} else if (y > maxScroll) {

			scrollTo(0, stayDistance);
			if (suspendListener != null) {
				suspendListener.setSuspendShown(true);
				suspendListener.setOtherShown(true);
			}
			alpha = 180;
			alphaView.setAlpha(0);
		} else {
			scrollTo(0, 0);
			if (suspendListener != null) {
				suspendListener.setSuspendShown(false);
				suspendListener.setOtherShown(false);
			}
			alpha = 0;
			alphaView.setAlpha(1);
		}

		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		// Bottom square of side width, matching hintLayout's bounds.
		clipRect.set(0, height - width, width, height);
	}

	public static interface SuspendListener {
		public void setSuspendShown(boolean isShowSuspend);

		public void setOtherShown(boolean isShowOther);
	}

	public void setOnSuspendListener(SuspendListener listener) {
		suspendListener = listener;
	}

	public void setStayDistance(int stayDistance) {
		this.stayDistance = stayDistance;
	}

}

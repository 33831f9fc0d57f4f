/*
 * A FrameLayout that paints a bitmap behind its children, darkens it with a translucent black
 * wash, and pins its first child to the bottom edge. As an Observer, update receives either a
 * Bitmap or anything else. A Bitmap is turned into a view-sized bitmap on a worker thread and
 * returned through handler. Anything else shows defaultBitmap, which onLayout builds once
 * setOffset has supplied a non-zero offset.
 */
package com.prilavia.date.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prilavia.date.R;
import com.prilavia.date.utils.Utils;

import java.util.Observable;
import java.util.Observer;

public class PreferredSuspendView extends FrameLayout implements Observer {

	private Paint paint;

	private int viewWidth, viewHeight;

	private Bitmap currentBitmap;
	private Bitmap defaultBitmap;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (msg.arg1 != requestId) {
				Bitmap stale = (Bitmap) msg.obj;
				if (stale != null && !stale.isRecycled()) {
					stale.recycle();
				}
				return;
			}
			currentBitmap = (Bitmap) msg.obj;
			invalidate();
		}
	};

	private int offset;
	private Context context;
	/**
	 * Increased by each update; worker results carry the value current when they started.
	 */
	private int requestId;

	public PreferredSuspendView(Context context) {
		super(context);
		init(context);
	}

	public PreferredSuspendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PreferredSuspendView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (currentBitmap != null) {
			canvas.drawBitmap(currentBitmap, 0, 0, paint);
		}
		// Alpha 180 of 255 black covers the bitmap but not the children, which are drawn after it.
		canvas.drawARGB(180, 0, 0, 0);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Both bitmaps are recycled and cleared; defaultBitmap is built again at the next layout
		// because it is null.
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
		}

		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
		}
		currentBitmap = null;
		defaultBitmap = null;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		View view = getChildAt(0);

		int height = view.getMeasuredHeight();
		// The first child is bottom-aligned at its measured height across the full width.
		view.layout(0, viewHeight - height, viewWidth, viewHeight);

		// Built at most once, and only after a non-zero offset and a known size.
		if (offset != 0 && defaultBitmap == null && viewWidth > 0
				&& viewHeight > 0) {
			defaultBitmap = Utils.creatBitamp(viewWidth, viewHeight,
					offset, R.drawable.bg_user_album_default, context);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The default bitmap is kept for reuse; any other shown bitmap is freed before it is
		// replaced.
		if (currentBitmap != null && currentBitmap != defaultBitmap
				&& !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}

		// Captured by the worker so its reply can be matched against later updates.
		final int id = ++requestId;
		if (data == null || !(data instanceof Bitmap)) {
			currentBitmap = defaultBitmap;
			invalidate();
		} else {

			new Thread() {

				@Override
				public final void run() {
					Bitmap bitmap = Utils.creatBitamp(
							viewWidth, viewHeight, offset, (Bitmap) data);
					Message msg = new Message();
					msg.obj = bitmap;
					msg.arg1 = id;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

}
